package torvito.database;

import com.orm.SugarRecord;

/**
 * Install-step text per app (unique_id = app id) as the Gson form of LangItems, with the time it
 * was stored in seconds.
 */
public class InstallStepTable extends SugarRecord {
    private String uniqueId;
    private String json;
    private int timeStamp;

    public InstallStepTable() {
    }

    public InstallStepTable(String uniqueId, String json, int timeStamp) {
        this.uniqueId = uniqueId;
        this.json = json;
        this.timeStamp = timeStamp;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }
}
