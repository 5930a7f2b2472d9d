/*
 * Holds one row of the history table as a mutable object. HistoryTableDao fills it from a cursor
 * row and reads its getters when binding a write. The title must be set and must be unique across
 * rows, since the table declares that column NOT NULL UNIQUE.
 */
package moo.locker.database;

public class HistoryTable {

    /**
     * Null before the first insert; the DAO stores the generated row id here afterwards.
     */
    private Long id;
    private String title;
    private String json;
    private String type;
    private boolean isHistory;
    private Long timestamp;
    private String packageId;

    public HistoryTable(Long id, String title, String json, String type, boolean isHistory, Long timestamp, String packageId) {
        this.id = id;
        this.title = title;
        this.json = json;
        this.type = type;
        this.isHistory = isHistory;
        this.timestamp = timestamp;
        this.packageId = packageId;
    }

    public HistoryTable() {
    }

    public Long getId() {
        return id;
    }

    public boolean getIsHistory() {
        return isHistory;
    }

    public String getJson() {
        return json;
    }

    public String getPackageId() {
        return packageId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * Writes the same field as setIsHistory.
     */
    public void setHistory(boolean history) {
        isHistory = history;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
