package com.synevik.library;

import static com.synevik.library.ChatSupport.await;
import static com.synevik.library.ChatSupport.unreadCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.synevik.library.core.SyneVik;
import com.synevik.library.core.models.user.HCUser;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import replacement.chat.ChatServer;
import torvito.ManifestProvidersRunner;
import torvito.core.App;

/** The chat SDK's start and public calls against the chat server replacement. */
@RunWith(ManifestProvidersRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SyneVikCoreTest {
    private Application app;
    private List<SyneVik.State> states;

    @Before
    public void setUp() throws Exception {
        ChatServer.start();
        // The manifest's Application as the process starts it: SyneVikInitProvider, then App.onCreate, whose
        // initSyneVik starts the SDK against the chat server.
        app = RuntimeEnvironment.getApplication();
        states = ChatSupport.states();
        await(() -> SyneVik.getState() != SyneVik.State.LOADING);
    }

    @After
    public void tearDown() throws Exception {
        ChatSupport.stop();
    }

    private void initialize(String secret) throws InterruptedException {
        states.clear();
        HCUser user = new HCUser.Builder().withUserId("member-7").withName("Ann").build();
        SyneVik.initialize("YOUR_SYNEVIK_ORGANIZATION", 2, secret, user, null, null);
        await(() -> states.contains(SyneVik.State.READY) || states.contains(SyneVik.State.ERROR_INITIALIZATION));
    }

    private static ConversationStore tokens() {
        return ChatSupport.koin(ConversationStore.class);
    }

    private static ConversationState expired(ConversationState token) {
        return new ConversationState(token.getDomain(), token.getToken(), token.getExpiresIn(), 0L);
    }

    @Test
    public void theAppsStartBringsTheSdkToReady() {
        assertTrue(states.contains(SyneVik.State.READY));
        assertTrue(SyneVik.isInitialized());
    }

    @Test
    public void initializeSignsTheCustomerInAndLoadsTheApplication() throws Exception {
        initialize("YOUR_SYNEVIK_SECRET");

        assertEquals(SyneVik.State.READY, SyneVik.getState());
        assertTrue(states.contains(SyneVik.State.LOADING));
        assertTrue(SyneVik.isInitialized());
        assertEquals("member-7", SyneVik.getUser().getUserId());
        assertTrue(SyneVik.getUser().getServerId() > 0);
        // The session the SDK keeps: the customer's auth token and the application's settings.
        ChatSessionManager session = ChatSupport.koin(ChatSessionManager.class);
        assertNotNull(session.getSecureRepository().getState());
        assertEquals("Support", session.getCachedUserToken());
    }

    @Test
    public void updateUserAndUnreadCountAnswerFromTheServer() throws Exception {
        initialize("YOUR_SYNEVIK_SECRET");
        Object updated = ChatSupport.<HCUser>answer(callback -> SyneVik.updateUser(
                new HCUser.Builder().withUserId("member-7").withEmail("ann@mail.example").build(), callback));
        assertTrue(String.valueOf(updated), updated instanceof HCUser);
        assertEquals("ann@mail.example", ((HCUser) updated).getEmail());

        // An agent writes to the customer: one unread chat.
        String hello = "{\"customer\":" + ((HCUser) updated).getServerId() + ",\"text\":\"Hello\"}";
        assertEquals(201, ChatSupport.call("POST", "/new-api/agent/broadcast", hello, null).status);
        assertEquals(1, unreadCount());
    }

    @Test
    public void aMembersLaterStartWithNoUserIsReady() throws Exception {
        initialize("YOUR_SYNEVIK_SECRET");
        states.clear();
        // The app's next start: App.onCreate's initSyneVik(null), before the profile names the member again.
        App.initSyneVik(null);
        await(() -> states.contains(SyneVik.State.READY) || states.contains(SyneVik.State.ERROR_INITIALIZATION));

        assertEquals(SyneVik.State.READY, SyneVik.getState());
        assertEquals("member-7", SyneVik.getUser().getUserId());
    }

    @Test
    public void aWrongSecretLeavesTheSdkInAnInitializationError() throws Exception {
        initialize("not-the-secret");

        assertEquals(SyneVik.State.ERROR_INITIALIZATION, SyneVik.getState());
        assertTrue(!SyneVik.isInitialized());
    }

    @Test
    public void aStoredTokenIsReusedAndAnExpiredOneRefreshedOrObtainedAgain() throws Exception {
        initialize("YOUR_SYNEVIK_SECRET");
        ConversationState token = tokens().getState();
        assertEquals(0, unreadCount());
        assertEquals(token, tokens().getState());

        // Expired: the stored refresh token buys a new pair (the server spends it) and the call goes out with it.
        String refresh = tokens().getPreviousState().getRefreshToken();
        tokens().putState(token.getDomain(), expired(token));
        assertEquals(0, unreadCount());
        assertNotEquals(token.getToken(), tokens().getState().getToken());
        assertEquals(401, ChatSupport.call("PUT", "/new-api/customer/auth", "refresh_token=" + refresh, null).status);

        // Expired, and the server refuses the refresh token: the customer is signed in again.
        token = tokens().getState();
        tokens().putState(token.getDomain(), expired(token));
        tokens().putPreviousState(token.getDomain(), new ConversationState(token.getDomain(), "spent", 3600, 0L));
        assertEquals(0, unreadCount());
        assertNotEquals(token.getToken(), tokens().getState().getToken());
    }

    @Test
    public void aRefusedOrFailedCallReachesTheHostAsAnError() throws Exception {
        initialize("YOUR_SYNEVIK_SECRET");
        // The server ends the session while the stored token is still in date: the host gets the server's text.
        String customer = tokens().getState().toString();
        assertEquals(204, ChatSupport.call("DELETE", "/new-api/customer/auth", null, customer).status);
        String refused = (String) unreadCount();
        assertTrue(refused, refused.startsWith("HTTP 401") && refused.contains("Not signed in"));

        // No server to answer: the failure comes back as a response of its own (999), not as an exception.
        ChatServer.stop();
        assertEquals("HTTP 999 Error", unreadCount());
    }
}
