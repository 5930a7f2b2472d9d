package torvito.database;

import com.orm.SugarRecord;

/**
 * One row per offered app (app_id): the ad as Gson JSON, its sync status and times in seconds.
 * Statuses: 1 clicked, 2 installed, 3 uninstalled, 4 pending, 5 retention, 6 completed, 7 opened.
 */
public class SyncTable extends SugarRecord {
    private String appId;
    private String adId;
    private String json;
    private int status;
    private int timestamp;
    private int openedTimestamp;

    public SyncTable() {
    }

    public static String getStatusDescription(int status) {
        switch (status) {
            case 1:
                return "CLICKED";
            case 2:
                return "INSTALLED";
            case 3:
                return "UNINSTALLED";
            case 4:
                return "PENDING";
            case 5:
                return "RETENTION";
            case 6:
                return "COMPLETED";
            case 7:
                return "OPENED";
            default:
                return "UNKNOWN(" + status + ")";
        }
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getOpenedTimestamp() {
        return openedTimestamp;
    }

    public void setOpenedTimestamp(int openedTimestamp) {
        this.openedTimestamp = openedTimestamp;
    }
}
