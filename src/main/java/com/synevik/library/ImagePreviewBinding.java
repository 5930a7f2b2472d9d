package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.synevik.library.utils.views.swipe_back.SwipeBackLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * View binding for image_preview (HCImagePreviewerActivity).
 */
public final class ImagePreviewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final View background;

    @NonNull
    public final ImageView photoView;

    @NonNull
    public final ImageButton shareButton;

    @NonNull
    public final SwipeBackLayout swipeBackLayout;

    private ImagePreviewBinding(@NonNull FrameLayout rootView,
            @NonNull ImageButton backButton,
            @NonNull View background,
            @NonNull ImageView photoView,
            @NonNull ImageButton shareButton,
            @NonNull SwipeBackLayout swipeBackLayout) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.background = background;
        this.photoView = photoView;
        this.shareButton = shareButton;
        this.swipeBackLayout = swipeBackLayout;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.image_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImagePreviewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.back_button;
            ImageButton backButton = ViewFinder.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }
            id = R.id.background;
            View background = ViewFinder.findChildViewById(rootView, id);
            if (background == null) {
                break missingId;
            }
            id = R.id.photo_view;
            ImageView photoView = ViewFinder.findChildViewById(rootView, id);
            if (photoView == null) {
                break missingId;
            }
            id = R.id.share_button;
            ImageButton shareButton = ViewFinder.findChildViewById(rootView, id);
            if (shareButton == null) {
                break missingId;
            }
            id = R.id.swipe_back_layout;
            SwipeBackLayout swipeBackLayout = ViewFinder.findChildViewById(rootView, id);
            if (swipeBackLayout == null) {
                break missingId;
            }
            return new ImagePreviewBinding((FrameLayout) rootView, backButton, background, photoView, shareButton, swipeBackLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
