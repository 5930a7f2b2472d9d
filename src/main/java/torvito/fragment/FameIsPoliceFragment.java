/*
 * A screen with a floating add button and a ripple-wrapped container, whose clicks all go through
 * the single onClick dispatcher by view id. The add button opens a dialog that asks for a URL,
 * checks that it is a network URL and reports either outcome in a snackbar. The container opens
 * EmbedVideoActivity once its ripple finishes. Listeners are attached in onResume and detached in
 * onPause, so both views from onCreateView must exist before the first resume.
 */
package torvito.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import torvito.activity.EmbedVideoActivity;
import torvito.util.Utils;

import com.andexert.library.RippleView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.moo.cash.athena.R;

public class FameIsPoliceFragment extends Fragment implements View.OnClickListener {
    /**
     * Assigned in onCreateView and used only by the resume and pause hooks.
     */
    private FloatingActionButton addVideoButton;
    private RippleView watchVideoContainer;


    /**
     * The argument bundle is empty, so the fragment reads no configuration.
     */
    public static FameIsPoliceFragment newInstance() {
        Bundle args = new Bundle();
        FameIsPoliceFragment fragment = new FameIsPoliceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // Both the button and the ripple callback land here, so the view id alone decides which
        // action runs.
        int id = view.getId();
        if (id == R.id.add_video) {
            showAddVideoDialog();
        } else if (id == R.id.watch_video_container) {
            startActivity(new Intent(getContext(), EmbedVideoActivity.class));
        }
    }

    private void showAddVideoDialog() {
        // Returns quietly when the fragment is detached, because the dialog needs a live activity
        // context.
        if (getContext() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.AlertDialog));
        builder.setTitle("Add video");
        View linearLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_text_video, null);
        final TextInputEditText input = (TextInputEditText)linearLayout.findViewById(R.id.input);
        builder.setView(linearLayout);
        // The real positive listener is set after show(), because getButton returns null before
        // the dialog is shown. A listener set directly on the button also stops the automatic
        // dismiss, which is why the click handler dismisses by hand.
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                String urlString = input.getText().toString();
                if (urlString.length() > 0 && URLUtil.isNetworkUrl(urlString)) {
                    Utils.showSnackbar("Your video will be added to the list shortly!", getActivity());
                } else {
                    Utils.showSnackbar("Input must be valid network url.",getActivity());
                }
                // Dismissing here covers both branches, so a bad URL also closes the dialog
                // instead of letting the user retry.
                dialog.dismiss();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fame_is_police, container, false);
        addVideoButton = (FloatingActionButton)rootView.findViewById(R.id.add_video);
        watchVideoContainer = (RippleView)rootView.findViewById(R.id.watch_video_container);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        addVideoButton.setOnClickListener(null);
        watchVideoContainer.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        addVideoButton.setOnClickListener(this);
        // Runs the dispatcher after the ripple animation completes rather than on touch. Passing
        // the RippleView itself makes the id check match watch_video_container.
        watchVideoContainer.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                FameIsPoliceFragment.this.onClick(rippleView);
            }
        });
    }
}
