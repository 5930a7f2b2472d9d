/*
 * Shows a quest card with a progress bar and a live countdown to the quest's end time, hiding the
 * card once that time passes. bind cancels any pending tick, then stores a new Handler and
 * Runnable in static fields, so only the latest countdown chain is reachable across all instances.
 * updateProfile restarts the chain only while timerRunning is clear. Each tick re-reads the
 * profile, so a new end time takes effect within a second.
 */
package torvito.adapter.model;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import torvito.backend.model.ProfileResponse;
import torvito.util.Utils;

import com.moo.cash.athena.R;

import java.util.Locale;

/**
 * Classe per visualizzare container di quest quando attivata.
 */

public class OfferQuest {
    /**
     * Static and shared by all instances, so stop() on any instance cancels the most recently
     * scheduled chain.
     */
    private static UpdateTimerThread updateTimer;
    private static Handler handler;
    private boolean timerRunning = false;
    private ProfileResponse profileResponse;
    private ViewHolder holder;

    public OfferQuest(ProfileResponse response) {
        this.profileResponse = response;
    }

    private long getRemainingMillis() {
        if (profileResponse == null) {
            return -1;
        }
        // End time in epoch seconds minus now, times 1000; an end 7200 seconds away gives
        // 7,200,000.
        return ((long) profileResponse.profile.quest.quest_end_time - Utils.currentTimeSeconds()) * 1000L;
    }

    public void bind(ViewHolder holder, int position) {
        if (profileResponse != null && getRemainingMillis() > 0) {
            holder.container.setVisibility(View.VISIBLE);
            this.holder = holder;

            // Stopping before replacing the Handler removes the old chain from the Handler that
            // actually holds it.
            stop();
            handler = new Handler();
            updateTimer = new UpdateTimerThread(holder);
            handler.postDelayed(updateTimer, 0);

            if (holder.progress != null) {
                holder.progress.setMax(100);
                // achievePercentage is used directly against a maximum of 100.
                holder.progress.setProgress(profileResponse.profile.quest.achievePercentage);
            }
        } else {
            holder.container.setVisibility(View.GONE);
        }
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(updateTimer);
        }
        timerRunning = false;
    }

    public void updateProfile(ProfileResponse profile) {
        this.profileResponse = profile;
        // timerRunning turns true only after a tick writes the text, so a call before the first
        // tick can restart the chain.
        if (!timerRunning && holder != null) {
            stop();
            handler = new Handler();
            updateTimer = new UpdateTimerThread(holder);
            handler.postDelayed(updateTimer, 0);
        }
    }

    private class UpdateTimerThread implements Runnable {
        private ViewHolder holder;

        private UpdateTimerThread(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            long remaining = getRemainingMillis();
            // End reached: hide the card and stop re-posting.
            if (remaining <= 0) {
                timerRunning = false;
                if (holder != null && holder.container != null) {
                    holder.container.setVisibility(View.GONE);
                }
                return;
            }

            if (holder.subContent != null) {
                int seconds = (int) (remaining / 1000) % 60;
                int minutes = (int) ((remaining / (1000 * 60)) % 60);
                int hours = (int) ((remaining / (1000 * 60 * 60)) % 24);
                // Days show only when at least one full day remains; 90,061,000 ms gives
                // "1:01:01:01", otherwise the form is "HH:MM:SS".
                int days = (int) (remaining / (1000 * 60 * 60 * 24));
                String timeFormatted = days > 0 ?
                        String.format(Locale.US, "%d:%02d:%02d:%02d", days, hours, minutes, seconds) :
                        String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);

                holder.container.setVisibility(View.VISIBLE);
                // The quest content string is the format, with the time as its only argument.
                holder.subContent.setText(String.format(
                        profileResponse.profile.quest.content,
                        timeFormatted));
                timerRunning = true;
            }

            handler.postDelayed(this, 1000);
        }
    }

    public static class ViewHolder {
        public View container;
        public ProgressBar progress;
        private TextView subContent;

        public ViewHolder(View v) {
            container = v.findViewById(R.id.quest_container);
            progress = v.findViewById(R.id.quest_progress);
            subContent = v.findViewById(R.id.quest_sub_content);
        }
    }
}
