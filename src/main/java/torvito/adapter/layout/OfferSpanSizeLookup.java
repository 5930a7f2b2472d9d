package torvito.adapter.layout;

import androidx.recyclerview.widget.GridLayoutManager;

import torvito.adapter.OfferAdapter;

/**
 * Span of each offers row on the tab's 12-column grid: tall ads and partners three to a row, gigs
 * categories two to a row, every other row the full width.
 */
public class OfferSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final OfferAdapter adapter;

    public OfferSpanSizeLookup(OfferAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getSpanSize(int position) {
        switch (adapter.getItemViewType(position)) {
            case 3: // OfferAdTall
            case 6: // OfferPartner
                return 4;
            case 12: // OfferGigsCategory
                return 6;
            default:
                return 12;
        }
    }
}
