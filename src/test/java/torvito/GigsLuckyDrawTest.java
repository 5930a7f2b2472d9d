package torvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torvito.WebPagesTest.await;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.moo.cash.athena.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import replacement.backend.BackendServer;
import torvito.activity.GigsActivity;
import torvito.activity.LuckyDrawActivity;
import torvito.activity.WebviewActivity;
import torvito.backend.Link;
import torvito.backend.NoticeBackend;
import torvito.dialog.MooDialog;

/** The gigs tabs and the lucky draw tabs, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class GigsLuckyDrawTest {
    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());   // as ProfileActivity does
        assertTrue(new NoticeBackend().fetchNotice().isSuccess());
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** The web view of the pager's tab at position, once it has loaded a URL. */
    private static WebView tab(ActivityController<?> screen, int position) throws InterruptedException {
        ViewPager pager = screen.get().findViewById(R.id.viewpager);
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        WebView web = f.getView().findViewById(R.id.web);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        return web;
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static ActivityController<GigsActivity> gigs(Intent intent) {
        return Robolectric.buildActivity(GigsActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), GigsActivity.class)).setup();
    }

    @Test
    public void gigsTabsLoadTheBackendsTaskPagesAndTheSubmittedTabReloadsWhenAGigPageReportsASubmission() throws Exception {
        ActivityController<GigsActivity> gigs = gigs(new Intent());
        ViewPager pager = gigs.get().findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());   // All and Submitted; Created and Ended are for staff
        WebView all = tab(gigs, 0), submitted = tab(gigs, 1);
        assertTrue(shadowOf(all).getLastLoadedUrl().startsWith(Link.tasksUrl + "ty=0&app_use="));
        assertTrue(shadowOf(submitted).getLastLoadedUrl().startsWith(Link.tasksUrl + "ty=3&"));
        assertEquals(NoticeBackend.getCachedNotice().app_key, shadowOf(all).getLastAdditionalHttpHeaders().get("App-Key"));
        assertTrue(fetch(shadowOf(all).getLastLoadedUrl()).contains("Read the travel blog - 10 coins"));
        assertNotNull(gigs.get().getSupportFragmentManager().findFragmentByTag("gigs_dialog"));   // first run

        // a task page on top reports the submission through its bridge; the tab reloads when the tabs show again
        Object allBridge = shadowOf(all).getJavascriptInterface("gigs");
        allBridge.getClass().getMethod("performClick", String.class, int.class).invoke(allBridge, Link.taskUrl + "tid=503", 503);
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<WebviewActivity> gigPage = Robolectric.buildActivity(WebviewActivity.class,
                shadowOf(gigs.get()).getNextStartedActivity());
        gigs.pause().stop();
        gigPage.setup();
        WebView page = gigPage.get().findViewById(R.id.web);
        await(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(Link.taskUrl + "tid=503"));
        Object bridge = shadowOf(page).getJavascriptInterface("gigs");
        // the page's pop-up comes in on the bridge's own thread and shows over the page
        Exception[] failed = new Exception[1];
        Thread bridgeThread = new Thread(() -> {
            try {
                bridge.getClass().getMethod("popUp", String.class).invoke(bridge, "Sent for review");
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        assertEquals(null, failed[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sent for review", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        bridge.getClass().getMethod("onActionComplete", String.class).invoke(bridge, "submitted");
        gigPage.pause().stop().destroy();
        gigs.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(submitted).getReloadInvocations());
        assertEquals(0, shadowOf(all).getReloadInvocations());
    }

    @Test
    public void gigsIntentChoosesTheTab_aFilterLinkLoadsInTheAllTabUnlessItIsTheSubmittedList() throws Exception {
        String category = Link.tasksUrl + "view=web&cid=2";
        WebView all = tab(gigs(new Intent().putExtra("filter_link", category)), 0);
        assertTrue(shadowOf(all).getLastLoadedUrl().startsWith(category + "&app_use="));
        assertTrue(fetch(shadowOf(all).getLastLoadedUrl()).contains("Recipe of the day"));
        assertFalse(fetch(shadowOf(all).getLastLoadedUrl()).contains("City time-lapse"));

        ActivityController<GigsActivity> submittedList = gigs(new Intent().putExtra("filter_link", Link.tasksUrl + "ty=3"));
        assertEquals(1, ((ViewPager) submittedList.get().findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(shadowOf(tab(submittedList, 0)).getLastLoadedUrl().startsWith(Link.tasksUrl + "ty=0&"));
    }

    @Test
    public void gigPageReadsTheTasksResultTheBackendsPageHoldsAndStaysOpen() throws Exception {
        ActivityController<WebviewActivity> gigPage = WebPagesTest.open("gigs_page", "gigs_link", Link.taskUrl + "tid=503");
        WebView page = gigPage.get().findViewById(R.id.web);
        String url = shadowOf(page).getLastLoadedUrl();

        shadowOf(page).getWebViewClient().onPageFinished(page, url);   // the device's page load: the app asks the page for gigs_result
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:alert("));
        Matcher script = Pattern.compile("var gigs_result = (\"(?:[^\"\\\\]|\\\\.)*\");").matcher(fetch(url));
        assertTrue(script.find());
        String result = new JSONArray("[" + script.group(1) + "]").getString(0);
        shadowOf(page).getWebChromeClient().onJsAlert(page, url, "1|" + result, new JsResult(answered -> { }));   // the page's answer

        assertEquals("Read the travel blog", ((TextView) gigPage.get().findViewById(com.pollfish.R.id.title)).getText().toString());
        assertFalse(gigPage.get().isFinishing());   // nothing was submitted
    }

    @Test
    public void luckyDrawTabsLoadTheDrawPages_aTagFromATabRefreshesThemAll_andTheFinishBroadcastClosesIt() throws Exception {
        ActivityController<LuckyDrawActivity> draws = Robolectric.buildActivity(LuckyDrawActivity.class).setup();
        WebView popular = tab(draws, 0), winners = tab(draws, 1), mine = tab(draws, 2);
        assertEquals(Link.redeemDrawsUrl, shadowOf(popular).getLastLoadedUrl());
        assertEquals(Link.redeemDrawsUrl + "vw=win", shadowOf(winners).getLastLoadedUrl());
        assertEquals(Link.redeemDrawsUrl + "vw=mmbr", shadowOf(mine).getLastLoadedUrl());
        assertTrue(fetch(Link.redeemDrawsUrl).contains("Weekly gift card: a $10 gift card"));
        assertNotNull(draws.get().getSupportFragmentManager().findFragmentByTag("dialog_ticket_on_boarding"));

        Object bridge = shadowOf(winners).getJavascriptInterface("luckyDraw");
        bridge.getClass().getMethod("attachTag", String.class, String.class).invoke(bridge, "lucky_draw", "1");
        shadowOf(Looper.getMainLooper()).idle();
        for (WebView tab : new WebView[]{popular, winners, mine}) assertEquals(1, shadowOf(tab).getReloadInvocations());

        LocalBroadcastManager.getInstance(draws.get()).sendBroadcast(new Intent("luck_draw_finish"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(draws.get().isFinishing());
    }

    @Test
    public void luckyDrawOpenedWithADrawLinkShowsThatDrawsPageAndNoOnboarding() throws Exception {
        String link = Link.redeemDrawsUrl + "pid=7";
        ActivityController<LuckyDrawActivity> draws = Robolectric.buildActivity(LuckyDrawActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LuckyDrawActivity.class).putExtra("other_url", link)).setup();

        Intent page = shadowOf(draws.get()).getNextStartedActivity();
        assertEquals("lucky_draw_page", page.getStringExtra("webview.type.page"));
        assertEquals(link, page.getStringExtra("lucky_draw_link"));
        assertTrue(draws.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof MooDialog));
    }
}
