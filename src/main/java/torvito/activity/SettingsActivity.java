package torvito.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.moo.cash.athena.R;

import moo.locker.Locker;
import moo.locker.backend.SharedBackend;
import torvito.core.App;

/**
 * Settings opened from the profile menu: the lock screen's security (none or PIN, through Locker;
 * offered once the lock screen has started, as only that creates the row SharedBackend stores it in)
 * and logout, which ProfileFragment carries out when it gets "setting_activit_logout".
 */
public class SettingsActivity extends AppCompatActivity implements Locker.OnPinListener {

    private TextView securityValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings);
        securityValue = findViewById(R.id.settings_screenlock_value);
        findViewById(R.id.settings_screenlock).setOnClickListener(
                v -> Locker.validateSecurity(this, getSupportFragmentManager(), this));
        findViewById(R.id.settings_screenlock).setVisibility(new SharedBackend(this).isExist() ? View.VISIBLE : View.GONE);
        findViewById(R.id.settings_logout).setOnClickListener(v -> {
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .sendBroadcast(new Intent("setting_activit_logout"));
            finish();
        });
        showSecurityType();
    }

    /** Also fills the choices that Locker's security type dialog lists. */
    private void showSecurityType() {
        securityValue.setText(App.getLocker().getSecurityType(this));
    }

    @Override
    public void onPinSuccessEnabled() {
        showSecurityType();
    }

    @Override
    public void onValidateSuccess() {
        showSecurityType();
    }
}
