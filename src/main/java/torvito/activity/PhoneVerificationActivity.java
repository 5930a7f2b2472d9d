package torvito.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.moo.cash.athena.R;

import replacement.sms.SmsGateway;
import torvito.fragment.SmsPhoneFragment;
import torvito.fragment.SmsSentFragment;

/**
 * Phone login (started by LoginActivity for result 1002): SmsPhoneFragment takes the number, an SMS
 * code is sent to it, and SmsSentFragment takes the code back. A right code returns the number as
 * "phone_number".
 */
public class PhoneVerificationActivity extends AppCompatActivity
        implements SmsPhoneFragment.Listener, SmsSentFragment.Listener {

    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            SmsPhoneFragment phoneFragment = new SmsPhoneFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, phoneFragment, "sms_phone")
                    .commit();
        } else {
            phoneNumber = savedInstanceState.getString("phone_number");
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof SmsPhoneFragment) {
            ((SmsPhoneFragment) fragment).setListener(this);
        } else if (fragment instanceof SmsSentFragment) {
            ((SmsSentFragment) fragment).setListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("phone_number", phoneNumber);
    }

    @Override
    public void onPhoneSubmitted(String phoneNumber) {
        // The field shows the formatter's spaces and dashes; the number is sent and returned as
        // digits with its leading "+".
        this.phoneNumber = phoneNumber.replaceAll("[^+0-9]", "");
        SmsGateway.sendCode(this.phoneNumber);
        Bundle args = new Bundle();
        args.putString("sms_phone_number", this.phoneNumber);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, SmsSentFragment.newInstance(args), "sms_sent")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onCodeEntered(String code) {
        if (SmsGateway.verify(phoneNumber, code)) {
            setResult(RESULT_OK, new Intent().putExtra("phone_number", phoneNumber));
            finish();
        } else {
            Toast.makeText(this, R.string.sms_code_wrong, Toast.LENGTH_SHORT).show();
            SmsSentFragment sentFragment = (SmsSentFragment) getSupportFragmentManager().findFragmentByTag("sms_sent");
            if (sentFragment != null) {
                sentFragment.clearCodes();
            }
        }
    }

    @Override
    public void onResendRequested(String phoneNumber) {
        SmsGateway.sendCode(phoneNumber);
    }
}
