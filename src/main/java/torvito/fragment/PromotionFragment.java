/*
 * Shows a full-screen promotion with an image, a title, two texts, an action button and a close
 * view, picked by the "promotion_type" argument. bindPromotion fills the views and tags the button
 * and the secondary text with an action name. onClick reads those tags, runs the action and
 * finishes the host activity for most outcomes. Tapping the secondary text on the rate screen
 * instead rebinds the page to the contact screen in place. Click listeners are attached only while
 * the fragment is resumed.
 */
package torvito.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import torvito.activity.WebviewActivity;
import torvito.backend.ProfileBackend;
import torvito.backend.model.ProfileResponse;
import torvito.core.App;
import moo.locker.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.moo.cash.athena.R;

/**
 * Fragment shown for promotions.
 */
public class PromotionFragment extends Fragment implements View.OnClickListener {
    // containers
    private ImageView imageView;
    private TextView titleText;
    private TextView contentText;
    private TextView secondaryText;
    private Button actionButton;
    private View closeView;

    // data
    private String promotionType;
    private SharedPreferencesUtil preferences;
    /**
     * Loaded in onCreate; when it is null, the invite screen keeps the layout's own content text.
     */
    private ProfileResponse profileResponse;

    public static PromotionFragment newInstance(Bundle data) {
        if (data == null) {
            data = new Bundle();
        }
        PromotionFragment fragment = new PromotionFragment();
        fragment.setArguments(data);

        return fragment;
    }

    /**
     * promotionType must be non-null, since a switch on a null String throws; an empty or unknown
     * type falls through to the rate screen.
     */
    private void bindPromotion() {
        // main content
        switch (promotionType) {
            case "invite":
            // The three invite-family types share the image, title and secondary text; only
            // "invite" gets the invite button, and the other two get contact_us.
            case "no_earn":
            case "double_coin":
                App.getPicasso().load(R.drawable.fsp_invite).into(imageView);
                titleText.setText(R.string.promotion_invite_title);
                if (promotionType.equalsIgnoreCase("invite")) {
                    if (profileResponse != null) {
                        // Fills the text with the total referral reward and lifetime earnings; for
                        // example, a referral_gem of 50 with 3 steps gives 150.
                        contentText.setText(String.format(ResourcesUtil.getString(R.string.promotion_invite_content),
                                profileResponse.profile.referral_gem * profileResponse.profile.referral_gem_steps,
                                profileResponse.profile.lifetime_earned));
                    }
                    actionButton.setText(R.string.notification_invite);
                    actionButton.setTag("invite");
                } else {
                    if (promotionType.equalsIgnoreCase("no_earn")) {
                        contentText.setText(R.string.promotion_invite_no_earn_content);
                    } else if (promotionType.equalsIgnoreCase("double_coin")) {
                        contentText.setText(R.string.promotion_invite_double_coin_content);
                    }
                    actionButton.setText(R.string.contact_us);
                    actionButton.setTag("contact_us");
                }
                secondaryText.setText(R.string.promotion_invite_content_2);
                secondaryText.setTag("invite");
                // save invite promotion's shown time
                preferences.putInt("pref_promotion_invite_timestamp", Utils.currentTimeSeconds());
                break;
            case "contact_us":
                App.getPicasso().load(R.drawable.fsp_rate2).into(imageView);
                titleText.setText(R.string.promotion_contact_title);
                contentText.setText(R.string.promotion_contact_content);
                secondaryText.setText(R.string.no_thanks);
                secondaryText.setTag("contact_us");
                actionButton.setText(R.string.contact_us);
                actionButton.setTag("contact_us");
                break;
            case "rate":
            default:
                App.getPicasso().load(R.drawable.fsp_rate1).into(imageView);
                // The rate title is formatted with the app label.
                titleText.setText(String.format(ResourcesUtil.getString(R.string.promotion_rate_title), Utils.getAppLabel()));
                contentText.setText(R.string.promotion_rate_content);
                secondaryText.setText(R.string.no_thanks);
                secondaryText.setTag("rate");
                actionButton.setText(R.string.promotion_rate_button);
                actionButton.setTag("rate");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        boolean finish = false;
        int id = view.getId();
        switch (id) {
            case R.id.button:
                // Tags come from bindPromotion; an unknown tag leaves finish false, so nothing
                // happens.
                switch (view.getTag().toString()) {
                    case "rate":
                        Utils.openPlayStore(getContext(), Utils.getPackageName());
                        finish = true;
                        break;
                    case "invite":
                        Utils.shareInvite(getContext(), profileResponse);
                        finish = true;
                        break;
                    case "contact_us":
                        Utils.openSupportChat(getContext());
                        finish = true;
                        break;
                }
                break;
            case R.id.close:
                finish = true;
                break;
            case R.id.content_2:
                switch (view.getTag().toString()) {
                    case "contact_us":
                        finish = true;
                        break;
                    case "rate":
                        // Swaps to the contact screen without closing, where "no thanks" is tagged
                        // contact_us and then finishes.
                        promotionType = "contact_us";
                        bindPromotion();
                        break;
                    case "invite":
                        Intent faqIntent = new Intent(getContext(), WebviewActivity.class);
                        faqIntent.putExtra("webview.type.page", "faq.page");
                        startActivity(faqIntent);
                        finish = true;
                        break;
                }
        }
        if (finish) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing type defaults to "", which shows the rate screen.
            promotionType = bundle.getString("promotion_type", "");
        }
        profileResponse = ProfileBackend.loadProfile();

        // Created here, before onCreateView calls bindPromotion, which writes the invite
        // timestamp.
        preferences = new SharedPreferencesUtil(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotion, container, false);
        imageView = (ImageView) view.findViewById(R.id.image);
        titleText = (TextView) view.findViewById(R.id.title);
        contentText = (TextView) view.findViewById(R.id.content);
        secondaryText = (TextView) view.findViewById(R.id.content_2);
        actionButton = (Button) view.findViewById(R.id.button);
        closeView = view.findViewById(R.id.close);

        // since screen area small, we lower the size of top image
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // Screens 800 px tall or less get a fixed 210x350 dp image; taller ones use wrap_content.
        if (height <= 800) {
            imageView.getLayoutParams().width = Utils.dpToPx(210);
            imageView.getLayoutParams().height = Utils.dpToPx(350);
        } else {
            imageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Must run after every view above is found, since bindPromotion writes to all of them.
        bindPromotion();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are removed on pause and added again in onResume, so taps act only while the
        // fragment is resumed.
        secondaryText.setOnClickListener(null);
        actionButton.setOnClickListener(null);
        closeView.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        secondaryText.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
