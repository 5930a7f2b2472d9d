package torvito.backend.model;

/**
 * The additional data of a push notification.
 */
public class PushResponse {
    public String page;
    public String link;
    public String cashout_image;
    public String cashout_share;
    public String cashout_coins;
    public String cashout_gem;
    public String cashout_name;
    public String promote_type;
    public String tag;
    public String bg_link;
    public String js_callback;
}
