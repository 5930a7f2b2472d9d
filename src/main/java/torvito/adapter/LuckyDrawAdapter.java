/*
 * Pages three LuckyDrawTabFragment instances, each created from a Bundle whose lucky_draw_tab_type
 * selects the tab, with titles taken from string resources. Both lists are filled once in the
 * constructor, so getCount, getItem and getPageTitle index parallel lists of equal length.
 */
package torvito.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import torvito.fragment.LuckyDrawTabFragment;
import moo.locker.util.ResourcesUtil;

import com.moo.cash.athena.R;

import java.util.ArrayList;
import java.util.List;

public class LuckyDrawAdapter extends FragmentStatePagerAdapter {
  private ArrayList<String> titles = new ArrayList<>();
  private List<Fragment> fragments = new ArrayList<>();
  public LuckyDrawAdapter(FragmentManager fm) {
    super(fm);
    String trending = ResourcesUtil.getString(R.string.popular);
    String winner = ResourcesUtil.getString(R.string.winners);
    String myDraw = ResourcesUtil.getString(R.string.my_draw);
    // Title order popular, winners, my draw pairs by index with tab types 0, 2 and 1 below.
    titles.add(trending);
    titles.add(winner);
    titles.add(myDraw);
    fragments.clear();
    // One Bundle is reused, and its tab type is overwritten before each newInstance call.
    Bundle bundle = new Bundle();
    bundle.putInt("lucky_draw_tab_type", 0);
    fragments.add(LuckyDrawTabFragment.newInstance(bundle));
    bundle.putInt("lucky_draw_tab_type", 2);
    fragments.add(LuckyDrawTabFragment.newInstance(bundle));

    bundle.putInt("lucky_draw_tab_type", 1);
    fragments.add(LuckyDrawTabFragment.newInstance(bundle));
  }

  @Override
  public Fragment getItem(int position) {
    // Returns null rather than throwing for a position past the end.
    if (fragments.size() == 0) {
      return null;
    }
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
  public CharSequence getPageTitle(int position) {
    // Throws for a position outside titles, unlike getItem.
    return titles.get(position);
  }
}
