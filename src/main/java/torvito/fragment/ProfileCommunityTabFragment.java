/*
 * Shows the profile community chart page from Link.profileChartUrl in a web view with JavaScript
 * and DOM storage on. A "community" JavaScript bridge is attached that adds nothing to its base
 * class. When a page finishes and the activity is still live, the client may badge the parent's
 * "community" tab. It does so only when isTimestampExpired reports the "community_chart" timestamp
 * as expired.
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

import com.moo.cash.athena.R;

public class ProfileCommunityTabFragment extends ExtendWebViewFragment {
    private View rootView;
    private WebView webView;
    private String url;

    public static ProfileCommunityTabFragment newInstance(Bundle args) {
        ProfileCommunityTabFragment fragment = new ProfileCommunityTabFragment();
        if (args == null) {
            args = new Bundle();
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_redeem_tab, container, false);
        webView = (WebView) rootView.findViewById(R.id.web);
        url = getCommunityUrl();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The client receives the URL built in onCreateView together with the "chart_webview.init"
        // key.
        webView.setWebViewClient(new CommunityCustomWebViewClient(rootView, url, "chart_webview.init"));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new CommunityJavascriptInterface(), "community");
    }

    private String getCommunityUrl() {
        return Link.profileChartUrl;
    }

    private class CommunityCustomWebViewClient extends CustomWebViewClient {

        public CommunityCustomWebViewClient(View rootView, String url, String key) {
            super(rootView, url, key);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Stops when the activity is gone or finishing, so no badge is set on a screen that is
            // closing.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // The parent is cast to ProfileFragment, so this tab must sit inside one; with no
            // parent, no badge is set.
            if (getParentFragment() != null) {
                if (isTimestampExpired("community_chart")) {
                    ((ProfileFragment) getParentFragment()).setTabBadgeByName("community", true, "community_chart");
                }
            }
        }
    }

    private class CommunityJavascriptInterface extends CustomJavascriptInterface {

    }
}
