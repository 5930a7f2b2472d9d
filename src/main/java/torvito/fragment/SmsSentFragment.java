/*
 * Collects a code typed into six boxes built at runtime, moving focus right as each box fills.
 * Verify is enabled only when every box holds text; it joins the boxes left to right and hands the
 * result to a Listener. A 60-second countdown on the resend button shows the seconds left and
 * restores the plain label when done. Resend passes the phone number from the sms_phone_number
 * argument to the Listener. clearCodes lets the host empty the boxes, which also disables verify
 * again.
 */
package torvito.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import moo.locker.util.ResourcesUtil;
import torvito.util.Utils;

import com.moo.cash.athena.R;

import java.util.Locale;

public class SmsSentFragment extends Fragment {

    private CountDownTimer resendTimer = null;
    private LinearLayout codeContainer;
    private Listener listener;

    private void onVerifyClicked(View view) {
        if (listener != null) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < codeContainer.getChildCount(); i++) {
                // Box texts are joined in child order, so the code reads left to right.
                code.append(((EditText) codeContainer.getChildAt(i)).getText().toString());
            }
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
            }
            listener.onCodeEntered(code.toString());
        }
    }

    public static SmsSentFragment newInstance(Bundle arg) {
        SmsSentFragment fragment = new SmsSentFragment();
        fragment.setArguments(arg != null ? arg : new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_sent, container, false);
        TextView phoneView = view.findViewById(R.id.phone_number);
        phoneView.setText(getArguments() != null ? getArguments().getString("sms_phone_number") : null);
        Button verifyButton = view.findViewById(R.id.codeButton);
        Button resendButton = view.findViewById(R.id.resendButton);

        codeContainer = view.findViewById(R.id.code_container);
        // Weight 1 gives the six boxes equal shares of the width, and one params object serves all
        // of them.
        LinearLayout.LayoutParams codeLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        codeLp.setMargins(Utils.dpToPx(2), Utils.dpToPx(2), Utils.dpToPx(2), Utils.dpToPx(2));
        for (int i = 0; i < 6; i++) {
            // Inflated without a parent, so codeLp supplies the layout params.
            EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_sms_code_edittext, null);
            editText.setLayoutParams(codeLp);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Only filling a box moves focus; clearing one leaves focus where it is.
                    if (editText.getText().length() > 0) {
                        View nextView = editText.focusSearch(View.FOCUS_RIGHT);
                        if (nextView != null) {
                            nextView.requestFocus();
                        }
                    }
                    // Counts the non-empty boxes. With five of six filled, verify stays disabled.
                    int count = 0;
                    for (int i = 0; i < codeContainer.getChildCount(); i++) {
                        if (!((EditText) codeContainer.getChildAt(i)).getText().toString().equals("")) {
                            count++;
                        }
                    }
                    verifyButton.setEnabled(count == codeContainer.getChildCount());
                }
            });
            codeContainer.addView(editText);
        }

        // Verify starts disabled until every box has text.
        verifyButton.setEnabled(false);
        verifyButton.setOnClickListener(this::onVerifyClicked);
        resendButton.setOnClickListener(this::onResendClicked);

        // If the view is rebuilt while the fragment lives, the earlier timer is cancelled so it
        // stops updating the old button.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        // Ticks every second over 60 seconds. The countdown starts once per view creation and is
        // not restarted by resend.
        resendTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                // Remaining milliseconds are truncated to whole seconds, so 59998 ms shows 59s.
                String text = String.format(Locale.US, "%s in %ds", ResourcesUtil.getString(R.string.sms_resend), (int) (l / 1000));
                resendButton.setText(text);
            }

            @Override
            public void onFinish() {
                // The button is enabled here; before that, its state comes from the layout.
                resendButton.setEnabled(true);
                String text = ResourcesUtil.getString(R.string.sms_resend);
                resendButton.setText(text);
            }
        };
        resendTimer.start();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no ticks run after the fragment is destroyed.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    /**
     * Must be called after onCreateView, since codeContainer is set there. Each cleared box fires
     * its watcher, which disables verify, and focus returns to the first box.
     */
    public void clearCodes() {
        for (int i = 0; i < codeContainer.getChildCount(); i++) {
            EditText editText = (EditText) codeContainer.getChildAt(i);
            editText.getText().clear();
            if (i == 0) {
                editText.requestFocus();
            }
        }
    }

    private void onResendClicked(View view) {
        if (listener != null) {
            // Passes the number from the arguments, or null when there are none.
            listener.onResendRequested(getArguments() != null ? getArguments().getString("sms_phone_number") : null);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {

        void onCodeEntered(String code);

        void onResendRequested(String phoneNumber);
    }

}
