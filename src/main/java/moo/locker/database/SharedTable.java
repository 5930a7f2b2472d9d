/*
 * Holds one shared_table row in memory: three boolean flags, an int lockscreenSecurityType, a
 * pinPassword string and a Long id that stays null until the row is inserted. SharedTableDao
 * builds it through the six-argument constructor or the setters, and reads every field back
 * through the getters.
 */
package moo.locker.database;

public class SharedTable {

    private boolean fbShowSwipeDialog;
    private boolean showTorvitoTutorial;
    private boolean showFbTutorial;
    private int lockscreenSecurityType;
    private String pinPassword;
    private Long id;

    /**
     * The id comes first here although its field is declared last; SharedTableDao.readEntity
     * passes arguments in this order, so reordering parameters would silently swap the three
     * same-typed booleans.
     */
    public SharedTable(Long id,boolean fbShowSwipeDialog, boolean showTorvitoTutorial, boolean showFbTutorial, int lockscreenSecurityType, String pinPassword) {
        this.id = id;
        this.fbShowSwipeDialog = fbShowSwipeDialog;
        this.showTorvitoTutorial = showTorvitoTutorial;
        this.showFbTutorial = showFbTutorial;
        this.lockscreenSecurityType = lockscreenSecurityType;
        this.pinPassword = pinPassword;
    }

    public SharedTable() {
    }

    public boolean getFbShowSwipeDialog() {
        return fbShowSwipeDialog;
    }

    public Long getId() {
        return id;
    }

    public int getLockscreenSecurityType() {
        return lockscreenSecurityType;
    }

    public String getPinPassword() {
        return pinPassword;
    }

    public boolean getShowTorvitoTutorial() {
        return showTorvitoTutorial;
    }

    public boolean getShowFbTutorial() {
        return showFbTutorial;
    }

    public void setFbShowSwipeDialog(boolean fbShowSwipeDialog) {
        this.fbShowSwipeDialog = fbShowSwipeDialog;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLockscreenSecurityType(int lockscreenSecurityType) {
        this.lockscreenSecurityType = lockscreenSecurityType;
    }

    public void setPinPassword(String pinPassword) {
        this.pinPassword = pinPassword;
    }

    public void setShowTorvitoTutorial(boolean showTorvitoTutorial) {
        this.showTorvitoTutorial = showTorvitoTutorial;
    }

    public void setShowFbTutorial(boolean showFbTutorial) {
        this.showFbTutorial = showFbTutorial;
    }
}
