/*
 * Shows a play prompt in one of two modes, chosen by the boolean argument "play_dialog_is_video".
 * The default mode offers a blog link and an external page. The video mode applies only when a
 * cached notice exists: it rewrites the texts from the notice's video figures and turns the main
 * button into a launcher for PassiveVideoActivity. onCreateView reads the argument into isVideo
 * and fills the texts, onStart sizes the window, and onClick routes each button by view id. The
 * get and close buttons dismiss the dialog, while the learn button opens a web page and leaves the
 * dialog showing.
 */
package torvito.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import torvito.activity.PassiveVideoActivity;
import torvito.activity.WebviewActivity;
import torvito.backend.NoticeBackend;
import torvito.backend.model.NoticeResponse;
import torvito.common.Update;
import torvito.core.App;
import torvito.core.Config;
import moo.locker.util.ResourcesUtil;
import torvito.util.ScreenSizeUtil;

import androidx.fragment.app.DialogFragment;
import com.moo.cash.athena.R;

/**
 * Dialog whose buttons respond only while it is resumed, since the click listeners are
 * attached in onStart and onResume and removed in onPause.
 */
public class PlayDialog extends DialogFragment implements View.OnClickListener {

    private ImageView       closeButton;
    private Button          learnButton;
    private Button          getButton;
    private boolean         isVideo;

    /**
     * A null argument bundle is replaced by an empty one, so getArguments() later returns a bundle
     * and a missing "play_dialog_is_video" key reads as false.
     */
    public static PlayDialog newInstance(Bundle arguments) {
        PlayDialog dialog = new PlayDialog();
        dialog.setArguments(arguments == null ? new Bundle() : arguments);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here do nothing. The get button dismisses the dialog even when there is
        // no context to launch anything from.
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.learn_button:
                // Opens the in-app web view on a fixed blog page with a localized title; nothing
                // dismisses the dialog, so it is still there when the user comes back.
                Intent intent = new Intent(getActivity(), WebviewActivity.class);
                intent.putExtra("webview.type.page", "other_page");
                intent.putExtra("tracking_url", "http://www.appblog.example/blog/how-to-earn-money-playing-games-on-gameapp/");
                intent.putExtra("extendWebViewFragment.title", ResourcesUtil.getString(R.string.blog));
                startActivity(intent);
                break;
            case R.id.get_button:
                if (getContext() != null) {
                    // Video mode starts the video screen as a new task, because it is started from
                    // the context rather than from a fragment call; otherwise the fixed home page
                    // is opened through Update.openUrl.
                    if (isVideo) {
                        Intent launchIntent = new Intent(getContext(), PassiveVideoActivity.class);
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(launchIntent);
                    } else {
                        Update.openUrl(getContext(), "http://apphome.example/");
                    }
                }
                dismiss();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_play, container);
        closeButton = root.findViewById(R.id.close);
        learnButton = root.findViewById(R.id.learn_button);
        getButton = root.findViewById(R.id.get_button);
        // isVideo is fixed here for the dialog's life and decides both the layout set below and
        // what the get button does in onClick.
        isVideo = getArguments() != null && getArguments().containsKey("play_dialog_is_video") && getArguments().getBoolean("play_dialog_is_video");
        TextView title = root.findViewById(R.id.title);
        TextView content = root.findViewById(R.id.content);
        TableLayout tableContent = root.findViewById(R.id.content_list);
        NoticeResponse notice = NoticeBackend.getCachedNotice();
        // These texts are set before the video branch, so in video mode the video title and
        // content overwrite them.
        if (!Config.isUploadHubDefault) {
            title.setText(ResourcesUtil.getString(R.string.daily_gem_dialog_title_mooapps));
            content.setText(ResourcesUtil.getString(R.string.daily_gem_dialog_content_mooapps));
        }
        // The video layout needs the cached notice. With isVideo true and no notice, the default
        // layout is shown, but the get button still opens the video screen.
        if (isVideo && notice != null) {
            ImageView image = root.findViewById(R.id.image);
            App.getPicasso().load(R.drawable.img_dialogue_nogem).into(image);

            title.setText(ResourcesUtil.getString(R.string.video_dialog_title));
            // The second format argument is limit divided by per_gem; for example, a limit of 50
            // with a per_gem of 5 gives 10.
            content.setText(String.format(ResourcesUtil.getString(R.string.video_dialog_content), notice.video.per_gem, notice.video.limit / notice.video.per_gem));
            tableContent.setVisibility(View.GONE);
            learnButton.setVisibility(View.GONE);
            getButton.setText(ResourcesUtil.getString(R.string.watch));
        }
        // A transparent window background leaves only what the inflated layout itself draws
        // visible, without the default dialog frame.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // unset callback
        learnButton.setOnClickListener(null);
        getButton.setOnClickListener(null);
        closeButton.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // set callback again after a pause
        learnButton.setOnClickListener(this);
        getButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // set callback
        learnButton.setOnClickListener(this);
        getButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The width is the screen width minus 20 percent of it, so a 1080-pixel screen gives
            // 1080 - 216 = 864 pixels, and the height wraps the content. This is done in onStart,
            // once the dialog window exists.
            params.width = ScreenSizeUtil.getScreenWidth() - (int) (0.2 * ScreenSizeUtil.getScreenWidth());
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }
}
