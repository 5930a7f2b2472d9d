package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** View binding of R.layout.layout_hc_msg_code, written by hand like the generated ones. */
public final class MessageViewBinding {
    @NonNull
    private final ViewGroup rootView;

    @NonNull
    public final TextView messageView;

    private MessageViewBinding(@NonNull ViewGroup rootView, @NonNull TextView messageView) {
        this.rootView = rootView;
        this.messageView = messageView;
    }

    @NonNull
    public ViewGroup getRoot() {
        return rootView;
    }

    /** The layout is a merge: its views go straight into parent. */
    @NonNull
    public static MessageViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.layout_hc_msg_code, parent);
        return bind(parent);
    }

    /** Throws NullPointerException naming the first child view the layout lacks. */
    @NonNull
    public static MessageViewBinding bind(@NonNull View rootView) {
        TextView messageView = ViewFinder.findChildViewById(rootView, R.id.messageView);
        if (messageView == null) {
            throw missing(rootView, R.id.messageView);
        }
        return new MessageViewBinding((ViewGroup) rootView, messageView);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
