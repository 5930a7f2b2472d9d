/*
 * Holds one row of the app table as a plain mutable object. AppTableDao builds it through the
 * all-fields constructor when reading a row, and reads its getters when binding an insert or
 * update.
 */
package moo.locker.database;

public class AppTable {

    /**
     * Null until the row is inserted; the DAO then stores the generated row id here.
     */
    private Long id;
    private String name;
    private String packageId;
    private boolean isHistory;
    private Long timestamp;

    public AppTable(Long id, String name, String packageId, boolean isHistory, Long timestamp) {
        this.id = id;
        this.name = name;
        this.packageId = packageId;
        this.isHistory = isHistory;
        this.timestamp = timestamp;
    }

    public AppTable() {
    }

    public Long getId() {
        return id;
    }

    public boolean getIsHistory() {
        return isHistory;
    }

    public String getName() {
        return name;
    }

    public String getPackageId() {
        return packageId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * Writes the same field as setIsHistory below.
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

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
