package torvito.backend.model;

/**
 * An installed app: its label and package.
 */
public class Application {
    public String labelName;
    public String packageName;
}
