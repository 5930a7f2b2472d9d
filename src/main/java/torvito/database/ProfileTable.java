package torvito.database;

import com.orm.SugarRecord;

/**
 * The one profile row (id 1): the user id and the raw profile body.
 */
public class ProfileTable extends SugarRecord {
    private int uid;
    private String json;

    public ProfileTable() {
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
