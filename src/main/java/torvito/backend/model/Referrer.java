package torvito.backend.model;

/**
 * A history entry for an invited member (told apart by r_name).
 */
public class Referrer {
    public String r_name;
}
