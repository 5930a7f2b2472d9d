/*
 * Shows the redeem page in a web view. The page URL is built once in onCreateView from device,
 * network and country data. A local broadcast on "webview.receiver" refreshes the page and can
 * request a scroll to top. The web view client applies that scroll after the next page finishes
 * loading. The receiver is registered in onAttach and removed in onDetach.
 */
package torvito.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import torvito.backend.Link;
import torvito.common.Countries;
import torvito.core.Config;
import torvito.util.Utils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.moo.cash.athena.R;

import java.util.HashMap;
import java.util.Map;

public class ProfileRedeemTabFragment extends ExtendWebViewFragment {
    private WebView webView;
    private String pageUrl;
    /**
     * Set from each broadcast and cleared by the client the first time a page finishes, so one
     * request scrolls once.
     */
    public boolean scrollToTop;
    private View rootView;

    /**
     * Collects ty=redeem, dc, imei, sp, dbg and shw, then appends the encoded query straight to
     * Link.cashoutUrl. The map is a HashMap, so parameter order is not fixed.
     */
    private String buildUrl() {
        String query = "";

        Map<String, String> params = new HashMap<>();
        params.put("ty", "redeem");
        String cc = Utils.getCountryCode2();
        // dc is sent only when a country code is found and Countries knows it; a dial code c is
        // sent as "+c".
        if (cc != null) {
            int ccIndex = Countries.indexOf(cc);
            if (ccIndex >= 0) {
                params.put("dc", "+" + Countries.dialCodes[ccIndex]);
            }
        }
        String imei = Utils.deviceId();
        if (imei != null) {
            params.put("imei", imei);
        }
        params.put("sp", Utils.getNetworkOperator());
        if (Config.debugRedeemUrl) {
            params.put("dbg", "1");
        }

        // The app label is lowercased before it is sent as shw.
        params.put("shw", Utils.getAppLabel().toLowerCase());

        query = Utils.buildEncodedQuery(params);

        return Link.cashoutUrl + query;
    }

    /**
     * Adds nothing to the superclass bridge; it is only exposed to the page under the name
     * "redeem".
     */
    private class RedeemCustomJavascriptInterface extends ExtendWebViewFragment.CustomJavascriptInterface {
    }

    private class RedeemCustomWebViewClient extends ExtendWebViewFragment.CustomWebViewClient {
        public RedeemCustomWebViewClient(View keyboardHelperView, String url, String sourceLog) {
            super(keyboardHelperView, url, sourceLog);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (scrollToTop) {
                scrollToTop = false;
                // The scroll is posted 500 ms after the load finishes and acts on the fragment's
                // webView field.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.scrollTo(0, 0);
                    }
                }, 500);
            }
        }
    }

    public static ProfileRedeemTabFragment newInstance(Bundle bundle) {
        ProfileRedeemTabFragment fragment = new ProfileRedeemTabFragment();
        if (bundle == null) {
            fragment.setArguments(new Bundle());
        } else {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LocalBroadcastManager.getInstance(context).registerReceiver(webviewReceiver, new IntentFilter("webview.receiver"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_redeem_tab, container, false);
        webView = (WebView) rootView.findViewById(R.id.web);

        // Built here so that pageUrl is ready when onViewCreated hands it to the client.
        pageUrl = buildUrl();

        return rootView;
    }

    private BroadcastReceiver webviewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra resets the request to false; the refresh runs only
            // while a context is available.
            scrollToTop = intent.getBooleanExtra("redeem_tab_scroll_top", false);
            if (getContext() != null) {
                onRefresh();
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(webviewReceiver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //force the WebView to never use cache
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new RedeemCustomWebViewClient(rootView, pageUrl, "profile_redeem_webview.init"));
        webView.addJavascriptInterface(new RedeemCustomJavascriptInterface(), "redeem");
    }
}
