package torvito.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkManager;

import com.moo.cash.athena.R;
import com.orm.SugarRecord;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowUsageStatsManager;

import replacement.backend.BackendServer;
import torvito.ManifestProvidersRunner;
import torvito.activity.PendingActivity;
import torvito.activity.ProfileActivity;
import torvito.adapter.HistoryAdapter;
import torvito.adapter.HistoryOverflowScrollAdapter;
import torvito.adapter.ProfileAdapter;
import torvito.adapter.model.HistoryPendingApp;
import torvito.backend.AdBackend;
import torvito.backend.LoginBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.Ad;
import torvito.backend.model.AdsResponse;
import torvito.backend.model.ProfileResponse;
import torvito.database.SyncTable;
import torvito.receiver.InstalledReceiver;
import torvito.service.HeadRequestService;

/**
 * The install history tab and pending list and the install sync (InstalledReceiver, SyncService), the sync work
 * run by the app's own WorkManager (the manifest's start-up provider) as the app starts on a phone.
 */
@RunWith(ManifestProvidersRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HistoryTabTest {
    private Context app;
    private FragmentActivity activity;
    private ActivityController<ProfileActivity> home;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        Bundle account = new Bundle();
        account.putString("id", "fb-200");
        account.putString("name", "Bo");
        account.putString("from", "facebook");
        assertTrue(new LoginBackend().register(account).isSuccess());
        assertTrue(new NoticeBackend().fetchNotice().isSuccess());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertTrue(new ProfileBackend(activity).fetchProfile(null).isSuccess());
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @After
    public void tearDown() {
        if (home != null) home.pause().stop().destroy();   // its receivers stay registered otherwise
        BackendServer.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private ProfileResponse profile() {
        return (ProfileResponse) new ProfileBackend(app).fetchProfile(null).getData();
    }

    private static int status(String appId) {
        SyncTable row = SugarRecord.find(SyncTable.class, "app_id = ?", appId).stream().findFirst().orElse(null);
        return row == null ? 0 : row.getStatus();
    }

    /** Clicks an offer as the offers tab does, lets its tracker record the click, installs the app from the store. */
    private Ad clickAndInstall(int offer) throws Exception {
        Ad ad = ((AdsResponse) new AdBackend().getAdsWithFallback().getData()).ads[offer];
        torvito.common.Ad.openAdClick(activity, ad, ad.tracking_link, true);
        assertEquals(1, status(ad.app_id));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());   // the store, through the tracker
        Robolectric.buildService(HeadRequestService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        await(() -> profile().profile.stats.click == 1);

        PackageInfo info = new PackageInfo();
        info.packageName = ad.app_id;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.getPackageManager().setInstallerPackageName(ad.app_id, "com.android.vending");
        ComponentName main = new ComponentName(ad.app_id, ad.app_id + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        new InstalledReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ad.app_id)));
        return ad;
    }

    /** Taps the open button of the pending row at position (the ripple's completion calls this onClick). */
    private void openRow(PendingActivity pending, int position) {
        RecyclerView list = pending.findViewById(R.id.recycle_view);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View open = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.open_container);
        ((HistoryAdapter) list.getAdapter()).onClick(open);
    }

    private long coins() {
        return Long.parseLong(profile().profile.coin.replace(",", ""));
    }

    private long gems() {
        return Long.parseLong(profile().profile.gems);
    }

    private static void reload(PendingActivity pending) {
        pending.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ProfileHistoryTabFragment)
                .forEach(f -> ((ProfileHistoryTabFragment) f).reloadHistory());
    }

    private static HistoryAdapter adapterOf(android.app.Activity a) {
        return (HistoryAdapter) ((RecyclerView) a.findViewById(R.id.recycle_view)).getAdapter();
    }

    /** The member opens the home and its History tab (the tab shows with usage access, which setUp grants). */
    private ProfileHistoryTabFragment historyTab() throws InterruptedException {
        ProfileBackend.setProfileExists(true);
        home = Robolectric.buildActivity(ProfileActivity.class).setup();
        ViewPager pager = home.get().findViewById(R.id.viewpager);
        ProfileAdapter tabs = (ProfileAdapter) pager.getAdapter();
        await(() -> tabs.indexOfTab("history") >= 0);
        pager.setCurrentItem(tabs.indexOfTab("history"));
        shadowOf(Looper.getMainLooper()).idle();
        return (ProfileHistoryTabFragment) tabs.getFragmentCache().get(tabs.indexOfTab("history"));
    }

    /** The tab's pending strip (its second row), once the tab lists it. */
    private RecyclerView strip(ProfileHistoryTabFragment tab) throws InterruptedException {
        RecyclerView list = tab.getView().findViewById(R.id.recycle_view);
        await(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);   // header + strip
        return list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.list);
    }

    /** The first app on the tab's pending strip, as the tab lists it now. */
    private static HistoryPendingApp firstTile(ProfileHistoryTabFragment tab) {
        RecyclerView list = tab.getView().findViewById(R.id.recycle_view);
        RecyclerView strip = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.list);
        return (HistoryPendingApp) ((HistoryOverflowScrollAdapter) strip.getAdapter()).getItem(0);
    }

    /** Taps the Open of the first app on the tab's pending strip (the ripple's completion calls the strip's onClick). */
    private void openFirstTile(ProfileHistoryTabFragment tab) throws InterruptedException {
        RecyclerView strip = strip(tab);
        ((HistoryOverflowScrollAdapter) strip.getAdapter()).onClick(strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.open_container));
    }

    /** The member uses the app for three minutes (usage access tells it: the notice's min_use_minute), then comes back to the screen. */
    private void useAndComeBack(String appId, ActivityController<?> screen) {
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(appId).setFirstTimeStamp(now - 180_000)
                        .setLastTimeStamp(now).setLastTimeUsed(now).setTotalTimeInForeground(180_000).build());
        screen.pause().resume();
    }

    private static boolean syncDone() {
        try {
            return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("sync_service").get()
                    .stream().allMatch(work -> work.getState().isFinished());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void homeHistoryTabPaysAnOpenedInstallOnceUsedThenClaimsItsGem() throws Exception {
        Ad ad = clickAndInstall(0);   // Puzzle Quest: 800 coins and 2 gems
        await(() -> status(ad.app_id) == 4);   // the sync work reported the install
        long coins = coins();
        ProfileHistoryTabFragment tab = historyTab();
        strip(tab);
        assertEquals(ad.app_id, firstTile(tab).getAd().app_id);
        openFirstTile(tab);
        assertEquals(ad.app_id, shadowOf(home.get()).getNextStartedActivity().getComponent().getPackageName());
        useAndComeBack(ad.app_id, home);   // the home fetches the profile again and reloads its tabs
        await(() -> coins() == coins + 800);

        tab.reloadHistory();   // the member pulls the list down
        RecyclerView list = tab.getView().findViewById(R.id.recycle_view);
        await(() -> list.getAdapter().getItemCount() == 2 && firstTile(tab).isPendingCoin());
        long gems = gems();   // the home gave its own install reward too
        openFirstTile(tab);
        await(() -> gems() == gems + 2);
        await(() -> status(ad.app_id) == 6);   // completed
    }

    @Test
    public void retentionAppIsPaidOnlyOnceOpenedAndUsedThenDailyOnTheNextDaysOpen() throws Exception {
        Ad ad = clickAndInstall(1);   // Daily News: 400 coins, then 100 a day for 4 days
        await(() -> status(ad.app_id) == 4);
        long coins = coins();
        ProfileHistoryTabFragment tab = historyTab();
        strip(tab);
        tab.onOfferSelected(1);   // the header's "more" (shown from six pending apps on): the full list
        ActivityController<PendingActivity> pending = Robolectric.buildActivity(PendingActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        HistoryAdapter rows = adapterOf(pending.get());
        await(() -> rows.getItemCount() == 1 && syncDone());   // its load marks the app (5) for the sync work, which ran
        assertEquals(coins, coins());   // the load does not pay
        openRow(pending.get(), 0);
        await(HistoryTabTest::syncDone);
        assertEquals(coins, coins());   // nor does the Open alone
        useAndComeBack(ad.app_id, pending);   // the list reloads on resume
        await(() -> coins() == coins + 400);

        reload(pending.get());
        await(() -> rows.getItemCount() == 1 && ((HistoryPendingApp) rows.getItem(0)).isPendingCoin());
        long gems = gems();
        openRow(pending.get(), 0);   // claims the gem first
        await(() -> gems() == gems + 1);
        await(() -> rows.getItemCount() == 1 && !((HistoryPendingApp) rows.getItem(0)).isPendingCoin());
        BackendServer.passTime(86400);
        openRow(pending.get(), 0);
        await(() -> coins() == coins + 500);
    }

    @Test
    public void installedReceiverQueuesOnlyStoreInstallsOfClickedOffers() throws Exception {
        Ad ad = ((AdsResponse) new AdBackend().getAdsWithFallback().getData()).ads[1];
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ad.app_id));
        new InstalledReceiver().onReceive(app, added);
        assertEquals(0, status(ad.app_id));   // never clicked: no row

        torvito.common.Ad.openAdClick(activity, ad, ad.tracking_link, true);
        PackageInfo info = new PackageInfo();
        info.packageName = ad.app_id;
        shadowOf(app.getPackageManager()).installPackage(info);
        new InstalledReceiver().onReceive(app, added);
        assertEquals(1, status(ad.app_id));   // not from the store

        app.getPackageManager().setInstallerPackageName(ad.app_id, "com.android.vending");
        new InstalledReceiver().onReceive(app, new Intent(added).putExtra(Intent.EXTRA_REPLACING, true));
        assertEquals(1, status(ad.app_id));   // an update
        new InstalledReceiver().onReceive(app, added);
        assertTrue(status(ad.app_id) == 2 || status(ad.app_id) == 4);
    }

    @Test
    public void emptyHistoryShowsTheEmptyMessage() throws Exception {
        ProfileHistoryTabFragment tab = ProfileHistoryTabFragment.newInstance(null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.reloadHistory();
        View error = tab.getView().findViewById(R.id.error);
        await(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(((android.widget.TextView) tab.getView().findViewById(R.id.error_label)).getText().toString()
                .startsWith(app.getString(R.string.history_tab_empty)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
