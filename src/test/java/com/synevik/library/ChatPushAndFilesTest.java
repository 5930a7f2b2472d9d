package com.synevik.library;

import static com.synevik.library.ChatSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synevik.library.core.HcMessageSenderService;
import com.synevik.library.core.SyneVik;
import com.synevik.library.core.models.user.HCUser;
import com.synevik.library.ui.screens.main.SyneVikMainActivity;
import com.synevik.library.ui.screens.previewer_image.HCImagePreviewerActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import replacement.chat.ChatApi;
import replacement.chat.ChatServer;
import torvito.ManifestProvidersRunner;
import torvito.core.App;

/**
 * The chat SDK's push and inline reply, image preview and upload worker, against the chat server
 * replacement, the app started from its manifest (its WorkManager runs the uploads). A push goes to the service the
 * manifest names for the messaging action, as the platform hands it on.
 */
@RunWith(ManifestProvidersRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatPushAndFilesTest {
    private static final String FILES = "com.moo.cash.athena.filepicker.provider";
    private Application app;
    private NotificationManager notifications;
    private String token;
    private final List<Intent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The FileProvider keeps each authority's roots for the process; each test has new app folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The manifest's Application as the process starts it: its providers (the chat SDK's start, WorkManager's,
        // the FileProvider), then App.onCreate; the app then signs its member in.
        ChatServer.start();
        app = RuntimeEnvironment.getApplication();
        await(() -> SyneVik.getState() != SyneVik.State.LOADING);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, new IntentFilter(SyneVik.EVENTS), Context.RECEIVER_NOT_EXPORTED);
        List<SyneVik.State> states = ChatSupport.states();
        App.initSyneVik(new HCUser.Builder().withUserId("member-9").withName("Ann").build());
        await(() -> states.contains(SyneVik.State.READY) && "member-9".equals(SyneVik.getUser().getUserId()));
        // The member's first signed-in call gets the auth token the test plays the customer with.
        ChatSupport.unreadCount();
        ConversationStore session = ChatSupport.koin(ChatSessionManager.class).getSecureRepository();
        token = session.getState().getToken();
    }

    @After
    public void tearDown() throws Exception {
        ChatSupport.stop();
    }

    /** The platform hands a push to the service the manifest names for the messaging action. */
    private void deliver(String... keyValues) throws Exception {
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName());
        for (int i = 0; i < keyValues.length; i += 2) push.putExtra(keyValues[i], keyValues[i + 1]);
        ResolveInfo target = app.getPackageManager().resolveService(push, 0);
        assertNotNull(target);
        @SuppressWarnings("unchecked")
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(target.serviceInfo.name);
        Robolectric.buildService(service, push).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A push as the chat server sends it for an agent's message ("more" adds or replaces keys). */
    private void deliverChatPush(int chatId, String text, String... more) throws Exception {
        List<String> keys = new ArrayList<>(List.of("app", "2", "sender", "agent", "organization", "YOUR_SYNEVIK_ORGANIZATION",
                "authorName", "Kate Moss", "chatId", String.valueOf(chatId), "text", text, "badge", "2", "type", "message"));
        keys.addAll(List.of(more));
        deliver(keys.toArray(new String[0]));
    }

    private ChatApi.Response call(String method, String path, String json) {
        return ChatSupport.call(method, path, json, "Bearer " + token);
    }

    private static JsonElement data(ChatApi.Response response) {
        return JsonParser.parseString(new String(response.body, StandardCharsets.UTF_8)).getAsJsonObject().get("data");
    }

    /** The customer's chat, with an agent's first answer. */
    private int openChat() {
        int chatId = data(call("POST", "/new-api/customer/chat", "{\"message\":{\"text\":\"My coins are gone\"}}"))
                .getAsJsonObject().get("id").getAsInt();
        assertEquals(201, call("POST", "/new-api/agent/chat/" + chatId + "/messages", "{\"text\":\"Which offer?\"}").status);
        return chatId;
    }

    private JsonArray messages(int chatId) {
        return data(call("GET", "/new-api/customer/chat/" + chatId + "/messages", null)).getAsJsonArray();
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private List<SyneVik.Event> eventTypes() {
        List<SyneVik.Event> types = new ArrayList<>();
        for (Intent e : events) types.add((SyneVik.Event) e.getSerializableExtra(SyneVik.EVENT_TYPE));
        return types;
    }

    @Test
    public void aChatPushShowsItsConversationWithTheReplyAction() throws Exception {
        deliverChatPush(41, "Hello, how can I help?", "avatar", uploadedImageUrl());
        await(() -> shadowOf(notifications).getNotification(41) != null);   // posted once the avatar has loaded

        Notification shown = shadowOf(notifications).getNotification(41);
        assertNotNull(shown.getLargeIcon());
        NotificationCompat.MessagingStyle style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(shown);
        assertEquals("Hello, how can I help?", style.getMessages().get(0).getText().toString());
        assertEquals("Kate Moss", style.getMessages().get(0).getPerson().getName().toString());
        assertEquals("HC_EXTRA_TEXT_REPLY", shown.actions[0].getRemoteInputs()[0].getResultKey());
        // Tapping it opens the chat on the main screen.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("com.synevik.library.ui.screens.main.SyneVikMainActivity", open.getComponent().getClassName());
        assertEquals(41, open.getIntExtra("id", 0));
    }

    @Test
    public void aReplyFromTheNotificationReachesTheChatAndMarksItRead() throws Exception {
        int chatId = openChat();
        deliverChatPush(chatId, "Which offer?");
        Notification shown = shadowOf(notifications).getNotification(chatId);

        // The customer types an answer in the notification; the system starts the action's service with it.
        Notification.Action reply = shown.actions[0];
        Intent typed = new Intent();
        Bundle results = new Bundle();
        results.putCharSequence("HC_EXTRA_TEXT_REPLY", "The daily gem");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, results);
        reply.actionIntent.send(app, 0, typed);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HcMessageSenderService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(HcMessageSenderService.class, started).create().startCommand(0, 1);

        await(() -> messages(chatId).size() == 3 && messages(chatId).get(1).getAsJsonObject().get("read").getAsBoolean());
        JsonArray sent = messages(chatId);   // newest first: the reply, then the agent's question, now read
        assertEquals("The daily gem", sent.get(0).getAsJsonObject().get("text").getAsString());
        assertEquals("customer", sent.get(0).getAsJsonObject().get("from").getAsString());
        assertTrue(sent.get(1).getAsJsonObject().get("read").getAsBoolean());
        assertNull(shadowOf(notifications).getNotification(chatId));
    }

    /** The service is sticky: after its process is killed, the system starts it again without an intent. */
    @Test
    public void theReplyServiceRestartedWithoutAnIntentStaysUp() {
        assertEquals(Service.START_STICKY,
                Robolectric.buildService(HcMessageSenderService.class).create().get().onStartCommand(null, 0, 1));
    }

    @Test
    public void aPhotoAttachedInAChatUploadsThroughTheAppsWorkManagerShowsAndOpensInThePreviewer() throws Exception {
        int chatId = openChat();
        SyneVikMainActivity main = ChatSupport.openMainScreen();
        ChatFragment chat = ChatSupport.openChat(main, chatId);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);   // the customer allowed it
        // The attach button's "Photo" opens the system's picker, which hands back the photo the customer picked.
        chat.requireView().findViewById(R.id.buttonAttachments).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ChatSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Photo"));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File picked = new File(app.getFilesDir(), "receipt.png");
        byte[] image = png();
        Files.write(picked.toPath(), image);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(FileProvider.getUriForFile(app, FILES, picked)));

        // UploadWorker, run by the app's own WorkManager, stores it; the message goes out with it.
        await(() -> messages(chatId).get(0).getAsJsonObject().has("attachments"));
        JsonObject file = messages(chatId).get(0).getAsJsonObject().getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("receipt.png", file.get("original_filename").getAsString());
        String address = file.get("cdn_name").getAsString();
        ChatApi.Response stored = call("GET", Uri.parse(address).getPath(), null);
        assertEquals("image/png", stored.type);
        assertArrayEquals(image, stored.body);
        // It shows as an image in the conversation, and a tap opens it in the previewer.
        View list = chat.requireView().findViewById(R.id.messagesList);
        await(() -> imageIn(list) != null);
        imageIn(list).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(HCImagePreviewerActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(address, preview.<NotificationPayload>getParcelableExtra("model").getUrl());
    }

    private static View imageIn(View view) {
        if (view instanceof ImageAttachmentView) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View image = imageIn(((ViewGroup) view).getChildAt(i));
            if (image != null) return image;
        }
        return null;
    }

    @Test
    public void thePreviewerShowsTheImageTogglesItsBarsAndSharesItThroughTheFileProvider() throws Exception {
        String url = uploadedImageUrl();
        NotificationPayload payload = new NotificationPayload.Builder().setTitle("Kate Moss")
                .setTimestamp(System.currentTimeMillis()).setUrl(url).build();
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        HCImagePreviewerActivity.start(chat, payload);   // as ChatFragment opens an image message from its screen
        Activity preview = Robolectric.buildActivity(HCImagePreviewerActivity.class, shadowOf(chat).getNextStartedActivity())
                .setup().get();
        ImageView photo = preview.findViewById(R.id.photo_view);
        await(() -> photo.getDrawable() != null);

        assertNotNull(photo.getDrawable());
        assertTrue(eventTypes().contains(SyneVik.Event.SCREEN_OPENED));
        assertTrue(eventTypes().contains(SyneVik.Event.ON_IMAGE_URL));
        photo.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, preview.findViewById(R.id.toolbar).getVisibility());
        photo.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.bottom_bar).getVisibility());

        IntentFilter images = new IntentFilter(Intent.ACTION_SEND, "image/*");   // an app on the phone takes shared images
        images.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName messenger = new ComponentName("org.messenger.example", "org.messenger.example.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(messenger);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(messenger, images);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());   // as on a phone
        // The image has left the image cache since it was shown, so sharing downloads it again (FileDownloader).
        File[] cached = new File(app.getCacheDir(), "image_cache").listFiles();
        for (File f : cached == null ? new File[0] : cached) f.delete();
        preview.findViewById(R.id.share_button).performClick();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToNext());   // the one download this test started
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(Uri.parse(url), shadowOf(request).getUri());
        File saved = new File(shadowOf(request).getDestination().getPath());   // the platform downloads it and says so
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), png());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(FILES, shared.getAuthority());
        assertArrayEquals(png(), app.getContentResolver().openInputStream(shared).readAllBytes());
    }

    private String uploadedImageUrl() throws Exception {
        String boundary = "b0undary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"shot.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(png());
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = new HashMap<>();
        headers.put("authorization", "Bearer " + token);
        headers.put("content-type", "multipart/form-data; boundary=" + boundary);
        headers.put("host", "gateway.chatvendor.example");
        ChatApi.Request upload = new ChatApi.Request("POST", "/uploadcare", headers);
        upload.body = body.toByteArray();
        ChatApi.Response stored = ChatServer.get().api.handle(upload);
        assertEquals(200, stored.status);
        return JsonParser.parseString(new String(stored.body, StandardCharsets.UTF_8)).getAsJsonObject().get("url").getAsString();
    }

    // ---- push routing ----

    @Test
    public void pushesNotTheSdksGoToTheHostAndAChatOnScreenKeepsItsPushFromTheTray() throws Exception {
        deliver("from", "onesignal", "alert", "Double coins today");
        Intent other = events.get(events.size() - 1);
        assertEquals(SyneVik.Event.ON_FIREBASE_NOTIFICATION, other.getSerializableExtra(SyneVik.EVENT_TYPE));
        RemoteMessage handed = (RemoteMessage) ((Map<?, ?>) other.getSerializableExtra(SyneVik.EVENT_DATA)).get(SyneVik.REMOTE_MESSAGE);
        assertEquals("Double coins today", handed.getData().get("alert"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // The open chat's receiver (ChatFragment's) answers the ordered broadcast before the notification's.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setResultCode(Activity.RESULT_CANCELED);
            }
        }, new IntentFilter("com.synevik.sdk.ANDROID.customer"), Context.RECEIVER_NOT_EXPORTED);
        deliverChatPush(42, "Are you there?");
        assertNull(shadowOf(notifications).getNotification(42));
        Intent unread = events.get(events.size() - 1);
        assertEquals(SyneVik.Event.ON_UNREAD_COUNT_CHANGED, unread.getSerializableExtra(SyneVik.EVENT_TYPE));
        assertEquals("2", ((Map<?, ?>) unread.getSerializableExtra(SyneVik.EVENT_DATA)).get(SyneVik.UNREAD_CHATS));
    }

    @Test
    public void aChatsPushesStackWhileDeeplinkPushesShareOneNotificationAndBroadcastsTakeNoReply() throws Exception {
        deliverChatPush(43, "First");
        deliverChatPush(43, "Second");
        NotificationCompat.MessagingStyle chat = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(
                shadowOf(notifications).getNotification(43));
        assertEquals(2, chat.getMessages().size());
        assertEquals("Second", chat.getMessages().get(1).getText().toString());

        deliverChatPush(44, "New article", "type", "deeplink", "deeplink", "https://help.example/article/7");
        deliverChatPush(45, "Newer article", "type", "deeplink", "deeplink", "https://help.example/article/8");
        Notification link = shadowOf(notifications).getNotification(66895);
        assertNull(shadowOf(notifications).getNotification(44));
        assertNull(link.actions);
        assertEquals("Newer article", link.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(Uri.parse("https://help.example/article/8"), shadowOf(link.contentIntent).getSavedIntent().getData());

        deliverChatPush(46, "Our news", "isBroadcast", "true");
        Notification broadcast = shadowOf(notifications).getNotification(46);
        assertNull(broadcast.actions);
        assertTrue(shadowOf(broadcast.contentIntent).getSavedIntent().getBooleanExtra("isBroadcast", false));
    }

    @Test
    public void aSwipePastAThirdClosesThePreviewerAndAShortOneSettlesBack() throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        HCImagePreviewerActivity.start(chat, new NotificationPayload.Builder().setUrl(uploadedImageUrl()).build());
        ActivityController<HCImagePreviewerActivity> controller =
                Robolectric.buildActivity(HCImagePreviewerActivity.class, shadowOf(chat).getNextStartedActivity()).setup();
        View swipe = controller.get().findViewById(R.id.swipe_back_layout);
        int height = swipe.getHeight();
        assertTrue(height > 0);

        drag(controller.get(), height / 6);
        assertFalse(controller.get().isFinishing());
        assertEquals(0, swipe.findViewById(R.id.photo_view).getTop());

        drag(controller.get(), height / 2);
        assertTrue(controller.get().isFinishing());
    }

    /** A finger drags down by dy and lifts; then frames are drawn until the content has settled. */
    private static void drag(Activity activity, int dy) {
        View root = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        int x = root.getWidth() / 2;
        int y = root.getHeight() / 3;
        int[] steps = {0, dy / 4, dy / 2, dy};
        for (int i = 0; i < steps.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 200L, action, x, y + steps[i], 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 800, MotionEvent.ACTION_UP, x, y + dy, 0));
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.draw(new Canvas(frame));
        }
    }
}
