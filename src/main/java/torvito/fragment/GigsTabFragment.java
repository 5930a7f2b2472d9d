/*
 * One tab of the gigs list, shown in a web view. gigsType selects the page URL and the JavaScript
 * init key, and type 0 with a filter link loads that link instead of the task list. The page calls
 * performClick through the "gigs" bridge to open a task in WebviewActivity. Two local broadcasts
 * feed back into the tab: "gigs_task_id_receiver" (type 0 only) stores a submitted task id, and
 * "gigs_force_refresh_receiver" marks a reload as pending. onResume then either passes the id to
 * the page's setDraw or calls onRefresh. Receivers are registered in onAttach and unregistered in
 * onDetach.
 */
package torvito.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import torvito.activity.WebviewActivity;
import torvito.backend.Link;
import torvito.common.AppUsageStateManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.synevik.library.zl1;
import com.moo.cash.athena.R;

import java.util.Locale;

public class GigsTabFragment extends ExtendWebViewFragment {
    private View rootView;
    private WebView webView;
    private String requestUrl;
    private int gigsType;
    private String filterLink;
    /**
     * An empty string means no submitted id is waiting to be drawn; it is set by the broadcast and
     * cleared after setDraw runs.
     */
    private String submittedTaskId = "";
    /**
     * Set by the force-refresh broadcast or by refresh() while hidden, and consumed by the next
     * onResume.
     */
    private boolean refreshPending;

    public class GigsCustomWebViewClient extends CustomWebViewClient {
        GigsCustomWebViewClient(View view, String trackingUrl, String jsKey) {
            super(view, trackingUrl, jsKey);
        }
    }

    public class GigsJavascriptInterface extends CustomJavascriptInterface {
        @JavascriptInterface
        public void performClick(final String taskLink, final int gigsId) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Intent intent = new Intent(GigsTabFragment.this.getContext(), WebviewActivity.class);
                    intent.putExtra("webview.type.page", "gigs_page");
                    intent.putExtra("gigs_cat_link", GigsTabFragment.this.webView.getUrl());
                    intent.putExtra("gigs_link", taskLink);
                    intent.putExtra("gigs_id", gigsId);
                    GigsTabFragment.this.startActivity(intent);
                }
            });
        }
    }

    private BroadcastReceiver taskIdReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Clears refreshPending so that, after setDraw handles the id, a later resume does not
            // also reload the tab.
            GigsTabFragment.this.submittedTaskId = intent.getStringExtra("submitted_task_id");
            GigsTabFragment.this.refreshPending = false;
        }
    };

    private BroadcastReceiver forceRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GigsTabFragment.this.refreshPending = true;
        }
    };

    public static GigsTabFragment newInstance(Bundle bundle) {
        GigsTabFragment fragment = new GigsTabFragment();
        // The bundle is copied into the arguments and must not be null. The fields set directly
        // here are lost if the fragment is recreated, which is why onAttach reads them again from
        // the arguments.
        fragment.setArguments(new Bundle(bundle));
        fragment.gigsType = bundle.getInt("gigs_type");
        fragment.filterLink = bundle.getString("filter_link");

        return fragment;
    }

    // Build url based on pass object
    public String buildUrl() {
        String baseUrl = Link.tasksUrl;
        String urlType = "ty=" + this.gigsType;
        // app_use is 1 when usage access is granted and 0 otherwise; Locale.US keeps the digit
        // ASCII.
        String urlAppUsage = String.format(Locale.US, "&app_use=%d", AppUsageStateManager.hasUsageAccess(getContext()) ? 1 : 0);
        String urlSc = String.format("&app_sc=%s", Integer.valueOf(zl1.l(getContext()) ? 1 : 0));
        // A type 0 tab with a filter link gives filterLink + "&app_use=1&app_sc=0", so filterLink
        // must already carry a query string. Any other case, for example type 2, gives tasksUrl +
        // "ty=2&app_use=1&app_sc=0".
        return ((this.filterLink == null || this.gigsType != 0)
                ? baseUrl + urlType + urlAppUsage + urlSc
                : this.filterLink + urlAppUsage + urlSc);
    }

    /**
     * Reloads the tab now when it is showing, else at its next resume (GigsActivity's status
     * refresh comes while a task page is on top).
     */
    public void refresh() {
        this.refreshPending = true;
        // When the tab is not resumed, the flag stays set and onResume performs the reload later.
        if (this.isResumed()) {
            this.onRefresh();
            this.refreshPending = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = this.getArguments();
        if (args != null) {
            this.gigsType = args.getInt("gigs_type");
            this.filterLink = args.getString("filter_link");
        }

        // Only the type 0 tab listens for submitted ids, matching the type 0 condition in
        // onDetach.
        if (this.gigsType == 0) {
            LocalBroadcastManager.getInstance(context).registerReceiver(this.taskIdReceiver, new IntentFilter("gigs_task_id_receiver"));
        }

        LocalBroadcastManager.getInstance(context).registerReceiver(this.forceRefreshReceiver, new IntentFilter("gigs_force_refresh_receiver"));
    }

    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_gigs_tab, container, false);
        this.webView = (WebView)this.rootView.findViewById(R.id.web);
        this.requestUrl = this.buildUrl();
        return this.rootView;
    }

    public void onDetach() {
        super.onDetach();
        // Unregistering mirrors the conditions used in onAttach, so each receiver is removed
        // exactly when it was added.
        if (this.getContext() != null && this.gigsType == 0) {
            LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(this.taskIdReceiver);
        }

        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(this.forceRefreshReceiver);
    }

    public void onResume() {
        super.onResume();
        // A waiting submitted id takes precedence over a pending refresh, because drawing it
        // already updates the page.
        if (!this.submittedTaskId.isEmpty() && this.gigsType == 0) {
            // Posted through the web view so it runs on the UI thread after the current frame. A
            // stored id such as "77-1" becomes javascript:setDraw("77-1"), and clearing the field
            // afterwards makes it run once.
            this.webView.post(new Runnable() {
                public void run() {
                    GigsTabFragment.this.webView.loadUrl("javascript:setDraw(\"" + GigsTabFragment.this.submittedTaskId + "\")");
                    GigsTabFragment.this.submittedTaskId = "";
                }
            });
        } else if (this.refreshPending) {
            this.onRefresh();
            this.refreshPending = false;
        }

    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skipping the cache makes each load show the current task list.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        String jsType = "gigs_webview_tab.init";
        // Types 1 to 3 get their own init key; type 0 and any other value keep the base key
        // "gigs_webview_tab.init".
        switch(this.gigsType) {
            case 1:
                jsType = "gigs_webview_tab.init.1";
                break;
            case 2:
                jsType = "gigs_webview_tab.init.2";
                break;
            case 3:
                jsType = "gigs_webview_tab.init.3";
        }

        // requestUrl was built in onCreateView, which always runs before onViewCreated.
        this.webView.setWebViewClient(new GigsCustomWebViewClient(this.rootView, this.requestUrl, jsType));
        this.webView.addJavascriptInterface(new GigsJavascriptInterface(), "gigs");
    }

    public boolean canGoBack() {
        // Returns false before the view exists, so the host can fall back to its own back
        // handling.
        return this.webView != null && this.webView.canGoBack();
    }

    public void goBack() {
        if (this.webView != null) {
            this.webView.goBack();
        }
    }
}
