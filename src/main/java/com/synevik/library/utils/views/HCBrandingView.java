package com.synevik.library.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.synevik.library.ColorHelperKt;
import com.synevik.library.R;
import com.synevik.library.core.options.design.HCTheme;

/**
 * The "powered by" strip under the chat screens, on the theme's message-area background; the host screen opens the
 * link on click.
 */
public class HCBrandingView extends AppCompatTextView {

    @Nullable
    private HCTheme theme;

    public HCBrandingView(Context context) {
        this(context, null);
    }

    public HCBrandingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(R.string.hc_powered_by);
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    @Nullable
    public HCTheme getTheme() {
        return theme;
    }

    public void setTheme(@Nullable HCTheme theme) {
        this.theme = theme;
        if (theme == null) {
            return;
        }
        int background = ContextCompat.getColor(getContext(), theme.getMessageArea().getBackgroundColor());
        setBackgroundColor(background);
        setTextColor(ColorHelperKt.getOnColor(background));
    }
}
