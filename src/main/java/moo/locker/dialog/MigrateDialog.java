package moo.locker.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import common.R;

import moo.locker.util.Utils;

/**
 * Asks to move to the new app. Upgrade reports onUpgrade and Cancel onCancel; the caller then
 * turns the same dialog into its second step with setSecondaryDialog (the message, and whether the
 * move is forced), where Contact us reports onDismiss(true). onDestroy follows the dialog's end.
 * Opened by the app (DIALOG_TYPE true) it is a plain dialog; opened by the lock screen it is laid
 * over the lock screen like the lock screen's other update dialogs.
 */
public class MigrateDialog extends DialogFragment {

    public static final String DIALOG_TYPE = "migrate_dialog_type";

    private MigrateListener mListener;
    private boolean mIsSecondary;
    private boolean mIsForce;
    private String mMessage;
    private TextView mContent;
    private View mContactUs;

    public static MigrateDialog newInstance(MigrateListener listener, Bundle args) {
        MigrateDialog dialog = new MigrateDialog();
        dialog.setArguments(args);
        dialog.mListener = listener;
        return dialog;
    }

    public void setSecondaryDialog(boolean isForce, String message, MigrateListener listener) {
        mIsSecondary = true;
        mIsForce = isForce;
        mMessage = message;
        mListener = listener;
        if (mContent != null) {
            showStep();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), R.style.AlertDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_migrate, null);
        mContent = view.findViewById(R.id.migrate_content);
        mContactUs = view.findViewById(R.id.migrate_contact_us);
        // Recreated by the system, the dialog has lost its caller's listener (which is not saved);
        // a tap then only closes it, and a later update check opens a new one.
        view.findViewById(R.id.migrate_upgrade).setOnClickListener(v -> { if (mListener != null) mListener.onUpgrade(); else dismiss(); });
        view.findViewById(R.id.migrate_cancel).setOnClickListener(v -> { if (mListener != null) mListener.onCancel(); else dismiss(); });
        mContactUs.setOnClickListener(v -> { if (mListener != null) mListener.onDismiss(true); else dismiss(); });
        dialog.setContentView(view);
        setCancelable(false);
        showStep();

        Window window = dialog.getWindow();
        if (window != null && !requireArguments().getBoolean(DIALOG_TYPE, false)) {
            window.setType(Utils.getLockscreenWindowFlag());
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return dialog;
    }

    private void showStep() {
        mContent.setText(mIsSecondary ? mMessage : getString(R.string.migrate_dialog_content));
        mContactUs.setVisibility(mIsSecondary && mIsForce ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListener != null) {
            mListener.onDestroy();
        }
    }

    public interface MigrateListener {

        void onUpgrade();

        void onCancel();

        void onDestroy();

        void onDismiss(boolean isClickedContactUs);
    }
}
