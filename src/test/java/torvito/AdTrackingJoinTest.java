package torvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torvito.WebPagesTest.await;

import android.app.Application;
import android.content.Intent;

import com.torvito.TorvitoAdTrackingService;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.backend.BackendServer;
import torvito.backend.NoticeBackend;
import torvito.common.Ad;
import torvito.util.SharedPreferencesUtil;

/** The ad SDK's join in the app: Ad.sendMoolockerData hands the referral data to the ad SDK's tracking service. */
@RunWith(RobolectricTestRunner.class)
public class AdTrackingJoinTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        assertTrue(new NoticeBackend().fetchNotice().isSuccess());
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void sendMoolockerDataStartsTheTrackingServiceWhichReportsTheReferralOnce() throws Exception {
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(app);
        prefs.putString2("pref_invitation_code", "ABC123");
        AtomicReference<String> answer = new AtomicReference<>();
        TorvitoAdTrackingService.setServiceListener(new TorvitoAdTrackingService.Listener() {
            @Override public void onTorvitoComplete(String message) { answer.set(message); }
            @Override public void onTorvitoError(String message) { answer.set("error " + message); }
        });

        Ad.sendMoolockerData(app, true);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TorvitoAdTrackingService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("moolocker_data").contains("ivc=ABC123"));
        assertEquals(NoticeBackend.getCachedNotice().app_key, started.getStringExtra("moolocker_app_key"));
        Robolectric.buildService(TorvitoAdTrackingService.class, started).create().startCommand(0, 1);
        await(() -> answer.get() != null);
        assertEquals("Referral success:installs tracked: 1", answer.get());
        assertEquals("", prefs.getString("pref_invitation_code", null));   // the code goes once
    }
}
