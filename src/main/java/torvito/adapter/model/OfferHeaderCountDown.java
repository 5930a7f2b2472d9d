/*
 * Binds a section header whose type-1 title counts down the remaining double-bonus time, updating
 * once a second. bind first cancels any earlier timer. While ProfileBackend reports a double
 * bonus, bind starts an UpdateTimerThread on a new Handler, beginning from the profile's countdown
 * seconds; otherwise it shows the plain install title. The handler and timer are fields, so one
 * header object drives at most one countdown. cancelTimer removes the pending tick; without it,
 * the runnable keeps reposting itself every second.
 */
package torvito.adapter.model;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import torvito.backend.ProfileBackend;
import torvito.backend.model.ProfileResponse;
import torvito.core.App;
import moo.locker.util.ResourcesUtil;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.moo.cash.athena.R;

import java.util.Locale;

public class OfferHeaderCountDown {

    private Handler handler;
    private UpdateTimerThread timerThread;

    private int type;

    public OfferHeaderCountDown(int type) {
        this.type = type;
    }

    public void bind(ViewHolder holder, int position) {
        if (holder.more != null) {
            holder.more.setVisibility(View.INVISIBLE);
        }

        if (type == 1) {
            // Cancelling before rescheduling means rebinding the same header never leaves two
            // runnables writing the title.
            cancelTimer();

            if (holder.title != null) {
                if (ProfileBackend.isDoubleBonusActive()) {
                    ProfileResponse profileResponse = ProfileBackend.loadProfile();

                    handler = new Handler();
                    timerThread = new UpdateTimerThread(holder,
                            profileResponse.profile.double_bonus_dialog.countdown,
                            ResourcesUtil.getString(R.string.earn_title_install));
                    // A zero delay makes the first tick run on the next loop pass, so the
                    // remaining time appears at once.
                    handler.postDelayed(timerThread, 0);
                } else {
                    holder.title.setText(ResourcesUtil.getString(R.string.earn_title_install));
                }
            }
        }
    }


    // Updates the title once per second until the countdown ends, then requests a refresh
    private class UpdateTimerThread implements Runnable {

        private ViewHolder holder;
        private final String label;
        private int remainingSeconds;

        private UpdateTimerThread(ViewHolder holder, int remainingSeconds, String label) {
            this.holder = holder;
            this.remainingSeconds = remainingSeconds;
            this.label = label;
        }

        @Override
        public void run() {
            if (remainingSeconds <= 0) {
                holder.title.setText(label);
                if (App.getInstance() != null) {
                    // At zero the plain label is restored, a local "force_refresh" broadcast is
                    // sent, and no further tick is posted, which ends the loop.
                    LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(new Intent("force_refresh"));
                }
            } else {
                if (holder.title != null) {
                    // For example, 3725 s gives 5 s, 62 % 60 = 2 min and 1 h, shown as "01:02:05".
                    // Hours wrap at 24, so 90000 s shows "01:00:00".
                    int seconds = remainingSeconds % 60;
                    int minutes = (remainingSeconds / 60) % 60;
                    int hours = (remainingSeconds / 3600) % 24;
                    String countdown = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
                    holder.title.setText(label + " " + String.format(ResourcesUtil.getString(R.string.double_coin_countdown), countdown));
                }
                // The count is decremented after it is displayed, so the starting value is shown
                // once. Each tick reposts itself one second later.
                remainingSeconds--;
                handler.postDelayed(this, 1000);
            }
        }
    }

    public void cancelTimer() {
        if (handler != null) {
            // This only drops a tick still waiting in the queue; the next type-1 bind creates a
            // fresh handler and timer.
            handler.removeCallbacks(timerThread);
        }
    }

    public static class ViewHolder {
        public LinearLayout tapContainer;
        public TextView title;
        public AppCompatTextView more;

        public ViewHolder(View view) {
            View container = view.findViewById(R.id.tap);
            // tapContainer stays null unless the tap view is a LinearLayout.
            if (container != null && container instanceof LinearLayout) {
                tapContainer = (LinearLayout)container;
            }
            title = view.findViewById(R.id.name);
            more = view.findViewById(R.id.more);
        }
    }
}
