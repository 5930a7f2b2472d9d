package torvito.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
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

import com.moo.cash.athena.R;
import com.orm.SugarRecord;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import replacement.backend.BackendServer;
import torvito.ManifestProvidersRunner;
import torvito.activity.PendingActivity;
import torvito.adapter.HistoryAdapter;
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
 * The install history tab and pending list (A5) and the install sync (InstalledReceiver, SyncService), the sync work
 * run by the app's own WorkManager (the manifest's start-up provider) as the app starts on a phone.
 */
@RunWith(ManifestProvidersRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HistoryTabTest {
    private Context app;
    private FragmentActivity activity;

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

    private static void reload(PendingActivity pending) {
        pending.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ProfileHistoryTabFragment)
                .forEach(f -> ((ProfileHistoryTabFragment) f).reloadHistory());
    }

    private static HistoryAdapter adapterOf(android.app.Activity a) {
        return (HistoryAdapter) ((RecyclerView) a.findViewById(R.id.recycle_view)).getAdapter();
    }

    @Test
    public void installShowsPendingThenCompletedAndClaimsItsGem() throws Exception {
        Ad ad = clickAndInstall(0);
        await(() -> status(ad.app_id) == 4);   // the sync work reported the install

        ProfileHistoryTabFragment tab = ProfileHistoryTabFragment.newInstance(null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.reloadHistory();
        HistoryAdapter strip = adapterOf(activity);
        await(() -> strip.getItemCount() == 2);   // header + the pending strip
        tab.onOfferSelected(1);   // the header's "more" (shown from six pending apps on)
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(PendingActivity.class.getName(), more.getComponent().getClassName());

        PendingActivity pending = Robolectric.buildActivity(PendingActivity.class, more).setup().get();
        HistoryAdapter rows = adapterOf(pending);
        await(() -> rows.getItemCount() == 1);
        long coins = coins();
        openRow(pending, 0);
        assertEquals(ad.app_id, shadowOf(pending).getNextStartedActivity().getComponent().getPackageName());
        await(() -> coins() == coins + 800);

        reload(pending);
        await(() -> rows.getItemCount() == 1 && ((HistoryPendingApp) rows.getItem(0)).isPendingCoin());
        openRow(pending, 0);
        await(() -> profile().profile.gems.equals("2"));
        await(() -> rows.getItemCount() == 0);
        assertEquals(6, status(ad.app_id));   // completed
    }

    @Test
    public void retentionAppStaysPendingAndEarnsItsDailyCoinOnTheNextDaysOpen() throws Exception {
        Ad ad = clickAndInstall(1);   // Daily News: 400 coins, then 100 a day for 4 days
        await(() -> status(ad.app_id) == 4);
        long coins = coins();
        PendingActivity pending = Robolectric.buildActivity(PendingActivity.class, new Intent(app, PendingActivity.class).putExtra("type", 1)).setup().get();
        HistoryAdapter rows = adapterOf(pending);
        await(() -> rows.getItemCount() == 1);
        openRow(pending, 0);   // a retention app's row (status 5) is also reported as opened by the sync work
        await(() -> coins() == coins + 400);

        reload(pending);
        await(() -> rows.getItemCount() == 1 && ((HistoryPendingApp) rows.getItem(0)).isPendingCoin());
        openRow(pending, 0);   // claims the gem first
        await(() -> profile().profile.gems.equals("1"));
        await(() -> rows.getItemCount() == 1 && !((HistoryPendingApp) rows.getItem(0)).isPendingCoin());

        BackendServer.passTime(86400);
        openRow(pending, 0);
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
