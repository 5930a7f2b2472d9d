package torvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.moo.cash.athena.R;
import com.screenshot.ScreenshotActivity;
import com.screenshot.ScreenshotFlowTest;
import com.screenshot.ScreenshotService;
import com.screenshot.ScreenshotShotterService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import replacement.backend.BackendServer;
import torvito.activity.LuckyDrawActivity;
import torvito.activity.WebviewActivity;
import torvito.backend.Link;
import torvito.backend.LoginBackend;
import torvito.backend.NoticeBackend;
import torvito.fragment.CashbackWebViewFragment;
import torvito.fragment.FaqWebViewFragment;
import torvito.fragment.GigsWebViewFragment;
import torvito.fragment.LuckyDrawWebViewFragment;
import torvito.fragment.RedeemWebViewFragment;
import torvito.fragment.WebviewFragment;

/** WebviewActivity's pages and the JS bridge, against the backend replacement (and the screenshot service through the bridge). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        CookieSyncManager.createInstance(app);   // as ProfileActivity does before any page opens
        // ProfileFragment caches the notice before any page opens; the pages' headers come from it.
        assertTrue(new NoticeBackend().fetchNotice().isSuccess());
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** Idles the main looper until done holds (background tasks post their results there), up to 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Registers a member from this device (the login screen's call), so the backend knows who asks. */
    static void signUp() {
        Bundle account = new Bundle();
        account.putString("id", "fb-100");
        account.putString("name", "Ann");
        account.putString("from", "facebook");
        assertTrue(new LoginBackend().register(account).isSuccess());
    }

    /** Starts WebviewActivity for a page type with extras, and waits until its web view loaded a URL. */
    static ActivityController<WebviewActivity> open(String type, String... extras) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("webview.type.page", type);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        ActivityController<WebviewActivity> page = Robolectric.buildActivity(WebviewActivity.class, intent).setup();
        WebView web = page.get().findViewById(R.id.web);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        return page;
    }

    static WebView web(ActivityController<? extends Activity> page) {
        return page.get().findViewById(R.id.web);
    }

    @Test
    public void thePageTypePicksTheFragmentWhichLoadsItsUrlWithTheAppHeaders() throws Exception {
        String[][] pages = {
                {"other_page", WebviewFragment.class.getName(), "other_url", "https://app.portal.example/pages/?id=5"},
                {"offer.page", WebviewFragment.class.getName(), "tracking_url", "https://www.ads.example/click/?aid=101&icid=5f3a"},
                {"gigs_page", GigsWebViewFragment.class.getName(), "gigs_link", Link.taskUrl + "tid=503"},
                {"lucky_draw_page", LuckyDrawWebViewFragment.class.getName(), "lucky_draw_link", Link.redeemDrawsUrl + "pid=7"},
                {"faq.page", FaqWebViewFragment.class.getName(), "tracking_url", Link.profileUrl + "ty=faq"},
                {"redeem.type.page", RedeemWebViewFragment.class.getName(), "tracking_url", Link.cashoutUrl + "ty=redeem"},
                {"cashback_page", CashbackWebViewFragment.class.getName(), "url", Link.cashbackUrl + "op=store&id=2"}};
        for (String[] p : pages) {
            ActivityController<WebviewActivity> page = open(p[0], p[2], p[3]);
            Fragment shown = page.get().getSupportFragmentManager().findFragmentByTag(p[0]);
            assertEquals(p[1], shown.getClass().getName());
            assertTrue(shadowOf(web(page)).getLastLoadedUrl(), shadowOf(web(page)).getLastLoadedUrl().startsWith(p[3]));
            Map<String, String> headers = shadowOf(web(page)).getLastAdditionalHttpHeaders();
            assertEquals(NoticeBackend.getCachedNotice().app_key, headers.get("App-Key"));
            assertTrue(headers.get("App-Hash").length() > 0);
            assertEquals("com.android.browser", headers.get("X-Requested-With"));
            page.pause().stop().destroy();
        }
    }

    @Test
    public void bridgeRedirectOpensTheLinkTheBackendResolves() throws Exception {
        ActivityController<WebviewActivity> page = open("other_page", "other_url", "https://app.portal.example/pages/?id=5");
        Object bridge = shadowOf(web(page)).getJavascriptInterface("webview");

        bridge.getClass().getMethod("callFacebook", String.class).invoke(bridge, "https://app.rewards.example/redirect/?id=1");

        await(() -> shadowOf(page.get()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://samples.example/partners/books?subid=0", opened.getDataString());
    }

    @Test
    public void bridgeEncryptHandsTheCodeToTheBackendAndRunsTheCallbackItAnswers() throws Exception {
        signUp();
        ActivityController<WebviewActivity> page = open("spin_page", "spin_url", Link.wheelUrl + "?play=1");
        Object bridge = shadowOf(web(page)).getJavascriptInterface("play");

        bridge.getClass().getMethod("encrypt", String.class, String.class).invoke(bridge, Link.wheelUrl + "?op=encrypt", "1");

        await(() -> shadowOf(web(page)).getLastLoadedUrl().startsWith("javascript:startSpin('"));
    }

    @Test
    public void bridgeEncryptWithTheBackendUnreachableRetriesThreeTimesThenAsksToRetry() throws Exception {
        ActivityController<WebviewActivity> page = open("spin_page", "spin_url", Link.wheelUrl + "?play=1");
        Object bridge = shadowOf(web(page)).getJavascriptInterface("play");
        BackendServer.stop();

        bridge.getClass().getMethod("encrypt", String.class, String.class).invoke(bridge, Link.wheelUrl + "?op=encrypt", "1");

        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && app.getString(R.string.retry).contentEquals(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText()));
    }

    @Test
    public void bridgeCallbackBroadcastRunsThePagesScriptAndClosesThePage_andPopUpToasts() throws Exception {
        ActivityController<WebviewActivity> page = open("other_page", "other_url", "https://app.portal.example/pages/?id=5");
        Object bridge = shadowOf(web(page)).getJavascriptInterface("webview");

        bridge.getClass().getMethod("popUp", String.class).invoke(bridge, "Saved");
        bridge.getClass().getMethod("createCallbackListener", String.class).invoke(bridge, "survey_done");
        bridge.getClass().getMethod("triggerCallbackListener", String.class, String.class).invoke(bridge, "onSurvey(1)", "survey_done");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:onSurvey(1)", shadowOf(web(page)).getLastLoadedUrl());
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void bridgeGalleryUploadHandsThePickedImageToThePage() throws Exception {
        ActivityController<WebviewActivity> page = open("gigs_page", "gigs_link", Link.taskUrl + "tid=503");
        Object bridge = shadowOf(web(page)).getJavascriptInterface("gigs");
        File picked = new File(app.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        bridge.getClass().getMethod("openGallery", String.class).invoke(bridge, "onImage");
        shadowOf(page.get()).receiveResult(shadowOf(page.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));

        assertTrue(shadowOf(web(page)).getLastLoadedUrl(), shadowOf(web(page)).getLastLoadedUrl().matches("javascript:onImage\\(\"[A-Za-z0-9+/=]+\",0\\.0\\)"));
    }

    @Test
    public void bridgePageRouterOpensTheScreenEachLinkBelongsTo() throws Exception {
        ActivityController<WebviewActivity> page = open("other_page", "other_url", "https://app.portal.example/pages/?id=5");
        Object bridge = shadowOf(web(page)).getJavascriptInterface("webview");
        java.lang.reflect.Method performClick = bridge.getClass().getMethod("performClick", String.class);

        performClick.invoke(bridge, Link.redeemDrawsUrl.replace("redeem_draws", "redeem_draw") + "pid=7&op=redirect");
        Intent draw = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(LuckyDrawActivity.class.getName(), draw.getComponent().getClassName());
        assertTrue(draw.getStringExtra("other_url").contains("pid=7"));

        performClick.invoke(bridge, Link.taskUrl + "tid=503");
        Intent gig = shadowOf(page.get()).getNextStartedActivity();
        assertEquals("gigs_page", gig.getStringExtra("webview.type.page"));
        assertEquals(Link.taskUrl + "tid=503", gig.getStringExtra("gigs_link"));

        performClick.invoke(bridge, "https://www.example.org/news");
        assertEquals(Intent.ACTION_VIEW, shadowOf(page.get()).getNextStartedActivity().getAction());
    }

    /** The screenshot service through the bridge: the gig page's call starts the capture consent, the notification tap saves the proof. */
    @Test
    @Config(shadows = {ScreenshotFlowTest.ProjectionManager.class, ScreenshotFlowTest.Projection.class,
            ScreenshotFlowTest.Display.class, ScreenshotFlowTest.FrameReader.class})
    public void bridgeScreenshotCallStartsTheProofFlowAndHandsTheImageBack() throws Exception {
        ActivityController<WebviewActivity> page = open("gigs_page", "gigs_link", Link.taskUrl + "tid=503");
        Object bridge = shadowOf(web(page)).getJavascriptInterface("gigs");

        bridge.getClass().getMethod("openScreenshotService", String.class, String.class).invoke(bridge, "gig503", "com.example.target");

        Intent consentIntent = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(ScreenshotActivity.class.getName(), consentIntent.getComponent().getClassName());
        assertEquals("com.example.target", consentIntent.getStringExtra("top_most_app"));
        assertTrue(consentIntent.getStringExtra("gig_link").startsWith(Link.taskUrl + "tid=503"));
        ActivityController<ScreenshotActivity> consent = Robolectric.buildActivity(ScreenshotActivity.class, consentIntent).setup();
        shadowOf(consent.get()).receiveResult(shadowOf(consent.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        Robolectric.buildService(ScreenshotService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Intent notificationIntent = shadowOf(app).getNextStartedService();
        assertEquals(ScreenshotShotterService.class.getName(), notificationIntent.getComponent().getClassName());
        ScreenshotShotterService notification = Robolectric.buildService(ScreenshotShotterService.class, notificationIntent)
                .create().startCommand(0, 1).get();
        shadowOf(notification).getLastForegroundNotification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        String image = (String) bridge.getClass().getMethod("getScreenshotBase64", String.class).invoke(bridge, "gig503");
        assertNotNull(image);
        assertTrue(new JSONObject(image).getString("image").length() > 0);
    }

    @Test
    public void bridgeScreenshotCallInOverlayModeWaitsForUsageAccessAndStartsWhenThePageResumesWithIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ActivityController<WebviewActivity> page = open("gigs_page", "gigs_link", Link.taskUrl + "tid=503");
        Object bridge = shadowOf(web(page)).getJavascriptInterface("gigs");

        bridge.getClass().getMethod("openScreenshotService", String.class, String.class).invoke(bridge, "gig503", "com.example.target");
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(page.get()).getNextStartedActivity().getAction());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.target")
                        .setFirstTimeStamp(now).setLastTimeStamp(now).setLastTimeUsed(now).build());
        page.pause().resume();   // back from the settings
        Intent consent = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(ScreenshotActivity.class.getName(), consent.getComponent().getClassName());
        assertEquals("gig503", consent.getStringExtra("file_name"));
    }

    @Test
    public void autoRedirectShowsTheBackendsPageAndAfterItsWatchTimeVerifiesAndShowsTheNext() throws Exception {
        signUp();
        WebView web = web(open("auto_redirect_page"));
        assertEquals("https://samples.example/pages/travel.html", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());   // the device's page load
        BackendServer.passTime(16);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));   // the page's 15 s watch time counts down

        await(() -> "https://samples.example/pages/recipe.html".equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void autoRedirectWhoseVerifyIsRefusedShowsTheRetryDialogWhichClosesThePage() throws Exception {
        ActivityController<WebviewActivity> page = open("auto_redirect_page");   // nobody signed in: the backend refuses the verify
        shadowOf(web(page)).getWebViewClient().onPageFinished(web(page), shadowOf(web(page)).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));

        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.get().isFinishing());
    }
}
