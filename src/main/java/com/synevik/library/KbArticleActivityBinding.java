package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.synevik.library.utils.views.toolbar.HCToolbarView;

/** View binding of R.layout.activity_hckb_article, written by hand like the generated ones. */
public final class KbArticleActivityBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final HCToolbarView toolbar;

    @NonNull
    public final FrameLayout fragmentContainer;

    private KbArticleActivityBinding(@NonNull FrameLayout rootView, @NonNull HCToolbarView toolbar, @NonNull FrameLayout fragmentContainer) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.fragmentContainer = fragmentContainer;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static KbArticleActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static KbArticleActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_hckb_article, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the first child view the layout lacks. */
    @NonNull
    public static KbArticleActivityBinding bind(@NonNull View rootView) {
        HCToolbarView toolbar = ViewFinder.findChildViewById(rootView, R.id.toolbar);
        if (toolbar == null) {
            throw missing(rootView, R.id.toolbar);
        }
        FrameLayout fragmentContainer = ViewFinder.findChildViewById(rootView, R.id.fragmentContainer);
        if (fragmentContainer == null) {
            throw missing(rootView, R.id.fragmentContainer);
        }
        return new KbArticleActivityBinding((FrameLayout) rootView, toolbar, fragmentContainer);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
