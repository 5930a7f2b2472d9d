package torvito.backend.model;

public class DialogButtonResponse {
    public String name;
    public String callback;
    public String type;
    public String message;
}
