package torvito.backend.model;

/**
 * A task category; open is "page" when its url opens as a page.
 */
public class GigsCatResponse {
    public String title;
    public String icon;
    public int max_coin;
    public String url;
    public String open;
}
