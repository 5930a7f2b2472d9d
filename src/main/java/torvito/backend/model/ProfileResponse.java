package torvito.backend.model;

public class ProfileResponse {
    public boolean success;
    public Profile profile;
    public String tos;
}
