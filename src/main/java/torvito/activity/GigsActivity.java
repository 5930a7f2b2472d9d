/*
 * Shows gig listings as pager tabs and sends incoming intents on to the web page screen. onCreate
 * first runs onNewIntent on the launch intent, so the start tab and filter link are set before the
 * adapter is built from them. The adapter is kept in a static field so that refreshTabsForStatuses
 * can refresh tabs without an instance; onDestroy clears it only while it still belongs to the
 * instance being destroyed. Both back paths let the first tab's fragment step back first. The
 * floating button opens the new-gig page and only listens between start or resume and pause.
 */
package torvito.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import torvito.adapter.GigsAdapter;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.ProfileResponse;
import torvito.core.App;
import torvito.dialog.MooDialog;
import torvito.fragment.GigsTabFragment;
import moo.locker.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.moo.cash.athena.R;

import java.util.Arrays;
import java.util.List;

public class GigsActivity extends AppCompatActivity implements View.OnClickListener, MooDialog.Listener {

  /**
   * Shared by every instance and read by the static refreshTabsForStatuses. It stays null until
   * onCreate runs, so that method quietly does nothing before then.
   */
  private static GigsAdapter adapter;

  private FloatingActionButton fab;
  private TabLayout tabLayout;
  private TextView totalCoin;
  private View coinContainer;
  private ViewPager viewPager;
  private ImageView coinImage;
  /**
   * Index of the tab shown first. It is set from the "gigs" extra, or forced to 1 by a filter link
   * containing ty=3, and onCreate reads it once.
   */
  private int initialTab = 0;
  /**
   * Handed to the adapter in onCreate. onNewIntent keeps the previous value when a new intent
   * carries no filter_link extra.
   */
  private String filterLink;

  private void showVersion() {
    final TextView versionText = findViewById(R.id.version);
    versionText.setText(Utils.getVersionWithCode());
  }

  @SuppressLint("RestrictedApi")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Window window = this.getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(ResourcesUtil.getColor(R.color.status_color));
    // FLAG_SECURE keeps this window's content out of screenshots and the recent-apps preview.
    window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    setContentView(R.layout.activity_gigs);
    Toolbar bar = findViewById(com.facebook.ads.R.id.toolbar);
    setSupportActionBar(bar);

