package torvito.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import torvito.adapter.model.OfferAdTall;
import torvito.adapter.model.OfferMore;
import torvito.adapter.model.OfferPartner;

/**
 * Holder of OfferOverflowScrollAdapter's tiles: tall ad, partner or more, all read from one view.
 */
public class OfferOverflowScrollViewHolder extends RecyclerView.ViewHolder {
    public OfferAdTall.ViewHolder adTallHolder;
    public OfferPartner.ViewHolder partnerHolder;
    public OfferMore.ViewHolder moreHolder;

    public OfferOverflowScrollViewHolder(View view) {
        super(view);
        adTallHolder = new OfferAdTall.ViewHolder(view);
        partnerHolder = new OfferPartner.ViewHolder(view);
        moreHolder = new OfferMore.ViewHolder(view);
    }
}
