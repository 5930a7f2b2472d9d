/*
 * Shows a VIP card with the share of VPN clicks left, as a percentage title and a progress bar.
 * Once every click is used, the title switches to a countdown to the next click reset. Both click
 * counts are passed through Utils.toNumericString and parsed as ints. The countdown runs on a
 * static Handler and Runnable shared by all instances: bind cancels the previous chain before
 * deciding whether to start a new one, and stopTimer lets callers cancel it from outside.
 */
package torvito.adapter.model;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import torvito.backend.model.ProfileResponse;
import moo.locker.util.ResourcesUtil;
import torvito.util.Utils;

import com.moo.cash.athena.R;

import java.util.Locale;

/**
 * Class for handling the VIP card, showing the remaining VPN clicks.
 */

public class OfferVip {

    private ProfileResponse profileResponse;
    /**
     * Set by bind and read on each tick; the countdown text is written only while it is true.
     */
    private boolean limitReached = false;
    private static UpdateTimerThread updateTimer;
    private static Handler handler;
    private int percent;

    public OfferVip(ProfileResponse response) {
        this.profileResponse = response;
    }

    public static void stopTimer() {
        if (handler != null) {
            handler.removeCallbacks(updateTimer);
        }
    }

    public void bind(ViewHolder holder, int position) {
        if (profileResponse != null) {
            stopTimer();
            int totalClick = Integer.parseInt(Utils.toNumericString(profileResponse.profile.max_vpn_click));
            int currentClick = Integer.parseInt(Utils.toNumericString(profileResponse.profile.current_vpn_click));
            int remainingClick = totalClick - currentClick;
            // Integer division truncates: max 50 with 17 used leaves 33, and 3300 / 50 gives 66.
            percent = remainingClick * 100 / totalClick;

            // Current clicks at or above the maximum count as the limit being reached.
            if (totalClick <= currentClick) {
                limitReached = true;

                // Start timer for reset limit
                handler = new Handler();
                updateTimer = new UpdateTimerThread(holder);
                handler.postDelayed(updateTimer, 0);
            } else {
                limitReached = false;
                holder.title.setText(String.format(
                        ResourcesUtil.getString(R.string.vip_roaming_click),
                        percent));
            }

            if (holder.progress != null) {
                // The bar's maximum is the total and its progress the remaining count, so it
                // drains as clicks are used.
                holder.progress.setMax(totalClick);
                holder.progress.setProgress(remainingClick);
            }

            if (holder.subContent != null) {
                holder.subContent.setVisibility(profileResponse.profile.is_vip ? View.GONE : View.VISIBLE);
            }

            // Only non-VIP cards get the position tag used for click handling.
            if (holder.container != null && !profileResponse.profile.is_vip) {
                holder.container.setTag(position);
            }
        }
    }

    public long getRemainingMillis() {
        if (profileResponse == null) {
            return -1;
        }
        // Next reset in epoch seconds minus now, in milliseconds.
        return ((long) profileResponse.profile.next_vpn_click_reset - Utils.currentTimeSeconds()) * 1000L;
    }

    private class UpdateTimerThread implements Runnable {
        private ViewHolder holder;

        private UpdateTimerThread(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            long remaining = getRemainingMillis();
            // Once the reset time passes, the chain stops without touching the title, so the last
            // countdown text stays until the next bind.
            if (remaining <= 0) {
                return;
            }

            if (holder.title != null) {
                int seconds = (int) (remaining / 1000) % 60;
                int minutes = (int) ((remaining / (1000 * 60)) % 60);
                int hours = (int) ((remaining / (1000 * 60 * 60)) % 24);
                String timeFormatted = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);

                if (limitReached) {
                    holder.title.setText(String.format(
                            ResourcesUtil.getString(R.string.vip_roaming_limit),
                            timeFormatted));
                }
            }

            handler.postDelayed(this, 1000);
        }
    }

    public static class ViewHolder {
        public View container;
        public TextView title;
        public ProgressBar progress;
        private TextView subContent;

        public ViewHolder(View v) {
            container = v.findViewById(R.id.vip_container);
            title = v.findViewById(R.id.vip_title);
            progress = v.findViewById(R.id.vip_progress);
            subContent = v.findViewById(R.id.vip_sub_content);
        }
    }
}
