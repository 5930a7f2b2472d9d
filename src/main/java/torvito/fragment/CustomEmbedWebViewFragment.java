/*
 * Plays a fetched video page in a landscape WebView. onCreate reads "url", locks landscape and
 * obtains a GigsBackend kept in BackgroundWorker data under "gigs_backend.video". onViewCreated
 * may add stored dbm values to url and then starts "task_request_url": the background step calls
 * backend.loadUrl(url), and completion parses the JSON into YoutubeGigsResponse and loads its
 * video_html. Links inside the page are reloaded here with extra headers, App-Key only for the
 * host of url. onPause and onResume post the page's pauseVideo() and playVideo() through a
 * main-looper handler cleared in onDestroy, and the page can close the activity through
 * PlayerBridge.onFinish.
 */
package torvito.fragment;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import torvito.backend.GigsBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.YoutubeGigsResponse;
import torvito.core.App;
import torvito.core.BackgroundWorker;
import torvito.core.Result;
import torvito.util.SharedPreferencesUtil;

import com.moo.cash.athena.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own background-task callback and refresh listener, though the refresh gesture is
 * disabled in onCreateView.
 */
public class CustomEmbedWebViewFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, BackgroundWorker.Callbacks {

    private WebView webView;
    private View rootView;
    /**
     * Request address for the task and the reference host for App-Key; onViewCreated may add dbm
     * parameters before the task runs.
     */
    private String url;
    private SharedPreferencesUtil prefs;
    private BackgroundWorker worker;
    private GigsBackend backend;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Bound to the main looper so posted script calls run on the UI thread.
     */
    private Handler handler;

    public static CustomEmbedWebViewFragment newInstance(Bundle args) {
        if (args == null) {
            args = new Bundle();
        }
        CustomEmbedWebViewFragment fragment = new CustomEmbedWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Result executeTaskInBackground(String taskName, Bundle extras) {
        // The only task this fragment starts; any other name yields null.
        if ("task_request_url".equals(taskName)) {
            return backend.loadUrl(url);
        }
        return null;
    }

    @Override
    public void onTaskCompleted(String taskName, Result result) {
        // A failed result is ignored and no player page is loaded.
        if ("task_request_url".equals(taskName) && result.isSuccess()) {
            String json = (String) result.getData();
            YoutubeGigsResponse response = App.getGson().fromJson(
                    json,
                    YoutubeGigsResponse.class
            );
            // Using the video's url as base lets relative links and the page origin resolve
            // against that address.
            webView.loadDataWithBaseURL(
                    response.video_info.url,
                    response.video_html,
                    "text/html",
                    "utf-8",
                    null
            );
        }
    }

    private Map<String, String> buildHeaders() {
        Map<String, String> extraHeaders = new HashMap<>();
        // Sent with every link reloaded by OtherWebViewClient.
        extraHeaders.put("X-Requested-With", "com.android.browser");
        NoticeResponse noticeResponse = NoticeBackend.getCachedNotice();
        // App-Key is added only when a cached notice with a key exists.
        if (noticeResponse != null && noticeResponse.app_key != null) {
            extraHeaders.put("App-Key", noticeResponse.app_key);
        }
        return extraHeaders;
    }

    private Map<String, String> buildHeaders(String target) {
        // Example: a target whose host equals url's host ignoring case keeps App-Key, while any
        // other host gets only X-Requested-With.
        Map<String, String> extraHeaders = buildHeaders();
        if (!isAppHost(target)) {
            extraHeaders.remove("App-Key");
        }
        return extraHeaders;
    }

    private boolean isAppHost(String target) {
        // Missing values or urls without a host, such as "about:blank", count as a different host.
        if (target == null || url == null) {
            return false;
        }
        String targetHost = Uri.parse(target).getHost();
        String appHost = Uri.parse(url).getHost();
        return targetHost != null && appHost != null && targetHost.equalsIgnoreCase(appHost);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Fixes the activity to landscape for the rest of its life.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        Bundle extras = getArguments();
        if (extras != null) {
            url = extras.getString("url");
        }
        handler = new Handler(Looper.getMainLooper());
        if (getActivity() != null) {
            prefs = new SharedPreferencesUtil(getActivity());
            worker = new BackgroundWorker(getActivity());
            // Reuses a backend stored earlier under this key, the same key EmbedVideoFragment
            // uses, and stores a new one otherwise.
            backend = (GigsBackend) worker.getData("gigs_backend.video");
            if (backend == null) {
                backend = new GigsBackend(getContext());
                worker.putData("gigs_backend.video", backend);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_embed_webview, container, false);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeContainer);
        // Pulling to refresh is off; the spinner only reflects page loads reported by
        // OtherWebViewClient.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(R.color.main_solid_color);
        webView = rootView.findViewById(R.id.web);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebSettings settings = webView.getSettings();
        // Lets the video start without a touch.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        String mooDbm = prefs.getString("moo_dbm", null);
        if (mooDbm != null && !mooDbm.isEmpty()) {
            String dbm = prefs.getString("dbm", null);
            // Example: dbm "5" and moo_dbm "k" append "&dbm=5&dbm_key=k"; nothing is added when
            // moo_dbm is missing or empty.
            url += "&dbm=" + dbm + "&dbm_key=" + mooDbm;
        }
        // Must come after the url change, since the background step reads url.
        worker.executeTask("task_request_url", null, this);
        webView.addJavascriptInterface(new OtherWebViewJavascriptInterface(), "PlayerBridge");
        webView.setWebViewClient(new OtherWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
    }


    @Override
    public void onDestroy() {
        // Drops pending pause and play posts so none reaches the WebView after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs after this callback returns; pauseVideo must be defined by the loaded page or the
        // call does nothing.
        handler.post(this::pauseVideo2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause and resumes playback through the page's playVideo.
        handler.post(this::playVideo2);
    }

    private void pauseVideo2() {
        webView.loadUrl("javascript:pauseVideo()");
    }

    private void playVideo2() {
        webView.loadUrl("javascript:playVideo()");
    }

    @Override
    public void onRefresh() {
        // Refresh reloads the current page and does not start a new fetch task.
        webView.reload();
    }

    public class OtherWebViewJavascriptInterface {

        @JavascriptInterface
        public void onFinish() {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    private class OtherWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Ends the spinner started in onPageStarted and shows the WebView.
            swipeRefreshLayout.setRefreshing(false);
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            swipeRefreshLayout.setRefreshing(true);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overloads load the link here with the extra headers and return true, so the
            // WebView skips its own header-less load.
            String target = request.getUrl().toString();
            view.loadUrl(target, buildHeaders(target));
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Overload for platforms before Lollipop, with the same header rules.
            view.loadUrl(url, buildHeaders(url));
            return true;
        }
    }
}
