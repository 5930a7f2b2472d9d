package torvito.adapter.model;

/**
 * Empty row closing the offers list (layout_spacer); it binds nothing.
 */
public class OfferSpacer {
}
