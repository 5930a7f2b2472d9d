/*
 * Holds a flat set of configuration values and flags as public fields, with no logic. Primitive
 * fields default to 0 or false, and reference fields stay null until they are assigned.
 */
package torvito.backend.model;

public class NoticeResponse {
    /* items */
    public String app;
    public String app_key;
    public String version;
    public String user_ip;
    public String update;
    public boolean in_store;
    public String migrate;
    /**
     * Unlike the primitive boolean flags, this is a Boolean wrapper, so null can mean unset, which
     * is distinct from false.
     */
    public Boolean force_migrate;
    public AdItem daily_gem;
    public AdItem torvito;
    public AdItem video;
    public AdItem adscendmedia;
    public AdItem fb;
    public AdItem peanutlab;
    public AdItem pollfish;
    public AdItem code;
    public AdItem community;
    public AdItem ironsource;
    public AdItem fyber_video;
    public AdItem aerserv_video;
    public AdItem supersonic_video;
    public String upgrade;
    /**
     * String arrays such as this one are null, not empty, when never assigned. Callers must check
     * before iterating.
     */
    public String[] force_notification_screenshot;
    public boolean force_upgrade;
    /**
     * Nested typed objects; each is null when not assigned.
     */
    public LuckyDrawBonusGem lucky_draw_bonus_gem;
    public String[] uninstall;
    public boolean shutdown;
    public boolean allow_gambling_ads;
    public boolean allow_fb_ads;
    public boolean allow_avocarrot;
    public AdItem gig;
    public AdItem referral;
    public boolean allow_invite;
    public boolean allow_emulator;
    public boolean allow_daily_gem;
    public String[] lockscreen_priority;
    /**
     * The int priority sits beside the allow_lockscreen_app_priority flag. Its default of 0 cannot
     * be told apart from an explicit 0.
     */
    public int lockscreen_app_priority;
    public boolean allow_lockscreen_app_priority;
    public String[] lockscreen_ad_priority;
    public String java_encrypt;
    public int coin_delay;
    public int moo_exchange;
    public int migrate_coin_reward;
    public String[] moocash_id;
    public String[] moobucks_id;
    public boolean is_police;
    public FailPostbackGem fail_postback_gem;
    public String requested_with;
    public boolean allow_vpn;
    public boolean allow_root;
    public int bg_click_duration;
    public int bg_click_min;
    public int bg_click_max;
    public boolean webview_app_click;
    public int fb_interval;
    public AdItem cashback;
    public AdItem trialpay;
    public AdItem hyprmx_video;
    public AdItem mopub_video;
    public AdItem adcolony_video;
    public AdItem leadbolt_video;
    public boolean is_staff;
    public int retention_coin_delay;
    public int passive_video_interval;
}
