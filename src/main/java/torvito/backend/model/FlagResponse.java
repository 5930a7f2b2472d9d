package torvito.backend.model;

/**
 * One entry of the asset flag.json.
 */
public class FlagResponse {
    public String code;
    public String unicode;
    public String name;
    public String title;
    public String dialCode;
}
