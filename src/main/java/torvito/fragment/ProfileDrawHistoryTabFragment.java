/*
 * Shows the cashback history page in a web view with JavaScript and DOM storage on. onCreateView
 * writes the address into the inherited url field. onViewCreated passes it to a client that adds
 * nothing to its base, along with the "history_tab_webview.init" key and a "history_cashback"
 * JavaScript bridge.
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

public class ProfileDrawHistoryTabFragment extends ExtendWebViewFragment {
    private WebView webView;

    private View rootView;

    public static ProfileDrawHistoryTabFragment newInstance(Bundle args) {
        if (args == null) {
            args = new Bundle();
        }
        ProfileDrawHistoryTabFragment fragment = new ProfileDrawHistoryTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_redeem_webview, container, false);
        webView = (WebView) rootView.findViewById(R.id.web);
        // url is not declared in this class, so this assigns the base class's field before
        // onViewCreated reads it.
        url = buildHistoryUrl();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.setWebViewClient(new HistoryWebViewClient(rootView, url, "history_tab_webview.init"));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new HistoryJavascriptInterface(), "history_cashback");
    }

    /**
     * The query is appended directly to Link.profileUrl, which must supply its own separator. When
     * Config.isDebug is true, the result is the base followed by
     * "ty=history&htype=cashback&dbg=1".
     */
    private String buildHistoryUrl() {
        String url = Link.profileUrl
                + "ty=history&htype=cashback"
                + (Config.isDebug ? "&dbg=1" : "");
        return url;
    }

    private class HistoryWebViewClient extends CustomWebViewClient {

        public HistoryWebViewClient(View rootView, String url, String key) {
            super(rootView, url, key);
        }
    }

    private class HistoryJavascriptInterface extends CustomJavascriptInterface {
    }
}
