/*
 * Describes a section header of the offers list by an integer type, and bind turns that type into
 * the title text and into whether a "more" action is offered. Each bind first hides more and
 * clears the container tag. Types 1, 2, 3, 6 and 10 then show more again and tag the container
 * with the position, but only when the header was built as highlighted. Type 11 shows the text the
 * caller supplied, and only when that text is non-null. The other handled types use fixed string
 * resources. Every constructor chains down to the (type, highlight) one, so highlight is false
 * unless passed directly.
 */
package torvito.adapter.model;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import moo.locker.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;

import com.andexert.library.RippleView;
import com.moo.cash.athena.R;

public class OfferHeader {

    private int type;
    private SharedPreferencesUtil prefs;
    private String text = null;
    private boolean highlight = false;

    public OfferHeader(int type) {
        this(type, false);
    }

    public OfferHeader(Context context, int type, String text) {
        this(type, context);
        this.text = text;
    }

    public OfferHeader(int type, Context context) {
        this(type, false);
        prefs = new SharedPreferencesUtil(context);
    }

    public OfferHeader(int type, boolean hightlight) {
        this.type = type;
        this.highlight = hightlight;
    }

    public void bind(ViewHolder holder, int position) {
        if (holder.more != null) {
            // Reset first because header views are recycled; without it, a plain header could
            // inherit a visible more and a position tag from an earlier highlighted one.
            holder.more.setVisibility(View.INVISIBLE);
        }
        if (holder.container != null) {
            holder.container.setTag(null);
        }
        if (type == 4) {
            if (holder.title != null) {
                holder.title.setText(R.string.invite_header_complete);
            }
        } else if (type == 1 ||
                type == 2 ||
                type == 3) {
            if (holder.title != null) {
                // Of types 1 to 3, only type 1 sets a title; types 2 and 3 keep whatever text the
                // view already had.
                if (type == 1) {
                    holder.title.setText(R.string.pending_app);
                }
            }
            if (highlight) {
                if (holder.more != null) {
                    holder.more.setVisibility(View.VISIBLE);
                }
                if (holder.container != null) {
                    holder.container.setTag(position);
                }
            }
        } else if (type == 5) {
            if (holder.title != null) {
                holder.title.setText(ResourcesUtil.getString(R.string.earn_title_install));
            }
        } else if (type == 6) {
            // Type 6 sets no title and only toggles more and the tag when highlighted.
            if (highlight) {
                if (holder.more != null) {
                    holder.more.setVisibility(View.VISIBLE);
                }
                if (holder.container != null) {
                    holder.container.setTag(position);
                }
            }
        } else if (type == 7) {
            if (holder.title != null) {
                holder.title.setText(R.string.earn_title_more);
            }
        } else if (type == 8) {
            if (holder.title != null) {
                holder.title.setText(R.string.earn_title_partner);
            }
        } else if (type == 9) {
            if (holder.title != null) {
                holder.title.setText(R.string.fb_sponsored);
            }
        } else if (type == 10) {
            if (holder.title != null) {
                // Type 10 is the only type that both sets a title and can offer more.
                holder.title.setText(R.string.offer_gigs_header);
            }
            if (highlight) {
                if (holder.more != null) {
                    holder.more.setVisibility(View.VISIBLE);
                }
                if (holder.container != null) {
                    holder.container.setTag(position);
                }
            }
        } else if (type == 11 && text != null) {
            // header with custom text
            if (holder.title != null) {
                holder.title.setText(text);
            }
        }
    }

    public int getType() {
        return type;
    }

    public static class ViewHolder {
        public RippleView container;
        public TextView title;
        public AppCompatTextView more;

        public ViewHolder(View view) {
            container = view.findViewById(R.id.tap);
            title = view.findViewById(R.id.name);
            more = view.findViewById(R.id.more);
        }
    }
}
