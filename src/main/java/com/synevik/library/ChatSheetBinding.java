package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.synevik.library.utils.views.toolbar.HCToolbarView;

/** View binding of R.layout.layout_hc_chat_sheet, written by hand like the generated ones. */
public final class ChatSheetBinding {
    @NonNull
    private final LinearLayout rootView;

    /** The sheet itself: the layout's root, which BottomSheetBehavior drives. */
    @NonNull
    public final LinearLayout bottomSheet;

    @NonNull
    public final View handle;

    @NonNull
    public final HCToolbarView toolbar;

    private ChatSheetBinding(@NonNull LinearLayout rootView, @NonNull View handle, @NonNull HCToolbarView toolbar) {
        this.rootView = rootView;
        this.bottomSheet = rootView;
        this.handle = handle;
        this.toolbar = toolbar;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChatSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_hc_chat_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the first child view the layout lacks. */
    @NonNull
    public static ChatSheetBinding bind(@NonNull View rootView) {
        View handle = ViewFinder.findChildViewById(rootView, R.id.handle);
        if (handle == null) {
            throw missing(rootView, R.id.handle);
        }
        HCToolbarView toolbar = ViewFinder.findChildViewById(rootView, R.id.toolbar);
        if (toolbar == null) {
            throw missing(rootView, R.id.toolbar);
        }
        return new ChatSheetBinding((LinearLayout) rootView, handle, toolbar);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
