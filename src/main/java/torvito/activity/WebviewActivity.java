/*
 * Hosts one full-screen fragment chosen by the "webview.type.page" intent extra. onCreate styles
 * the window for that type, copies every intent extra into one Bundle, and commits the matching
 * fragment under a tag equal to the type string. "tracking_url" overrides "url" in that Bundle,
 * and for "other_page" so does "other_url". The back key, the toolbar home button and onDestroy
 * later find fragments by those same tags, so a tag changed in onCreate must be changed there too.
 */
package torvito.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import torvito.core.Analytics;
import torvito.fragment.AutoRedirectWebViewFragment;
import torvito.fragment.CashbackWebViewFragment;
import torvito.fragment.CustomEmbedWebViewFragment;
import torvito.fragment.FameIsPoliceFragment;
import torvito.fragment.FaqWebViewFragment;
import torvito.fragment.GigsWebViewFragment;
import torvito.fragment.ImageViewerFragment;
import torvito.fragment.LuckyDrawWebViewFragment;
import torvito.fragment.PeanutLabsFragment;
import torvito.fragment.PromotionFragment;
import torvito.fragment.RedeemWebViewFragment;
import torvito.fragment.SpinWheelWebViewFragment;
import torvito.fragment.WebviewFragment;
import moo.locker.util.ResourcesUtil;
import torvito.util.Utils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.moo.cash.athena.R;

/**
 * General purpose web view screen, shows the fragment chosen by the page type passed in the intent
 */
