package torvito.backend.model;

/**
 * One offer as the ads and history endpoints send it. Times are in seconds.
 */
public class Ad {
    public String ad_id;
    public String app_id;
    public String pid;
    public String uniqid;
    public String title;
    public String icon;
    public String coin;
    public String tracking_link;
    public String campaign_name;
    public String gem_url;
    public boolean opened;
    public boolean retention;
    public boolean retention_active;
    public boolean low_performance;
    public boolean double_bonus;
    public int timestamp;
    public int day_left;
    public int day_total;
    public int retention_coin;
}
