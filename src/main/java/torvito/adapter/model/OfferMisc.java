/*
 * Drives a card with three optional buttons (watch a video, enter a code, spin for a daily gem).
 * Whether each button shows comes from the cached notice, and the banner text comes from the
 * profile. bind and updateProfile each start one of two Runnables on a shared static Handler, and
 * only while that Runnable's flag is clear. Each Runnable re-posts itself every second: one counts
 * down countdownSeconds for the spin banner, the other counts down to a stored video reset time.
 * Each clears its flag when its countdown ends, and reset cancels both and marks spin and video
 * valid in preferences.
 */
package torvito.adapter.model;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import torvito.backend.NoticeBackend;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.ProfileResponse;
import torvito.core.App;
import moo.locker.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.andexert.library.RippleView;
import com.moo.cash.athena.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Classe per la gestione di:
 * 1- Card di visualizzazione video
 * 2- Card di moocode.
 * 3- Card di spin wheel.
 */

public class OfferMisc {
    /**
     * Latest profile; replaced by updateProfile and read by both timers on every tick.
     */
    private ProfileResponse profileResponse;
    private NoticeResponse notice;
    /**
     * Seconds left before the daily gem can be claimed. It is loaded from gem_reset_duration and
     * decremented once per spin tick, so the countdown follows ticks run, not the wall clock.
     */
    private int countdownSeconds = 0;
    /**
     * True while the spin countdown Runnable is scheduled; keeps a rebind from starting a second
     * chain.
     */
    private boolean updateRunning = false;
    /**
     * The same guard for the video reset Runnable.
     */
    private boolean videoTimerRunning = false;
    /**
     * Static, so every instance posts to one Handler, created by the no-arg constructor on the
     * thread that first initializes this class and bound to that thread's Looper.
     */
    private static Handler handler = new Handler();
    /**
     * Static and reassigned by every constructor, so the wrapper made by the most recent instance
     * is the one all timers write through.
     */
    private static SharedPreferencesUtil preferences;
    private ResetVideoTimerThread resetTimer;
    private UpdateTimerThread updateTimer;
    /**
     * Holder from the last bind; updateProfile needs it to start timers and touch views.
     */
    private ViewHolder holder;

    public OfferMisc(ProfileResponse response) {
        this.profileResponse = response;
        preferences = new SharedPreferencesUtil(App.getInstance());
    }

    public void bind(ViewHolder holder, int position) {
        // The notice is re-read from cache on every bind, so a changed feature flag shows or hides
        // a button at the next rebind.
        NoticeResponse notice = NoticeBackend.getCachedNotice();
        this.notice = notice;
        this.holder = holder;

        // watch
        if (notice != null && notice.video.enable && holder.watchButton != null) {
            // The tag is the adapter position, so a click handler can map the button back to its
            // row.
            holder.watchButton.setTag(position);
            holder.watchButton.setVisibility(View.VISIBLE);

            // Starting only when no chain is running stops repeated binds from stacking several
            // once-per-second callbacks.
            if (profileResponse != null && !videoTimerRunning) {
                videoTimerRunning = true;

                // Update video text banner
                resetTimer = new ResetVideoTimerThread(holder);
                // A delay of 0 runs the first tick on a later pass of the message loop rather than
                // inline.
                handler.postDelayed(resetTimer, 0);
            }
        } else {
            // Hide the button if video is not available
            if (holder.watchButton != null) {
                holder.watchButton.setVisibility(View.GONE);
            }
        }

        // moocode
        if (holder.moocodeButton != null) {
            // A null notice hides the code button, just as a disabled flag does.
            if (notice == null || !notice.code.enable) {
                holder.moocodeButton.setVisibility(View.GONE);
            } else {
                holder.moocodeButton.setVisibility(View.VISIBLE);
                holder.moocodeButton.setTag(position);
            }
        }

        // spin
        if (holder.spinButton != null) {
            if (notice == null || !notice.daily_gem.enable) {
                holder.spinButton.setVisibility(View.GONE);
            } else {
                holder.spinButton.setVisibility(View.VISIBLE);
                holder.spinButton.setTag(position);

                // With no last claim or a non-positive duration, the gem is treated as claimable
                // now: static text is shown and no countdown starts.
                if (profileResponse == null || profileResponse.profile.last_free_gem == null
                        || profileResponse.profile.gem_reset_duration <= 0) {
                    holder.spinText.setText(R.string.claim_daily_gem);
                } else if (!updateRunning) {
                    // The duration is loaded only when no countdown runs. For example, 3600 yields
                    // 3600 one-second ticks before the claim text returns.
                    countdownSeconds = profileResponse.profile.gem_reset_duration;
                    updateRunning = true;

                    // Update spin text banner
                    updateTimer = new UpdateTimerThread(holder);
                    handler.postDelayed(updateTimer, 0);
                }

                if (holder.gemText != null && profileResponse != null) {
                    holder.gemText.setText(profileResponse.profile.gems);
                }
            }
        }
    }

