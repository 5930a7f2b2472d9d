package com.synevik.library;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.synevik.library.core.Callback;
import com.synevik.library.core.SyneVik;
import com.synevik.library.core.SyneVikInitProvider;
import com.synevik.library.ui.screens.main.SyneVikMainActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import kotlin.jvm.JvmClassMappingKt;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import replacement.chat.ChatApi;
import replacement.chat.ChatServer;

/** What the chat SDK's tests share: the chat server replacement, the SDK's start and states, waits and logout. */
final class ChatSupport {
    private ChatSupport() {
    }

    /** Starts the chat server replacement, then the SDK as the manifest's provider does, and lets that start end. */
    static void start() throws Exception {
        ChatServer.start();
        Robolectric.setupContentProvider(SyneVikInitProvider.class, "com.moo.cash.athena.synevikinitprovider");
        await(() -> SyneVik.getState() != SyneVik.State.LOADING);
    }

    /** The SDK's states as the host receives them (its HC_STATE broadcasts), from now on. */
    static List<SyneVik.State> states() {
        List<SyneVik.State> states = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add((SyneVik.State) intent.getSerializableExtra(SyneVik.STATE_TYPE));
            }
        }, new IntentFilter(SyneVik.STATE), Context.RECEIVER_NOT_EXPORTED);
        return states;
    }

    /** Waits up to 10 s for the SDK's background work, running the main looper as its clock moves on. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK outlives the test, as it outlives an activity: its customer logs out, then the server stops. */
    static void stop() throws Exception {
        answer(SyneVik::logout);
        ChatServer.stop();
    }

    /** What an SDK call hands its callback, waiting for it: the result, or the error message. */
    static <T> Object answer(Consumer<Callback<T>> call) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        call.accept(new Callback<T>() {
            @Override
            public void onSuccess(T result) {
                answer.set(result);
            }

            @Override
            public void onError(String message) {
                answer.set(message);
            }
        });
        await(() -> answer.get() != null);
        return answer.get();
    }

    /** The unread count as the host gets it: the count, or the error message. */
    static Object unreadCount() throws InterruptedException {
        return answer(SyneVik::getUnreadChatsCount);
    }

    /** A request to the chat server replacement: as the customer with its Authorization value, or with none. */
    static ChatApi.Response call(String method, String path, String body, String authorization) {
        Map<String, String> headers = new HashMap<>();
        if (authorization != null) headers.put("authorization", authorization);
        ChatApi.Request request = new ChatApi.Request(method, path, headers);
        if (body != null) request.body = body.getBytes(StandardCharsets.UTF_8);
        return ChatServer.get().api.handle(request);
    }

    /** The app's support entry opens the SDK's main screen (its chats list signs the customer in). */
    static SyneVikMainActivity openMainScreen() throws InterruptedException {
        SyneVik.showChatScreen();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SyneVikMainActivity activity = Robolectric.buildActivity(SyneVikMainActivity.class, started).setup().get();
        await(() -> koin(ChatSessionManager.class).getSecureRepository().getState() != null);
        return activity;
    }

    /** The home button leaves the new-chat screen the main screen opened; a tap in the chats list opens the chat. */
    static ChatFragment openChat(SyneVikMainActivity activity, int chatId) {
        activity.onOpenMainScreen();
        activity.openChat(chatId, null, false, false, false, true, false, null, null, false, 0);
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        return (ChatFragment) shown.get(shown.size() - 1);
    }

    /** Taps the row or button that shows the text. */
    static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
            return target.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** What the SDK's Koin holds for the type. */
    static <T> T koin(Class<T> type) {
        return SyneVik.koinApp.getKoin().get(JvmClassMappingKt.getKotlinClass(type), null, null);
    }
}
