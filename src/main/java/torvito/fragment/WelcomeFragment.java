/*
 * One page of a welcome screen, with an image, a title, Facebook and mobile-number buttons and an
 * invite link. Taps are forwarded to a host that implements Listener. onAttach captures that host,
 * and onCreateView binds the views and tags the root with the page number. onStart installs the
 * tap listeners and decides whether the invite link shows, using the cached notice; onDestroy
 * removes the listeners. showReferral and showRedirectLink null-check their views, so calling them
 * before onCreateView leaves the views untouched.
 */
package torvito.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import torvito.backend.NoticeBackend;
import torvito.backend.model.AdItem;
import torvito.backend.model.InviteResponse;
import torvito.backend.model.NoticeResponse;
import torvito.core.Analytics;
import torvito.core.App;
import torvito.core.Config;
import moo.locker.util.ResourcesUtil;
import torvito.util.Utils;

import com.andexert.library.RippleView;
import com.squareup.picasso.Callback;
import com.moo.cash.athena.R;

public class WelcomeFragment extends Fragment implements View.OnClickListener {

    private TextView titleText;
    private TextView inviteLink;
    private ImageView mainImage;
    private RippleView fbButton;
    private RippleView mobileNumberButton;
    /**
     * Page index from the arguments, defaulting to 0. It is stored as the root view's tag.
     */
    private int page;
    private Listener listener;
    /**
     * Passed to the listener on each invite-link tap; showRedirectLink sets it to false.
     */
    private boolean inviteLinkEnabled = true;
    private View referralLayout;
    private ImageView referralAvatar;
    private ProgressBar referralProgress;

    public static WelcomeFragment newInstance(int page) {
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides the main image, reveals the referral layout and loads the inviter's avatar. The title
     * is filled with the inviter's name and coin amount, or hidden when there is no name. With a
     * null invite only the two visibility changes happen.
     */
    public void showReferral(InviteResponse invite) {
        if (mainImage != null) {
            mainImage.setVisibility(View.GONE);
        }
        if (referralLayout != null) {
            referralLayout.setVisibility(View.VISIBLE);
        }
        if (invite != null && invite.avatar != null && referralAvatar != null) {
            // Both callbacks hide the progress spinner, so a failed avatar load does not leave it
            // spinning.
            App.getPicasso().load(invite.avatar).into(referralAvatar, new Callback() {
                @Override
                public void onSuccess() {
                    if (referralProgress != null) {
                        referralProgress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (referralProgress != null) {
                        referralProgress.setVisibility(View.GONE);
                    }
                }
            });
        }
        if (titleText != null && invite != null) {
            if (invite.fullname != null) {
                titleText.setVisibility(View.VISIBLE);
                // The format string receives two arguments in this order: fullname first, then
                // coin.
                titleText.setText(String.format(
                        ResourcesUtil.getString(R.string.login_referral_title),
                        invite.fullname, invite.coin));
            } else {
                titleText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a host Context that implements Listener is kept. Otherwise listener stays null and
        // onClick ignores every tap.
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        // The main image is also routed here in onStart, but its id has no case, so its taps reach
        // default and do nothing.
        switch (view.getId()) {
            case R.id.btn_fb:
                listener.onFbClick();
                break;
            case R.id.btn_mobile_number:
                listener.onMobileNumberClick();
                break;
            case R.id.invite_link:
                listener.onInviteLinkClick(inviteLinkEnabled);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.setCurrentScreen(getActivity(), "WelcomeFragment");
        Bundle args = getArguments();
        if (args != null) {
            page = args.getInt("page", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_welcome, container, false);
        mainImage = v.findViewById(R.id.main_image);
        titleText = v.findViewById(R.id.title);
        fbButton = v.findViewById(R.id.btn_fb);
        mobileNumberButton = v.findViewById(R.id.btn_mobile_number);

        TextView welcomeText = v.findViewById(R.id.welcom_sub_text);
        // getText is used rather than getString, so any styling in the resource is kept.
        welcomeText.setText(ResourcesUtil.getText(R.string.welcome_sub));

        inviteLink = v.findViewById(R.id.invite_link);
        referralLayout = v.findViewById(R.id.referral_layout);
        referralAvatar = v.findViewById(R.id.referral_avatar);
        referralProgress = v.findViewById(R.id.referral_avatar_progress);

        v.setTag(page);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
        // onDestroy runs after the view is torn down, but the fields still hold the views, so
        // clearing their listeners does not hit null here.
        fbButton.setOnRippleCompleteListener(null);
        mobileNumberButton.setOnRippleCompleteListener(null);
        inviteLink.setOnClickListener(null);
        mainImage.setOnClickListener(null);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The ripple buttons call onClick only when the ripple animation finishes, not on touch.
        // The rippleView's id matches the btn_fb or btn_mobile_number case.
        fbButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                onClick(rippleView);
            }
        });
        mobileNumberButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                onClick(rippleView);
            }
        });

        // Listeners are set on every onStart and cleared only in onDestroy.
        inviteLink.setOnClickListener(this);
        mainImage.setOnClickListener(this);

        NoticeResponse noticeResponse = NoticeBackend.getCachedNotice();
        // The link shows only when a cached notice exists, is_police is false, the referral entry
        // is absent or enabled, and Config.isReferralHidden is false. Every other case, including
        // no cached notice, reaches INVISIBLE, which keeps the link's layout space.
        if (noticeResponse != null && !noticeResponse.is_police) {
            AdItem referral = noticeResponse.referral;
            if ((referral == null || referral.enable) && !Config.isReferralHidden) {
                inviteLink.setVisibility(View.VISIBLE);
                return;
            }
        }
        inviteLink.setVisibility(View.INVISIBLE);
    }

    public void showRedirectLink() {
        if (inviteLink != null) {
            // If inviteLink is still null, neither the flag nor the text changes. Otherwise later
            // taps report enabled=false and the link shows the app's label.
            inviteLinkEnabled = false;
            inviteLink.setText(String.format(
                    ResourcesUtil.getString(R.string.welcome_redirect_link),
                    Utils.getAppLabel()));
        }
    }

    public interface Listener {
        void onMobileNumberClick();
        void onInviteLinkClick(boolean enabled);
        void onFbClick();
    }
}