    /**
     * Returns -1 without a profile, otherwise countdownSeconds in milliseconds (90 gives 90000).
     * The parse result is discarded and matters only for the exception it may throw.
     */
    public long getRemainingMillis() {
        if (profileResponse == null) {
            return -1;
        }
        // Fails if the last claim time is not a number
        Integer.parseInt(profileResponse.profile.last_free_gem);
        return countdownSeconds * 1000L;
    }

    /**
     * Task per il setup del countdown e reset
     */
    private class UpdateTimerThread implements Runnable {
        private ViewHolder holder;

        private UpdateTimerThread(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            // At zero or below, shows the claim text, marks spin valid and returns without
            // re-posting, which ends the chain.
            long remaining = getRemainingMillis();
            if (remaining <= 0) {
                holder.spinText.setText(R.string.claim_daily_gem);
                preferences.putBoolean2("is_spin_valid", true);
                updateRunning = false;
                return;
            }

            if (holder.spinText != null) {
                // For 3,725,000 ms: 3725 % 60 = 5 seconds, 62 % 60 = 2 minutes, 1 hour, giving
                // "01:02:05". Hours wrap at 24, so whole days are not shown.
                int seconds = (int) (remaining / 1000) % 60;
                int minutes = (int) ((remaining / (1000 * 60)) % 60);
                int hours = (int) ((remaining / (1000 * 60 * 60)) % 24);
                String timeFormatted = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
                holder.spinText.setText(String.format(ResourcesUtil.getString(R.string.claim_daily_gem_time), timeFormatted));
            }

            // Decrementing after display makes the first tick show the full duration.
            --countdownSeconds;
            // Re-posting itself keeps exactly one chain per Runnable; reset breaks it with
            // removeCallbacks.
            handler.postDelayed(this, 1000);
        }
    }
    /**
     * Removes pending ticks of both Runnables and clears both guards, so the next bind or
     * updateProfile can start fresh chains.
     */
    public void reset() {
        if (handler != null) {
            handler.removeCallbacks(updateTimer);
            handler.removeCallbacks(resetTimer);
            videoTimerRunning = false;
            updateRunning = false;
        }
        if (preferences != null) {
            preferences.putBoolean2("is_spin_valid", true);
            preferences.putBoolean2("is_video_valid", true);
        }
    }

    /**
     * Task per il setup del countdown e reset
     */
    private class ResetVideoTimerThread implements Runnable {
        private ViewHolder holder;

