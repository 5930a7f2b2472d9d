/*
 * Shows a single lucky draw page in a web view under its own toolbar, loading the link passed as
 * "lucky_draw_link" with optional debug and "rua" parameters. onCreateView makes the toolbar the
 * action bar and builds the URL. onViewCreated then attaches the clients and the "luckyDraw"
 * JavaScript bridge. When a page finishes, the client reads "lucky_draw_result" from it. It may
 * show a win dialog, and it stores the ticket count, the provably-fair link and the payment flag.
 * A non-null link turns on the options menu, whose item opens that link in WebviewActivity. The
 * paused flag, set by onPause and cleared by onResume, keeps the win dialog from showing while the
 * fragment is not resumed.
 */
package torvito.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import torvito.activity.WebviewActivity;
import torvito.backend.model.LuckDrawWonResponse;
import torvito.core.App;
import torvito.core.Config;
import torvito.dialog.MooDialog;
import moo.locker.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.moo.cash.athena.R;

public class LuckyDrawWebViewFragment extends ExtendWebViewFragment {
    private WebView webView;
    private AppCompatActivity activity;
    private ActionBar actionBar;
    private String url;

    private View rootView;

    /**
     * True between onPause and onResume; the page-finished callback reads it to suppress the win
     * dialog.
     */
    private boolean paused;

    public static LuckyDrawWebViewFragment newInstance(Bundle args) {
        // A null bundle is replaced, so fragments made here always have non-null arguments.
        if (args == null) {
            args = new Bundle();
        }
        LuckyDrawWebViewFragment f = new LuckyDrawWebViewFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Holds the raw link only until onCreateView replaces it with the result of buildUrl.
            url = args.getString("lucky_draw_link");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lucky_draw_webview, container, false);
        webView = (WebView) rootView.findViewById(R.id.web);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The host must be an AppCompatActivity for this cast to succeed; a null activity skips
        // the toolbar setup.
        activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("");
                actionBar.setSubtitle("");
                actionBar.setBackgroundDrawable(new ColorDrawable(ResourcesUtil.getColor(R.color.primary)));
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }
        }
        url = buildUrl();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The init key is fixed here, unlike the per-type keys of the tab fragment.
        webView.setWebViewClient(new LuckDrawCustomWebViewClient(rootView, url, "lucky_draw_webview_fragment.init"));
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.addJavascriptInterface(new LuckyDrawJavascriptInterface(), "luckyDraw");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The framework calls this only after setHasOptionsMenu(true), which this fragment calls
        // when a page result carries a non-null provably-fair link.
        inflater.inflate(R.menu.menu_lucky_draw, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns null when the argument is missing or empty, and then neither suffix is added. Both
     * suffixes start with '&', so the link must already contain a query. For example, with both
     * flags on, a link L becomes L + "&dbg=1&rua=google".
     */
    private String buildUrl() {
        String url = null;
        String link = getArguments() != null ? getArguments().getString("lucky_draw_link") : null;
        if (((link != null) && (!link.isEmpty()))) {
            url = link;
        }
        if (Config.isWebDebug && url != null) {
            url += "&dbg=1";
        }
        if (Config.ruaGoogle && url != null) {
            url += "&rua=google";
        }
        return url;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // This item is consumed with true even when no link is set; every other item returns false
        // and is left to the host.
        if (itemId == R.id.menu_lucky_draw_link) {
            if (luckyDrawLink != null) {
                openLinkPage();
            }
            return true;
        }
        return false;
    }

    private void openLinkPage() {
        Intent intent = new Intent(getContext(), WebviewActivity.class);
        // The link travels under the same "lucky_draw_link" key that this fragment reads from its
        // own arguments.
        intent.putExtra("webview.type.page", "lucky_draw_page");
        intent.putExtra("lucky_draw_link", luckyDrawLink);
        startActivity(intent);
    }

    /**
     * Lets the host send the back press into the page history first; false tells the host to
     * handle back itself.
     */
    public boolean goBackIfPossible() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public class LuckyDrawJavascriptInterface extends CustomJavascriptInterface {
        @Override
        @JavascriptInterface
        public void attachTag(String tag, String tagUrl) {
            super.attachTag(tag, tagUrl);
            // Sends a local "webview.receiver" broadcast, which LuckyDrawTabFragment instances
            // receive and answer by calling onRefresh.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("webview.receiver"));
        }

        @Override
        @JavascriptInterface
        public void performClick(String eventUrl) {
            // Any click URL containing "/cashout" finishes the hosting activity before the base
            // handling runs; a null activity skips only the finish.
            if (eventUrl.contains("/cashout") && getActivity() != null) {
                getActivity().finish();
            }
            super.performClick(eventUrl);
        }
    }

    private class LuckDrawCustomWebViewClient extends CustomWebViewClient {
        public LuckDrawCustomWebViewClient(View rootView, String url, String initKey) {
            super(rootView, url, initKey);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            evaluateJs("lucky_draw_result", new EvalCallback() {
                @Override
                public void onResult(String value) {
                    if (value != null && !value.isEmpty()) {
                        LuckDrawWonResponse response = App.getGson().fromJson(value, LuckDrawWonResponse.class);
                        // The win dialog needs non-empty content, a resumed fragment and a live,
                        // non-finishing activity. trackingUrl is set only when the dialog is
                        // shown.
                        if (response.content != null && !response.content.isEmpty() && !paused && getActivity() != null && !getActivity().isFinishing()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_type", "dialog_ticket_win");
                            bundle.putString("dialog_content", response.content);
                            // The fragment is passed as the dialog's owner, and the dialog is
                            // shown with the tag "lucky_draw_win_dialog".
                            MooDialog.newInstance(LuckyDrawWebViewFragment.this, bundle)
                                    .show(getActivity().getSupportFragmentManager(), "lucky_draw_win_dialog");
                            trackingUrl = response.link;
                        }
                        // These fields are updated on every non-empty result, whether or not the
                        // dialog appeared.
                        luckyDrawTotalTickets = response.totalTicket;
                        luckyDrawLink = response.provablyFairLink;
                        paymentEnabled = response.enablePayment;
                        // The options menu appears only while there is a provably-fair link to
                        // open.
                        setHasOptionsMenu(luckyDrawLink != null);
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // The onboarding dialog is shown on every resume until the "dialog_ticket_on_boarding"
        // preference is true; nothing in this fragment sets that flag.
        SharedPreferencesUtil prefsUtil = new SharedPreferencesUtil(getContext());
        boolean isFirstlyOnboarding = prefsUtil.getBoolean("dialog_ticket_on_boarding", false);
        if (!isFirstlyOnboarding) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_type", "dialog_ticket_on_boarding");
            MooDialog.newInstance(this, bundle).show(getActivity().getSupportFragmentManager(), "dialog_ticket_on_boarding");
        }
    }
}
