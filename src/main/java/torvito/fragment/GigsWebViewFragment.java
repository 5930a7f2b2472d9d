/*
 * Shows one gig or task page in a web view, with a toolbar title and a coin badge. When a page
 * finishes loading, the client evaluates "gigs_result" in the page and parses the JSON into a
 * GigsCreatedResponse. That response updates the title, the coin badge, the stored coin value and
 * whether the edit menu is shown. A result with a submitted_id is broadcast to the tab list as
 * "gigs_task_id_receiver" and closes the activity. An automated result while back history exists
 * broadcasts a force refresh instead. The "gigs" bridge lets the page show dialogs and report
 * finished actions, and the edit menu item reloads the page in edit mode from the task id.
 */
package torvito.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import torvito.activity.GigsActivity;
import torvito.backend.Link;
import torvito.backend.ProfileBackend;
import torvito.backend.model.GigsCreatedResponse;
import torvito.core.Analytics;
import torvito.core.App;
import torvito.core.Logger;
import moo.locker.util.ResourcesUtil;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.synevik.library.zl1;
import com.moo.cash.athena.R;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GigsWebViewFragment extends ExtendWebViewFragment {
    private View rootView;
    private WebView webView;
    /**
     * Starts from the gigs_id argument (0 when absent) and is replaced by response.task_id after
     * each page result; a positive value means an existing task.
     */
    private int gigsId;
    private String gigsLink;
    private String gigsTitle;
    private AppCompatActivity appCompatActivity;
    private ActionBar actionBar;
    private TextView coinText;
    private TextView titleText;
    private View coinContainer;
    private GigsCreatedResponse response;
    /**
     * The two mode constants match the literals 0 and 1 that the calls to buildUrl pass.
     */
    private final int urlModeLink = 0;
    private final int urlModeEdit = 1;
    /**
     * An empty header map that goes with the edit-mode loadUrl call.
     */
    private Map<String, String> extraHeaders = new HashMap<>();

    private class GigsCustomWebViewClient extends CustomWebViewClient {
        public GigsCustomWebViewClient(View view, String trackingUrl, String jsKey) {
            super(view, trackingUrl, jsKey);
        }

        /**
         * The second argument is the URL of the page that just finished, as WebViewClient defines
         * it, despite its name; it is only used in the error log.
         */
        public void onPageFinished(WebView webView, String trackingUrl) {
            super.onPageFinished(webView, trackingUrl);
            GigsWebViewFragment.this.evaluateJs("gigs_result", new ExtendWebViewFragment.EvalCallback() {
                @Override
                public void onResult(String result) {
                    Logger.debug("value:" + result);
                    // Only results that look like a JSON object are parsed. Other non-empty
                    // strings are logged by the check at the end of the callback, and null or
                    // empty results are ignored.
                    if (result != null && !result.isEmpty() && result.startsWith("{")) {
                        try {
                            GigsWebViewFragment.this.response = App.getGson().fromJson(result, GigsCreatedResponse.class);
                            GigsWebViewFragment.this.titleText.setText(GigsWebViewFragment.this.response.title);
                            GigsWebViewFragment.this.gigsId = GigsWebViewFragment.this.response.task_id;
                            // A positive task_id hides the coin badge. Otherwise a positive coin,
                            // for example 1500, shows the "new" title and a badge of "1,500" and
                            // calls ProfileBackend.updateCoin with that string.
                            if (GigsWebViewFragment.this.gigsId > 0) {
                                GigsWebViewFragment.this.coinContainer.setVisibility(View.GONE);
                            } else {
                                if (GigsWebViewFragment.this.response.coin > 0) {
                                    GigsWebViewFragment.this.titleText.setVisibility(View.VISIBLE);
                                    GigsWebViewFragment.this.titleText.setText(ResourcesUtil.getString(R.string.gigs_new));
                                    GigsWebViewFragment.this.coinContainer.setVisibility(View.VISIBLE);
                                    GigsWebViewFragment.this.coinText.setText(NumberFormat.getNumberInstance(Locale.US).format(GigsWebViewFragment.this.response.coin));
                                    ProfileBackend.updateCoin(NumberFormat.getNumberInstance(Locale.US).format(GigsWebViewFragment.this.response.coin));
                                }

                                // Runs after the coin branch, so with coin 50 and current_coin
                                // 1200, updateCoin gets "50" first and "1,200" second.
                                if (GigsWebViewFragment.this.response.current_coin > 0) {
                                    ProfileBackend.updateCoin(NumberFormat.getNumberInstance(Locale.US).format(GigsWebViewFragment.this.response.current_coin));
                                }
                            }

                            // The edit menu appears only for an existing task, which is what edit
                            // mode needs for its tid parameter.
                            GigsWebViewFragment.this.setHasOptionsMenu(GigsWebViewFragment.this.gigsId > 0);
                            // Skips broadcasting and finishing when the activity is gone or
                            // already closing.
                            if (GigsWebViewFragment.this.getActivity() != null && !GigsWebViewFragment.this.getActivity().isFinishing()) {
                                if (GigsWebViewFragment.this.response.submitted_id != null && !GigsWebViewFragment.this.response.submitted_id.isEmpty()) {
                                    // The id gets "-1" appended for automated tasks, so
                                    // submitted_id "77" becomes "77-1". The type 0 tab stores this
                                    // string and hands it to the page's setDraw on its next
                                    // resume.
                                    StringBuilder id = new StringBuilder();
                                    id.append(String.valueOf(GigsWebViewFragment.this.response.submitted_id));
                                    if (GigsWebViewFragment.this.response.automated) {
                                        id.append("-1");
                                    }

                                    Intent intent = new Intent("gigs_task_id_receiver");
                                    intent.putExtra("submitted_task_id", id.toString());
                                    LocalBroadcastManager.getInstance(GigsWebViewFragment.this.getActivity()).sendBroadcast(intent);
                                    GigsWebViewFragment.this.getActivity().finish();
                                } else if (GigsWebViewFragment.this.webView != null && GigsWebViewFragment.this.webView.canGoBack() && GigsWebViewFragment.this.response.automated) {
                                    Intent intent = new Intent("gigs_force_refresh_receiver");
                                    LocalBroadcastManager.getInstance(GigsWebViewFragment.this.getActivity()).sendBroadcast(intent);
                                }
                            }
                        } catch (IllegalStateException e) {
                            // Logs the raw result, then closes the activity instead of leaving a
                            // half-updated screen.
                            Analytics.logErrorEvent("GigsWebViewFragment", "onPageFinished", result);
                            if (GigsWebViewFragment.this.getActivity() != null) {
                                GigsWebViewFragment.this.getActivity().finish();
                            }
                        }
                    }

                    if (result != null && !result.isEmpty() && !result.startsWith("{")) {
                        // Logs unparsed non-JSON results together with the finished page URL for
                        // diagnosis.
                        Analytics.logErrorEvent("GigsWebViewFragment", "onPageFinished", result + ", " + trackingUrl);
                    }
                }
            });
        }
    }

    public class GigsJavascriptInterface extends CustomJavascriptInterface {
        @Override
        @JavascriptInterface
        public void popUp(final String message) {
            // The page calls in on the web view's bridge thread; the dialog is shown on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(GigsWebViewFragment.this.getActivity(), R.style.AlertDialog));
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.ok, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }

        @JavascriptInterface
        public void onActionComplete(String action) {
            // Called on the bridge thread and passes the action string unchanged to the static
            // GigsActivity.refreshTabsForStatuses.
            GigsActivity.refreshTabsForStatuses(action);
        }
    }

    // Build url based on pass object
    private String buildUrl(int urlMode) {
        // Mode 0 with a non-empty gigsLink uses that link as is. Mode 1 with gigsId 42 gives
        // manageTaskUrl + "tid=42". Any other case falls back to manageTaskUrl alone. "&app_sc="
        // plus 1 or 0 from zl1.l is appended in every case.
        String baseUrl = Link.manageTaskUrl;
        if (this.gigsLink != null && !this.gigsLink.isEmpty() && urlMode == 0) {
            baseUrl = this.gigsLink;
        } else if (this.gigsId > 0 && urlMode == 1) {
            baseUrl = baseUrl + "tid=" + this.gigsId;
        }
        String urlSc = String.format("&app_sc=%s", zl1.l(getContext()) ? 1 : 0);
        return baseUrl + urlSc;
    }


    public static GigsWebViewFragment newInstance(Bundle bundle) {
        // A null bundle becomes an empty one, so the getInt and getString calls in onCreate find
        // the arguments present.
        if (bundle==null) bundle = new Bundle();
        GigsWebViewFragment fragment = new GigsWebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getArguments();
        if (extras != null) {
            this.gigsId = extras.getInt("gigs_id");
            this.gigsLink = extras.getString("gigs_link");
            this.gigsTitle = extras.getString("gigs_title");
            // The category URL passed in by the tab is kept in gigFilterLink.
            this.gigFilterLink = extras.getString("gigs_cat_link");
        }
    }

    /**
     * Reached only after setHasOptionsMenu(true), which happens when a page result carries a
     * positive task id.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_gigs, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_gigs_webview, container, false);
        Toolbar toolbar = (Toolbar)this.rootView.findViewById(com.facebook.ads.R.id.toolbar);
        // The host must be an AppCompatActivity, or the cast throws ClassCastException.
        this.appCompatActivity = (AppCompatActivity)this.getActivity();
        this.appCompatActivity.setSupportActionBar(toolbar);
        this.actionBar = this.appCompatActivity.getSupportActionBar();
        this.webView = (WebView)this.rootView.findViewById(R.id.web);
        this.coinContainer = this.rootView.findViewById(R.id.coin_container);
        this.coinText = (TextView)this.rootView.findViewById(R.id.coin);
        this.titleText = (TextView)this.rootView.findViewById(com.pollfish.R.id.title);
        if (this.actionBar != null) {
            // A given title goes into the layout's own title view and the action bar title is
            // hidden. Without one, both start blank until a page result fills titleText.
            if (this.gigsTitle != null && !this.gigsTitle.isEmpty()) {
                this.titleText.setText(this.gigsTitle);
                this.actionBar.setDisplayShowTitleEnabled(false);
            } else {
                this.actionBar.setTitle("");
                this.titleText.setText("");
            }

            this.actionBar.setDisplayHomeAsUpEnabled(true);
            this.actionBar.setDisplayShowHomeEnabled(true);
        }

        return this.rootView;
    }

    @Override
    public void onDestroyed() {
    }

    @Override
    public void onAction(String action) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_gigs_edit) {
            // Hides the menu while the edit page loads; the next page result decides again whether
            // to show it.
            this.setHasOptionsMenu(false);
            this.webView.loadUrl(this.buildUrl(1), this.extraHeaders);
            return true;
        } else {
            return false;
        }
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The mode-0 URL goes to the client as its tracking URL, and the key
        // "gigs_webview_fragment.init" selects this screen's setup.
        this.webView.setWebViewClient(new GigsWebViewFragment.GigsCustomWebViewClient(this.rootView, this.buildUrl(0), "gigs_webview_fragment.init"));
        this.webView.setWebChromeClient(new CustomWebChromeClient());
        this.webView.addJavascriptInterface(new GigsWebViewFragment.GigsJavascriptInterface(), "gigs");
        WebSettings settings = this.webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // No caching, so a task page always reflects its current state after edits or submissions.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
}
