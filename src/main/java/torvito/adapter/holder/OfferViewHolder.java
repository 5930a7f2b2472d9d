package torvito.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import torvito.adapter.model.OfferAdTall;
import torvito.adapter.model.OfferGigs;
import torvito.adapter.model.OfferGigsCategory;
import torvito.adapter.model.OfferHeader;
import torvito.adapter.model.OfferHeaderCountDown;
import torvito.adapter.model.OfferLoading;
import torvito.adapter.model.OfferMisc;
import torvito.adapter.model.OfferPartner;
import torvito.adapter.model.OfferQuest;
import torvito.adapter.model.OfferVip;

/**
 * One holder for every row type of OfferAdapter. Each model's holder is built from the same view,
 * so only the views of the inflated layout are non-null.
 */
public class OfferViewHolder extends RecyclerView.ViewHolder {
    public OfferPartner.ViewHolder partnerHolder;
    public OfferAdTall.ViewHolder adTallHolder;
    public OfferHeader.ViewHolder headerHolder;
    public OfferLoading.ViewHolder loadingHolder;
    public OfferMisc.ViewHolder miscHolder;
    public OfferGigs.ViewHolder gigsHolder;
    public OfferVip.ViewHolder vipHolder;
    public OfferHeaderCountDown.ViewHolder countDownHolder;
    public OfferGigsCategory.ViewHolder gigsCategoryHolder;
    public OfferQuest.ViewHolder questHolder;

    public OfferViewHolder(View view) {
        super(view);
        partnerHolder = new OfferPartner.ViewHolder(view);
        adTallHolder = new OfferAdTall.ViewHolder(view);
        headerHolder = new OfferHeader.ViewHolder(view);
        loadingHolder = new OfferLoading.ViewHolder(view);
        miscHolder = new OfferMisc.ViewHolder(view);
        gigsHolder = new OfferGigs.ViewHolder(view);
        vipHolder = new OfferVip.ViewHolder(view);
        countDownHolder = new OfferHeaderCountDown.ViewHolder(view);
        gigsCategoryHolder = new OfferGigsCategory.ViewHolder(view);
        questHolder = new OfferQuest.ViewHolder(view);
    }
}
