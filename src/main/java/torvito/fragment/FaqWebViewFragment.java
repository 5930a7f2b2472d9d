/*
 * Shows the help and FAQ page in a web view. onCreate reads the focus flags and an optional
 * tracking URL from the arguments. onCreateView installs the toolbar as the action bar and builds
 * the URL from the flags when no tracking URL was given. onViewCreated hands that URL to the web
 * view client under key "faq_webview.init" and exposes a JavaScript bridge named "faq". The
 * lifecycle order onCreate, onCreateView, onViewCreated guarantees trackingUrl is set before the
 * client is built.
 */
package torvito.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import torvito.backend.Link;
import moo.locker.util.ResourcesUtil;

import com.moo.cash.athena.R;

public class FaqWebViewFragment extends ExtendWebViewFragment {
    private View rootView;
    private WebView webView;
    private boolean focusPendingCoin;
    private boolean focusReferral;
    private boolean focusInstall;
    private boolean focusRetention;
    private String trackingUrl;

    /**
     * Adds nothing to its parent; it only gives the FAQ screen its own client type.
     */
    private class FaqCustomWebViewClient extends CustomWebViewClient {

        public FaqCustomWebViewClient(View view, String trackingUrl, String jsKey) {
            super(view, trackingUrl, jsKey);
        }
    }

    /**
     * Adds no methods, so the "faq" bridge exposes only what the parent interface declares.
     */
    private class FaqCustomJavascriptInterface extends CustomJavascriptInterface {}

    // Build url based on pass object
    private String buildUrl(){
        // The flags are checked in a fixed order and the first true one wins. With both
        // focusReferral and focusInstall set, the result ends in "#referral"; with no flag set it
        // is just profileUrl followed by "ty=faq".
        String url = Link.profileUrl + "ty=faq";
        if (focusPendingCoin) {
            url += "#nocoin";
        } else if (focusReferral) {
            url += "#referral";
        } else if (focusInstall) {
            url += "#install";
        } else if (focusRetention) {
            url += "#retention";
        }
        return url;
    }

    public static FaqWebViewFragment newInstance(Bundle bundle) {
        FaqWebViewFragment fragment = new FaqWebViewFragment();
        // A null bundle is swapped for an empty one, so getArguments in onCreate is not null for
        // instances made here.
        fragment.setArguments(bundle == null ? new Bundle(): bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            focusPendingCoin = extras.getBoolean("focus_pending_coin", false);
            focusReferral = extras.getBoolean("focus_referral", false);
            focusInstall = extras.getBoolean("focus_install", false);
            focusRetention = extras.getBoolean("focus_retention", false);
            // The field is written only when the extra exists, so a null field later tells
            // onCreateView to build the URL from the flags.
            if (extras.getString("tracking_url", null) != null) {
                trackingUrl = extras.getString("tracking_url", null);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_faq_webview, container, false);
        Toolbar toolbar = (Toolbar)rootView.findViewById(com.facebook.ads.R.id.toolbar);
        // The cast requires the host activity to be an AppCompatActivity, otherwise it throws
        // ClassCastException.
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null){
            actionBar.setTitle(R.string.help);
            actionBar.setBackgroundDrawable(new ColorDrawable(ResourcesUtil.getColor(R.color.primary)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        this.webView = (WebView)rootView.findViewById(R.id.web);
        // An explicit tracking_url takes precedence over all focus flags, which are then ignored.
        if (this.trackingUrl == null) {
            this.trackingUrl = buildUrl();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.setWebViewClient(new FaqCustomWebViewClient(rootView, this.trackingUrl, "faq_webview.init"));
        webView.addJavascriptInterface(new FaqCustomJavascriptInterface(), "faq");
    }
}
