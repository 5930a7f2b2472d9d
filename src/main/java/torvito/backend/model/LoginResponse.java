package torvito.backend.model;

public class LoginResponse extends Response {
    public int id;
    public boolean prompt_email;
    public boolean banned;
    public Reason reason;

    public static class Reason {
        public String em;
    }
}
