package torvito.backend.model;

/**
 * The inviter behind a valid invite code.
 */
public class InviteResponse extends Response {
    public String fullname;
    public String avatar;
    public String coin;
}
