/*
 * Shows the cashback shop page in a web view. It uses the "url" and "title" arguments when they
 * are given, and otherwise a default cashback URL. The URL is settled in onCreate or onCreateView.
 * onViewCreated then hands it to the web view client, turns on JavaScript and DOM storage, and
 * exposes a bridge named "cashback".
 */
package torvito.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import torvito.backend.Link;
import torvito.core.Config;

import com.moo.cash.athena.R;

public class ProfileShopTabFragment extends ExtendWebViewFragment {
    private WebView webView;
    private String pageUrl;
    private View rootView;

    public class CashbackJavascriptInterface extends ExtendWebViewFragment.CustomJavascriptInterface {
    }

    /**
     * Has the same simple name as the superclass client, so inside this class that name refers to
     * this subclass.
     */
    public class CustomWebViewClient extends ExtendWebViewFragment.CustomWebViewClient {
        public CustomWebViewClient(View keyboardHelperView, String url, String sourceLog) {
            super(keyboardHelperView, url, sourceLog);
        }
    }

    public static ProfileShopTabFragment newInstance() {
        ProfileShopTabFragment fragment = new ProfileShopTabFragment();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    private String buildUrl(String keyword) {
        String result = null;
        if (pageUrl == null) {
            result = Link.cashbackUrl + (keyword == null ? "" : "?kw=" + keyword);
        } else {
            if (Config.debugShopUrl) {
                result = pageUrl + (pageUrl.contains("?") ? "&" : "?") + "dbg=1";
            } else {
                result = pageUrl;
            }
        }

        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            pageUrl = args.getString("url");
            // title is a superclass field filled from the arguments along with the page URL.
            title = args.getString("title");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_redeem_webview, container, false);

        webView = (WebView) rootView.findViewById(R.id.web);

        // Falls back to the default only when no "url" argument was given, so a passed URL always
        // wins.
        if (pageUrl == null) {
            pageUrl = buildDefaultUrl();
        }

        return rootView;
    }


    private String buildDefaultUrl() {
        return buildUrl(null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView.setWebViewClient(new CustomWebViewClient(rootView, pageUrl, "profile_tab_shop_webview.init"));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.addJavascriptInterface(new CashbackJavascriptInterface(), "cashback");
    }

}
