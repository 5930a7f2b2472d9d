package moo.locker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import common.R;

import moo.locker.backend.SharedBackend;

/**
 * Asks for the lock screen PIN. With no PIN stored it sets the one entered (onPinSuccessEnabled);
 * otherwise the entry must match the stored PIN (onValidateSuccess).
 */
public class PinDialog extends DialogFragment {

    private PinListener mListener;

    public static PinDialog newInstance(Bundle args, PinListener listener) {
        PinDialog dialog = new PinDialog();
        dialog.setArguments(args);
        dialog.mListener = listener;
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (mListener == null) {
            if (getParentFragment() instanceof PinListener) {
                mListener = (PinListener) getParentFragment();
            } else if (context instanceof PinListener) {
                mListener = (PinListener) context;
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SharedBackend sharedBackend = new SharedBackend(requireContext().getApplicationContext());
        final String storedPin = sharedBackend.getLockscreenPin();
        final EditText input = new EditText(requireContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        return new AlertDialog.Builder(new ContextThemeWrapper(requireContext(), R.style.AlertDialog))
                .setTitle(R.string.pin_dialog_title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pin = input.getText().toString();
                        if (pin.isEmpty()) {
                            return;
                        }
                        if (storedPin.isEmpty()) {
                            sharedBackend.setLockscreenPin(pin);
                            if (mListener != null) {
                                mListener.onPinSuccessEnabled();
                            }
                        } else if (storedPin.equals(pin)) {
                            if (mListener != null) {
                                mListener.onValidateSuccess();
                            }
                        } else {
                            Toast.makeText(input.getContext(), R.string.pin_dialog_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public interface PinListener {

        void onPinSuccessEnabled();

        void onValidateSuccess();
    }
}
