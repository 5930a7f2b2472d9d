package torvito.backend.model;

/**
 * A labelled group of task categories (key "install" is the offers group).
 */
public class GigsLabelCatResponse {
    public String key;
    public String label;
    public GigsCatResponse[] category;
}
