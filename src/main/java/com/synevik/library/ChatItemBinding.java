package com.synevik.library;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/** View binding of R.layout.layout_hc_pre_chat_picker, written by hand like the generated ones. */
public final class ChatItemBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView tvChatHint;

    @NonNull
    public final ImageView pickerIndicator;

    @NonNull
    public final CircularProgressIndicator progressIndicator;

    private ChatItemBinding(@NonNull FrameLayout rootView, @NonNull TextView tvChatHint, @NonNull ImageView pickerIndicator, @NonNull CircularProgressIndicator progressIndicator) {
        this.rootView = rootView;
        this.tvChatHint = tvChatHint;
        this.pickerIndicator = pickerIndicator;
        this.progressIndicator = progressIndicator;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /** Throws NullPointerException naming the first child view the layout lacks. */
    @NonNull
    public static ChatItemBinding bind(@NonNull View rootView) {
        TextView tvChatHint = ViewFinder.findChildViewById(rootView, R.id.tvChatHint);
        if (tvChatHint == null) {
            throw missing(rootView, R.id.tvChatHint);
        }
        ImageView pickerIndicator = ViewFinder.findChildViewById(rootView, R.id.pickerIndicator);
        if (pickerIndicator == null) {
            throw missing(rootView, R.id.pickerIndicator);
        }
        CircularProgressIndicator progressIndicator = ViewFinder.findChildViewById(rootView, R.id.progressIndicator);
        if (progressIndicator == null) {
            throw missing(rootView, R.id.progressIndicator);
        }
        return new ChatItemBinding((FrameLayout) rootView, tvChatHint, pickerIndicator, progressIndicator);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
