package com.synevik.library;

import static com.synevik.library.ChatSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synevik.library.core.SyneVik;
import com.synevik.library.core.models.user.HCUser;
import com.synevik.library.ui.screens.main.SyneVikMainActivity;
import com.synevik.library.utils.views.additional_chat_container.AdditionalChatContainer;
import com.synevik.library.utils.views.toolbar.HCToolbarView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.koin.core.qualifier.QualifierKt;

import replacement.chat.ChatApi;
import replacement.chat.ChatServer;

/**
 * The conversation: the chat screen as the SDK opens it, against the chat server replacement, and the
 * pre-chat form's rules for what the customer still has to give.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatConversationTest {
    private SyneVikMainActivity activity;

    /** The SDK started and its customer signed in, as the app's start does. */
    private void startSdk() throws Exception {
        ChatSupport.start();
        SyneVik.initialize("YOUR_SYNEVIK_ORGANIZATION", 2, "YOUR_SYNEVIK_SECRET",
                new HCUser.Builder().withUserId("member-9").withName("Ann").build(), null, null);
        await(() -> SyneVik.getState() == SyneVik.State.READY);
    }

    @After
    public void tearDown() throws Exception {
        if (ChatServer.get() == null) return;
        if (activity != null) activity.finish();
        ChatSupport.stop();
    }

    private static ChatSessionManager session() {
        return ChatSupport.koin(ChatSessionManager.class);
    }

    /** A call to the server as the customer (with the SDK's token) or as the agent side. */
    private static JsonObject call(String method, String path, String json) {
        String customer = session().getSecureRepository().getState().toString();
        ChatApi.Response response = ChatSupport.call(method, path, json, customer);
        String body = new String(response.body, StandardCharsets.UTF_8);
        return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    /** The SDK started, its main screen open, and a chat the customer began with "Hi". */
    private int openSupportWithAChat() throws Exception {
        startSdk();
        activity = ChatSupport.openMainScreen();
        return call("POST", "/new-api/customer/chat", "{\"message\":{\"text\":\"Hi\"}}").getAsJsonObject("data").get("id").getAsInt();
    }

    private static List<String> shownTexts(ChatFragment fragment) {
        RecyclerView list = fragment.requireView().findViewById(R.id.messagesList);
        List<String> texts = new ArrayList<>();
        for (ChatMessage2 m : ((MessagesAdapter) list.getAdapter()).getMessages()) texts.add(m.getText());
        return texts;
    }

    @Test
    public void theChatPagesInItsHistoryAndTheCustomerAndAgentTalk() throws Exception {
        int chatId = openSupportWithAChat();
        for (int i = 1; i <= 24; i++) {
            call("POST", "/new-api/agent/chat/" + chatId + "/messages", "{\"agent\":1,\"text\":\"Answer " + i + "\"}");
        }
        ChatFragment fragment = ChatSupport.openChat(activity, chatId);
        await(() -> shownTexts(fragment).size() == 20);
        assertEquals("Answer 24", shownTexts(fragment).get(0));
        assertEquals("Answer 5", shownTexts(fragment).get(19));

        // Scrolling up to the oldest shown message pages in the older five, joined below in order.
        RecyclerView list = fragment.requireView().findViewById(R.id.messagesList);
        list.scrollToPosition(19);
        await(() -> shownTexts(fragment).size() == 25);
        List<String> history = new ArrayList<>();
        for (int i = 24; i >= 1; i--) history.add("Answer " + i);
        history.add("Hi");
        assertEquals(history, shownTexts(fragment));

        // The customer writes: the text reaches the chat on the server; the agent's reply comes back on the socket.
        View screen = fragment.requireView();
        ((TextView) screen.findViewById(R.id.edtMsg)).setText("Where are my coins?");
        screen.findViewById(R.id.btnSendIcon).performClick();
        screen.findViewById(R.id.btnSendText).performClick();
        await(() -> lastMessage(chatId).get("text").getAsString().equals("Where are my coins?"));
        assertEquals("customer", lastMessage(chatId).get("from").getAsString());
        call("POST", "/new-api/agent/chat/" + chatId + "/messages", "{\"agent\":1,\"text\":\"They are on the way\"}");
        await(() -> shownTexts(fragment).contains("They are on the way"));
        assertEquals("They are on the way", shownTexts(fragment).get(0));
        assertEquals("Where are my coins?", shownTexts(fragment).get(1));
        // The toolbar's agents grow by one: the new agent is named too.
        AgentProfile anna = new AgentProfile(new HCUser.Builder().withName("Anna Lind").build());
        anna.setId(1);
        AgentProfile omar = new AgentProfile(new HCUser.Builder().withName("Omar Haddad").build());
        omar.setId(2);
        HCToolbarView toolbar = screen.findViewById(R.id.toolbarView);
        toolbar.setAgents(List.of(anna));
        toolbar.setAgents(List.of(anna, omar));
        assertTrue(((TextView) screen.findViewById(R.id.info_text)).getText().toString().contains("Omar"));
        assertEquals(1, call("GET", "/new-api/customer/chat", null).getAsJsonArray("data").size());
    }

    /** One update from the socket can carry an edit of a shown message and a new one: both show. */
    @Test
    public void anEditAndANewMessageArrivingTogetherBothShow() throws Exception {
        int chatId = openSupportWithAChat();
        ChatFragment fragment = ChatSupport.openChat(activity, chatId);
        await(() -> shownTexts(fragment).equals(List.of("Hi")));
        RecyclerView list = fragment.requireView().findViewById(R.id.messagesList);
        MessagesAdapter adapter = (MessagesAdapter) list.getAdapter();
        ChatMessage2 edited = new ChatMessage2(adapter.getMessages().get(0));
        edited.setText("Hi there");
        ChatMessage2 fresh = new ChatMessage2(edited);
        fresh.setId(edited.getId() + 1);
        fresh.setText("Hello, how can I help?");
        fresh.setTimestamp(edited.getTimestamp() + 1000);

        adapter.mergeMessages(List.of(edited, fresh), false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Hello, how can I help?", "Hi there"), shownTexts(fragment));
    }

    private static JsonObject lastMessage(int chatId) {
        return call("GET", "/new-api/customer/chat/" + chatId + "/messages?limit=1", null)
                .getAsJsonArray("data").get(0).getAsJsonObject();
    }

    @Test
    public void theCustomerRatesTheChatAndEndsIt() throws Exception {
        int chatId = openSupportWithAChat();
        ChatFragment fragment = ChatSupport.openChat(activity, chatId);
        await(() -> shownTexts(fragment).size() == 1);
        View screen = fragment.requireView();

        // The agent asks for a rating: the stars show, and the third one rates the chat "great".
        call("POST", "/new-api/agent/chat/" + chatId + "/messages", "{\"agent\":1,\"type\":\"request_rating\",\"text\":\"Rate us\"}");
        AdditionalChatContainer rating = screen.findViewById(R.id.additionalChatContainer);
        await(() -> rating.getCurrentState() == AdditionalChatContainer.State.RATING);
        ((ViewGroup) rating.getChildAt(1)).getChildAt(2).performClick();
        await(() -> chat(chatId).has("rating"));
        assertEquals(3, chat(chatId).get("rating").getAsInt());

        // End chat: the toolbar's menu, then the confirmation.
        screen.findViewById(R.id.action_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChatSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), fragment.getString(R.string.hc_menu_end_chat));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        await(() -> chat(chatId).get("status").getAsInt() == 5);
    }

    private static JsonObject chat(int chatId) {
        return call("GET", "/new-api/customer/chat/" + chatId, null).getAsJsonObject("data");
    }

    /** A new chat: the customer's first message, held until the pre-chat form is sent, opens it and stays listed. */
    @Test
    public void theFirstMessageOfANewChatStaysListed() throws Exception {
        startSdk();
        // The pre-chat form asks for an email at any hour; the main screen loads the application's settings again.
        String form = "{\"is_enabled\":true,\"settings\":[{\"attribute\":\"email\",\"visible\":true,\"required\":true}]}";
        ChatSupport.call("PATCH", "/new-api/agent/application/2",
                "{\"chat_customer_profile\":{\"online\":" + form + ",\"offline\":" + form + "}}", null);
        activity = ChatSupport.openMainScreen();
        await(() -> session().getPreChatFields().size() == 1);
        // The member leaves the new-chat screen the main screen opened and starts one from the list.
        activity.onOpenMainScreen();
        activity.findViewById(R.id.new_chat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        ChatFragment fragment = (ChatFragment) shown.get(shown.size() - 1);
        View screen = fragment.requireView();
        ((TextView) screen.findViewById(R.id.edtMsg)).setText("My coins are missing");
        screen.findViewById(R.id.btnSendIcon).performClick();
        screen.findViewById(R.id.btnSendText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup formList = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.child_fragments)).getChildAt(0);
        ((TextView) formList.getChildAt(1)).setText("ann@mail.example");
        ChatSupport.clickText(formList, fragment.getString(R.string.hc_pre_chat_start));
        await(() -> call("GET", "/new-api/customer/chat", null).getAsJsonArray("data").size() == 1);
        int chatId = call("GET", "/new-api/customer/chat", null).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
        call("POST", "/new-api/agent/chat/" + chatId + "/messages", "{\"agent\":1,\"text\":\"Let me check\"}");
        await(() -> shownTexts(fragment).contains("Let me check"));
        assertEquals(Arrays.asList("Let me check", "My coins are missing"), shownTexts(fragment));
    }

    /** The attach menu's File opens the file picker for the types the host's options allow (the app's own here). */
    @Test
    public void theAttachMenusFileOpensThePickerForTheOptionsMimeTypes() throws Exception {
        int chatId = openSupportWithAChat();
        ChatFragment fragment = ChatSupport.openChat(activity, chatId);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        fragment.requireView().findViewById(R.id.buttonAttachments).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChatSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), fragment.getString(R.string.hc_menu_item_file));
        Intent picker = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(session().getOptions().getFileMimeTypes(), picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
    }

    /** The send queue as the SDK holds it: long text goes out in ordered 5000-char chunks; offline, a message waits. */
    @Test
    public void theSendQueueChunksLongTextAndHoldsMessagesUntilTheNetworkIsBack() throws Exception {
        int chatId = openSupportWithAChat();
        ChatMessageSender sender = SyneVik.koinApp.getKoin().get(
                kotlin.jvm.JvmClassMappingKt.getKotlinClass(ChatMessageSender.class), QualifierKt.named("hc_sdk"), null);
        sender.switchChat(chatId);

        String text = "a".repeat(5000) + "b".repeat(5000) + "c".repeat(5000) + "d".repeat(5000) + "e".repeat(2000);
        sender.sendTextMessage(chatId, text, null, null, false, false, null, null, false);
        await(() -> texts(chatId).size() == 6);
        assertEquals(Arrays.asList("e".repeat(2000), "d".repeat(5000), "c".repeat(5000), "b".repeat(5000), "a".repeat(5000), "Hi"),
                texts(chatId));

        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        sender.sendTextMessage(chatId, "Still there?", null, null, false, false, null, null, false);
        Thread.sleep(600);
        assertEquals(6, texts(chatId).size());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        await(() -> texts(chatId).size() == 7);
        assertEquals("Still there?", texts(chatId).get(0));
    }

    /** The chat's messages on the server, newest first. */
    private static List<String> texts(int chatId) {
        List<String> texts = new ArrayList<>();
        for (com.google.gson.JsonElement m : call("GET", "/new-api/customer/chat/" + chatId + "/messages?limit=50", null)
                .getAsJsonArray("data")) {
            texts.add(m.getAsJsonObject().get("text").getAsString());
        }
        return texts;
    }

    @Test
    public void requiredFieldsTheCustomerLacksKeepTheFormPending() {
        PreChatForm form = new PreChatForm();
        FormField email = new FormField("Email", "email", true, 1, null);
        FormField phone = new FormField("Phone", "phone", true, 1, null);
        FormField company = new FormField("Company", "company", false, 1, null);
        HCUser customer = new HCUser.Builder().withEmail("ann@mail.example").build();

        form.updateFields(Arrays.asList(email, phone, company), customer);
        assertEquals(Collections.singletonList(phone), form.getPendingFields());
        assertTrue(form.requiresDepartmentOrConsent());

        form.updateFields(Arrays.asList(email, company), customer);
        assertFalse(form.requiresDepartmentOrConsent());
    }

    @Test
    public void aRequiredDepartmentHoldsTheFormUntilOneIsPicked() {
        PreChatForm form = new PreChatForm();
        FormField department = new FormField(FormField.ElementType.DEPARTMENT_PICKER, true);
        department.setKey("department");

        form.updateFields(Collections.singletonList(department), new HCUser.Builder().build());
        assertTrue(form.requiresDepartmentOrConsent());

        form.setDepartmentValue("Sales");
        assertFalse(form.requiresDepartmentOrConsent());
    }
}
