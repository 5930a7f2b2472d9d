package torvito.backend.model;

/**
 * The code sent to a play page: time in seconds and user id.
 */
public class PlayParamResponse {
    public int t;
    public String v;
}
