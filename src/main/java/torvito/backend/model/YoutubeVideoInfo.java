package torvito.backend.model;

/**
 * The page or video of a task: where to load it and how long it must be watched (seconds).
 */
public class YoutubeVideoInfo {
    public String id;
    public String url;
    public String ourl;
    public int min_watch_time;
    public int max_error_time;
}