    coinContainer = findViewById(R.id.coin_container);
    totalCoin = findViewById(R.id.total_coin);
    coinImage = findViewById(R.id.gigs_menu_coin_image);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setTitle(ResourcesUtil.getString(R.string.gigs));
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
    }

    // Must run before the adapter is created: it fills initialTab and filterLink, which the next
    // lines hand to the adapter and pager. It may also start the web page screen right away.
    onNewIntent(getIntent());
    viewPager = findViewById(R.id.viewpager);
    adapter = new GigsAdapter(getSupportFragmentManager(), filterLink);
    viewPager.setAdapter(adapter);
    tabLayout = findViewById(R.id.tab_layout);
    tabLayout.setupWithViewPager(viewPager);
    // Keeps up to three pages on each side of the current one alive instead of recreating them.
    viewPager.setOffscreenPageLimit(3);
    viewPager.setCurrentItem(initialTab);
    fab = findViewById(R.id.fab);

    NoticeResponse notice = NoticeBackend.getCachedNotice();
    // A missing cached notice leaves the button visible; only a notice saying the user is not
    // staff hides it.
    if (notice != null && !notice.is_staff) {
      fab.setVisibility(View.GONE);
    }
    showVersion();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A newer instance may already have replaced the static adapter; comparing it with this
    // pager's adapter avoids clearing that one.
    if (viewPager != null && adapter == viewPager.getAdapter()) {
      adapter = null;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int id = item.getItemId();
    if (id == android.R.id.home) { // go back
      // get fragment of the first tab
      GigsTabFragment f1 = (GigsTabFragment) adapter.getItem(0);
      // on the first tab and the fragment can go back
      if (viewPager.getCurrentItem() == 0 && f1.canGoBack()) {
        f1.goBack();
      } else
        finish();
      // Returning true marks the home item as handled, so the default up handling is skipped.
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onBackPressed() {
    // When the static adapter is null the default back handling runs. Otherwise this follows the
    // same first-tab rule as the home button.
    if (adapter != null) {
      GigsTabFragment f1 = (GigsTabFragment) adapter.getItem(0);
      if (viewPager.getCurrentItem() == 0 && f1.canGoBack()) {
        f1.goBack();
      } else
        super.onBackPressed();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Detached while paused, so taps reach onClick only when the screen is in front; onStart and
    // onResume both reattach it.
    fab.setOnClickListener(null);
  }

  @Override
  protected void onResume() {
    super.onResume();
    fab.setOnClickListener(this);
    // Posted so it runs after the tab layout has built its tab views. It relies on the first child
    // being the tab strip with LinearLayout params, and gives each tab weight 1 so the tabs split
    // the width equally.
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
    SharedPreferencesUtil prefs = new SharedPreferencesUtil(GigsActivity.this);
    // The onboarding dialog appears on each resume while the "dialog_gigs" flag is false; this
    // class reads that flag but never writes it. The isFinishing check avoids showing it on a
    // closing screen.
    if (!prefs.getBoolean("dialog_gigs", false) && !isFinishing()) {
      Bundle args = new Bundle();
      args.putString("dialog_type", "dialog_gigs");
      MooDialog dialog = MooDialog.newInstance(this, args);
      dialog.show(getSupportFragmentManager(), "gigs_dialog");
    }

    // The coin count and image are updated only when a profile is available. The bundled coin
    // drawable stands in while the image loads or if it fails to load.
    ProfileResponse profile = ProfileBackend.loadProfile();
    if (profile != null) {
      if (coinContainer != null) coinContainer.setVisibility(View.VISIBLE);
      if (totalCoin != null) totalCoin.setText(profile.profile.coin);
      App.getPicasso()
          .load(profile.profile.coin_image)
          .placeholder(R.drawable.img_coin_completed)
          .error(R.drawable.img_coin_completed)
          .into(coinImage);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    fab.setOnClickListener(this);
  }

  @Override
  public AssetManager getAssets() {
    // Asset lookups go through the current Resources object.
    return getResources().getAssets();
  }

  @Override
  public void onClick(View view) {
    // Only the floating button is handled; it opens the web page screen in gigs page mode with the
    // new-gig title.
    if (view.getId() == R.id.fab) {
      Intent intent = new Intent(this, WebviewActivity.class);
      intent.putExtra("webview.type.page", "gigs_page");
      intent.putExtra("gigs_title", ResourcesUtil.getString(R.string.gigs_new));
      startActivity(intent);
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Bundle extra = intent.getExtras();
    if (extra != null) {
      // An other_url extra opens that URL in the web page screen and also passes the filter link
      // as the category link. REORDER_TO_FRONT brings a running web page screen forward instead of
      // stacking another.
      if (extra.containsKey("other_url")) {
        Intent couponIntent = new Intent(this, WebviewActivity.class);
        couponIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        couponIntent.putExtra("webview.type.page", "gigs_page");
        couponIntent.putExtra("gigs_link", extra.getString("other_url"));
        couponIntent.putExtra("gigs_cat_link", extra.getString("filter_link"));
        // dismiss extra
        getIntent().removeExtra("other_url");
        startActivity(couponIntent);
      } else if (extra.containsKey("gigs_link")) {
        String link = extra.getString("gigs_link");
        int id = extra.getInt("gigs_id");
        // A gigs_link extra whose value is null opens nothing; gigs_id falls back to 0 when
        // absent.
        if (link != null) {
          Intent couponIntent = new Intent(this, WebviewActivity.class);
          couponIntent.putExtra("webview.type.page", "gigs_page");
          couponIntent.putExtra("gigs_link", link);
          couponIntent.putExtra("gigs_id", id);
          startActivity(couponIntent);
        }
      }
      // These run for every intent, even when a page was just opened above, but only onCreate
      // applies them to the pager.
      if (extra.containsKey("gigs")) {
        initialTab = extra.getInt("gigs");
      }

      if (extra.containsKey("filter_link")) {
        filterLink = extra.getString("filter_link");
      }
      // Example: a filter link ending in "&ty=3" is dropped and tab 1 is selected, so the adapter
      // receives a null link.
      if (filterLink != null && !filterLink.isEmpty() && filterLink.contains("ty=3")) {
        filterLink = null;
        initialTab = 1;
      }
    }
  }

  /**
   * Dialog callbacks are ignored on this screen.
   */
  @Override
  public void onDestroyed() {

  }

  @Override
  public void onAction(String id) {

  }

  /**
   * Maps each comma-separated status, ignoring case, to a tab and refreshes it: open to 0,
   * submitted to 1, and for staff only, created to 2 and ended to 3. Example: "Open,ended" for a
   * non-staff user refreshes tab 0 twice.
   */
  public static void refreshTabsForStatuses(String statusesString) {
    List<String> statuses = Arrays.asList(statusesString.split(","));
    NoticeResponse notice = NoticeBackend.getCachedNotice();
    // kept across iterations: an unmatched status refreshes the last matched tab again
    boolean find = false;
    int pos = 0;
    for (String s : statuses) {
      switch (s.toLowerCase()) {
        case "open":
          pos = 0;
          find = true;
          break;
        case "ended":
          if(notice != null && notice.is_staff) {
            pos = 3;
            find = true;
          }
          break;
        case "submitted":
          pos = 1;
          find = true;
          break;
        case "created":
          if(notice != null && notice.is_staff) {
            pos = 2;
            find = true;
          }
          break;
        default:
          break;
      }

      // Without a live adapter nothing is refreshed, so calls made before onCreate or after
      // onDestroy are dropped.
      if(find && adapter != null){
        GigsTabFragment gigsTabFragment = (GigsTabFragment) adapter.getItem(pos);
        gigsTabFragment.refresh();
      }
    }
  }
}
