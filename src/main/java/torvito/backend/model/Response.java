package torvito.backend.model;

/**
 * The reply every endpoint shares: whether it worked, and the server's message.
 */
public class Response {
    public boolean success;
    public String message;

    public boolean isSuccess() {
        return success;
    }
}
