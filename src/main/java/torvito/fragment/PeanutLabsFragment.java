/*
 * Hosts the page named by the "pl_url" argument in a web view with its own toolbar, a loading
 * indicator and an error panel with a retry button. onCreateView builds the view,
 * onActivityCreated makes the toolbar the action bar, and onStart loads the URL once per created
 * view. The nested client shows the indicator while a page loads and syncs cookies when it
 * finishes. On an error it hides the page, shows the panel and remembers the failing URL in
 * pendingUrl. The retry button reloads that URL and clears it, and its listener is attached on
 * start and resume and removed on pause.
 */
package torvito.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import torvito.core.Logger;

import com.moo.cash.athena.R;

public class PeanutLabsFragment extends Fragment implements View.OnClickListener {
    private LinearLayout errorLayout;
    private TextView errorLabel;
    private Button retryButton;
    private Toolbar toolbar;

    private WebView webView;
    private ProgressBar loadingIndicator;
    private String url;
    /**
     * URL of the last failed load. A non-null value means the error panel is showing, and
     * onPageFinished then keeps the web view hidden.
     */
    private String pendingUrl;
    /**
     * Makes sure the initial URL is loaded only once per created view.
     */
    private boolean urlLoaded;

    public static PeanutLabsFragment newInstance(Bundle bundle) {
        PeanutLabsFragment fragment = new PeanutLabsFragment();
        if (bundle == null) {
            bundle = new Bundle();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            url = arguments.getString("pl_url");
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_peanutlabs, container, false);

        webView = (WebView) rootView.findViewById(R.id.web);
        // Reset for each new view, so a recreated view loads the URL again in onStart, while a
        // stop and restart of the same view does not.
        urlLoaded = false;
        webView.setWebViewClient(new PeanutLabsWebViewClient());
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are switched on for the hosted page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        loadingIndicator = (ProgressBar) rootView.findViewById(R.id.loading_indicator);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.error);
        errorLabel = (TextView) rootView.findViewById(R.id.error_label);
        retryButton = (Button) rootView.findViewById(R.id.retry);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The cast requires the host to be an AppCompatActivity.
        activity.setSupportActionBar(toolbar);
        ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle("PeanutLabs");
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The retry listener is removed here and attached again in onResume.
        retryButton.setOnClickListener(null);
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onResume() {
        super.onResume();
        retryButton.setOnClickListener(this);
        // Cookie acceptance is switched on again at every resume.
        CookieManager.getInstance().setAcceptCookie(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        retryButton.setOnClickListener(this);
        if (urlLoaded) {
            return;
        }
        urlLoaded = true;
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.retry) {
            // Swaps the panel for the indicator before reloading. pendingUrl is cleared right
            // after loadUrl returns, so a later onPageFinished can reveal the web view.
            errorLayout.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.VISIBLE);
            webView.loadUrl(pendingUrl);
            pendingUrl = null;
        }
    }


    public class PeanutLabsWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
            Logger.log("peanutlab:onPageStarted:" + url);
            super.onPageStarted(view, url, favicon);
            loadingIndicator.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            CookieSyncManager.getInstance().sync();
            // While a failed URL is pending, a finished page leaves the error panel in place and
            // the web view hidden.
            if (pendingUrl == null) {
                webView.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only the most recent failing URL is kept; the retry button reloads exactly this one.
            PeanutLabsFragment.this.pendingUrl = failingUrl;
            loadingIndicator.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            errorLabel.setText(R.string.connection_problem);
            errorLayout.setVisibility(View.VISIBLE);
        }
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
}
