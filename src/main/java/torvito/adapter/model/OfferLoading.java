/*
 * Represents the list's loading or message row. With no message it shows only the progress
 * spinner; with a message it hides the spinner and shows the text. A positive linkType adds a
 * clickable link after the message, with the link text chosen by type, and tapping it reports that
 * linkType to the OnClickListener passed to the constructor. The no-argument and one-argument
 * constructors leave linkType at 0, so they never build a link.
 */
package torvito.adapter.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import moo.locker.util.ResourcesUtil;

import com.moo.cash.athena.R;

public class OfferLoading {

    private String message = null;
    private OnClickListener listener;
    private int linkType;

    public OfferLoading() {
        this(null);
    }

    public OfferLoading(String message) {
        this.message = message;
    }

    public OfferLoading(OnClickListener listener, String message, int linkType) {
        this.listener = listener;
        this.message = message;
        this.linkType = linkType;
    }

    public void bind(ViewHolder holder, int position) {
        if (holder.progress != null) {
            // The spinner and the message are shown in opposite states: a null message means the
            // row is still loading.
            int visibility = message == null ? View.VISIBLE : View.GONE;
            holder.progress.setVisibility(visibility);
        }
        if (holder.messageView != null) {
            if (message != null) {
                // A linkType of 0 or below means the message is shown as plain text.
                boolean hasLinkText = linkType > 0;
                String linkText = null;

                if (hasLinkText) {
                    if (linkType == 5) {
                        linkText = " " + ResourcesUtil.getString(R.string.ebook_offer);
                    } else if (linkType == 10) {
                        linkText = " " + ResourcesUtil.getString(R.string.no_gigs_redirect);
                    }
                }

                if (!hasLinkText) {
                    holder.messageView.setText(message);
                } else if (linkText != null) {
                    // The span covers the whole link text, including its leading space, so the
                    // separating space is tappable as well.
                    SpannableString ss = new SpannableString(linkText);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Keeps the link color but removes the default underline.
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            listener.onLinkClick(linkType);
                        }
                    };

                    ss.setSpan(clickableSpan, 0, linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The message is set first and the link appended after it, so only the
                    // appended part is clickable.
                    holder.messageView.setText(message);
                    holder.messageView.append(ss);
                    // LinkMovementMethod routes touches on the text to the ClickableSpan; without
                    // it, onClick never fires.
                    holder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
                    // The span's default draw state uses the paint's link color, so this sets the
                    // color of the appended link.
                    holder.messageView.setLinkTextColor(ResourcesUtil.getColor(R.color.primary));
                }
            }
            holder.messageView.setVisibility(message != null ? View.VISIBLE : View.GONE);
        }
    }

    public interface OnClickListener {
        void onLinkClick(int linkType);
    }

    public static class ViewHolder {
        public ProgressBar progress;
        public TextView messageView;

        public ViewHolder(View view) {
            progress = view.findViewById(R.id.loading);
            messageView = view.findViewById(R.id.message);
        }
    }
}
