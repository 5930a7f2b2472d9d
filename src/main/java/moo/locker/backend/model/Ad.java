package moo.locker.backend.model;

/**
 * An ad of the ads host's get_ad answer (AdsResponse.ads).
 */
public class Ad {
    public String ad_id;
    public String tracking_link;
    public String campaign_name;
    public String title;
}
