package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.synevik.library.utils.views.placeholder.PlaceholderView;
import com.synevik.library.utils.views.search_view.SearchFieldView;

/** View binding of R.layout.fragment_hckb_categories, written by hand like the generated ones. */
public final class FragmentKbCategoriesBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout contentContainer;

    @NonNull
    public final SearchFieldView searchFieldView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final PlaceholderView placeholderView;

    private FragmentKbCategoriesBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout contentContainer, @NonNull SearchFieldView searchFieldView, @NonNull RecyclerView recyclerView, @NonNull PlaceholderView placeholderView) {
        this.rootView = rootView;
        this.contentContainer = contentContainer;
        this.searchFieldView = searchFieldView;
        this.recyclerView = recyclerView;
        this.placeholderView = placeholderView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentKbCategoriesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentKbCategoriesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_hckb_categories, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the first child view the layout lacks. */
    @NonNull
    public static FragmentKbCategoriesBinding bind(@NonNull View rootView) {
        FrameLayout contentContainer = ViewFinder.findChildViewById(rootView, R.id.contentContainer);
        if (contentContainer == null) {
            throw missing(rootView, R.id.contentContainer);
        }
        SearchFieldView searchFieldView = ViewFinder.findChildViewById(rootView, R.id.searchFieldView);
        if (searchFieldView == null) {
            throw missing(rootView, R.id.searchFieldView);
        }
        RecyclerView recyclerView = ViewFinder.findChildViewById(rootView, R.id.recyclerView);
        if (recyclerView == null) {
            throw missing(rootView, R.id.recyclerView);
        }
        PlaceholderView placeholderView = ViewFinder.findChildViewById(rootView, R.id.placeholderView);
        if (placeholderView == null) {
            throw missing(rootView, R.id.placeholderView);
        }
        return new FragmentKbCategoriesBinding((FrameLayout) rootView, contentContainer, searchFieldView, recyclerView, placeholderView);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
