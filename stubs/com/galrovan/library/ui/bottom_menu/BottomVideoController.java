// Stand-in for the galrovan library's BottomVideoController (served by no registry): a bottom sheet over the chat that
// shows a video link's title, host text and a progress view, with buttons to copy the link or open it elsewhere.
// a() tells whether one is showing, b is its listener, d() shows it (the names the chat SDK calls).
package com.galrovan.library.ui.bottom_menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomVideoController {

    public interface b {
        void copyLink(String link);

        void openLinkIn(String link);
    }

    private static boolean showing;

    /** Whether a controller is on screen. */
    public static boolean a() {
        return showing;
    }

    private final Builder builder;

    private BottomVideoController(Builder builder) {
        this.builder = builder;
    }

    /** Shows the controller. */
    public void d() {
        Context context = builder.context;
        if (context == null) return;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(builder.backgroundColor);
        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setTextColor(builder.titleColor);
        root.addView(title);
        TextView host = new TextView(context);
        host.setText(builder.hostText);
        host.setTextColor(builder.textColor);
        root.addView(host);
        if (builder.progressView != null) {
            if (builder.progressView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.progressView.getParent()).removeView(builder.progressView);
            }
            root.addView(builder.progressView);
        }
        final String link = builder.playLink != null ? builder.playLink : builder.videoUrl;
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        Button copy = new Button(context);
        copy.setText(android.R.string.copy);
        copy.setTextColor(builder.leftButtonTextColor);
        copy.setOnClickListener(v -> {
            if (builder.listener != null && link != null) builder.listener.copyLink(link);
            dialog.dismiss();
        });
        root.addView(copy);
        Button open = new Button(context);
        open.setText(android.R.string.ok);
        open.setTextColor(builder.rightButtonTextColor);
        open.setOnClickListener(v -> {
            if (builder.listener != null && link != null) builder.listener.openLinkIn(link);
            dialog.dismiss();
        });
        root.addView(open);
        dialog.setContentView(root);
        dialog.setOnDismissListener(d -> showing = false);
        showing = true;
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private String hostText;
        private String playLink;
        private String title;
        private String videoUrl;
        private int textColor;
        private int titleColor;
        private int leftButtonTextColor;
        private int rightButtonTextColor;
        private int centerButtonIconTint;
        private int backgroundColor;
        private View progressView;
        private b listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setHostText(String hostText) { this.hostText = hostText; return this; }

        public Builder setPlayLink(String playLink) { this.playLink = playLink; return this; }

        public Builder setTitle(String title) { this.title = title; return this; }

        public Builder setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; return this; }

        public Builder setTextColor(int color) { this.textColor = color; return this; }

        public Builder setTitleColor(int color) { this.titleColor = color; return this; }

        public Builder setLeftButtonTextColor(int color) { this.leftButtonTextColor = color; return this; }

        public Builder setRightButtonTextColor(int color) { this.rightButtonTextColor = color; return this; }

        public Builder setCenterButtonIconTint(int color) { this.centerButtonIconTint = color; return this; }

        public Builder setBackgroundColor(int color) { this.backgroundColor = color; return this; }

        public Builder setProgressView(View view) { this.progressView = view; return this; }

        public Builder setListener(b listener) { this.listener = listener; return this; }

        public BottomVideoController build() {
            return new BottomVideoController(this);
        }
    }
}
