package moo.locker.backend.model;

/**
 * An entry of the lockscreen search list: a cashback, an offer, a web search or an installed app.
 */
public class Search {
    public String title;
    public String type;
    public String app_id;
    public String icon;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getIcon() {
        return icon;
    }
}
