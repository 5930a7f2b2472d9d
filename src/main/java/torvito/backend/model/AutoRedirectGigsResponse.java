package torvito.backend.model;

public class AutoRedirectGigsResponse extends Response {
    public String gid;
    public int ts;
    public YoutubeVideoInfo page_info;
}