public class WebviewActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate after window setup; the back, home and destroy handlers null-check it
     * before any tag lookup.
     */
    private FragmentManager fragmentManager;

    /**
     * Fills the R.id.version view of activity_webview, so it only works after setContentView;
     * onCreate calls it last.
     */
    private void showVersion() {
        TextView version = findViewById(R.id.version);
        version.setText(Utils.getVersionWithCode());
    }

    @Override
    public void onBackPressed() {
        // PeanutLabs and lucky-draw fragments are found by the tags onCreate gave them and asked
        // to step back in their own history. The value from the last fragment found decides
        // whether super.onBackPressed runs and leaves the screen.
        boolean handled = false;
        if (fragmentManager != null) {
            Fragment currentFragment = fragmentManager.findFragmentByTag("peanutlabs_page");
            if (currentFragment != null && currentFragment instanceof PeanutLabsFragment) {
                handled = ((PeanutLabsFragment) currentFragment).goBackIfPossible();
            }
            Fragment luckyDraw =  fragmentManager.findFragmentByTag("lucky_draw_page");
            if (luckyDraw != null && luckyDraw instanceof LuckyDrawWebViewFragment) {
                handled = ((LuckyDrawWebViewFragment) luckyDraw).goBackIfPossible();
            }
        }
        if (!handled) {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // The translucent status flag is cleared and system bar background drawing enabled so that
        // the setStatusBarColor calls below take effect.
        getWindow();
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The page type extra is dereferenced without a null check, so every launching intent must
        // carry "webview.type.page". This test is case-sensitive, so only an exact
        // "promotion_page" gets the promotion status bar colour.
        if (intent.getStringExtra("webview.type.page").equals("promotion_page")) {
            window.setStatusBarColor(ResourcesUtil.getColor(R.color.promotion_status_bar_color));
        } else {
            window.setStatusBarColor(ResourcesUtil.getColor(R.color.status_color));
        }
        String type = intent.getStringExtra("webview.type.page");

        // Example: type "Image_Viewer" passes both equalsIgnoreCase checks and gets fullscreen and
        // FLAG_SECURE, but the case-sensitive switch below matches no case and commits no
        // fragment.
        if (type.equalsIgnoreCase("image_viewer")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // FLAG_SECURE keeps the gigs and image viewer content out of screenshots and non-secure
        // displays.
        if (type.equalsIgnoreCase("gigs_page") || type.equalsIgnoreCase("image_viewer")) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_webview);
        
        // One Bundle carries all intent extras to whichever fragment is built; a present
        // "tracking_url" replaces any "url" extra, so fragments read a single "url" key.
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putAll(intent.getExtras());
        String trackingLink = intent.getStringExtra("tracking_url");
        if (trackingLink != null) {
            fragmentBundle.putString("url", trackingLink);
        }
        
        fragmentManager = getSupportFragmentManager();

        // Each case commits its fragment under a tag equal to the type string, and most report a
        // screen name to Analytics that differs from the tag, for example "faq.page" as
        // "FaqDialog". A type with no case leaves the placeholder empty.
        switch (type) {
            case "spin_page":
                fragmentManager.beginTransaction()
                        .replace(R.id.webview_fragment_placeholder, SpinWheelWebViewFragment.newInstance(fragmentBundle), "spin_page")
                        .commit();
                Analytics.setCurrentScreen(this, "SpinWheelWebViewFragment");
                break;
            case "other_page": {
                // "other_url" is written into the shared Bundle last, so it wins over both the
                // intent's "url" and "tracking_url".
                String webViewUrl = intent.getStringExtra("other_url");

                if (webViewUrl != null) {
                    fragmentBundle.putString("url", webViewUrl);
                }

                WebviewFragment webviewFragment = WebviewFragment.newInstance(fragmentBundle);
                fragmentManager.beginTransaction()
                        .replace(R.id.webview_fragment_placeholder, webviewFragment, "other_page")
                        .commit();
                Analytics.setCurrentScreen(this, "OtherWebViewFragment");
                break;
            }
            case "peanutlabs_page":
                fragmentManager.beginTransaction()
                        .replace(R.id.webview_fragment_placeholder, PeanutLabsFragment.newInstance(fragmentBundle), "peanutlabs_page")
                        .commit();
                Analytics.setCurrentScreen(this, "PeanutLabsFragment");
                break;
            case "lucky_draw_page":
                fragmentManager.beginTransaction()
                        .replace(R.id.webview_fragment_placeholder, LuckyDrawWebViewFragment.newInstance(fragmentBundle), "lucky_draw_page")
                        .commit();
                Analytics.setCurrentScreen(this, "LuckyDrawFragment");
                break;
            case "gigs_page":
                fragmentManager.beginTransaction()
                        .replace(R.id.webview_fragment_placeholder, GigsWebViewFragment.newInstance(fragmentBundle), "gigs_page")
                        .commit();
                Analytics.setCurrentScreen(this, "GigsWebViewFragment");
                break;
            case "faq.page":
                fragmentManager.beginTransaction()
                        .replace(R.id.webview_fragment_placeholder, FaqWebViewFragment.newInstance(fragmentBundle), "faq.page")
                        .commit();
                Analytics.setCurrentScreen(this, "FaqDialog");
                break;
            case "redeem.type.page":
                fragmentManager.beginTransaction()
                        .replace(R.id.webview_fragment_placeholder, RedeemWebViewFragment.newInstance(fragmentBundle), "redeem.type.page")
                        .commit();
                Analytics.setCurrentScreen(this, "RedeemDialog");
                break;
            case "cashback_page":
                fragmentManager.beginTransaction()
                        .replace(R.id.webview_fragment_placeholder, CashbackWebViewFragment.newInstance(fragmentBundle), "cashback_page")
                        .commit();
                Analytics.setCurrentScreen(this, "CashbackWebViewFragment");
                break;
            // Offer pages reuse the generic WebviewFragment under their own tag and report no
            // Analytics screen.
            case "offer.page":
                fragmentManager.beginTransaction()
                        .replace(R.id.webview_fragment_placeholder, WebviewFragment.newInstance(fragmentBundle), "offer.page")
                        .commit();
                break;
            case "auto_redirect_page": {
                AutoRedirectWebViewFragment frag = AutoRedirectWebViewFragment.newInstance(fragmentBundle);
                fragmentManager.beginTransaction()
                        .replace(R.id.webview_fragment_placeholder, frag, "auto_redirect_page")
                        .commit();
                break;
            }
            case "image_viewer":
                fragmentManager.beginTransaction()
                        .replace(R.id.webview_fragment_placeholder, ImageViewerFragment.newInstance(fragmentBundle), "image_viewer")
                        .commit();
                Analytics.setCurrentScreen(this, "ImageViewerFragment");
                break;

            case "fame_is_police_page": {
                // Built without the shared Bundle, so no intent extras reach this fragment.
                FameIsPoliceFragment fameIsPoliceFragment = FameIsPoliceFragment.newInstance();
                fragmentManager.beginTransaction()
                        .replace(R.id.webview_fragment_placeholder, fameIsPoliceFragment, "fame_is_police_page")
                        .commit();
                break;
            }
            case "custom_embed_video_page": {

                CustomEmbedWebViewFragment customEmbedWebViewFragment = CustomEmbedWebViewFragment.newInstance(fragmentBundle);

                fragmentManager.beginTransaction()
                        .replace(R.id.webview_fragment_placeholder, customEmbedWebViewFragment, "custom_embed_video_page")
                        .commit();


                break;

            }

            case "promotion_page":
                PromotionFragment promotionFragment = PromotionFragment.newInstance(fragmentBundle);
                fragmentManager.beginTransaction()
                        .replace(R.id.webview_fragment_placeholder, promotionFragment, "promotion_page")
                        .commit();
                break;

        }

        showVersion();
    }

    /**
     * When a redeem fragment is still registered under "redeem.type.page" with autoRedeem set, a
     * local "webview.receiver" broadcast goes out to receivers registered with
     * LocalBroadcastManager in this process; other page types send nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fragmentManager != null) {
            Fragment currentFragment = fragmentManager.findFragmentByTag("redeem.type.page");
            if (currentFragment instanceof RedeemWebViewFragment) {
                RedeemWebViewFragment redeemWvf = (RedeemWebViewFragment) currentFragment;
                if (redeemWvf.autoRedeem) {
                    Intent intent = new Intent("webview.receiver");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button lets only the lucky-draw fragment step back in its own history, not the
        // PeanutLabs one. It finishes the activity when nothing was handled, and returns true
        // either way so the item counts as consumed.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            boolean handled = false;
            if (fragmentManager != null) {
                Fragment currentFragment = fragmentManager.findFragmentByTag("lucky_draw_page");
                if (currentFragment != null && currentFragment instanceof LuckyDrawWebViewFragment) {
                    handled = ((LuckyDrawWebViewFragment) currentFragment).goBackIfPossible();
                }
            }
            if (!handled) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asset lookups through this activity are answered by getResources().getAssets().
     */
    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }
}
