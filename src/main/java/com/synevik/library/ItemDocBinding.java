package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.synevik.library.utils.views.HCSmoothCheckBox;

/** View binding of R.layout.item_hc_layout_doc, written by hand like the generated ones. */
public final class ItemDocBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView extension;

    @NonNull
    public final TextView name;

    @NonNull
    public final TextView size;

    @NonNull
    public final HCSmoothCheckBox checkBox;

    private ItemDocBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon, @NonNull TextView extension,
            @NonNull TextView name, @NonNull TextView size, @NonNull HCSmoothCheckBox checkBox) {
        this.rootView = rootView;
        this.icon = icon;
        this.extension = extension;
        this.name = name;
        this.size = size;
        this.checkBox = checkBox;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDocBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_hc_layout_doc, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the first child view the layout lacks. */
    @NonNull
    public static ItemDocBinding bind(@NonNull View rootView) {
        ImageView icon = ViewFinder.findChildViewById(rootView, R.id.icon);
        if (icon == null) {
            throw missing(rootView, R.id.icon);
        }
        TextView extension = ViewFinder.findChildViewById(rootView, R.id.extension);
        if (extension == null) {
            throw missing(rootView, R.id.extension);
        }
        TextView name = ViewFinder.findChildViewById(rootView, R.id.name);
        if (name == null) {
            throw missing(rootView, R.id.name);
        }
        TextView size = ViewFinder.findChildViewById(rootView, R.id.size);
        if (size == null) {
            throw missing(rootView, R.id.size);
        }
        HCSmoothCheckBox checkBox = ViewFinder.findChildViewById(rootView, R.id.checkBox);
        if (checkBox == null) {
            throw missing(rootView, R.id.checkBox);
        }
        return new ItemDocBinding((LinearLayout) rootView, icon, extension, name, size, checkBox);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
