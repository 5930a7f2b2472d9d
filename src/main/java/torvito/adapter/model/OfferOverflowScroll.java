/*
 * Binds a horizontally scrolling RecyclerView inside a row, creating the inner adapter from the
 * first source that is set: ads, then cashbacks, then a Bundle. The adapter is built once and
 * reused on later binds; the layout manager, height and scroll flags are reapplied every time.
 */
package torvito.adapter.model;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import torvito.adapter.OfferAdapter;
import torvito.adapter.OfferOverflowScrollAdapter;
import torvito.backend.model.Ad;
import torvito.backend.model.Cashback;
import torvito.common.CustomLinearLayoutManager;
import torvito.util.Utils;

import com.moo.cash.athena.R;

import java.util.List;

/**
 * Classe per visualizzare una lista orizzontale con scrolling.
 */

public class OfferOverflowScroll {

    private static final int DEFAULT_HEIGHT = 180;
    private Context context;
    private boolean compact;
    /**
     * Row height in dp, converted to pixels with Utils.dpToPx on each bind.
     */
    private int height;
    private OfferAdapter.Listener listener;
    private OfferOverflowScrollAdapter adapter;
    private List<Ad> ads;
    private List<Cashback> cashbacks;
    private Bundle args;

    public void bind(ViewHolder holder, int position) {

        // Once an adapter exists, none of these branches run again, so later changes to the source
        // fields do not rebuild it.
        if (adapter == null && ads != null) {
            adapter = new OfferOverflowScrollAdapter(listener, ads, compact);
        } else if (adapter == null && cashbacks != null) {
            adapter = new OfferOverflowScrollAdapter(listener, cashbacks, compact);
        } else if (adapter == null && args != null) {
            adapter = new OfferOverflowScrollAdapter(listener, args);
        }

        if (holder.recycler != null && adapter != null) {
            holder.recycler.setAdapter(adapter);
            // A new layout manager is set on every bind, replacing the one from the previous bind.
            holder.recycler.setLayoutManager(new CustomLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            holder.recycler.getLayoutParams().height = Utils.dpToPx(height);
            holder.recycler.setHasFixedSize(true);
            // Turning off nested scrolling lets the horizontal list scroll on its own without
            // passing scroll to the outer list.
            holder.recycler.setNestedScrollingEnabled(false);
        }
    }

    public static class ViewHolder {
        public RecyclerView recycler;

        public ViewHolder(View v) {
            recycler = v.findViewById(R.id.list);
        }
    }
}
