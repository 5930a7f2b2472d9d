/*
 * Plain data holder whose public fields are named after JSON keys, covering migration and upgrade
 * switches, lockscreen priorities, staff and shutdown flags, and one AdItem per ad source. It
 * contains no logic.
 */
package moo.locker.backend.model;

public class NoticeResponse {
    /**
     * This is a boxed Boolean, so an absent value stays null, unlike the primitive boolean fields,
     * which default to false.
     */
    public Boolean force_migrate;
    public String migrate;
    public int migrate_coin_reward;
    public String update;
    public String upgrade;
    public String version;
    public String java_encrypt;
    public String app;
    public String app_key;
    public int coin_delay;
    public boolean in_store;
    public int bg_click_duration;
    public int bg_click_min;
    public int bg_click_max;
    public String[] lockscreen_ad_priority;
    public String[] lockscreen_priority;
    public String[] moobucks_id;
    public String[] moocash_id;
    public String[] uninstall;

    public boolean force_upgrade;
    public boolean is_police;
    public boolean is_staff;
    public boolean allow_invite;
    public boolean shutdown;

    public boolean webview_app_click;
    public AdItem supersonic_video;
    public AdItem adcolony_video;
    public AdItem mopub_video;
    public AdItem leadbolt_video;
    public AdItem video;
    public AdItem gig;
    public AdItem code;
    public AdItem torvito;
    public AdItem adscendmedia;
    public AdItem trialpay;
    public AdItem aerserv_video;
    public AdItem fyber_video;
    public AdItem peanutlab;
    public AdItem cashback;
    public AdItem fb;

    /**
     * This is a single int, unlike the string-array lockscreen priority fields above.
     */
    public int lockscreen_app_priority;
    public boolean allow_lockscreen_app_priority;
}
