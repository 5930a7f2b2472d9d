/*
 * Builds one onboarding page from its "page" argument. Pages 0 and 1 each set a background color,
 * an image, a title and a description, and page 1 also shows the sub view. Any other number leaves
 * the inflated layout unchanged, with sub hidden.
 */
package torvito.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import torvito.core.App;
import moo.locker.util.ResourcesUtil;

import com.moo.cash.athena.R;

public class BoardingFragment extends Fragment {

    /**
     * The field container shares its name with the onCreateView parameter, so that method and
     * onViewCreated reach the field through this.container.
     */
    private View        container, sub, referralLayout;
    private ImageView   mainImage, referralAvatar;
    private TextView    title, description;
    private ProgressBar referralAvatarProgress;

    private int page;

    /**
     * The page number is kept in the arguments, so it survives recreation; onCreate reads it back,
     * with 0 as the default.
     */
    public static BoardingFragment newInstance(int page) {
        BoardingFragment fragment = new BoardingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page", page);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            page = bundle.getInt("page", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding, container, false);
        this.container = view.findViewById(R.id.container);
        mainImage = view.findViewById(R.id.main_image);
        title = view.findViewById(R.id.title);
        description = view.findViewById(R.id.description);
        sub = view.findViewById(R.id.sub);
        referralLayout = view.findViewById(R.id.referral_layout);
        referralAvatar = view.findViewById(R.id.referral_avatar);
        referralAvatarProgress = view.findViewById(R.id.referral_avatar_progress);
        // The root view carries the page number as its tag, so the page can be identified from the
        // view alone.
        view.setTag(page);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // sub is hidden before the switch, so only page 1 ends up showing it.
        sub.setVisibility(View.GONE);
        switch (page) {
            case 0:
                // Page 0 uses the third onboarding image and strings, and page 1 the fourth, each
                // on its own background color.
                this.container.setBackgroundColor(ResourcesUtil.getColor(R.color.green));
                App.getPicasso().load(R.drawable.img_onboard_3).into(mainImage);
                title.setText(R.string.on_boarding_3_title);
                description.setText(R.string.on_boarding_3_description);
                break;
            case 1:
                this.container.setBackgroundColor(ResourcesUtil.getColor(R.color.blue));
                App.getPicasso().load(R.drawable.img_onboard_4).into(mainImage);
                title.setText(R.string.on_boarding_4_title);
                description.setText(R.string.on_boarding_4_description);
                sub.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
