package torvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torvito.LoginSupport.await;
import static torvito.LoginSupport.nextStarted;
import static torvito.LoginSupport.snackbar;
import static torvito.LoginSupport.tap;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.moo.cash.athena.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.backend.BackendServer;
import replacement.sms.SmsGateway;
import torvito.activity.LoginActivity;
import torvito.activity.PhoneVerificationActivity;
import torvito.activity.ProfileActivity;
import torvito.activity.WebviewActivity;
import torvito.backend.Link;
import torvito.backend.LoginBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.ProfileResponse;
import torvito.core.Config;
import torvito.database.MemberTable;
import torvito.receiver.ReferralReceiver;

/** Login and registration from LoginActivity, against the backend replacement and the sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = LoginSupport.device();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        Config.policeRedirectEnabled = false;
    }

    @Test
    public void facebookLoginRegistersAndOpensProfile() throws Exception {
        LoginSupport.startBackend();
        facebook("Ana Lim", "ana@mail.example");
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(ProfileBackend.isProfileExists());
    }

    @Test
    public void phoneLoginVerifiesTheNumberAndOpensProfile() throws Exception {
        LoginSupport.startBackend();
        LoginActivity login = launch(null);
        tap(login.findViewById(R.id.btn_mobile_number));
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1002, request.requestCode);
        assertEquals(PhoneVerificationActivity.class.getName(), nextStarted().getComponent().getClassName());
        PhoneVerificationActivity phone = Robolectric.buildActivity(PhoneVerificationActivity.class, request.intent).setup().get();
        ((EditText) phone.findViewById(R.id.phoneNumber)).setText("+1 201-555-0123");
        phone.findViewById(R.id.phoneNumberNextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        enterCode(phone, SmsGateway.lastCode("+12015550123"));
        assertTrue(phone.isFinishing());
        assertEquals("+12015550123", shadowOf(phone).getResultIntent().getStringExtra("phone_number"));
        shadowOf(login).receiveResult(request.intent, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void referrerInviteCodeIsCheckedAndJoinsTheRegistration() throws Exception {
        LoginSupport.startBackend();
        String code = member("+60123456789", null).profile.invite_code;
        ProfileBackend.clearCache();   // the inviter signed in elsewhere, not on this device
        LoginActivity login = launch(null);
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setClass(app, ReferralReceiver.class)
                .putExtra("referrer", Uri.encode("utm_source=share&ivc=" + code));
        app.sendBroadcast(referrer);
        assertTrue(snackbar(login).contains("invited you"));
        facebookLogin(login, "Ben Ong", "ben@mail.example");
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
        // 100 coins for signing up and 200 for the invite
        assertEquals("300", ((ProfileResponse) new ProfileBackend(app).fetchProfile(new Bundle()).getValue()).profile.coin);
    }

    @Test
    public void inviteDialogRefusesAnUnknownCode() throws Exception {
        LoginSupport.startBackend();
        LoginActivity login = launch(null);
        login.findViewById(R.id.invite_link).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_invitation)).setText("NOPE42");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Invite code not found", snackbar(login));
    }

    @Test
    public void facebookAccountWithoutEmailIsAskedForOne() throws Exception {
        LoginSupport.startBackend();
        LoginActivity login = facebook("Cai Wen", "");
        AlertDialog dialog = awaitDialog(R.id.email);
        ((EditText) dialog.findViewById(R.id.email)).setText("cai@");
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.email)).setText("cai@mail.example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("cai@mail.example", ((ProfileResponse) new ProfileBackend(app).fetchProfile(new Bundle()).getValue()).profile.u_mail);
    }

    @Test
    public void returningPhoneMemberWithoutEmailIsPromptedForOne() throws Exception {
        LoginSupport.startBackend();
        member("+12015550123", null);
        ProfileBackend.clearCache();   // signed up on an earlier install
        LoginActivity login = launch(null);
        tap(login.findViewById(R.id.btn_mobile_number));
        nextStarted();   // PhoneVerificationActivity: its answer is given here
        Intent verified = new Intent().putExtra("phone_number", "+12015550123");
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, verified);
        AlertDialog dialog = awaitDialog(R.id.email);
        ((EditText) dialog.findViewById(R.id.email)).setText("dee@mail.example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void bannedMemberIsToldWhy() throws Exception {
        LoginSupport.startBackend("\"top_tier\":", "\"banned\": [\"+60111222333\"], \"top_tier\":");
        LoginActivity login = launch(null);
        tap(login.findViewById(R.id.btn_mobile_number));
        nextStarted();   // PhoneVerificationActivity: its answer is given here
        Intent verified = new Intent().putExtra("phone_number", "+60111222333");
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, verified);
        assertEquals("This account is banned", snackbar(login));
        assertFalse(ProfileBackend.isProfileExists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void phoneVerificationRefusesABadNumberAndAWrongCode() throws Exception {
        PhoneVerificationActivity phone = Robolectric.buildActivity(PhoneVerificationActivity.class).setup().get();
        EditText number = phone.findViewById(R.id.phoneNumber);
        number.setText("+1 201-555");
        assertFalse(phone.findViewById(R.id.phoneNumberNextButton).isEnabled());
        number.setText("+44 20 7946 0958");
        phone.findViewById(R.id.phoneNumberNextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String sent = SmsGateway.lastCode("+442079460958");
        enterCode(phone, sent.equals("000000") ? "111111" : "000000");
        assertEquals(app.getString(R.string.sms_code_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(phone.isFinishing());
        assertEquals("", ((EditText) ((LinearLayout) phone.findViewById(R.id.code_container)).getChildAt(5)).getText().toString());
        enterCode(phone, sent);
        assertTrue(phone.isFinishing());
    }

    @Test
    public void memberBoundToThisDeviceLogsInAgain() throws Exception {
        LoginSupport.startBackend();
        bind(1001);   // the id the backend replacement gives its first member
        facebook("Eve Tan", "eve@mail.example");
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anotherMemberBoundToThisDeviceIsRefused() throws Exception {
        LoginSupport.startBackend();
        bind(7);
        LoginActivity login = facebook("Eve Tan", "eve@mail.example");
        assertEquals(app.getString(R.string.banned_message), snackbar(login));
        await(() -> !ProfileBackend.isProfileExists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void policeNoticeOpensTheFamePage() throws Exception {
        LoginSupport.startBackend("\"is_police\": false", "\"is_police\": true");
        Config.policeRedirectEnabled = true;
        Robolectric.buildActivity(LoginActivity.class).setup();
        Intent page = nextStarted();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Link.moofameTagsUrl, page.getStringExtra("other_url"));
    }

    @Test
    public void memberOpeningADeepLinkGoesToItsPage() throws Exception {
        LoginSupport.startBackend();
        member("+12015550123", "fay@mail.example");
        Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("athena://luckyDraw?url=https://app.rewards.example/redeem_draws/"))).setup();
        Intent profile = nextStarted();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("luckyDraw", profile.getStringExtra("page"));
        assertEquals("https://app.rewards.example/redeem_draws/", profile.getStringExtra("other_url"));
    }

    @Test
    public void launchFromTheOldAppAsksToUninstallIt() throws Exception {
        LoginSupport.startBackend();
        member("+12015550123", "gus@mail.example");
        Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("from_hydra", "com.moo.cash.hydra")).setup();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.upgrade_uninstalled_message),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- helpers ----

    /** The member this device was bound to by an earlier login. */
    private static void bind(int memberId) {
        MemberTable bound = new MemberTable();
        bound.setMid(memberId);
        bound.setDeviceId("5f3a9c0d2b7e4a61");
        bound.save();
    }

    private LoginActivity launch(Intent intent) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        await(() -> login.findViewById(R.id.btn_fb) != null);
        return login;
    }

    /** Logs in with the Facebook stand-in: its dialog takes a name and an email. */
    private LoginActivity facebook(String name, String email) throws InterruptedException {
        LoginActivity login = launch(null);
        facebookLogin(login, name, email);
        return login;
    }

    private static void facebookLogin(LoginActivity login, String name, String email) {
        tap(login.findViewById(R.id.btn_fb));
        android.app.AlertDialog fb = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout form = (LinearLayout) shadowOf(fb).getView();
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(email);
        fb.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void enterCode(PhoneVerificationActivity phone, String code) {
        LinearLayout boxes = phone.findViewById(R.id.code_container);
        for (int i = 0; i < 6; i++) ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        phone.findViewById(R.id.codeButton).performClick();
    }

    private static AlertDialog awaitDialog(int viewId) throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A member registered earlier by phone through the app's LoginBackend; this device keeps its session and notice. */
    private ProfileResponse member(String phone, String email) {
        assertTrue(new NoticeBackend().fetchNotice().isSuccess());
        Bundle person = new Bundle();
        person.putString("from", "accountkit");
        person.putString("name", "Member " + phone);
        person.putString("phone_number", phone);
        person.putString("email", email);
        assertTrue(new LoginBackend().register(person).isSuccess());
        ProfileBackend.setProfileExists(true);
        return (ProfileResponse) new ProfileBackend(app).fetchProfile(new Bundle()).getValue();
    }
}
