/*
 * Shows lucky draw tabs in a pager and closes itself when a local "luck_draw_finish" broadcast
 * arrives, listening only while its window is attached. The adapter sits in a static field so that
 * refreshFragments can refresh every tab without an instance; onDestroy clears it only if this
 * instance still owns it. The launch intent is handled after the pager is built. An other_url
 * extra sends the user to the web page screen and stops the onboarding dialog from showing for
 * this instance.
 */
package torvito.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import torvito.adapter.LuckyDrawAdapter;
import torvito.dialog.MooDialog;
import torvito.fragment.LuckyDrawTabFragment;
import moo.locker.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.google.android.material.tabs.TabLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.moo.cash.athena.R;

public class LuckyDrawActivity extends AppCompatActivity implements MooDialog.Listener {

    /**
     * Shared across instances; set in onCreate and read by refreshFragments.
     */
    private static LuckyDrawAdapter adapter;

    private TabLayout tabLayout;
    /**
     * Set once the onboarding dialog has been shown or a link page has been opened. This way
     * onResume shows the dialog at most once per instance and never over a forwarded link.
     */
    private boolean dialogShown;
    /**
     * Finishing on the broadcast lets other screens close this one without holding a reference to
     * it.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private void showVersion() {
        final TextView versionText = findViewById(R.id.version);
        versionText.setText(Utils.getVersionWithCode());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers when the window attaches; the matching unregister is in onDetachedFromWindow.
        // Both calls reach the same app-wide LocalBroadcastManager, because getInstance uses the
        // application context.
        if (finishReceiver != null && getApplicationContext() != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("luck_draw_finish"));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ResourcesUtil.getColor(R.color.status_color));
        setContentView(R.layout.activity_lucky_draw);

        Toolbar bar = findViewById(com.facebook.ads.R.id.toolbar);
        setSupportActionBar(bar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(ResourcesUtil.getString(R.string.lucky_draw));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        ViewPager viewPager = findViewById(R.id.viewpager);
        adapter = new LuckyDrawAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOffscreenPageLimit(3);
        // Runs after the pager is set up, so a forwarded link opens on top of a ready tab screen.
        onNewIntent(getIntent());
        showVersion();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (finishReceiver != null && getApplicationContext() != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(finishReceiver);
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extra = intent.getExtras();
        // Without extras there is nothing to forward.
        if (extra == null)
            return;

        if (extra.containsKey("other_url")) {
            // Set before the web page starts, so onResume will not put the onboarding dialog over
            // the forwarded link.
            dialogShown = true;
            Intent couponIntent = new Intent(this, WebviewActivity.class);
            couponIntent.putExtra("webview.type.page", "lucky_draw_page");
            couponIntent.putExtra("lucky_draw_link", extra.getString("other_url"));
            // dismiss extra
            getIntent().removeExtra("other_url");
            startActivity(couponIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Up navigation closes the screen directly; no in-tab history is consulted here.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyed() {
    }

    @Override
    public void onAction(String id) {
    }

    @Override
    protected void onDestroy() {
        ViewPager viewPager = findViewById(R.id.viewpager);
        // Cleared before super.onDestroy, and only if this pager still holds the static adapter,
        // so a newer instance's adapter survives.
        if (viewPager != null && adapter == viewPager.getAdapter()) {
            adapter = null;
        }
        super.onDestroy();
    }

    /**
     * Refreshes every tab. It is a no-op while no live instance's onCreate has set the adapter.
     */
    public static void refreshFragments() {
        if(adapter != null) {
            // Each page is cast to LuckyDrawTabFragment, so every page the adapter returns must be
            // of that type.
            for (int i = 0; i < adapter.getCount(); i ++) {
                LuckyDrawTabFragment tabFragment = (LuckyDrawTabFragment) adapter.getItem(i);
                tabFragment.refresh();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted so it runs once the tab views exist. Each tab gets weight 1 so the tabs share the
        // bar's width equally; this relies on the strip being the first child with LinearLayout
        // params.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup mTabStrip = (ViewGroup) tabLayout.getChildAt(0);
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    View tabView = mTabStrip.getChildAt(i);
                    ViewGroup.LayoutParams layoutParams = tabView.getLayoutParams();
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) layoutParams;
                    p.weight = 1;
                    tabView.setLayoutParams(p);
                }
            }
        });
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(LuckyDrawActivity.this);
        // Shown while the stored flag is false. This class reads the flag but never writes it, so
        // dialogShown is what stops a repeat on the next resume.
        if (!prefs.getBoolean("dialog_ticket_on_boarding", false) && !dialogShown) {
            Bundle args = new Bundle();
            args.putString("dialog_type", "dialog_ticket_on_boarding");
            MooDialog dialog = MooDialog.newInstance(LuckyDrawActivity.this, args);
            dialog.show(getSupportFragmentManager(), "dialog_ticket_on_boarding");
            dialogShown = true;
        }
    }

    @Override
    public AssetManager getAssets() {
        // Asset lookups go through the current Resources object.
        return getResources().getAssets();
    }
}
