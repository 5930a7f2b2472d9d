package torvito.backend.model;

public class LuckDrawWonResponse {
    public String content;
    public String link;
    public int totalTicket;
    public String provablyFairLink;
    public boolean enablePayment;
}
