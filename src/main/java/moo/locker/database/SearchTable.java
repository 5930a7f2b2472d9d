/*
 * Holds one search_table row in memory: a title, a json text, a type, a history flag and a
 * timestamp, keyed by a Long id that stays null until the row is inserted. SearchTableDao fills it
 * through the six-argument constructor or the setters, and reads it back through the getters.
 */
package moo.locker.database;

public class SearchTable {
    private Long id;

    private String title;
    private String json;
    private String type;

    /**
     * Both isHistory() and getIsHistory() read this field, and both setHistory() and
     * setIsHistory() write it; SearchTableDao uses only the getIsHistory/setIsHistory pair.
     */
    private boolean isHistory;
    private Long timestamp;

    public SearchTable(Long id, String title, String json, String type, boolean isHistory, Long timestamp) {
        this.id = id;
        this.title = title;
        this.json = json;
        this.type = type;
        this.isHistory = isHistory;
        this.timestamp = timestamp;
    }

    public SearchTable() {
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

    public Long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isHistory() {
        return isHistory;
    }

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
