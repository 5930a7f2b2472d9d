package torvito.backend.model;

/**
 * A featured task; open is "page" or "video".
 */
public class GigsFeaturedResponse {
    public String title;
    public int max_coin;
    public String url;
    public String open;
}
