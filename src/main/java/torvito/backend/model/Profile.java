package torvito.backend.model;

/**
 * The member's profile. Coin and gem amounts come as display strings ("1,250").
 */
public class Profile {
    public int uid;
    public String sid;
    public String u_name;
    public String u_mail;
    public String u_currency;
    public String geo;
    public int joined;
    public String coin;
    public String coin_image;
    public String coin_add_image;
    public String gems;
    public String last_free_gem;
    public int gem_reset_duration;
    public String claim_gem;
    public int videos_gem;
    public int videos_watched;
    public String last_cashout;
    public String lifetime_earned;
    public String charge_credits;
    public String invite_code;
    public String invite_url;
    public int referral_gem;
    public int referral_gem_steps;
    public String default_referrer_coin;
    public Integer enable_referral_sdk;
    public boolean synevik;
    public boolean intercom;
    public boolean upgrade_reward;
    public boolean is_vip;
    public boolean is_staff;
    public boolean gig_clutter;
    public String max_vpn_click;
    public String current_vpn_click;
    public int next_vpn_click_reset;
    public Stats stats;
    public Quest quest;
    public DoubleBonusDialog double_bonus_dialog;

    public static class Stats {
        public int click;
        public String impression;
        public int installs;
    }

    public static class Quest {
        public String content;
        public int achievePercentage;
        public int quest_end_time;
    }

    public static class DoubleBonusDialog {
        public boolean available;
        public int countdown;
        public int max_coin;
        public String start_link;
    }
}
