package torvito.database;

import com.orm.SugarRecord;

/**
 * The member id first logged in on this device, with the device id it was bound to.
 */
public class MemberTable extends SugarRecord {
    private int mid;
    private String deviceId;

    public MemberTable() {
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
