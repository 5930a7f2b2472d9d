package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.cardview.widget.CardView;

/** View binding of R.layout.layout_hc_search_field, written by hand like the generated ones. */
public final class SearchFieldBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final CardView inputContainer;

    @NonNull
    public final EditText text;

    @NonNull
    public final ImageView iconLeft;

    @NonNull
    public final ImageView iconRight;

    @NonNull
    public final ImageView iconClear;

    private SearchFieldBinding(@NonNull FrameLayout rootView, @NonNull CardView inputContainer, @NonNull EditText text, @NonNull ImageView iconLeft, @NonNull ImageView iconRight, @NonNull ImageView iconClear) {
        this.rootView = rootView;
        this.inputContainer = inputContainer;
        this.text = text;
        this.iconLeft = iconLeft;
        this.iconRight = iconRight;
        this.iconClear = iconClear;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchFieldBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchFieldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_hc_search_field, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the first child view the layout lacks. */
    @NonNull
    public static SearchFieldBinding bind(@NonNull View rootView) {
        CardView inputContainer = ViewFinder.findChildViewById(rootView, R.id.inputContainer);
        if (inputContainer == null) {
            throw missing(rootView, R.id.inputContainer);
        }
        EditText text = ViewFinder.findChildViewById(rootView, R.id.text);
        if (text == null) {
            throw missing(rootView, R.id.text);
        }
        ImageView iconLeft = ViewFinder.findChildViewById(rootView, R.id.iconLeft);
        if (iconLeft == null) {
            throw missing(rootView, R.id.iconLeft);
        }
        ImageView iconRight = ViewFinder.findChildViewById(rootView, R.id.iconRight);
        if (iconRight == null) {
            throw missing(rootView, R.id.iconRight);
        }
        ImageView iconClear = ViewFinder.findChildViewById(rootView, R.id.iconClear);
        if (iconClear == null) {
            throw missing(rootView, R.id.iconClear);
        }
        return new SearchFieldBinding((FrameLayout) rootView, inputContainer, text, iconLeft, iconRight, iconClear);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
