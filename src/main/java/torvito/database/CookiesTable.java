package torvito.database;

import com.orm.SugarRecord;

/**
 * One stored cookie: its name and the Gson form of its java.net.HttpCookie.
 */
public class CookiesTable extends SugarRecord {
    private String name;
    private String value;

    public CookiesTable() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
