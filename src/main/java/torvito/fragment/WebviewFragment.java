/*
 * Shows a web page inside a fragment with its own toolbar. onCreate reads the URL and the
 * hide-action-bar flag from the arguments and appends query flags to the URL. onCreateView
 * inflates the layout and keeps the toolbar and WebView. onViewCreated attaches the page client,
 * the chrome client and a JavaScript bridge named "webview". onActivityCreated then installs the
 * toolbar as the activity's action bar. The url and hideActionBar fields set in onCreate are read
 * by the later lifecycle calls, so the code relies on that order.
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

import torvito.core.Config;
import moo.locker.util.ResourcesUtil;

import com.moo.cash.athena.R;

public class WebviewFragment extends ExtendWebViewFragment {

    private WebView webView;
    private String url;
    private Listener listener;
    private boolean hideActionBar;
    private Toolbar toolbar;
    private View rootView;

    public static WebviewFragment newInstance(final Bundle args) {
        WebviewFragment fragment = new WebviewFragment();
        // A null argument bundle is replaced with an empty one, so getArguments() in onCreate does
        // not return null for fragments built here.
        fragment.setArguments(args != null ? args : new Bundle());
        return fragment;
    }

    public interface Listener {
        void onWebViewReady(WebView webView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be an AppCompatActivity; any other activity makes this cast throw
        // ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The toolbar was found in onCreateView, which runs before onActivityCreated, so the field
        // is already set here.
        activity.setSupportActionBar(this.toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // title comes from the superclass. Without a title, title display is turned off and
            // both title and subtitle are cleared so nothing stale shows.
            if (title != null) {
                actionBar.setTitle(this.title);
            } else {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setTitle("");
                actionBar.setSubtitle("");
            }
            actionBar.setBackgroundDrawable(new ColorDrawable(ResourcesUtil.getColor(R.color.primary)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

            if (hideActionBar) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        hideActionBar = bundle.getBoolean("webview.hide_actionbar");
        url = bundle.getString("url");
        // Both flags are joined with "&", so they assume the URL already has a query. A url ending
        // in "?a=1" becomes "?a=1&dbg=1", or "?a=1&dbg=1&rua=google" with both flags on. A null
        // url skips both.
        if (Config.isDebugBuild && url != null) {
            url += "&dbg=1";
        }
        if (Config.ruaGoogle && url != null) {
            url += "&rua=google";
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_offer_webview, container, false);
        toolbar = rootView.findViewById(R.id.toolbar);
        webView = rootView.findViewById(R.id.web);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.setWebViewClient(new CustomWebViewClient(rootView, url, "webview_fragment.init"));
        webView.addJavascriptInterface(new OtherWebViewJavascriptInterface(), "webview");
        webView.setWebChromeClient(new CustomWebChromeClient());
        // The listener is called only after the clients and the bridge are attached, so it
        // receives a fully configured WebView.
        if (listener != null) {
            listener.onWebViewReady(webView);
        }
    }

    public class CustomWebViewClient extends ExtendWebViewFragment.CustomWebViewClient {

        public CustomWebViewClient(View rootView, String url, String tag) {
            super(rootView, url, tag);
        }
    }

    private class OtherWebViewJavascriptInterface extends ExtendWebViewFragment.CustomJavascriptInterface {

        private OtherWebViewJavascriptInterface() {
            super();
        }
    }
}
