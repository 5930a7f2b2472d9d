package torvito.backend.model;

public class AffiliateResponse extends Response {
    public String title;
    public String disclaimer;
    public String logo;
    public String url;
    public String[] benefits;
}
