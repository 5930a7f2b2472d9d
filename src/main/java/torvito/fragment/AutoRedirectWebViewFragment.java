/*
 * Runs a timed page-visit flow inside a web view. It fetches a redirect page from GigsBackend,
 * loads its URL, counts down the page's minimum watch time on the floating button, then asks the
 * backend to verify the visit and, on success, loads the next page. Both backend calls are
 * BackgroundWorker tasks, "gigs_backend.getRedirectPage" and "gigs_backend.verifyRedirectPage",
 * and their results share one branch in onTaskCompleted. The countdown starts from the web view
 * client's onPageFinished, ticks once per second on the main looper and stops while paused. A
 * touch on the page makes the next response wait for a button click instead of moving on by
 * itself.
 */
package torvito.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import torvito.backend.GigsBackend;
import torvito.backend.model.AutoRedirectGigsResponse;
import torvito.backend.model.YoutubeVideoInfo;
import torvito.core.BackgroundWorker;
import torvito.core.Result;
import moo.locker.util.ResourcesUtil;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.moo.cash.athena.R;

import java.util.Locale;

public class AutoRedirectWebViewFragment extends ExtendWebViewFragment implements View.OnTouchListener {

    /**
     * Each run either advances the countdown by one second and reposts itself, or, once
     * elapsedSeconds reaches minWatchTime, switches the button to the next icon, shows the spinner
     * and requests verification without reposting. While paused, or after a touched-page response
     * has set elapsedSeconds to -1, it returns at once and is not reposted.
     */
    class UpdateTimerRunnable implements Runnable {

        @Override
        public void run() {
            if (paused || elapsedSeconds == -1) return;
            if (elapsedSeconds >= minWatchTime) {
                fab.setImageResource(R.drawable.ic_next);
                fabCountdown.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                Bundle data = new Bundle();
                data.putString("tid", redirectResponse.gid);
                data.putInt("ts", redirectResponse.ts);
                // The result comes back to onTaskCompleted under the verify task name; the
                // response's gid is sent under the key "tid" and its ts under "ts".
                backgroundWorker2.restartTask("gigs_backend.verifyRedirectPage", data, AutoRedirectWebViewFragment.this);
            } else {
                // Trace with minWatchTime 30: the first run (elapsed 0) shows "29s", the run at
                // elapsed 29 shows "0s", and the next run, one second later, requests
                // verification, about 30 seconds after the page finished loading.
                elapsedSeconds += 1;
                fabCountdown.setText(String.format(Locale.US, "%ds", minWatchTime - elapsedSeconds));
                handler.postDelayed(this, 1000);
            }
        }
    }

    private FloatingActionButton    fab;
    private TextView                fabCountdown;
    private ProgressBar             progressBar;
    private UpdateTimerRunnable     timerRunnable;

    /**
     * Last response from either task. startRedirect reads its page_info, and the timer reads gid
     * and ts from it for verification.
     */
    private AutoRedirectGigsResponse redirectResponse;
    private boolean                 paused;
    private int                     minWatchTime;
    /**
     * Seconds counted on the current page. A value of 0 means a fresh page whose load has not yet
     * started the timer, and -1 stops the timer after a touched-page response.
     */
    private int                     elapsedSeconds;
    /**
     * Set by any press on the web view; cleared when a new page starts and whenever
     * showRetryDialog2 runs.
     */
    private boolean                 pageTouched;
    /**
     * Set when an unsuccessful response arrives after a touch; the next button click then shows
     * the retry dialog instead of loading a page.
     */
    private boolean                 retryPending;
    private AlertDialog             retryDialog;
    private GigsBackend             gigsBackend;
    private BackgroundWorker        backgroundWorker2;
    private Handler                 handler;

    private WebView                 webView2;
    private View                    rootView;
    private Toolbar                 toolbar;
    private ActionBar               actionBar;

    public static AutoRedirectWebViewFragment newInstance(Bundle params) {
        AutoRedirectWebViewFragment webViewFragment = new AutoRedirectWebViewFragment();
        webViewFragment.setArguments(params != null ? params : new Bundle());
        return webViewFragment;
    }

    /**
     * Resets the touch flag and the counter before loading, so the new page's onPageFinished
     * starts a fresh countdown. The button is greyed and unclickable until a touched-page response
     * enables it again.
     */
    private void startRedirect() {
        pageTouched = false;
        YoutubeVideoInfo pageInfo = redirectResponse.page_info;
        minWatchTime = pageInfo.min_watch_time;
        elapsedSeconds = 0;
        loadNewUrl(pageInfo.url);

        fab.setBackgroundTintList(ColorStateList.valueOf(ResourcesUtil.getColor(R.color.light_grey2)));
        fab.setClickable(false);
        fabCountdown.setVisibility(View.VISIBLE);
        // Resource 0 clears the icon, so only the countdown text shows on the button.
        fab.setImageResource(0);
    }

    public class AutoRedirectCustomWebViewClient extends ExtendWebViewFragment.CustomWebViewClient {

        AutoRedirectCustomWebViewClient(View rootView, String url, String screenCode) {
            super(rootView, url, screenCode);
        }

