package com.torvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import replacement.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    private final List<String> events = new ArrayList<>();
    private final AdListener listener = new AdListener() {
        @Override public void onReceiveAd(Ad ad) { events.add("received"); }
        @Override public void onFailedToReceiveAd(Ad ad, AdErrorCode error) { events.add("failed " + error.code); }
        @Override public void onPresentScreen(Ad ad) { events.add("presented"); }
        @Override public void onDismissScreen(Ad ad) { events.add("dismissed"); }
        @Override public void onLeaveApplication(Ad ad) { events.add("left"); }
    };

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /** Runs the main looper until done holds: the SDK's requests run on background threads. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void tap(View view) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void bannerLoadsTheServersAdAndATapOpensItsTrackerLink() throws Exception {
        BackendServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdView banner = new BannerAdView(activity, "7");
        banner.setAdListener(listener);
        banner.loadAd();
        AdWebView web = (AdWebView) banner.getChildAt(0);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<a href="));

        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        banner.show();
        tap(web);

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("sid=7"));
        assertEquals(List.of("received", "presented", "left"), events);
    }

    @Test
    public void interstitialShowsItsActivityAndClosing() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        InterstitialAd ad = new InterstitialAd(app, "8");
        ad.setAdListener(listener);
        ad.loadAd();
        waitFor(ad::isReady);
        ad.show();

        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), shown.getComponent().getClassName());
        ActivityController<InterstitialAdActivity> controller = Robolectric.buildActivity(InterstitialAdActivity.class, shown).setup();
        ViewGroup layout = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        AdWebView web = (AdWebView) layout.getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<a href="));
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        assertEquals(View.VISIBLE, web.getVisibility());

        controller.pause().stop().destroy();
        assertEquals(List.of("received", "presented", "dismissed"), events);
    }

    @Test
    public void popUpAdExpandsAndItsClickClosesIt() throws Exception {
        BackendServer.start();
        ServiceController<PopUpAdService> service = Robolectric.buildService(PopUpAdService.class,
                new Intent().putExtra("space_id", "9")).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(
                (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE));
        PopUpAdView popUp = (PopUpAdView) windows.getViews().get(0);
        popUp.setAdListener(listener);
        waitFor(() -> popUp.getVisibility() == View.VISIBLE);

        popUp.performClick();
        assertTrue(popUp.isExpand());
        assertEquals(2, windows.getViews().size());
        // the ad's frame was brought in front of its shadow: it is the last child
        AdWebView web = (AdWebView) ((ViewGroup) popUp.getExtendedView().getChildAt(1)).getChildAt(0);
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.ads.example/click/");

        Application app = RuntimeEnvironment.getApplication();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("sid=9"));
        assertEquals(PopUpAdService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(List.of("presented", "received", "dismissed", "left"), events);
        service.destroy();
        assertEquals(0, windows.getViews().size());
    }

    @Test
    public void installTrackingPostsAndCallsTheListener() throws Exception {
        BackendServer.start();
        AtomicReference<String> result = new AtomicReference<>();
        TorvitoAdTrackingService.setServiceListener(new TorvitoAdTrackingService.Listener() {
            @Override public void onTorvitoComplete(String message) { result.set(message); }
            @Override public void onTorvitoError(String message) { result.set("error " + message); }
        });
        Robolectric.buildService(TorvitoAdTrackingService.class, new Intent()
                .putExtra("moolocker_data", "ivc=ABC&grp=mc").putExtra("moolocker_app_key", "k")).create().startCommand(0, 1);
        waitFor(() -> result.get() != null);
        assertEquals("Referral success:installs tracked: 1", result.get());
    }

    @Test
    public void withNoAdServerTheBannerFailsAndTrackingReportsTheError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdView banner = new BannerAdView(activity, "7");
        banner.setAdListener(listener);
        banner.loadAd();
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("failed -1"), events);

        AtomicReference<String> result = new AtomicReference<>();
        TorvitoAdTrackingService.setServiceListener(new TorvitoAdTrackingService.Listener() {
            @Override public void onTorvitoComplete(String message) { result.set(message); }
            @Override public void onTorvitoError(String message) { result.set("error " + message); }
        });
        Robolectric.buildService(TorvitoAdTrackingService.class, new Intent().putExtra("moolocker_data", "ivc=")).create().startCommand(0, 1);
        waitFor(() -> result.get() != null);
        assertTrue(result.get().startsWith("error "));
    }
}
