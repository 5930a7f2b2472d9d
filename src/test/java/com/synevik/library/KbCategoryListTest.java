package com.synevik.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.synevik.library.core.options.design.HCTheme;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A knowledge-base category as its screen lists it: each section's first 3 articles, then "see all". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class KbCategoryListTest {
    private static final String CATEGORY = "{\"id\":1,\"title\":\"Earning coins\",\"sections\":["
            + "{\"id\":10,\"title\":\"Offers\",\"articles\":[{\"id\":1,\"title\":\"a1\"},{\"id\":2,\"title\":\"a2\"},"
            + "{\"id\":3,\"title\":\"a3\"},{\"id\":4,\"title\":\"a4\"},{\"id\":5,\"title\":\"a5\"}]},"
            + "{\"id\":11,\"title\":\"Videos\",\"articles\":[{\"id\":6,\"title\":\"b1\"},{\"id\":7,\"title\":\"b2\"}]}],"
            + "\"articles\":[{\"id\":8,\"title\":\"c1\"}]}";

    private final List<ChatListItem> clicked = new ArrayList<>();

    private static String types(RecyclerView.Adapter<?> adapter) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) b.append(adapter.getItemViewType(i));
        return b.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sectionsShowThreeArticlesThenSeeAllThatOpensAndClosesTheRest() throws Exception {
        // The category as the server sends it, through the SDK's mapper and list builder.
        Category category = new Gson().fromJson(CATEGORY, Category.class);
        HelpCollection collection = (HelpCollection) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> new ArticleMapper().buildArticle(category, cont));
        @SuppressWarnings("unchecked")
        List<ChatListItem> items = (List<ChatListItem>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> new ChatListBuilder().buildChatItems(collection, cont));

        // A section of 2 ends on its last article; the lone top-level article is a card of its own.
        assertTrue(items.get(items.size() - 2).isRoundedBottom());
        assertTrue(items.get(items.size() - 1).isRoundedTop() && items.get(items.size() - 1).isRoundedBottom());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CategoryListAdapter adapter = new CategoryListAdapter(activity, true,
                new HCTheme.CardTitleDescriptionTheme(Color.WHITE, Color.BLACK, Color.GRAY, Color.BLUE), clicked::add);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setItems(items);
        idle();

        // Title, Offers with 3 articles and "see all 2", Videos with both, the top-level article.
        assertEquals("0122231222", types(adapter));
        RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(5);
        TextView seeAll = footer.itemView.findViewById(R.id.seeAllText);
        assertEquals(activity.getResources().getQuantityString(R.plurals.hckb_see_all_articles_count, 2, 2), seeAll.getText().toString());

        footer.itemView.performClick();
        idle();
        assertEquals("012222231222", types(adapter));
        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        assertEquals(5, clicked.get(0).getArticleId());
        assertEquals(activity.getString(R.string.hckb_hide_articles),
                ((TextView) list.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.seeAllText)).getText().toString());

        list.findViewHolderForAdapterPosition(7).itemView.performClick();
        idle();
        assertEquals("0122231222", types(adapter));
    }
}
