/*
 * Hosts a redeem page in a web view, first extending its url with device and app query parameters,
 * and reacts when the page reports a finished redemption. onCreate reads the url and toolbar flag
 * from the arguments, onCreateView builds fullUrl, and onViewCreated hands fullUrl to the web view
 * client that loads it. After each page load the client reads a script value. A JSON reply with
 * redeem set sends two local broadcasts, then either closes a hosting WebviewActivity or reloads a
 * freshly built url.
 */
package torvito.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import torvito.activity.WebviewActivity;
import torvito.backend.model.RedeemResponse;
import torvito.common.Countries;
import torvito.core.App;
import torvito.core.Config;
import torvito.core.Logger;
import torvito.util.Utils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.moo.cash.athena.R;

import java.util.HashMap;
import java.util.Map;

public class RedeemWebViewFragment extends ExtendWebViewFragment {

    private View rootView;
    private String url, fullUrl;
    public boolean autoRedeem = false;
    private boolean redeemStarted = false;
    private WebView webView;
    private boolean hideToolbar;

    /**
     * Parses url on every call, so it relies on buildUrl's null check before it. An opaque uri,
     * meaning a scheme followed by text not starting with "/", counts as lacking every key; this
     * also keeps the call away from getQueryParameterNames, which rejects opaque uris.
     */
    private boolean hasParam(String key) {
        Uri uri = Uri.parse(url);
        return !uri.isOpaque() && uri.getQueryParameterNames().contains(key);
    }

    // Appends device and app details to the redeem url, skipping keys the url already carries
    private String buildUrl() {
        if (url == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>();

        // A negative index means the device country isn't in Countries, so no dial code is sent. A
        // found entry such as 44 is sent as +44.
        int index = Countries.indexOf(Utils.getCountryCode2());
        if (index >= 0 && !hasParam("dc")) {
            params.put("dc", "+" + Countries.dialCodes[index]);
        }
        // Each of these checks looks for the key among the url's query parameter names.
        if (!hasParam("sp")) {
            params.put("sp", Utils.getNetworkOperator());
        }
        // dbg=1 is added only while Config.debugMode is set.
        if (Config.debugMode && !hasParam("dbg")) {
            params.put("dbg", "1");
        }
        if (!hasParam("imei")) {
            // imei is left out when no device id is available.
            String deviceId = Utils.deviceId();
            if (deviceId != null) {
                params.put("imei", deviceId);
            }
        }
        if (!hasParam("shw")) {
            // The app label is lowercased with the default locale.
            params.put("shw", Utils.getAppLabel().toLowerCase());
        }
        // These four keys skip the hasParam check, so each is appended even when the url already
        // has it.
        params.put("pms", Utils.connectionInfo());
        params.put("coapp", Utils.getPackageName() + "(" + Utils.getAppVersionName() + ")");
        params.put("tz", Utils.timeZoneName());
        // from is "app" only for a non-partner build with isUploadHubDefault set; any other
        // combination sends the brand.
        params.put("from", Config.isUploadHubDefault && !Config.isPartnerBuild ? "app" : Config.getBrand());
        // A null url gives null. Otherwise url must already carry a query, since the new pairs are
        // joined with & rather than ?.
        return url + "&" + Utils.buildEncodedQuery(params);
    }

    public static RedeemWebViewFragment newInstance(Bundle arg) {
        RedeemWebViewFragment fragment = new RedeemWebViewFragment();
        // A null bundle is swapped for an empty one, so getArguments is non-null for fragments
        // made here.
        fragment.setArguments(arg != null ? arg : new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            url = arg.getString("url");
            // is_hide_toolbar defaults to false, so the toolbar shows unless a caller asks
            // otherwise.
            hideToolbar = arg.getBoolean("is_hide_toolbar", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_redeem_webview, container, false);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        if (hideToolbar) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            // The cast assumes an AppCompatActivity host; any other host throws ClassCastException
            // here.
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                activity.setSupportActionBar(toolbar);

                ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle("");
                    // The up arrow is shown only when a url was given.
                    if (url != null) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                        actionBar.setDisplayShowHomeEnabled(true);
                    }
                }
            }
        }

        webView = rootView.findViewById(R.id.web);

        // fullUrl has to be set here, before onViewCreated passes it to the web view client. The
        // logged text comes from a separate buildUrl call.
        Logger.debug("redeem:" + buildUrl());
        fullUrl = buildUrl();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // LOAD_NO_CACHE makes every load go to the network instead of reusing cached responses.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new CashoutCustomWebViewClient(rootView, fullUrl, "redeem_fragment.init"));
        webView.setWebChromeClient(new CustomWebChromeClient());
        // The page reaches the inherited interface methods under the name cashout.
        webView.addJavascriptInterface(new CashoutCustomJavascriptInterface(), "cashout");
    }

    private class CashoutCustomWebViewClient extends CustomWebViewClient {

        public CashoutCustomWebViewClient(View rootView, String url, String pageName) {
            super(rootView, url, pageName);
        }

        @Override
        public void onPageFinished(WebView paramWebView, String paramString) {
            super.onPageFinished(paramWebView, paramString);
            // A new callback is made for each finished page, so hasResult starts false for every
            // load. Once it is set, it stays set for any later result delivered to the same
            // callback.
            evaluateJs("moolocker", new EvalCallback() {

                boolean hasResult;

                @Override
                public void onResult(String s) {
                    // Empty results and any text containing "undefined" are ignored.
                    if (!s.isEmpty() && !s.contains("undefined")) {
                        hasResult = true;
                    }
                    if (hasResult) {
                        Logger.debug("redeem:\n" + s);
                        // The result is parsed as JSON into RedeemResponse, and only a true redeem
                        // flag leads to any action.
                        RedeemResponse response = App.getGson().fromJson(s, RedeemResponse.class);
                        if (response.redeem) {
                            Intent intent = new Intent("webview.receiver");
                            intent.putExtra("redeem_tab_scroll_top", true);
                            // Without an attached activity, neither broadcast is sent.
                            if (getActivity() != null) {
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("luck_draw_finish"));
                                // Inside WebviewActivity the whole screen closes. Elsewhere the
                                // page reloads with a freshly built url and the inherited headers.
                                if (getActivity() instanceof WebviewActivity) {
                                    getActivity().finish();
                                } else {
                                    if (webView != null)
                                        webView.loadUrl(buildUrl(), headers);
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString) {
            // Logs every navigation, then leaves the decision to the base client.
            Logger.debug("url:" + paramString);
            return super.shouldOverrideUrlLoading(paramWebView, paramString);
        }
    }

    /**
     * Adds no members, so the page sees only what the base interface provides.
     */
    private class CashoutCustomJavascriptInterface extends CustomJavascriptInterface {

    }
}
