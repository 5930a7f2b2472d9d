package com.synevik.library;

import static com.synevik.library.ChatSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.synevik.library.core.SyneVik;
import com.synevik.library.core.models.user.HCUser;
import com.synevik.library.ui.screens.main.ChatsListViewModel.ChatsDisplayMode;
import com.synevik.library.ui.screens.main.SyneVikMainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import kotlin.coroutines.Continuation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import replacement.chat.ChatApi;

import torvito.backend.ProfileBackend;
import torvito.core.App;
import torvito.util.Utils;

/** The chat SDK's main screen and chats list, opened from the app's support entry. */
@RunWith(RobolectricTestRunner.class)
public class SyneVikMainScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The SDK keeps the context of its first start for the life of the process; each test has an application of
        // its own, so the SDK starts again on this one.
        Field router = SyneVik.class.getDeclaredField("router");
        router.setAccessible(true);
        router.set(null, null);
        ChatSupport.start();
    }

    @After
    public void tearDown() throws Exception {
        ChatSupport.stop();
    }

    private static int agent(String path, String body) {
        ChatApi.Response answer = ChatSupport.call("POST", path, body, null);
        assertEquals(201, answer.status);
        return JsonParser.parseString(new String(answer.body)).getAsJsonObject().getAsJsonObject("data").get("id").getAsInt();
    }

    private void signIn() throws InterruptedException {
        App.initSyneVik(new HCUser.Builder().withUserId("member-8").withName("Bo").build());
        await(() -> SyneVik.getState() == SyneVik.State.READY);
    }

    private static String unreadOf(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.unread)).getText().toString();
    }

    @Test
    public void theSupportEntryOpensTheChatsListAndAChat() throws Exception {
        signIn();
        int customer = SyneVik.getUser().getServerId();
        agent("/new-api/agent/broadcast", "{\"customer\":" + customer + ",\"text\":\"Your coins are credited\"}");
        int offers = agent("/new-api/agent/broadcast", "{\"customer\":" + customer + ",\"text\":\"New offers\"}");
        agent("/new-api/agent/chat/" + offers + "/messages", "{\"text\":\"Two of them\"}");

        // The profile signs the member in again as its support entry opens the chat.
        App.initSyneVik(new HCUser.Builder().withUserId("member-8").withName("Bo").build());
        ProfileBackend.saveProfile("{\"profile\":{\"synevik\":true}}", 1);
        Utils.openSupportChat(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SyneVikMainActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<SyneVikMainActivity> controller = Robolectric.buildActivity(SyneVikMainActivity.class, started).create();
        assertEquals(SyneVik.State.LOADING, SyneVik.getState());
        // Until the SDK is ready the screen shows only its placeholder.
        assertTrue(controller.get().getSupportFragmentManager().getFragments().isEmpty());
        SyneVikMainActivity main = controller.start().resume().visible().get();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("HcBaseChatsFragment") != null);
        RecyclerView list = main.findViewById(R.id.chats_list);
        await(() -> list.getChildCount() == 2);
        assertEquals("chats " + list.getAdapter().getItemCount(), 2, list.getChildCount());
        // Newest first, each with its unread count.
        assertEquals("2", unreadOf(list, 0));
        assertEquals("1", unreadOf(list, 1));

        list.getChildAt(0).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        ChatFragment chat = (ChatFragment) main.getSupportFragmentManager().findFragmentByTag("HcChatFragment");
        assertEquals(offers, chat.requireArguments().getInt("chat_id"));
        // The app's theme: its main colour paints the chat's toolbar and the screen's progress views; the window has
        // the chat area's colour.
        assertEquals(app.getColor(com.moo.cash.athena.R.color.primary),
                ((ColorDrawable) chat.requireView().findViewById(R.id.toolbarView).getBackground()).getColor());
        assertEquals(app.getColor(com.moo.cash.athena.R.color.primary), ((ProgressBar) main.findViewById(R.id.progress_view)
                .findViewById(R.id.loader)).getIndeterminateTintList().getDefaultColor());
        assertEquals(app.getColor(R.color.hc_color_white),
                ((ColorDrawable) main.getWindow().getDecorView().getBackground()).getColor());

        // The branding opens the powered-by page; SyneVik.closeChat's broadcast closes the screen.
        main.findViewById(R.id.branding_view).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("HC_BROADCAST").putExtra("type", "close"));
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void theDisplayModePicksTheTabsAndTheFirstScreen() throws Exception {
        // The application's tabs option and default screen, as the server sends them.
        assertEquals(ChatsDisplayMode.CHAT_ONLY, ChatsDisplayMode.ModeFactory.resolveMode(1, 2));
        assertEquals(ChatsDisplayMode.KB_ONLY, ChatsDisplayMode.ModeFactory.resolveMode(2, 1));
        assertEquals(ChatsDisplayMode.CHAT_FIRST, ChatsDisplayMode.ModeFactory.resolveMode(0, 1));
        assertEquals(ChatsDisplayMode.KB_FIRST, ChatsDisplayMode.ModeFactory.resolveMode(0, 2));

        signIn();
        MainScreenView screen = ChatSupport.koin(MainScreenView.class);
        // mode -> bottom tabs, the first screen, whether a new chat opens on top (the customer has no chats)
        Object[][] expected = {
                {ChatsDisplayMode.CHAT_ONLY, 0, "HcBaseChatsFragment", true},
                {ChatsDisplayMode.CHAT_FIRST, 2, "HcBaseChatsFragment", false},
                {ChatsDisplayMode.KB_ONLY, 0, "HcKbBaseArticleFragment", false},
                {ChatsDisplayMode.KB_FIRST, 2, "HcKbBaseArticleFragment", false},
        };
        for (Object[] row : expected) {
            screen.setDisplayMode((ChatsDisplayMode) row[0]);
            ActivityController<SyneVikMainActivity> controller = Robolectric.buildActivity(SyneVikMainActivity.class).setup();
            SyneVikMainActivity main = controller.get();
            LinearLayout tabs = main.findViewById(R.id.navigation_chat_kb);
            assertEquals(row[0].toString(), row[1], tabs.getVisibility() == View.VISIBLE ? tabs.getChildCount() : 0);
            assertNotNull(row[0].toString(), main.getSupportFragmentManager().findFragmentByTag((String) row[2]));
            assertEquals(row[0].toString(), row[3], main.getSupportFragmentManager().findFragmentByTag("HcChatFragment") != null);
            // Back closes a chat on top, else the screen.
            main.onBackPressed();
            assertEquals(row[0].toString(), !(Boolean) row[3], main.isFinishing());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aChatThatCameInAfterTheStartOpensTheScreenOnTheList() throws Exception {
        signIn();
        agent("/new-api/agent/broadcast", "{\"customer\":" + SyneVik.getUser().getServerId() + ",\"text\":\"Hello\"}");
        // The profile sends the member again when it loads (ProfileFragment's synevik.register).
        ChatSupport.<HCUser>answer(callback -> SyneVik.updateUser(new HCUser.Builder().withUserId("member-8").withName("Bo").build(), callback));
        ActivityController<SyneVikMainActivity> controller = Robolectric.buildActivity(SyneVikMainActivity.class).setup();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("HcBaseChatsFragment"));
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("HcChatFragment"));
        controller.pause().stop().destroy();
    }

    private static ChatInfo chat(int id) {
        ChatInfo chat = new ChatInfo();
        chat.setId(id);
        return chat;
    }

    @Test
    public void theChatsListTellsNewKnownAndDeletedChatsApart() throws Exception {
        List<String> events = new ArrayList<>();
        ChatDispatcher dispatcher = new ChatDispatcher(new ChatDispatcher.ChatListener() {
            public void onChatAdded(ChatInfo chat) {
                events.add("added " + chat.getId());
            }

            public void onChatUpdated(ChatInfo chat) {
                events.add("updated " + chat.getId());
            }

            public void onChatRemoved(ChatInfo chat) {
                events.add("removed " + chat.getId());
            }

            public Object loadChat(int chatId, Continuation<? super ChatInfo> continuation) {
                return null;
            }
        });
        dispatcher.addChatIds(Collections.singletonList(1));
        dispatcher.onChatReceived(chat(1));
        dispatcher.onChatReceived(chat(2));
        dispatcher.emitChat(chat(3));
        await(() -> events.size() >= 3);
        assertEquals(new HashSet<>(Arrays.asList("updated 1", "added 2", "removed 3")), new HashSet<>(events));
    }
}