        @Override
        public void onPageFinished(WebView view, String currentUrl) {
            super.onPageFinished(view, currentUrl);
            // Blank pages and a missing action bar skip both the title and the timer. The timer
            // starts only while elapsedSeconds is still 0, so later page finishes on the same
            // visit, after the first tick has raised the count, do not start a second timer.
            if (actionBar != null && !view.getTitle().equals("about:blank")) {
                actionBar.setTitle(view.getTitle());
                if (elapsedSeconds == 0) {
                    // A new Handler and runnable are created for each page; onPause and onResume
                    // act on them only once they exist.
                    handler = new Handler(Looper.getMainLooper());
                    timerRunnable = new UpdateTimerRunnable();
                    handler.postDelayed(timerRunnable, 0);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private class AutoRedirectWebViewJavascriptInterface extends ExtendWebViewFragment.CustomJavascriptInterface { }

    /**
     * Shows at most one non-cancelable dialog at a time, and only while the activity is not
     * finishing; its OK button finishes the activity. pageTouched is cleared even when no dialog
     * is shown.
     */
    public void showRetryDialog2() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (retryDialog == null || !retryDialog.isShowing()) {
                retryDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialog))
                        .setCancelable(false)
                        .setMessage(R.string.no_page_retry)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                getActivity().finish();
                            }
                        })
                        .show();
            }
        }
        pageTouched = false;
    }

    @Override
    public Result executeTaskInBackground(String taskName, Bundle data) {
        // Every task, including those passed on to the superclass, gets the "is_featured" flag
        // from the arguments, which defaults to false.
        if (data == null) data = new Bundle();
        if (getArguments() != null) data.putBoolean("is_featured", getArguments().getBoolean("is_featured", false));
        switch (taskName) {
            case "gigs_backend.getRedirectPage": return gigsBackend.getRedirectPage(data);
            case "gigs_backend.verifyRedirectPage": return gigsBackend.verifyRedirectPage(data);
            default:
                break;
        }
        return super.executeTaskInBackground(taskName, data);
    }

    @Override
    public void onTaskCompleted(String taskName, Result result) {
        super.onTaskCompleted(taskName, result);
        switch (taskName) {
            case "gigs_backend.verifyRedirectPage":
            case "gigs_backend.getRedirectPage":
                // A failed result shows the retry dialog, whose button closes the screen.
                if (!result.isSuccess()) {
                    showRetryDialog2();
                    return;
                }
                // The data is cast without a check, so both task names listed above must return an
                // AutoRedirectGigsResponse.
                redirectResponse = (AutoRedirectGigsResponse) result.getData();
                // There are four outcomes. Success on an untouched page loads the next page at
                // once. Success on a touched page stops the timer and waits for a click. Failure
                // on an untouched page shows the dialog now. Failure on a touched page shows the
                // dialog on the next click.
                if (redirectResponse.success) {
                    fab.setVisibility(View.VISIBLE);
                    if (pageTouched) {
                        // page touched, skip waiting
                        elapsedSeconds = -1;
                        fab.setClickable(true);
                        fab.setBackgroundTintList(ColorStateList.valueOf(ResourcesUtil.getColor(R.color.primary)));
                        progressBar.setVisibility(View.INVISIBLE);
                    } else {
                        // page not touched, wait
                        startRedirect();
                    }
                } else {
                    if (!pageTouched) {
                        // page not touched, show error dialog
                        showRetryDialog2();
                    } else {
                        // page touched, request retry
                        retryPending = true;
                        fab.setClickable(true);
                        fab.setBackgroundTintList(ColorStateList.valueOf(ResourcesUtil.getColor(R.color.primary)));
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the toolbar as the action bar with empty titles and an up button, then starts the flow
     * by restarting the redirect-page request, which happens on every call of this method.
     */
    @Override
    public void onActivityCreated(Bundle saved) {
        super.onActivityCreated(saved);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("");
                actionBar.setSubtitle("");
                actionBar.setBackgroundDrawable(new ColorDrawable(ResourcesUtil.getColor(R.color.primary)));
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }
        }
        // The worker and the backend are created once per fragment instance. A GigsBackend already
        // stored in the worker under "gigs_backend.getPage" is reused; otherwise a new one is
        // created and stored there.
        if (backgroundWorker2 == null) {
            backgroundWorker2 = new BackgroundWorker(getActivity());
            gigsBackend = (GigsBackend) backgroundWorker2.getData("gigs_backend.getPage");
            if (gigsBackend == null) {
                gigsBackend = new GigsBackend(getContext());
                backgroundWorker2.putData("gigs_backend.getPage", gigsBackend);
            }
        }
        backgroundWorker2.restartTask("gigs_backend.getRedirectPage", null, this);
    }

    @Nullable
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_auto_redirect_webview, container, false);
        toolbar = rootView.findViewById(R.id.toolbar);
        webView2 = rootView.findViewById(R.id.web);
        webView2.setOnTouchListener(this);
        fab = rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a touched-page failure, the first click shows the retry dialog and clears
                // the flag; any other click loads the page from the last response.
                if (retryPending) {
                    showRetryDialog2();
                    retryPending = false;
                } else {
                    startRedirect();
                }
            }
        });
        fabCountdown = rootView.findViewById(R.id.fab_countdown);
        progressBar = rootView.findViewById(R.id.fab_progress);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_IN);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // paused makes any run that still executes return early, and removeCallbacks drops the
        // queued one.
        paused = true;
        if (handler != null && timerRunnable != null) {
            handler.removeCallbacks(timerRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (handler != null && timerRunnable != null
                && fabCountdown.getVisibility() == View.VISIBLE && progressBar.getVisibility() != View.VISIBLE) {
            // Posts the same runnable immediately, only while the page is loaded and the
            // countdown has not ended; its own checks decide whether counting continues.
            handler.postDelayed(timerRunnable, 0);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the press event marks the page as touched. Returning false leaves every event to
        // the web view, so scrolling and links still work.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pageTouched = true;
        }
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set after super.onViewCreated, so this client replaces any set before it. No page loads
        // until the redirect response gives one (startRedirect).
        webView2.setWebViewClient(new AutoRedirectCustomWebViewClient(rootView, "", "autoRedirectWebview_fragment.init"));
        // The page's script reaches this interface as the global object "webview".
        webView2.addJavascriptInterface(new AutoRedirectWebViewJavascriptInterface(), "webview");
    }
}
