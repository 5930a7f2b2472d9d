package com.synevik.library;

import static com.synevik.library.ChatSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synevik.library.core.SyneVik;
import com.synevik.library.core.models.user.HCUser;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The chat SDK's knowledge base against the chat server replacement's seed data. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeBaseTest {
    private List<SyneVik.State> states;

    @Before
    public void setUp() throws Exception {
        states = ChatSupport.states();
        ChatSupport.start();
        states.clear();
    }

    @After
    public void tearDown() throws Exception {
        ChatSupport.stop();
    }

    /** An article's ratings as the server counts them: value (helpful), count (not helpful), total. */
    private static JsonObject ratings(int articleId) {
        String article = new String(ChatSupport.call("GET", "/api/article/" + articleId, null, null).body);
        return JsonParser.parseString(article).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("ratingsCount");
    }

    /** The texts on screen: views that are visible and laid out with some part inside the window. */
    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static List<String> shown(Activity a) {
        return shown(a.getWindow().getDecorView());
    }

    private static List<String> shown(View root) {
        List<String> out = new ArrayList<>();
        texts(root, out);
        return out;
    }

    /** Taps the row (the nearest clickable view) showing the text. */
    private static void tap(View root, String text) {
        List<View> found = new ArrayList<>();
        root.findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(0);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Builds the activity the SDK started. The SDK keeps the context it was first given (the process's), and an
     * activity started from it is recorded by that context's instrumentation.
     */
    @SuppressWarnings("unchecked")
    private static Activity openStarted() throws Exception {
        Context sdk = ChatSupport.koin(Context.class);
        ActivityThread thread = ReflectionHelpers.getField(((Application) sdk).getBaseContext(), "mMainThread");
        Intent started = ReflectionHelpers.callInstanceMethod(shadowOf(thread.getInstrumentation()), "getNextStartedActivity");
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    @Test
    public void theKnowledgeBaseListsSearchesOpensAndRatesArticles() throws Exception {
        // The widget shows the knowledge base only; the SDK reads that when it starts.
        assertEquals(200,
                ChatSupport.call("PATCH", "/new-api/agent/application/2", "{\"tabs_option\":2}", null).status);
        SyneVik.initialize("YOUR_SYNEVIK_ORGANIZATION", 2, "YOUR_SYNEVIK_SECRET",
                new HCUser.Builder().withUserId("member-7").build(), null, null);
        await(() -> states.contains(SyneVik.State.READY));

        SyneVik.showChatScreen(null, null);
        Activity main = openStarted();
        await(() -> shown(main).contains("Redeeming"));
        assertTrue(shown(main).contains("Earning coins"));
        // The main screen's powered-by strip gives way to the knowledge base's own.
        assertFalse(main.findViewById(R.id.branding_view).isShown());

        // Search swaps the list for the articles found; clearing it brings the categories back.
        EditText search = main.findViewById(R.id.text);
        search.setText("gift card");
        await(() -> shown(main).contains("Redeeming a gift card"));
        assertTrue(shown(main).contains("Redeeming a gift card"));
        assertFalse(shown(main).contains("Earning coins"));
        search.setText("");
        await(() -> shown(main).contains("Earning coins"));
        assertFalse(shown(main).contains("Redeeming a gift card"));

        // A category lists its sections with their articles.
        tap(main.getWindow().getDecorView(), "Earning coins");
        await(() -> shown(main).contains("How does the daily gem work?"));
        assertTrue(shown(main).contains("Offers"));
        assertTrue(shown(main).contains("Why were my coins not credited?"));

        // An article opens in the knowledge base; its menu copies the article's link.
        tap(main.getWindow().getDecorView(), "Why were my coins not credited?");
        View more = main.findViewById(R.id.action_more);
        await(() -> more.getVisibility() == View.VISIBLE);
        more.performClick();
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        await(() -> shown(menu).contains("Copy link"));
        tap(menu, "Copy link");
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertEquals("https://your_synevik_organization.vendor.example/article/coins-not-credited",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The public call opens one article: its text, then a rating the server keeps.
        SyneVik.KB.openArticle(100);
        Activity article = openStarted();
        await(() -> shown(article).contains("Pending installs and how long they take"));
        WebView web = article.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("advertiser confirms the install"));
        assertTrue(shown(article).contains("Updated 2024-02-01 12:00:00"));
        tap(article.getWindow().getDecorView(), "\uD83D\uDC4D");
        await(() -> ratings(100).get("value").getAsInt() == 1);
        // Rating again changes the customer's one rating, once the SDK has kept its id.
        await(() -> ChatSupport.koin(ChatSessionManager.class).getStorageRepository().findVisitorId(100) != null);
        tap(article.getWindow().getDecorView(), "\uD83D\uDC4E");
        await(() -> ratings(100).get("count").getAsInt() == 1);
        assertEquals(0, ratings(100).get("value").getAsInt());
        assertEquals(1, ratings(100).get("total").getAsInt());
    }
}
