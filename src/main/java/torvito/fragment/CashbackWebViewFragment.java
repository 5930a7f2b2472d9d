/*
 * Shows a web page with a toolbar in one of three setups chosen from the "url" and "title"
 * arguments. Both absent gives the cashback search page with a search field and a coloured bar,
 * both present gives the scrollable redeem layout, and any other mix gives the offer layout
 * without search. onCreate must read the arguments before onCreateOptionsMenu, onCreateView and
 * the page client, which all branch on url2 and title2. buildUrl makes the first url, and
 * onViewCreated hands it to a CustomWebViewClient on the WebView found in onCreateView. Submitted
 * searches rebuild the url with the query and load it through the inherited loadNewUrl, and each
 * finished page retitles the bar from its "kw" parameter.
 */
package torvito.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.core.widget.NestedScrollView;

import torvito.backend.Link;
import torvito.core.Config;
import moo.locker.util.ResourcesUtil;
import torvito.util.Utils;

import com.moo.cash.athena.R;

import java.util.Map;

public class CashbackWebViewFragment extends ExtendWebViewFragment
        implements androidx.appcompat.widget.SearchView.OnQueryTextListener,
        View.OnFocusChangeListener {

    private View rootView;
    /**
     * Page to show, taken from the "url" argument; null makes buildUrl use the cashback search
     * page instead.
     */
    private String url2;
    /**
     * Only compared with null: together with url2 it chooses the layout, whether search is offered
     * and whether titles are set.
     */
    private String title2;
    /**
     * Initial search term from the "query" argument; it is the first bar title and the kw value of
     * the default url.
     */
    private String query;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    /**
     * Assigned only for the redeem layout and null otherwise, which is why onPageFinished checks
     * it before scrolling.
     */
    private NestedScrollView scrollView;
    private WebView webView3;

    /**
     * A null bundle is replaced by an empty one, so onCreate still finds arguments and every field
     * stays null, which selects search mode.
     */
    public static CashbackWebViewFragment newInstance(Bundle args) {
        if (args == null) {
            args = new Bundle();
        }
        CashbackWebViewFragment fragment = new CashbackWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the options menu callback is never made and no search field appears.
        setHasOptionsMenu(true);
        Bundle extras = getArguments();
        if (extras != null) {
            url2 = extras.getString("url");
            title2 = extras.getString("title");
            query = extras.getString("query");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Same test as in onCreateView and onPageFinished; if one copy changes, the others must
        // change too or the menu, bar colour and titles disagree.
        boolean showSearch = url2 == null && title2 == null;
        if (showSearch) {
            inflater.inflate(R.menu.menu_cashback, menu);
            searchMenuItem = menu.findItem(R.id.search);
            if (searchMenuItem != null) {
                searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
                if (searchView != null) {
                    SearchView.SearchAutoComplete searchAutoComplete =
                            searchView.findViewById(com.facebook.login.R.id.search_src_text);
                    if (searchAutoComplete != null) {
                        searchAutoComplete.setHintTextColor(Color.WHITE);
                    }
                    searchView.setIconifiedByDefault(true);
                    // Submits go to onQueryTextSubmit; losing focus goes to onFocusChange, which
                    // collapses the item.
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnQueryTextFocusChangeListener(this);
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private String buildDefaultUrl() {
        // Uses the query field, so the first page already searches for the "query" argument.
        return buildUrl(query);
    }

    // Without a given url the cashback search page is used; in debug mode "dbg=1" is appended to a given url.
    private String buildUrl(String query) {
        if (url2 == null) {
            // Example: query "red shoes" gives cashbackUrl + "?kw=red%20shoes", null gives the
            // bare cashbackUrl and an empty string gives a trailing "?kw=".
            return Link.cashbackUrl + (query == null ? "" : "?kw=" + Uri.encode(query));
        } else {
            // Example in debug mode: "a/b" becomes "a/b?dbg=1" and "a/b?c=1" becomes
            // "a/b?c=1&dbg=1"; outside debug mode url2 is returned unchanged.
            return Config.debugMode ?
                    url2 + (url2.contains("?") ? "&" : "?") + "dbg=1" : url2;
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The redeem layout needs both values; its scroll view is sent back to the top after every
        // page load.
        if (url2 != null && title2 != null) {
            rootView = inflater.inflate(R.layout.fragment_redeem_webview, container, false);
            scrollView = rootView.findViewById(com.facebook.login.R.id.scrollView);
        } else {
            rootView = inflater.inflate(R.layout.fragment_offer_webview, container, false);
        }

        Toolbar toolbar = rootView.findViewById(com.facebook.ads.R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            // The layout's toolbar has to become the support action bar before the title and
            // colour calls below can reach it.
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                boolean showSearch = url2 == null && title2 == null;
                if (showSearch) {
                    // Null when no query argument was given, and then the bar shows no title until
                    // the first page finishes.
                    actionBar.setTitle(query);
                    actionBar.setBackgroundDrawable(new ColorDrawable(
                            ResourcesUtil.getColor(R.color.primary)
                    ));
                } else {
                    actionBar.setTitle(null);
                }
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }
        }

        // Must be set here because onViewCreated and the page client use webView3 without a null
        // check.
        webView3 = rootView.findViewById(R.id.web);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The default url and the tag go to the parent client; what it does with them is defined
        // in ExtendWebViewFragment.
        webView3.setWebViewClient(new CustomWebViewClient(
                rootView,
                buildDefaultUrl(),
                "cashback_webview.init"
        ));
        WebSettings settings = webView3.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Page scripts reach the interface as "cashback"; it adds nothing to
        // CustomJavascriptInterface.
        webView3.addJavascriptInterface(new CashbackJavascriptInterface(), "cashback");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only registered in search mode, where onCreateOptionsMenu has set searchView and
        // searchMenuItem.
        if (hasFocus) {
            searchView.setQueryHint(getString(R.string.search));
        } else {
            MenuItemCompat.collapseActionView(searchMenuItem);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        String url = buildUrl(query);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // An empty submit shows the generic cashback title and loads the search url ending in
            // "?kw=".
            actionBar.setTitle(query.isEmpty() ? getString(R.string.cashback) : query);
        }
        loadNewUrl(url);
        MenuItemCompat.collapseActionView(searchMenuItem);
        // True marks the submit as handled, so the SearchView does not act on it further.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Nothing loads while typing; the page changes only on submit.
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Null outside search mode, since the menu was never inflated.
        if (searchMenuItem != null) {
            MenuItemCompat.collapseActionView(searchMenuItem);
        }
    }

    private class CashbackJavascriptInterface extends CustomJavascriptInterface {
    }

    /**
     * Adds cookie syncing, scrolling, visibility and title updates on top of the parent's page
     * handling.
     */
    public class CustomWebViewClient extends ExtendWebViewFragment.CustomWebViewClient {

        public CustomWebViewClient(View rootView, String url, String tag) {
            super(rootView, url, tag);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Pushes cookies the page set to persistent storage once it has loaded.
            CookieSyncManager.getInstance().sync();
            if (scrollView != null) {
                scrollView.fullScroll(View.FOCUS_UP);
            }
            // Reveals the WebView after the first finished load.
            webView3.setVisibility(View.VISIBLE);
            if (url2 == null && title2 == null) {
                Activity activity = getActivity();
                if (activity != null) {
                    ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                    if (actionBar != null) {
                        String query = null;
                        // The title follows whatever page loaded, including links followed inside
                        // the page: "kw=shoes" shows "shoes", and a missing or empty kw falls back
                        // to the cashback string.
                        Map<String, String> params = Utils.parseUrlParams(url);
                        if (params.containsKey("kw")) {
                            query = params.get("kw");
                            if (query == null || query.isEmpty()) {
                                query = null;
                            }
                        }
                        actionBar.setTitle(query == null ? getString(R.string.cashback) : query);
                    }
                }
            }
        }
    }
}
