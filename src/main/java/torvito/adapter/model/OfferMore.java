/*
 * Holds a fixed position for a tappable card and, on bind, tags the tap area with the adapter
 * position so a click can be traced to its row.
 */
package torvito.adapter.model;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.moo.cash.athena.R;

public class OfferMore {

    private int position;

    public OfferMore(int position) {
        this.position = position;
    }

    public void bind(ViewHolder holder, int position) {
        if (holder.tap != null) {
            holder.tap.setTag(position);
        }
    }

    public int getPosition() {
        return position;
    }

    public static class ViewHolder {
        public CardView card;
        public RelativeLayout tap;

        public ViewHolder(View v) {
            card = v.findViewById(R.id.card);
            tap = v.findViewById(R.id.tap);
        }
    }
}
