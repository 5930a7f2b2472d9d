/*
 * Binds the views of the fragment_hckb_article layout to typed fields, so callers can reach the
 * article's title, description, author details, rating, placeholder, progress bar, scroll
 * container and web view without repeated lookups. inflate builds the layout from the inflater,
 * attaches it to the parent if asked, and hands the root to bind. bind can also be called directly
 * on a view inflated elsewhere. It checks each required child in a fixed order and returns a
 * binding only when all are present; otherwise it throws NullPointerException with the resource
 * name of the first view it could not find.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.emoji.widget.EmojiAppCompatTextView;

import com.goodayapps.widget.AvatarView;
import com.synevik.library.ui.screens.knowledge_base.article.ArticleWebView;
import com.synevik.library.utils.views.placeholder.PlaceholderView;

public final class FragmentHckbArticleBinding {
    /**
     * Top-level view of the layout; bind casts it to FrameLayout, so a layout whose root has
     * another type fails there with ClassCastException.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ConstraintLayout articleContainer;

    @NonNull
    public final EmojiAppCompatTextView articleDescription;

    @NonNull
    public final EmojiAppCompatTextView articleTitle;

    @NonNull
    public final AvatarView authorAvatar;

    @NonNull
    public final LinearLayout authorInfoContainer;

    /**
     * Typed as plain View, so bind keeps whatever view carries this id without any cast.
     */
    @NonNull
    public final View bottomOutline;

    /**
     * The same object as rootView: bind assigns the cast root here instead of looking up a child.
     */
    @NonNull
    public final FrameLayout frameContainer;

    @NonNull
    public final PlaceholderView placeholder;

    /**
     * Typed as plain View, like bottomOutline, so any view class with this id is accepted.
     */
    @NonNull
    public final View progressHorizontal;

    @NonNull
    public final View ratingOutline;

    @NonNull
    public final FrameLayout ratingView;

    @NonNull
    public final NestedScrollView scrollContentContainer;

    @NonNull
    public final AppCompatTextView updatedAt;

    /**
     * Custom web view found by the id webview; the cast in bind requires this class or a subclass.
     */
    @NonNull
    public final ArticleWebView webview;

    @NonNull
    public final AppCompatTextView writtenBy;

    /**
     * Called only from bind after every lookup has succeeded, so no argument is null here. Three
     * of the containers it receives are passed in only because bind requires them to exist.
     */
    private FragmentHckbArticleBinding(@NonNull FrameLayout rootView,
            @NonNull ConstraintLayout articleContainer,
            @NonNull LinearLayout articleContentContainer,
            @NonNull EmojiAppCompatTextView articleDescription,
            @NonNull EmojiAppCompatTextView articleTitle, @NonNull AvatarView authorAvatar,
            @NonNull LinearLayout authorInfoContainer, @NonNull View bottomOutline,
            @NonNull FrameLayout frameContainer, @NonNull LinearLayout nameContainer,
            @NonNull PlaceholderView placeholder, @NonNull View progressHorizontal,
            @NonNull FrameLayout progressHorizontalContainer, @NonNull View ratingOutline,
            @NonNull FrameLayout ratingView, @NonNull NestedScrollView scrollContentContainer,
            @NonNull AppCompatTextView updatedAt, @NonNull ArticleWebView webview,
            @NonNull AppCompatTextView writtenBy) {
        this.rootView = rootView;
        this.articleContainer = articleContainer;
        this.articleDescription = articleDescription;
        this.articleTitle = articleTitle;
        this.authorAvatar = authorAvatar;
        this.authorInfoContainer = authorInfoContainer;
        this.bottomOutline = bottomOutline;
        this.frameContainer = frameContainer;
        this.placeholder = placeholder;
        this.progressHorizontal = progressHorizontal;
        this.ratingOutline = ratingOutline;
        this.ratingView = ratingView;
        this.scrollContentContainer = scrollContentContainer;
        this.updatedAt = updatedAt;
        this.webview = webview;
        this.writtenBy = writtenBy;
    }

    @NonNull
    public View getRoot() {
        // Returns the same FrameLayout as getRootView, widened to View.
        return getRootView();
    }

    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static FragmentHckbArticleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is passed as false, so inflate returns the layout root itself and not the
        // parent; the parent still supplies the layout parameters.
        View root = inflater.inflate(R.layout.fragment_hckb_article, parent, false);
        if (attachToParent) {
            // Attaching is done by hand before binding; parent must be non-null here or addView
            // throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds views already inflated from fragment_hckb_article: rootView must be that layout's root
     * FrameLayout, and every required child must be present and of the type it is cast to.
     */
    @NonNull
    public static FragmentHckbArticleBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; a missing one ends in an exception naming its ID.
        int id;
        // Each break leaves this labeled block with id still holding the id just looked up, and
        // the code after the block turns that id into a name; only the final return leaves the
        // block without reaching that code.
        missingId: {
            id = R.id.article_container;
            // A view with this id but another class fails on the cast with ClassCastException, not
            // with the missing-view message.
            ConstraintLayout articleContainer = (ConstraintLayout) ViewFinder.findChildViewById(rootView,id);
            if (articleContainer == null) {
                break missingId;
            }

            // Checked like the others, so a layout without this container cannot be bound.
            id = R.id.article_content_container;
            LinearLayout articleContentContainer = (LinearLayout) ViewFinder.findChildViewById(rootView,id);
            if (articleContentContainer == null) {
                break missingId;
            }

            id = R.id.articleDescription;
            EmojiAppCompatTextView articleDescription = (EmojiAppCompatTextView) ViewFinder.findChildViewById(rootView,id);
            if (articleDescription == null) {
                break missingId;
            }

            id = R.id.articleTitle;
            EmojiAppCompatTextView articleTitle = (EmojiAppCompatTextView) ViewFinder.findChildViewById(rootView,id);
            if (articleTitle == null) {
                break missingId;
            }

            id = R.id.authorAvatar;
            AvatarView authorAvatar = (AvatarView) ViewFinder.findChildViewById(rootView,id);
            if (authorAvatar == null) {
                break missingId;
            }

            id = R.id.authorInfoContainer;
            LinearLayout authorInfoContainer = (LinearLayout) ViewFinder.findChildViewById(rootView,id);
            if (authorInfoContainer == null) {
                break missingId;
            }

            id = R.id.bottomOutline;
            View bottomOutline = ViewFinder.findChildViewById(rootView,id);
            if (bottomOutline == null) {
                break missingId;
            }

            // No lookup and no null check: the root itself serves as frameContainer, and this cast
            // throws ClassCastException if the root is not a FrameLayout.
            FrameLayout frameContainer = (FrameLayout) rootView;

            // Checked like the others, so a layout without this container cannot be bound.
            id = R.id.name_container;
            LinearLayout nameContainer = (LinearLayout) ViewFinder.findChildViewById(rootView,id);
            if (nameContainer == null) {
                break missingId;
            }

            id = R.id.placeholder;
            PlaceholderView placeholder = (PlaceholderView) ViewFinder.findChildViewById(rootView,id);
            if (placeholder == null) {
                break missingId;
            }

            id = R.id.progress_horizontal;
            View progressHorizontal = ViewFinder.findChildViewById(rootView,id);
            if (progressHorizontal == null) {
                break missingId;
            }

            // Checked like the others, so a layout without this container cannot be bound.
            id = R.id.progress_horizontal_container;
            FrameLayout progressHorizontalContainer = (FrameLayout) ViewFinder.findChildViewById(rootView,id);
            if (progressHorizontalContainer == null) {
                break missingId;
            }

            id = R.id.ratingOutline;
                    // Typed as plain View, so no cast can fail for this lookup.
                    View ratingOutline = ViewFinder.findChildViewById(rootView,id);
            if (ratingOutline == null) {
                break missingId;
            }

            id = R.id.ratingView;
            FrameLayout ratingView = (FrameLayout) ViewFinder.findChildViewById(rootView,id);
            if (ratingView == null) {
                break missingId;
            }

            id = R.id.scroll_content_container;
            NestedScrollView scrollContentContainer = (NestedScrollView) ViewFinder.findChildViewById(rootView,id);
            if (scrollContentContainer == null) {
                break missingId;
            }

            id = R.id.updatedAt;
            AppCompatTextView updatedAt = (AppCompatTextView) ViewFinder.findChildViewById(rootView,id);
            if (updatedAt == null) {
                break missingId;
            }

            id = R.id.webview;
            ArticleWebView webview = (ArticleWebView) ViewFinder.findChildViewById(rootView,id);
            if (webview == null) {
                break missingId;
            }

            id = R.id.writtenBy;
            AppCompatTextView writtenBy = (AppCompatTextView) ViewFinder.findChildViewById(rootView,id);
            if (writtenBy == null) {
                break missingId;
            }

            // The root is cast again for the rootView field, so it is the same object already
            // passed as frameContainer.
            return new FragmentHckbArticleBinding((FrameLayout) rootView,
                    articleContainer, articleContentContainer, articleDescription, articleTitle,
                    authorAvatar, authorInfoContainer, bottomOutline, frameContainer,
                    nameContainer, placeholder, progressHorizontal, progressHorizontalContainer, ratingOutline, ratingView,
                    scrollContentContainer, updatedAt, webview, writtenBy);
        }
        // Example: if the webview lookup returns null, id holds R.id.webview and getResourceName
        // yields a name of the form package:id/webview for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means a caller never receives a binding with some
        // fields unset.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
