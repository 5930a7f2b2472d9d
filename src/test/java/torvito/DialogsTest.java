package torvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.moo.cash.athena.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import replacement.backend.BackendServer;
import torvito.activity.LoginActivity;
import torvito.activity.PassiveVideoActivity;
import torvito.activity.ProfileActivity;
import torvito.activity.WebviewActivity;
import torvito.backend.ProfileBackend;
import torvito.core.Config;
import torvito.dialog.DebugDialog;
import torvito.dialog.DialogTemplate;
import torvito.dialog.MooDialog;
import torvito.dialog.PlayDialog;

/** MooDialog (the lucky-draw ticket rules), PlayDialog and DialogTemplate as their callers raise them. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final List<String> actions = new ArrayList<>();
    private final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private View show(DialogFragment dialog) {
        dialog.show(host.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getDialog().getWindow().getDecorView();
    }

    private View ticketDialog(int coins, int ticketsLeft, int cost, int total) {
        Bundle b = new Bundle();
        b.putString("dialog_type", "dialog_ticket");
        b.putInt("lucky_draw_user_coin", coins);
        b.putInt("lucky_draw_ticket_left", ticketsLeft);
        b.putInt("lucky_draw_cost_per_ticket", cost);
        b.putInt("lucky_draw_total_ticket", total);
        return show(MooDialog.newInstance(new MooDialog.Listener() {
            @Override
            public void onAction(String dialogId) {
                actions.add(dialogId);
            }

            @Override
            public void onDestroyed() {
                actions.add("destroyed");
            }
        }, b));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void ticketDialogClampsToCoinsAndShowsWinChance() {
        View v = ticketDialog(250, 10, 100, 40);
        assertEquals("2.50%", text(v, R.id.ticket_winning_percentage));
        v.findViewById(R.id.ticket_5).performClick();   // 5 tickets cost 500, the member has 250
        assertEquals("2", text(v, R.id.ticketAdded));
        assertEquals("200", text(v, R.id.totalTicketCoin));
        assertEquals("5.00%", text(v, R.id.ticket_winning_percentage));
        assertEquals(host.getString(R.string.ticket_validation_coin), ShadowToast.getTextOfLatestToast());
        v.findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("2", "destroyed"), actions);
    }

    @Test
    public void ticketDialogStopsAtTicketsLeftAndRefusesNonDigits() {
        View v = ticketDialog(100000, 3, 100, 500);
        assertEquals(View.GONE, v.findViewById(R.id.ticket_winning_percentage_container).getVisibility());
        EditText field = v.findViewById(R.id.ticketAdded);
        field.setText("9");
        assertEquals("3", field.getText().toString());
        assertEquals(String.format(host.getString(R.string.ticket_validation), 3), ShadowToast.getTextOfLatestToast());
        field.setText("x");
        assertEquals("", field.getText().toString());
        v.findViewById(R.id.positive_button).performClick();
        assertEquals(host.getString(R.string.luck_draw_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(actions.isEmpty());
    }

    @Test
    public void ticketDialogOfAMemberWhoCannotPayForATicketSettlesAtNone() {
        View v = ticketDialog(50, 10, 100, 40);
        v.findViewById(R.id.add).performClick();
        assertEquals("0", text(v, R.id.ticketAdded));
        assertEquals(host.getString(R.string.ticket_validation_coin), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playDialogLearnOpensTheBlogPageWithItsTitle() {
        View v = show(PlayDialog.newInstance(null));
        v.findViewById(R.id.learn_button).performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(host.getString(R.string.blog), page.getStringExtra("extendWebViewFragment.title"));

        Bundle video = new Bundle();
        video.putBoolean("play_dialog_is_video", true);
        show(PlayDialog.newInstance(video)).findViewById(R.id.get_button).performClick();
        assertEquals(PassiveVideoActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void coinTapOnProfileOpensDebugDialogWhoseSwitchesSetConfig() throws Exception {
        BackendServer.start();
        try {
            ProfileBackend.saveProfile("{\"success\":true,\"profile\":{\"uid\":1001}}", 1001);
            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            profile.findViewById(R.id.coin).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DebugDialog debug = (DebugDialog) profile.getSupportFragmentManager().getFragments().get(0)
                    .getChildFragmentManager().findFragmentByTag("debug");
            androidx.appcompat.widget.SwitchCompat doubleCoin = debug.getDialog().findViewById(R.id.double_coin_switch);
            boolean before = Config.doubleCoin;
            doubleCoin.setChecked(!before);
            assertEquals(!before, Config.doubleCoin);
            ((androidx.appcompat.app.AlertDialog) debug.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
            Config.doubleCoin = before;
        } finally {
            BackendServer.stop();
        }
    }

    @Test
    public void templateDialogShowsServerJsonAndReportsButtonCallback() {
        Bundle b = new Bundle();
        b.putString("dialog_data", "{\"title\":\"Free VIP\",\"content\":\"Three steps\",\"list\":{\"1\":\"Invite\",\"2\":\"Play\"},"
                + "\"buttons\":[{\"name\":\"Go\",\"type\":\"close\",\"callback\":\"vipDone()\"}]}");
        DialogTemplate dialog = DialogTemplate.newInstance(b, actions::add);
        View v = show(dialog);
        assertEquals("Free VIP", text(v, R.id.title));
        assertEquals(2, ((TableLayout) v.findViewById(R.id.list)).getChildCount());
        View go = ((android.view.ViewGroup) v.findViewById(R.id.buttons)).getChildAt(0);
        assertEquals("Go", ((TextView) go).getText().toString());
        go.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("vipDone()"), actions);
        assertFalse(dialog.isAdded());
    }
}
