package torvito.backend.model;

public class ProfileResponse extends Response {
    public Profile profile;
    public String tos;
}
