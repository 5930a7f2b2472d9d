/*
 * Shows the spin wheel page in a web view under a toolbar that also displays coin and gem totals.
 * The page url comes from the spin_url argument or falls back to Link.wheelUrl. onViewCreated
 * hands the url to the web view client, which sets the toolbar title to the page title after each
 * load. Totals are reloaded from ProfileBackend on every resume.
 */
package torvito.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import torvito.backend.Link;
import torvito.backend.ProfileBackend;
import torvito.backend.model.ProfileResponse;
import torvito.core.Analytics;

import com.moo.cash.athena.R;

public class SpinWheelWebViewFragment extends ExtendWebViewFragment {

    private View rootView;
    private String url;
    private WebView webView;
    private AppCompatActivity activity;

    public static SpinWheelWebViewFragment newInstance(Bundle arg) {
        SpinWheelWebViewFragment fragment = new SpinWheelWebViewFragment();
        fragment.setArguments(arg != null ? arg : new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            url = arg.getString("spin_url");
        }
        // A missing argument bundle and a missing spin_url key both fall back to Link.wheelUrl.
        if (url == null) {
            url = Link.wheelUrl;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the menu_play items after whatever the base class contributes.
        inflater.inflate(R.menu.menu_play, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_spin_webview, container, false);
        // Reports this screen to Analytics each time the view is created.
        Analytics.setCurrentScreen(getActivity(), "SpinWheelWebViewFragment");

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // Kept in a field for the web view client's title update. The cast assumes an
        // AppCompatActivity host.
        activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("");
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }
        }

        webView = rootView.findViewById(R.id.web);

        rootView.findViewById(R.id.coin_container).setVisibility(View.VISIBLE);
        // coinText and gemsText are not declared in this class, so they are inherited fields
        // filled here.
        coinText = rootView.findViewById(R.id.total_coin);

        rootView.findViewById(R.id.gem_container).setVisibility(View.VISIBLE);
        gemsText = rootView.findViewById(R.id.total_gem);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the totals refresh when returning from another screen. A null
        // response or profile leaves the previous text in place.
        ProfileResponse response = ProfileBackend.loadProfile();
        if (response != null && response.profile != null) {
            if (coinText != null) {
                coinText.setText(response.profile.coin);
            }
            if (gemsText != null) {
                gemsText.setText(response.profile.gems);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView.setWebViewClient(new PlayCustomWebViewClient(rootView, url, "SpinWheelWebViewFragment.init"));
        // The page reaches the inherited interface methods under the name play.
        webView.addJavascriptInterface(new PlayJavascriptInterface(), "play");
    }

    private class PlayCustomWebViewClient extends CustomWebViewClient {

        PlayCustomWebViewClient(View rootView, String url, String pageName) {
            super(rootView, url, pageName);
        }

        @Override
        public void onPageFinished(WebView paramWebView, String paramString) {
            super.onPageFinished(paramWebView, paramString);
            // After each load the toolbar title becomes the page's own title.
            if (activity.getSupportActionBar() != null)
                activity.getSupportActionBar().setTitle(paramWebView.getTitle());
        }

    }

    /**
     * Adds no members, so the page sees only what the base interface provides.
     */
    private class PlayJavascriptInterface extends CustomJavascriptInterface {

    }
}
