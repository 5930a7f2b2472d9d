package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;

/** View binding of R.layout.dialog_hc_confirmation, written by hand like the generated ones. */
public final class ConfirmationDialogBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final Button positiveButton;

    @NonNull
    public final Button negativeButton;

    private ConfirmationDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText,
            @NonNull TextView messageText, @NonNull Button positiveButton, @NonNull Button negativeButton) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.messageText = messageText;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConfirmationDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.dialog_hc_confirmation, null, false));
    }

    /** Throws NullPointerException naming the first child view the layout lacks. */
    @NonNull
    public static ConfirmationDialogBinding bind(@NonNull View rootView) {
        int[] ids = {R.id.titleText, R.id.messageText, R.id.positiveButton, R.id.negativeButton};
        for (int id : ids) {
            if (ViewFinder.findChildViewById(rootView, id) == null) {
                throw new NullPointerException("Missing required view with ID: "
                        .concat(rootView.getResources().getResourceName(id)));
            }
        }
        return new ConfirmationDialogBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.titleText), rootView.findViewById(R.id.messageText),
                rootView.findViewById(R.id.positiveButton), rootView.findViewById(R.id.negativeButton));
    }
}
