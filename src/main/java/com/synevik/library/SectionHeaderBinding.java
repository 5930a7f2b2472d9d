package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView;

/** View binding of R.layout.item_hckb_category_section_header, written by hand like the generated ones. */
public final class SectionHeaderBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView sectionTitle;

    @NonNull
    public final View accentBar;

    @NonNull
    public final HcOptRoundCardView card;

    private SectionHeaderBinding(@NonNull FrameLayout rootView, @NonNull TextView sectionTitle, @NonNull View accentBar, @NonNull HcOptRoundCardView card) {
        this.rootView = rootView;
        this.sectionTitle = sectionTitle;
        this.accentBar = accentBar;
        this.card = card;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SectionHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_hckb_category_section_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the first child view the layout lacks. */
    @NonNull
    public static SectionHeaderBinding bind(@NonNull View rootView) {
        TextView sectionTitle = ViewFinder.findChildViewById(rootView, R.id.sectionTitle);
        if (sectionTitle == null) {
            throw missing(rootView, R.id.sectionTitle);
        }
        View accentBar = ViewFinder.findChildViewById(rootView, R.id.accentBar);
        if (accentBar == null) {
            throw missing(rootView, R.id.accentBar);
        }
        HcOptRoundCardView card = ViewFinder.findChildViewById(rootView, R.id.card);
        if (card == null) {
            throw missing(rootView, R.id.card);
        }
        return new SectionHeaderBinding((FrameLayout) rootView, sectionTitle, accentBar, card);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
