package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** View binding of R.layout.layout_hc_msg_preview, written by hand like the generated ones. */
public final class PreviewLayoutBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView hcImage;

    @NonNull
    public final TextView hcText;

    private PreviewLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView hcImage, @NonNull TextView hcText) {
        this.rootView = rootView;
        this.hcImage = hcImage;
        this.hcText = hcText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PreviewLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_hc_msg_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the first child view the layout lacks. */
    @NonNull
    public static PreviewLayoutBinding bind(@NonNull View rootView) {
        ImageView hcImage = ViewFinder.findChildViewById(rootView, R.id.hcImage);
        if (hcImage == null) {
            throw missing(rootView, R.id.hcImage);
        }
        TextView hcText = ViewFinder.findChildViewById(rootView, R.id.hcText);
        if (hcText == null) {
            throw missing(rootView, R.id.hcText);
        }
        return new PreviewLayoutBinding((LinearLayout) rootView, hcImage, hcText);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
