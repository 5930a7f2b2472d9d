/*
 * Feeds a RecyclerView of offer cards built either from a Bundle or from a raw list of ads, plus
 * an optional trailing OfferMore entry. With a Bundle it adds OfferPartner(1) when the trialpay
 * flag is set and then always OfferPartner(2); otherwise each Ad in the list becomes an
 * OfferAdTall. getItemViewType maps each item class to a layout code, and onCreateViewHolder
 * inflates that layout and attaches this adapter as the click listener. onClick reads the view tag
 * as a position and forwards card clicks to OfferAdapter.Listener. Items are fixed after
 * construction.
 */
package torvito.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import torvito.adapter.holder.OfferOverflowScrollViewHolder;
import torvito.adapter.model.OfferAdTall;
import torvito.adapter.model.OfferMore;
import torvito.adapter.model.OfferPartner;
import torvito.backend.model.Ad;

import com.moo.cash.athena.R;

import java.util.ArrayList;
import java.util.List;

public class OfferOverflowScrollAdapter extends RecyclerView.Adapter<OfferOverflowScrollViewHolder>
    implements View.OnClickListener
{
  private List<Object> items = new ArrayList<>();
  private OfferAdapter.Listener listener;

  /**
   * Partner-card mode: no ad list and no OfferMore entry.
   */
  public OfferOverflowScrollAdapter(OfferAdapter.Listener listener, Bundle bundle) {
    this(listener, null, false, bundle, null);
  }

  /**
   * Ad-list mode; the context argument is passed as null, so each OfferAdTall is built with a null
   * Context.
   */
  public OfferOverflowScrollAdapter(OfferAdapter.Listener listener, List response, boolean more) {
    this(listener, response, more, null, null);
  }

  private OfferOverflowScrollAdapter(OfferAdapter.Listener listener, List response, boolean more, Bundle bundle, Context context) {
    // Argument for OfferMore: stays 0 unless at least one Ad is added, then becomes 5.
    int pos = 0;
    // A non-null bundle takes precedence, and the response list is ignored.
    if (bundle != null) {
      if (bundle.getBoolean("trialpay")) {
        items.add(new OfferPartner(1));
      }

      items.add(new OfferPartner(2));
    } else if (response != null) {
      for (Object obj : response) {
        if (obj instanceof Ad) {
          Ad ad = (Ad) obj;
          pos = 5;
          items.add(new OfferAdTall(context, ad));
        }
      }
    }

    // OfferMore goes last, after any partner or ad items.
    if (more) {
      items.add(new OfferMore(pos));
    }
    this.listener = listener;
  }

  @Override
  public void onBindViewHolder(OfferOverflowScrollViewHolder holder, int position) {
    Object item = getItem(position);
    // For a position without an item the base type is returned, so none of the branches run and no
    // cast happens.
    int viewType = getItemViewType(position);
    if (viewType == OFFER_AD_TALL) {
      ((OfferAdTall) item).bind(holder.adTallHolder, position);
    } else if (viewType == OFFER_PARTNER) {
      ((OfferPartner) item).bind(holder.partnerHolder, position);
    } else if (viewType == OFFER_MORE) {
      ((OfferMore) item).bind(holder.moreHolder, position);
    }
  }

  @Override
  public OfferOverflowScrollViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Stays 0 for an unknown view type.
    int layoutId = 0;
    if (viewType == OFFER_AD_TALL) {
      layoutId = R.layout.layout_offer_ad_tall;
    } else if (viewType == OFFER_PARTNER) {
      layoutId = R.layout.layout_offer_partner;
    } else if (viewType == OFFER_MORE) {
      layoutId = R.layout.layout_offer_more;
    }

    View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    // Each holder carries all three sub-holders, so each listener is attached only where the
    // inflated layout supplies that view.
    OfferOverflowScrollViewHolder holder = new OfferOverflowScrollViewHolder(view);
    // setup click action
    if (holder.adTallHolder.card != null) {
      holder.adTallHolder.card.setOnClickListener(this);
    }
    if (holder.partnerHolder.card != null) {
      holder.partnerHolder.card.setOnClickListener(this);
    }
    if (holder.moreHolder.tap != null) {
      holder.moreHolder.tap.setOnClickListener(this);
    }

    return holder;
  }

  public Object getItem(int position) {
    int size = items.size();
    return size > 0 && position < size ? items.get(position) : null;
  }

  @Override
  public int getItemCount() {
    return items != null ? items.size() : 0;
  }

  /**
   * Codes 1, 3 and 4; the base fallback type 0 matches none of them.
   */
  public static final int OFFER_AD_TALL = 1;
  public static final int OFFER_PARTNER = 3;
  public static final int OFFER_MORE = 4;

  @Override
  public int getItemViewType(int position) {
    Object item = getItem(position);

    if (item instanceof OfferAdTall) {
      return OFFER_AD_TALL;
    } else if (item instanceof OfferPartner) {
      return OFFER_PARTNER;
    } else if (item instanceof OfferMore) {
      return OFFER_MORE;
    }

    return super.getItemViewType(position);
  }

  @Override
  public void onClick(View view) {
    if (listener == null) {
      return;
    }

    Object tag = view.getTag();
    if (tag == null) {
      return;
    }

    // The tag must be an Integer position; it is cast directly before the lookup.
    Object item = getItem((Integer) tag);
    switch (view.getId()) {
      // A card click forwards the Ad of an OfferAdTall, or the type (1 or 2) of an OfferPartner.
      case R.id.card:
        if (item instanceof OfferAdTall) {
          listener.onAdClick(((OfferAdTall) item).getAd());
        } else if (item instanceof OfferPartner) {
          listener.openPartnerById(((OfferPartner) item).getType());
        }
        break;

      default:
        break;
    }
  }
}
