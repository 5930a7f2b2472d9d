package torvito.backend.model;

/**
 * Settings of one offer source in the notice.
 */
public class AdItem {
    public boolean enable;
    public boolean video_webview_control;
    public boolean double_video;
    public int passive_video_interval;
    public int limit;
    public int per_gem;
    public int coin_estimate;
    public String blog;
}
