/*
 * Holds typed references to a category item's root LinearLayout and to its title and description
 * text views. bind looks up both children by id and throws NullPointerException naming the first
 * one it cannot find. No inflate method is offered, so the item's views must already be inflated
 * before bind is called.
 */
package com.synevik.library;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.emoji.widget.EmojiAppCompatTextView;

public final class ItemCategoryBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EmojiAppCompatTextView categoryDescription;

    @NonNull
    public final EmojiAppCompatTextView categoryTitle;

    private ItemCategoryBinding(@NonNull LinearLayout rootView,
            @NonNull EmojiAppCompatTextView categoryDescription,
            @NonNull EmojiAppCompatTextView categoryTitle) {
        this.rootView = rootView;
        this.categoryDescription = categoryDescription;
        this.categoryTitle = categoryTitle;
    }

    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ItemCategoryBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; a missing one ends in an exception naming its ID.
        int id;
        missingId: {
            // Description is looked up before title, so if both are missing the message names
            // categoryDescription.
            id = R.id.categoryDescription;
            EmojiAppCompatTextView categoryDescription = (EmojiAppCompatTextView) ViewFinder.findChildViewById(rootView,id);
            if (categoryDescription == null) {
                break missingId;
            }

            id = R.id.categoryTitle;
            EmojiAppCompatTextView categoryTitle = (EmojiAppCompatTextView) ViewFinder.findChildViewById(rootView,id);
            if (categoryTitle == null) {
                break missingId;
            }

            // The root cast throws ClassCastException if the item layout's root is not a
            // LinearLayout.
            return new ItemCategoryBinding((LinearLayout) rootView, categoryDescription,
                    categoryTitle);
        }
        // getResourceName turns the numeric id into its full resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
