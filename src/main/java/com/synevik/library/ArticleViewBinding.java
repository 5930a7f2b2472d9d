package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** View binding of R.layout.layout_hc_msg_article, written by hand like the generated ones. */
public final class ArticleViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final FileIconView authorView;

    @NonNull
    public final TextView title;

    private ArticleViewBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout container, @NonNull FileIconView authorView, @NonNull TextView title) {
        this.rootView = rootView;
        this.container = container;
        this.authorView = authorView;
        this.title = title;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ArticleViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_hc_msg_article, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the first child view the layout lacks. */
    @NonNull
    public static ArticleViewBinding bind(@NonNull View rootView) {
        LinearLayout container = ViewFinder.findChildViewById(rootView, R.id.container);
        if (container == null) {
            throw missing(rootView, R.id.container);
        }
        FileIconView authorView = ViewFinder.findChildViewById(rootView, R.id.authorView);
        if (authorView == null) {
            throw missing(rootView, R.id.authorView);
        }
        TextView title = ViewFinder.findChildViewById(rootView, R.id.title);
        if (title == null) {
            throw missing(rootView, R.id.title);
        }
        return new ArticleViewBinding((FrameLayout) rootView, container, authorView, title);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
