package com.synevik.library;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;

/** View binding of R.layout.layout_hc_pre_chat_checkbox, written by hand like the generated ones. */
public final class GdprItemBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final TextView textView;

    private GdprItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconView, @NonNull TextView textView) {
        this.rootView = rootView;
        this.iconView = iconView;
        this.textView = textView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Throws NullPointerException naming the first child view the layout lacks. */
    @NonNull
    public static GdprItemBinding bind(@NonNull View rootView) {
        ImageView iconView = ViewFinder.findChildViewById(rootView, R.id.iconView);
        if (iconView == null) {
            throw missing(rootView, R.id.iconView);
        }
        TextView textView = ViewFinder.findChildViewById(rootView, R.id.textView);
        if (textView == null) {
            throw missing(rootView, R.id.textView);
        }
        return new GdprItemBinding((LinearLayout) rootView, iconView, textView);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
