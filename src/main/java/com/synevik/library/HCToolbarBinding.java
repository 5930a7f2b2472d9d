package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synevik.library.utils.views.toolbar.HCAgentsView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * View binding for hc_toolbar (HCToolbarView).
 */
public final class HCToolbarBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView actionBack;

    @NonNull
    public final FrameLayout actionBackContainer;

    @NonNull
    public final ImageView actionClose;

    @NonNull
    public final ImageView actionMore;

    @NonNull
    public final HCAgentsView agents;

    @NonNull
    public final FrameLayout agentsContainer;

    @NonNull
    public final TextView infoText;

    @NonNull
    public final View outline;

    @NonNull
    public final TextView toolbarTitle;

    @NonNull
    public final TextView unread;

    private HCToolbarBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView actionBack,
            @NonNull FrameLayout actionBackContainer,
            @NonNull ImageView actionClose,
            @NonNull ImageView actionMore,
            @NonNull HCAgentsView agents,
            @NonNull FrameLayout agentsContainer,
            @NonNull TextView infoText,
            @NonNull View outline,
            @NonNull TextView toolbarTitle,
            @NonNull TextView unread) {
        this.rootView = rootView;
        this.actionBack = actionBack;
        this.actionBackContainer = actionBackContainer;
        this.actionClose = actionClose;
        this.actionMore = actionMore;
        this.agents = agents;
        this.agentsContainer = agentsContainer;
        this.infoText = infoText;
        this.outline = outline;
        this.toolbarTitle = toolbarTitle;
        this.unread = unread;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HCToolbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.hc_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HCToolbarBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.action_back;
            ImageView actionBack = ViewFinder.findChildViewById(rootView, id);
            if (actionBack == null) {
                break missingId;
            }
            id = R.id.action_back_container;
            FrameLayout actionBackContainer = ViewFinder.findChildViewById(rootView, id);
            if (actionBackContainer == null) {
                break missingId;
            }
            id = R.id.action_close;
            ImageView actionClose = ViewFinder.findChildViewById(rootView, id);
            if (actionClose == null) {
                break missingId;
            }
            id = R.id.action_more;
            ImageView actionMore = ViewFinder.findChildViewById(rootView, id);
            if (actionMore == null) {
                break missingId;
            }
            id = R.id.agents;
            HCAgentsView agents = ViewFinder.findChildViewById(rootView, id);
            if (agents == null) {
                break missingId;
            }
            id = R.id.agents_container;
            FrameLayout agentsContainer = ViewFinder.findChildViewById(rootView, id);
            if (agentsContainer == null) {
                break missingId;
            }
            id = R.id.info_text;
            TextView infoText = ViewFinder.findChildViewById(rootView, id);
            if (infoText == null) {
                break missingId;
            }
            id = R.id.outline;
            View outline = ViewFinder.findChildViewById(rootView, id);
            if (outline == null) {
                break missingId;
            }
            id = R.id.toolbar_title;
            TextView toolbarTitle = ViewFinder.findChildViewById(rootView, id);
            if (toolbarTitle == null) {
                break missingId;
            }
            id = R.id.unread;
            TextView unread = ViewFinder.findChildViewById(rootView, id);
            if (unread == null) {
                break missingId;
            }
            return new HCToolbarBinding((LinearLayout) rootView, actionBack, actionBackContainer, actionClose, actionMore, agents, agentsContainer, infoText, outline, toolbarTitle, unread);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
