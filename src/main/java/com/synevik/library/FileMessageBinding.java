package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** View binding of R.layout.layout_hc_msg_file, written by hand like the generated ones. */
public final class FileMessageBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout attachContainer;

    @NonNull
    public final FileIconView attachView;

    @NonNull
    public final TextView fileName;

    @NonNull
    public final TextView fileSize;

    private FileMessageBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout attachContainer, @NonNull FileIconView attachView, @NonNull TextView fileName, @NonNull TextView fileSize) {
        this.rootView = rootView;
        this.attachContainer = attachContainer;
        this.attachView = attachView;
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FileMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_hc_msg_file, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the first child view the layout lacks. */
    @NonNull
    public static FileMessageBinding bind(@NonNull View rootView) {
        LinearLayout attachContainer = ViewFinder.findChildViewById(rootView, R.id.attachContainer);
        if (attachContainer == null) {
            throw missing(rootView, R.id.attachContainer);
        }
        FileIconView attachView = ViewFinder.findChildViewById(rootView, R.id.attachView);
        if (attachView == null) {
            throw missing(rootView, R.id.attachView);
        }
        TextView fileName = ViewFinder.findChildViewById(rootView, R.id.fileName);
        if (fileName == null) {
            throw missing(rootView, R.id.fileName);
        }
        TextView fileSize = ViewFinder.findChildViewById(rootView, R.id.fileSize);
        if (fileSize == null) {
            throw missing(rootView, R.id.fileSize);
        }
        return new FileMessageBinding((FrameLayout) rootView, attachContainer, attachView, fileName, fileSize);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
