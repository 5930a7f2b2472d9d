package torvito.adapter.model;

import android.view.View;

import com.moo.cash.athena.R;

/**
 * "More" row of the history list; its type is the history tab a tap opens.
 */
public class HistoryMore {

    private int type;

    public HistoryMore(int type) {
        this.type = type;
    }

    public void bind(ViewHolder holder, int position) {
        if (holder.tap != null) {
            holder.tap.setTag(position);
        }
    }

    public int getType() {
        return type;
    }

    public static class ViewHolder {
        public View tap;

        public ViewHolder(View view) {
            tap = view.findViewById(R.id.tap);
        }
    }
}
