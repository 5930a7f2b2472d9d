package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.synevik.library.utils.views.HCBrandingView;
import com.synevik.library.utils.views.toolbar.HCToolbarView;

/** View binding of R.layout.fragment_hckb_container, written by hand like the generated ones. */
public final class KbContainerBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final View background;

    @NonNull
    public final HCToolbarView toolbar;

    @NonNull
    public final HCBrandingView hcBrandingView;

    private KbContainerBinding(@NonNull FrameLayout rootView, @NonNull View background, @NonNull HCToolbarView toolbar, @NonNull HCBrandingView hcBrandingView) {
        this.rootView = rootView;
        this.background = background;
        this.toolbar = toolbar;
        this.hcBrandingView = hcBrandingView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static KbContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static KbContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_hckb_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the first child view the layout lacks. */
    @NonNull
    public static KbContainerBinding bind(@NonNull View rootView) {
        View background = ViewFinder.findChildViewById(rootView, R.id.background);
        if (background == null) {
            throw missing(rootView, R.id.background);
        }
        HCToolbarView toolbar = ViewFinder.findChildViewById(rootView, R.id.toolbar);
        if (toolbar == null) {
            throw missing(rootView, R.id.toolbar);
        }
        HCBrandingView hcBrandingView = ViewFinder.findChildViewById(rootView, R.id.hcBrandingView);
        if (hcBrandingView == null) {
            throw missing(rootView, R.id.hcBrandingView);
        }
        return new KbContainerBinding((FrameLayout) rootView, background, toolbar, hcBrandingView);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
