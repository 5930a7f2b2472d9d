package torvito.backend.model;

/**
 * The encrypted code for a game page, with the script to run in it.
 */
public class EncryptResponse extends Response {
    public String callback;
}
