/*
 * Shows one tab of the lucky draw screen as a web page whose address depends on a tab type taken
 * from the fragment arguments. newInstance stores the arguments and an early copy of the tab type.
 * onCreateView reads the type again and builds the URL, and onViewCreated hands that URL and a
 * per-tab init key to the web view client. While attached, a local "webview.receiver" broadcast
 * triggers onRefresh, and the JavaScript bridge's attachTag asks the activity to refresh its
 * fragments. After each page finishes, the client reads a "lucky_draw_result" value from the page
 * and keeps its payment flag.
 */
package torvito.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import torvito.activity.LuckyDrawActivity;
import torvito.backend.Link;
import torvito.backend.model.LuckDrawWonResponse;
import torvito.core.App;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.moo.cash.athena.R;

public class LuckyDrawTabFragment extends ExtendWebViewFragment {
    private View rootView;
    private WebView webView;
    private String url;
    private int tabType;

    public static LuckyDrawTabFragment newInstance(Bundle args) {
        LuckyDrawTabFragment fragment = new LuckyDrawTabFragment();
        // The bundle is copied, so later changes to the caller's bundle do not reach the
        // fragment's arguments.
        fragment.setArguments(new Bundle(args));
        // tabType is read here, directly from args, so args must not be null, and again from the
        // arguments when the view is created. A missing key gives 0, which adds no "vw" parameter.
        fragment.tabType = args.getInt("lucky_draw_tab_type");
        return fragment;
    }

    /**
     * Registered in onAttach and unregistered in onDetach; the getContext check skips the reload
     * when the fragment has no host.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getContext() != null) {
                onRefresh();
            }
        }
    };

    /**
     * No '?' or '&' is added here, so any separator has to be part of Link.redeemDrawsUrl. Type 1
     * appends "vw=mmbr" and type 2 appends "vw=win"; any other value returns the base unchanged.
     */
    public String buildUrl() {
        String url = Link.redeemDrawsUrl;
        if (tabType == 1) {
            url += "vw=mmbr";
        } else if (tabType == 2) {
            url += "vw=win";
        }
        return url;
    }

    /**
     * Reloads the page like a "webview.receiver" broadcast; a tab whose view is not built yet
     * loads fresh when it is.
     */
    public void refresh() {
        // A null view means onCreateView has not run yet, and the page will load with the URL
        // built there.
        if (getView() != null) {
            onRefresh();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here means a broadcast can arrive before the view exists; the receiver then
        // checks only for a context.
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("webview.receiver"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gigs_tab, container, false);
        webView = (WebView) rootView.findViewById(R.id.web);
        if (getArguments() != null) {
            // The type is read again here because a fragment recreated by the framework skips
            // newInstance, and only the stored arguments survive.
            tabType = getArguments().getInt("lucky_draw_tab_type");
        }
        // tabType must be set before this call, and onViewCreated passes the result to the client.
        url = buildUrl();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // LOAD_NO_CACHE makes each load fetch from the network instead of the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Each tab type gets its own init key; for example, type 2 gives
        // "lucky_draw_webview_tab.init.2", while every other type uses the bare key.
        String initKey = "lucky_draw_webview_tab.init";
        if (tabType == 1) {
            initKey += ".1";
        } else if (tabType == 2) {
            initKey += ".2";
        }
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.setWebViewClient(new LuckyDrawCustomWebViewClient(rootView, url, initKey));
        // Page scripts reach this bridge as the JavaScript object "luckyDraw".
        webView.addJavascriptInterface(new LuckyDrawJavascriptInterface(), "luckyDraw");
    }

    public class LuckyDrawCustomWebViewClient extends CustomWebViewClient {
        public LuckyDrawCustomWebViewClient(View rootView, String url, String initKey) {
            super(rootView, url, initKey);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            evaluateJs("lucky_draw_result", new EvalCallback() {
                @Override
                public void onResult(String value) {
                    // A null or empty result leaves paymentEnabled as it was.
                    if (value != null && !value.isEmpty()) {
                        LuckDrawWonResponse response = App.getGson().fromJson(value, LuckDrawWonResponse.class);
                        // Only the enablePayment field of the parsed response is used by this tab.
                        paymentEnabled = response.enablePayment;
                    }
                }
            });
        }
    }

    public class LuckyDrawJavascriptInterface extends CustomJavascriptInterface {
        @Override
        @JavascriptInterface
        public void attachTag(String tag, String tagUrl) {
            super.attachTag(tag, tagUrl);
            // Runs after the base class has handled the tag, so the activity refreshes its
            // fragments with the tag already attached.
            LuckyDrawActivity.refreshFragments();
        }
    }
}
