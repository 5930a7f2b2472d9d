package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.synevik.library.utils.views.indicator.AVLoadingIndicatorView;

/**
 * View binding for placeholder (PlaceholderView's content).
 */
public final class PlaceholderBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final AVLoadingIndicatorView loader;

    @NonNull
    public final LinearLayout placeholderContainer;

    @NonNull
    public final TextView placeholdersSubtitle;

    @NonNull
    public final TextView title;

    private PlaceholderBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout contentFrame,
            @NonNull ImageView icon, @NonNull AVLoadingIndicatorView loader,
            @NonNull LinearLayout placeholderContainer, @NonNull TextView placeholdersSubtitle,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.contentFrame = contentFrame;
        this.icon = icon;
        this.loader = loader;
        this.placeholderContainer = placeholderContainer;
        this.placeholdersSubtitle = placeholdersSubtitle;
        this.title = title;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PlaceholderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.placeholder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PlaceholderBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.content_frame;
            FrameLayout contentFrame = ViewFinder.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }
            id = R.id.icon;
            ImageView icon = ViewFinder.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }
            id = R.id.loader;
            AVLoadingIndicatorView loader = ViewFinder.findChildViewById(rootView, id);
            if (loader == null) {
                break missingId;
            }
            id = R.id.placeholder_container;
            LinearLayout placeholderContainer = ViewFinder.findChildViewById(rootView, id);
            if (placeholderContainer == null) {
                break missingId;
            }
            id = R.id.placeholders_subtitle;
            TextView placeholdersSubtitle = ViewFinder.findChildViewById(rootView, id);
            if (placeholdersSubtitle == null) {
                break missingId;
            }
            id = R.id.title;
            TextView title = ViewFinder.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }
            return new PlaceholderBinding((FrameLayout) rootView, contentFrame, icon, loader,
                    placeholderContainer, placeholdersSubtitle, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
