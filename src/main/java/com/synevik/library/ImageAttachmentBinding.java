package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** View binding of R.layout.layout_hc_msg_image, written by hand like the generated ones. */
public final class ImageAttachmentBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView hcImage;

    private ImageAttachmentBinding(@NonNull FrameLayout rootView, @NonNull ImageView hcImage) {
        this.rootView = rootView;
        this.hcImage = hcImage;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageAttachmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_hc_msg_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the first child view the layout lacks. */
    @NonNull
    public static ImageAttachmentBinding bind(@NonNull View rootView) {
        ImageView hcImage = ViewFinder.findChildViewById(rootView, R.id.hcImage);
        if (hcImage == null) {
            throw missing(rootView, R.id.hcImage);
        }
        return new ImageAttachmentBinding((FrameLayout) rootView, hcImage);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
