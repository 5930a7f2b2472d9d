/*
 * Shows a server-described dialog: the caller passes JSON under the "dialog_data" argument,
 * onCreate turns it into a DialogResponse with Gson, and onCreateView builds an optional cover
 * image, Markdown title and content, a keyed list and a row of buttons from it, hiding each part
 * that is absent or empty. Button taps hand the button's callback string to a Listener held in a
 * static field, run the button's action, then dismiss. newInstance sets that shared listener and
 * onDismiss clears it, so it always belongs to the most recently created dialog. onResume and
 * onPause attach and detach the close handler and size the window.
 */
package torvito.dialog;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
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
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import torvito.backend.model.DialogButtonResponse;
import torvito.backend.model.DialogResponse;
import torvito.core.App;
import torvito.core.Logger;
import moo.locker.util.ResourcesUtil;
import torvito.util.ScreenSizeUtil;
import torvito.util.Utils;

import androidx.fragment.app.DialogFragment;
import io.noties.markwon.Markwon;
import com.moo.cash.athena.R;

public class DialogTemplate extends DialogFragment implements View.OnClickListener {

    private DialogResponse dialogResponse;
    private static Listener listener;
    private ImageView closeView;

    /**
     * The callback goes into a static field, so creating a second dialog replaces the listener
     * used by one already on screen.
     */
    public static DialogTemplate newInstance(Bundle args, Listener callback) {
        DialogTemplate fragment = new DialogTemplate();
        fragment.setArguments(args);
        // 1 = no-title dialog style
        fragment.setStyle(1, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        listener = callback;
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is routed here, and only while resumed with a cover shown, because
        // onResume and onPause add and remove this listener.
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing bundle or key leaves dialogResponse null, and onCreateView then falls back
            // to the superclass instead of building the layout.
            String response = bundle.getString("dialog_data");
            if (response != null) {
                Logger.log("json:" + response);
                dialogResponse = App.getGson().fromJson(response, DialogResponse.class);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_template, container);
        // Checks the parsed response, which onCreate only sets when "dialog_data" was present.
        if (view == null || dialogResponse == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        final View coverContainer = view.findViewById(R.id.cover_container);
        if (dialogResponse.cover != null) {
            ImageView cover = (ImageView) view.findViewById(R.id.cover);
            App.getPicasso().load(dialogResponse.cover).into(cover);
            coverContainer.setVisibility(View.VISIBLE);
            // The close icon is looked up only in the cover branch, so without a cover closeView
            // stays null and the lifecycle methods skip it.
            closeView = (ImageView) view.findViewById(R.id.close);
        } else {
            coverContainer.setVisibility(View.GONE);
        }

        TextView title = (TextView) view.findViewById(R.id.title);
        if (dialogResponse.title != null && !dialogResponse.title.isEmpty()) {
            Markwon.create(title.getContext()).setMarkdown(title, dialogResponse.title);
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        TextView content = (TextView) view.findViewById(R.id.content);
        if (dialogResponse.content != null && !dialogResponse.content.isEmpty()) {
            Markwon.create(content.getContext()).setMarkdown(content, dialogResponse.content);
            content.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.GONE);
        }

        final TableLayout listView = (TableLayout) view.findViewById(R.id.list);
        if (dialogResponse.list != null && dialogResponse.list.size() > 0) {
            // Each entry becomes one row: the key goes into the badge and the value is rendered as
            // Markdown beside it.
            for (final String key : dialogResponse.list.keySet()) {
                final TableRow wrapper = new TableRow(getContext());
                final TableRow rowView = (TableRow) LayoutInflater.from(getContext())
                        .inflate(R.layout.dialog_template_row, wrapper, false);
                final TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, Utils.dpToPx(8));
                wrapper.setLayoutParams(params);
                final TextView number = (TextView) rowView.findViewById(R.id.number);
                final RelativeLayout numberContainer = (RelativeLayout) rowView.findViewById(R.id.number_container);
                // The pattern also matches an empty key. For example "3" gets a fixed 22dp red
                // circle, while "A1" gets a wrap-content red box with 4dp padding on every side.
                if (key.matches("^[0-9]*$")) {
                    numberContainer.setLayoutParams(new TableRow.LayoutParams(Utils.dpToPx(22), Utils.dpToPx(22)));
                    numberContainer.setBackground(ResourcesUtil.getDrawable(R.drawable.red_circle));
                } else {
                    numberContainer.setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                    final int numberPadding = Utils.dpToPx(4);
                    numberContainer.setPadding(numberPadding, numberPadding, numberPadding, numberPadding);
                    numberContainer.setBackgroundColor(ResourcesUtil.getColor(R.color.red));
                }
                number.setText(key);
                final TextView row = (TextView) rowView.findViewById(R.id.message);
                Markwon.create(row.getContext()).setMarkdown(row, dialogResponse.list.get(key));
                // The shared params give every row full width and an 8dp bottom margin.
                listView.addView(rowView, params);
            }
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }

        // Unlike the other sections, the button container is only made visible here and is never
        // hidden, so with no buttons it keeps the layout's own visibility.
        if (dialogResponse.buttons != null && dialogResponse.buttons.length > 0) {
            final ViewGroup buttons = (ViewGroup) view.findViewById(R.id.buttons);
            for (final DialogButtonResponse buttonResponse : dialogResponse.buttons) {
                final Button button = (Button) LayoutInflater.from(getContext())
                        .inflate(R.layout.dialog_template_button, buttons, false);
                button.setText(buttonResponse.name);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, only the callback is skipped; the action and the
                        // dismiss still run.
                        if (listener != null) {
                            if (buttonResponse.callback != null && !buttonResponse.callback.isEmpty())
                                listener.onCallback(buttonResponse.callback);
                        }
                        // The callback runs before dismiss because dismissal reaches onDismiss,
                        // which clears the static listener.
                        handleAction(buttonResponse.type, buttonResponse.message);
                        dismiss();
                    }
                });
                buttons.addView(button);
            }
            buttons.setVisibility(View.VISIBLE);
        }

        final Window window = getDialog().getWindow();
        if (window != null) {
            // The transparent window background lets the inflated layout's own background and
            // shape show as the dialog.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }

        return view;
    }

    /**
     * Only the "share" type does anything, and only with a non-empty message; any other type, or a
     * null one, is ignored.
     */
    private void handleAction(String action, String message) {
        if (action == null)
            return;
        switch (action) {
            case "share":
                if (message != null && !message.isEmpty())
                    Utils.shareText(getContext(), message);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (closeView != null)
            closeView.setOnClickListener(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the static listener here means a dialog created later through newInstance must
        // supply its own callback.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (closeView != null)
            closeView.setOnClickListener(DialogTemplate.this);
        final Window window = getDialog().getWindow();
        if (window != null) {
            // Each resume locks the hosting activity to portrait, but only when the dialog has a
            // window.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            final WindowManager.LayoutParams params = window.getAttributes();
            // 80% of the screen width
            final int width = ScreenSizeUtil.getScreenWidth() - (int) (ScreenSizeUtil.getScreenWidth() * 0.2);
            // For example a 1080px-wide screen gives 1080 - (int) 216.0 = 864px; the height
            // follows the content.
            params.width = width;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    /**
     * Receives the non-empty callback string of the tapped button, once per tap, before the dialog
     * closes.
     */
    public interface Listener {
        void onCallback(String str);
    }
}
