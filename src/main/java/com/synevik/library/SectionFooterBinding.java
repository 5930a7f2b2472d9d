package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView;

/** View binding of R.layout.item_hckb_category_section_footer, written by hand like the generated ones. */
public final class SectionFooterBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final HcOptRoundCardView card;

    @NonNull
    public final TextView seeAllText;

    private SectionFooterBinding(@NonNull FrameLayout rootView, @NonNull HcOptRoundCardView card, @NonNull TextView seeAllText) {
        this.rootView = rootView;
        this.card = card;
        this.seeAllText = seeAllText;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SectionFooterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SectionFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_hckb_category_section_footer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the first child view the layout lacks. */
    @NonNull
    public static SectionFooterBinding bind(@NonNull View rootView) {
        HcOptRoundCardView card = ViewFinder.findChildViewById(rootView, R.id.card);
        if (card == null) {
            throw missing(rootView, R.id.card);
        }
        TextView seeAllText = ViewFinder.findChildViewById(rootView, R.id.seeAllText);
        if (seeAllText == null) {
            throw missing(rootView, R.id.seeAllText);
        }
        return new SectionFooterBinding((FrameLayout) rootView, card, seeAllText);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
