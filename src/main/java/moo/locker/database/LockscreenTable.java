/*
 * Holds one row of the lockscreen table as a mutable object with a package id, two flags and an
 * integer priority. LockscreenTableDao builds it from a cursor row and reads its getters when
 * binding writes.
 */
package moo.locker.database;

public class LockscreenTable {

    /**
     * Null until inserted, then set by the DAO to the generated row id.
     */
    private Long id;
    private String packageId;
    private boolean display;
    private boolean active;
    private int priority;

    public LockscreenTable(Long id, String packageId, boolean display, boolean active, int priority) {
        this.id = id;
        this.packageId = packageId;
        this.display = display;
        this.active = active;
        this.priority = priority;
    }

    public LockscreenTable() {
    }

    /**
     * getActive and isActive return the same field, as do getDisplay and isDisplay; the DAO uses
     * the get forms.
     */
    public boolean getActive() {
        return active;
    }

    public boolean getDisplay() {
        return display;
    }

    public Long getId() {
        return id;
    }

    public String getPackageId() {
        return packageId;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
