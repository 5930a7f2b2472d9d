package torvito.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.moo.cash.athena.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import replacement.backend.BackendServer;
import torvito.adapter.OfferAdapter;
import torvito.adapter.model.OfferAdTall;
import torvito.adapter.model.OfferGigs;
import torvito.adapter.model.OfferMisc;
import torvito.adapter.model.OfferPartner;
import torvito.backend.LoginBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.ProfileResponse;
import torvito.receiver.DailyGemReceiver;
import torvito.service.HeadRequestService;
import torvito.util.SharedPreferencesUtil;

/** The offers tab: ProfileOfferTabFragment and OfferAdapter against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class OfferTabTest {
    private FragmentActivity activity;
    private ProfileOfferTabFragment tab;
    private RecyclerView list;
    private OfferAdapter adapter;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        Bundle account = new Bundle();
        account.putString("id", "fb-100");
        account.putString("name", "Ann");
        account.putString("from", "facebook");
        assertTrue(new LoginBackend().register(account).isSuccess());
        assertTrue(new NoticeBackend().fetchNotice().isSuccess());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertTrue(new ProfileBackend(activity).fetchProfile(null).isSuccess());
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** Idles the main looper until done holds (the tab's tasks run on background threads), up to 10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Hosts the tab as ProfileAdapter does (no arguments) and loads it as ProfileFragment does. */
    private void openTab() throws InterruptedException {
        tab = ProfileOfferTabFragment.newInstance(null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.loadOffers(activity);
        list = tab.getView().findViewById(R.id.recycle_view);
        adapter = (OfferAdapter) list.getAdapter();
        await(() -> ads().size() == 3 && items(OfferMisc.class) != null);
    }

    private List<OfferAdTall> ads() {
        List<OfferAdTall> ads = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof OfferAdTall) ads.add((OfferAdTall) adapter.getItem(i));
        }
        return ads;
    }

    private Object items(Class<?> type) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) return adapter.getItem(i);
        }
        return null;
    }

    /**
     * The view of the first row that matches, bound at its position (its tag), as the adapter's click dispatch reads it.
     * Responses that come in later (gigs, ads) rebuild the list with new rows and can move them, so this waits until
     * the row laid out at a match's position still matches.
     */
    private View rowView(Predicate<Object> row, int id) throws InterruptedException {
        View[] view = new View[1];
        await(() -> {
            int position = position(row);
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            view[0] = holder == null || position(row) != position ? null : holder.itemView.findViewById(id);
            return view[0] != null;
        });
        return view[0];
    }

    private int position(Predicate<Object> row) {
        for (int i = 0; i < adapter.getItemCount(); i++) if (row.test(adapter.getItem(i))) return i;
        return -1;
    }

    private void confirm(String dialogTag) {
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        assertNotNull(dialogTag, dialog);
        dialog.getDialog().findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ProfileResponse profile() {
        return (ProfileResponse) new ProfileBackend(activity).fetchProfile(null).getData();
    }

    @Test
    public void opensAnOfferThroughItsTrackingLink() throws Exception {
        openTab();
        OfferAdTall first = ads().get(0);
        assertEquals("Puzzle Quest", first.getAd().title);

        adapter.onClick(rowView(OfferAdTall.class::isInstance, R.id.offer_ad_container));
        confirm("install_dialog");

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith(first.getAd().tracking_link + "&icid="));
        Intent head = shadowOf(activity).getNextStartedService();
        assertEquals(first.getAd().tracking_link, head.getStringExtra("tracking_url"));

        Robolectric.buildService(HeadRequestService.class, head).create().startCommand(0, 1);
        await(() -> profile().profile.stats.click == 1);
    }

    @Test
    public void skippingAnAdHidesItAndReloadsTheOffers() throws Exception {
        openTab();
        OfferAdTall skipped = ads().get(1);
        tab.onSkipAd(skipped);
        confirm("skip_ad_dialog");

        assertEquals(skipped.getAd().tracking_link, shadowOf(activity).getNextStartedService().getStringExtra("tracking_url"));
        await(() -> ads().size() == 2);
        for (OfferAdTall ad : ads()) assertFalse(ad.getAd().title.equals(skipped.getAd().title));
    }

    @Test
    public void partnerRowOpensTheAffiliateAfterItsInstructions() throws Exception {
        openTab();
        await(() -> items(OfferPartner.class) != null);
        OfferPartner partner = (OfferPartner) items(OfferPartner.class);
        adapter.onClick(rowView(OfferPartner.class::isInstance, R.id.offer_partner_container));
        confirm("third_party_dialog");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(partner.getAffiliate().click_url, open.getDataString());
    }

    @Test
    public void videoGigAndWatchCardOpenTheVideoScreens() throws Exception {
        openTab();
        adapter.onClick(rowView(o -> o instanceof OfferGigs && ((OfferGigs) o).isVideoOpen(), R.id.gig_tasks_container));
        Intent featured = shadowOf(activity).getNextStartedActivity();
        assertEquals(torvito.activity.EmbedVideoActivity.class.getName(), featured.getComponent().getClassName());
        assertTrue(featured.getBooleanExtra("is_featured", false));

        torvito.activity.EmbedVideoActivity.foreground = false;   // no video screen open (a static other tests leave set)
        adapter.onClick(rowView(OfferMisc.class::isInstance, R.id.watch));
        assertEquals(torvito.activity.PassiveVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsSpanTheTwelveColumnGrid() throws Exception {
        openTab();
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            int expected = type == 3 || type == 6 ? 4 : type == 12 ? 6 : 12;
            assertEquals("type " + type, expected, grid.getSpanSizeLookup().getSpanSize(i));
        }
    }

    @Test
    public void noEnabledSourceShowsTheEmptyStateAndTheAdSourceAloneFetchesTheOffers() throws Exception {
        String notice = "{\"success\":true,\"gig\":{\"enable\":false},"
                + "\"daily_gem\":{\"enable\":false},\"video\":{\"enable\":false},\"code\":{\"enable\":false},\"torvito\":{\"enable\":false},"
                + "\"trialpay\":{\"enable\":false},\"peanutlab\":{\"enable\":false},\"pollfish\":{\"enable\":false},\"adscendmedia\":{\"enable\":false},\"moocash_id\":[]}";
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(activity);
        prefs.putString2("update_response", notice);
        tab = ProfileOfferTabFragment.newInstance(null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.loadOffers(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.error).getVisibility());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.retry).getVisibility());
        assertEquals(activity.getString(R.string.offer_tab_empty), ((android.widget.TextView) tab.getView().findViewById(R.id.error_label)).getText().toString());

        prefs.putString2("update_response", notice.replace("\"torvito\":{\"enable\":false}", "\"torvito\":{\"enable\":true}"));
        tab.loadOffers(activity);
        list = tab.getView().findViewById(R.id.recycle_view);
        await(() -> (adapter = (OfferAdapter) list.getAdapter()) != null && ads().size() == 3);
    }

    @Test
    public void offersThatArriveBeforeAProfileIsStoredWaitForIt() throws Exception {
        ProfileBackend.clearCache();   // no profile held, as before the first profile fetch
        tab = ProfileOfferTabFragment.newInstance(null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.loadOffers(activity);
        await(() -> ReflectionHelpers.getField(tab, "adsResponse") != null);

        assertTrue(new ProfileBackend(activity).fetchProfile(null).isSuccess());
        tab.loadOffers(activity);
        list = tab.getView().findViewById(R.id.recycle_view);
        await(() -> (adapter = (OfferAdapter) list.getAdapter()) != null && ads().size() == 3);
    }

    @Test
    public void dailyGemClaimSetsTheResetAlarm() throws Exception {
        openTab();
        OfferMisc misc = (OfferMisc) items(OfferMisc.class);
        adapter.onClick(rowView(OfferMisc.class::isInstance, R.id.spin));
        await(() -> profile().profile.gems.equals("1"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        await(() -> alarms.getScheduledAlarms().size() == 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        long inSeconds = (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 1000;
        assertTrue("alarm in " + inSeconds + " s", inSeconds > 86000 && inSeconds <= 86400);
        assertEquals(DailyGemReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        await(() -> items(OfferMisc.class) != misc);   // the refreshed profile counts down to the next gem
        OfferMisc next = (OfferMisc) items(OfferMisc.class);
        adapter.onClick(rowView(OfferMisc.class::isInstance, R.id.spin));
        assertTrue(next.getRemainingMillis() > 0);
        assertEquals("1", profile().profile.gems);
    }
}
