package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView;

/** View binding of R.layout.item_hckb_article, written by hand like the generated ones. */
public final class ArticleItemBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView articleTitle;

    @NonNull
    public final TextView articleDescription;

    @NonNull
    public final HcOptRoundCardView card;

    private ArticleItemBinding(@NonNull FrameLayout rootView, @NonNull TextView articleTitle, @NonNull TextView articleDescription, @NonNull HcOptRoundCardView card) {
        this.rootView = rootView;
        this.articleTitle = articleTitle;
        this.articleDescription = articleDescription;
        this.card = card;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ArticleItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ArticleItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_hckb_article, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the first child view the layout lacks. */
    @NonNull
    public static ArticleItemBinding bind(@NonNull View rootView) {
        TextView articleTitle = ViewFinder.findChildViewById(rootView, R.id.articleTitle);
        if (articleTitle == null) {
            throw missing(rootView, R.id.articleTitle);
        }
        TextView articleDescription = ViewFinder.findChildViewById(rootView, R.id.articleDescription);
        if (articleDescription == null) {
            throw missing(rootView, R.id.articleDescription);
        }
        HcOptRoundCardView card = ViewFinder.findChildViewById(rootView, R.id.card);
        if (card == null) {
            throw missing(rootView, R.id.card);
        }
        return new ArticleItemBinding((FrameLayout) rootView, articleTitle, articleDescription, card);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
