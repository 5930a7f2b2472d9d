package torvito.database;

import com.orm.SugarRecord;

/**
 * A country for the phone login: ISO code, flag emoji code points, name, title and dial code.
 */
public class FlagTable extends SugarRecord {
    private String code;
    private String unicode;
    private String name;
    private String title;
    private String dialCode;

    public FlagTable() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUnicode() {
        return unicode;
    }

    public void setUnicode(String unicode) {
        this.unicode = unicode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDialCode() {
        return dialCode;
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }
}
