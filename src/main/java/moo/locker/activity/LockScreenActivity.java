package moo.locker.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The lock screen that LockscreenReceiver opens when the screen goes off. Its views (swipe to
 * unlock, search bar, ads, weather) belong to the lock-screen UI, which is not written yet.
 */
public class LockScreenActivity extends AppCompatActivity {
}