        private ResetVideoTimerThread(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            // Reset time is in epoch seconds; a missing key reads 0, which makes remaining
            // negative and takes the finished branch.
            int resetTime = preferences.getInt("video_set_reset_time", 0);
            // Computed as (resetTime minus Utils.currentTimeSeconds()) times 1000; a reset 100
            // seconds ahead gives 100000.
            long remaining = (resetTime - Utils.currentTimeSeconds()) * 1000l;
            if (remaining <= 0) {
                // The finished banner gets per_gem twice plus the profile's gem and watched
                // counts, in the order the string resource expects.
                holder.watchText.setText(String.format(
                        ResourcesUtil.getString(R.string.video_watched_banner),
                        notice.video.per_gem,
                        profileResponse.profile.videos_gem,
                        profileResponse.profile.videos_watched,
                        notice.video.per_gem));
                preferences.putBoolean2("is_video_valid", true);
                videoTimerRunning = false;

                // Only a stored positive reset time that has already passed restores the watch
                // allowance.
                if (resetTime > 0) {
                    Calendar calendarEndTime = Utils.calendarFromSeconds(resetTime);
                    Calendar calendarNow = Calendar.getInstance();

                    if (calendarNow.after(calendarEndTime)) {
                        // Reset initial value
                        NoticeResponse notice = NoticeBackend.getCachedNotice();
                        // Fallback of 40 is used when no notice is cached or its limit is not
                        // positive.
                        int defaultViedoLimit = 40;
                        if(notice != null){
                            defaultViedoLimit = notice.video.limit > 0 ? notice.video.limit : defaultViedoLimit;
                        }
                        preferences.putInt2("viedo_watched_left", defaultViedoLimit);
                        // Removing the key makes later ticks read 0 and skip this restore.
                        preferences.remove2("video_set_reset_time");
                    }
                }
                return;
            }

            if (holder.watchText != null) {
                int seconds = (int) (remaining / 1000) % 60;
                int minutes = (int) ((remaining / (1000 * 60)) % 60);
                int hours = (int) ((remaining / (1000 * 60 * 60)) % 24);
                String timeFormatted = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
                holder.watchText.setText(String.format(
                        ResourcesUtil.getString(R.string.video_watched_banner_timer),
                        notice.video.per_gem,
                        profileResponse.profile.videos_gem,
                        profileResponse.profile.videos_watched,
                        notice.video.per_gem,
                        timeFormatted));
            }

            // Like the spin timer, it re-posts every second until remaining reaches zero.
            handler.postDelayed(this, 1000);
        }
    }

    public void updateProfile(ProfileResponse profile) {
        this.profileResponse = profile;
        this.notice = NoticeBackend.getCachedNotice();
        // Overwritten even while a countdown runs, so a fresh profile restarts the running spin
        // countdown from the new duration without a second Runnable.
        countdownSeconds = profileResponse.profile.gem_reset_duration;

        // Starts the video timer only after a bind has supplied a holder and while a notice is
        // cached.
        if (holder != null && notice != null && !videoTimerRunning) {
            // Start check for reset video limit
            videoTimerRunning = true;
            resetTimer = new ResetVideoTimerThread(holder);
            handler.postDelayed(resetTimer, 0);
        }

        // The spin update here depends on gemText being present, whereas bind depends on
        // spinButton.
        if (holder != null && holder.gemText != null && profileResponse != null) {
            if (profileResponse.profile.last_free_gem == null || profileResponse.profile.gem_reset_duration <= 0) {
                holder.spinText.setText(R.string.claim_daily_gem);
            } else if (!updateRunning) {
                countdownSeconds = profileResponse.profile.gem_reset_duration;
                updateRunning = true;

                // Update daily reward text
                updateTimer = new UpdateTimerThread(holder);
                handler.postDelayed(updateTimer, 0);
            }

            holder.gemText.setText(profileResponse.profile.gems);
        }
    }

    /**
     * Looks up the card views once; any that the inflated layout lacks stay null, which is why
     * bind checks them.
     */
    public static class ViewHolder {
        public RippleView watchButton;
        public TextView watchText;
        public RippleView spinButton;
        public TextView spinText;
        public RippleView moocodeButton;
        private TextView gemText;
        public LinearLayout container;

        public ViewHolder(View v) {
            watchButton = v.findViewById(R.id.watch);
            watchText = v.findViewById(R.id.watch_text);
            spinButton = v.findViewById(R.id.spin);
            spinText = v.findViewById(R.id.spin_text);
            gemText = v.findViewById(R.id.gem);
            moocodeButton = v.findViewById(R.id.moocode);
        }
    }
}
