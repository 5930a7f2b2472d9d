package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.synevik.library.utils.views.HCBrandingView;
import com.synevik.library.utils.views.placeholder.PlaceholderView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * View binding for hc_main_activity (SyneVikMainActivity).
 */
public final class HcMainActivityBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final HCBrandingView brandingView;

    @NonNull
    public final View bottomOutline;

    @NonNull
    public final LinearLayout navigationChatKb;

    @NonNull
    public final PlaceholderView progressView;

    private HcMainActivityBinding(@NonNull FrameLayout rootView,
            @NonNull HCBrandingView brandingView,
            @NonNull View bottomOutline,
            @NonNull LinearLayout navigationChatKb,
            @NonNull PlaceholderView progressView) {
        this.rootView = rootView;
        this.brandingView = brandingView;
        this.bottomOutline = bottomOutline;
        this.navigationChatKb = navigationChatKb;
        this.progressView = progressView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HcMainActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HcMainActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.hc_main_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HcMainActivityBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.branding_view;
            HCBrandingView brandingView = ViewFinder.findChildViewById(rootView, id);
            if (brandingView == null) {
                break missingId;
            }
            id = R.id.bottom_outline;
            View bottomOutline = ViewFinder.findChildViewById(rootView, id);
            if (bottomOutline == null) {
                break missingId;
            }
            id = R.id.navigation_chat_kb;
            LinearLayout navigationChatKb = ViewFinder.findChildViewById(rootView, id);
            if (navigationChatKb == null) {
                break missingId;
            }
            id = R.id.progress_view;
            PlaceholderView progressView = ViewFinder.findChildViewById(rootView, id);
            if (progressView == null) {
                break missingId;
            }
            return new HcMainActivityBinding((FrameLayout) rootView, brandingView, bottomOutline, navigationChatKb, progressView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
