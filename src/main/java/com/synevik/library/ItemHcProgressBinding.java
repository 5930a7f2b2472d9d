package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** View binding of R.layout.item_hc_progress (the loading row), written by hand like the generated ones. */
public final class ItemHcProgressBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ProgressBar indicator;

    private ItemHcProgressBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar indicator) {
        this.rootView = rootView;
        this.indicator = indicator;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemHcProgressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_hc_progress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        ProgressBar indicator = ViewFinder.findChildViewById(root, R.id.indicator);
        if (indicator == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(root.getResources().getResourceName(R.id.indicator)));
        }
        return new ItemHcProgressBinding((FrameLayout) root, indicator);
    }
}
