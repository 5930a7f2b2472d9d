/*
 * Builds the onboarding pager's page list once, in the constructor, from the cached notice and the
 * brand flag, and serves it by position.
 */
package torvito.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import torvito.backend.NoticeBackend;
import torvito.backend.model.NoticeResponse;
import torvito.core.Config;
import torvito.fragment.BoardingFragment;
import torvito.fragment.WelcomeFragment;

import java.util.ArrayList;

public class BoardingAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> fragments;

    public BoardingAdapter(FragmentManager fm) {
        super(fm);

        fragments = new ArrayList<Fragment>();

        NoticeResponse noticeResponse = NoticeBackend.getCachedNotice();

        // Traces: with no cached notice or the Moocash brand, the list is just WelcomeFragment(0).
        // A notice with is_police set gives just WelcomeFragment(2). Otherwise the pages are
        // BoardingFragment(0), BoardingFragment(1) and WelcomeFragment(2). A welcome page always
        // ends the list and stops the loop.
        for (int i = 0; i < 3; i++) {
            if (i == 2 || noticeResponse == null || Config.isMoocashBrand) {
                fragments.add(WelcomeFragment.newInstance(i));
                break;
            } else if (!noticeResponse.is_police)
                fragments.add(BoardingFragment.newInstance(i));
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are recreated on every data change
        return -2;
    }
}
