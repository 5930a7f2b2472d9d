/*
 * Supplies gig tabs to a pager from two parallel lists built in the constructor, titles and
 * fragments, whose indexes must stay aligned. Every user gets the all and submitted tabs. Staff,
 * per the cached notice, also get created and ended tabs, so both lists hold two or four entries.
 */
package torvito.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import torvito.backend.NoticeBackend;
import torvito.backend.model.NoticeResponse;
import torvito.fragment.GigsTabFragment;
import moo.locker.util.ResourcesUtil;

import com.moo.cash.athena.R;

import java.util.ArrayList;
import java.util.List;

public class GigsAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> titles;

    private List<Fragment> fragments;

    public GigsAdapter(FragmentManager fm, String filterLink) {
        super(fm);
        this.titles = new ArrayList<>();
        this.titles.add(ResourcesUtil.getString(R.string.gigs_all));
        this.titles.add(ResourcesUtil.getString(R.string.gigs_submitted));

        NoticeResponse notice = NoticeBackend.getCachedNotice();
        if (notice != null && notice.is_staff) {
            this.titles.add(ResourcesUtil.getString(R.string.gigs_created));
            this.titles.add(ResourcesUtil.getString(R.string.gigs_ended));
        }

        fragments = new ArrayList<>();
        // One Bundle is reused for every tab and changed between newInstance calls. "filter_link"
        // is present only for the first tab (gigs_type 0) and is removed before the others are
        // built.
        Bundle args = new Bundle();
        if (filterLink != null) {
            args.putString("filter_link", filterLink);
        }
        args.putInt("gigs_type", 0);
        fragments.add(GigsTabFragment.newInstance(args));
        args.remove("filter_link");
        // Tab order against gigs_type is all 0, submitted 3, created 1, ended 2, matching the
        // title order above.
        args.putInt("gigs_type", 3);
        fragments.add(GigsTabFragment.newInstance(args));

        if (notice != null && notice.is_staff) {
            args.putInt("gigs_type", 1);
            fragments.add(GigsTabFragment.newInstance(args));
            args.putInt("gigs_type", 2);
            fragments.add(GigsTabFragment.newInstance(args));
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Out-of-range positions yield null instead of throwing.
        if (fragments.size() == 0) return null;

        if (position >= fragments.size()) {
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are recreated on every data change
        return -2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
