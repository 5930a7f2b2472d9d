/*
 * Pages profile tabs whose set and order depend on the build variant flags in Config and on the
 * cached NoticeResponse. The constructor leaves both lists empty. loadTabs fills titles and
 * fragments in parallel and notifies the pager, clearTabs empties them, and indexOfTab finds a tab
 * key's position by looking up its localized title in titles. instantiateItem records each page
 * fragment in fragmentCache by position, and restoreState is overridden to do nothing.
 */
package torvito.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import torvito.backend.NoticeBackend;
import torvito.backend.model.AdItem;
import torvito.backend.model.NoticeResponse;
import torvito.core.Config;
import torvito.fragment.LuckyDrawTabFragment;
import torvito.fragment.ProfileCommunityTabFragment;
import torvito.fragment.ProfileDrawHistoryTabFragment;
import torvito.fragment.ProfileHistoryTabFragment;
import torvito.fragment.ProfileInviteTabFragment;
import torvito.fragment.ProfileOfferTabFragment;
import torvito.fragment.ProfilePlayTabFragment;
import torvito.fragment.ProfileRedeemTabFragment;
import torvito.fragment.ProfileShopTabFragment;
import moo.locker.util.ResourcesUtil;
import torvito.util.Utils;

import com.google.android.material.tabs.TabLayout;
import com.moo.cash.athena.R;

import java.util.ArrayList;
import java.util.List;

public class ProfileAdapter extends FragmentStatePagerAdapter {
  /**
   * Parallel with titles: index i in both lists describes the same tab.
   */
  private List<Fragment> fragments = new ArrayList<>();
  private ArrayList<String> titles = new ArrayList<>();
  /**
   * Filled by instantiateItem; clearTabs does not remove its entries.
   */
  private SparseArray<Fragment> fragmentCache = new SparseArray<>();

  public ProfileAdapter(FragmentManager manager) {
    super(manager);
    fragments.clear();
    titles.clear();
  }

    /**
     * Appends to whatever the lists already hold, so reloading needs clearTabs first. With no
     * cached notice nothing is added and the pager is not notified.
     */
    public void loadTabs(Context context) {
        NoticeResponse response = NoticeBackend.getCachedNotice();
        if (response != null) {
            if (Config.isVariantG) {
                if (response.is_police) {
                    fragments.add(0, ProfileRedeemTabFragment.newInstance(null));
                    titles.add(0, ResourcesUtil.getString(R.string.redeem_tab_title));
                } else {
                    Bundle bundle = new Bundle();
                    titles.add(ResourcesUtil.getString(R.string.winners));
                    bundle.putInt("lucky_draw_tab_type", 2);
                    fragments.add(LuckyDrawTabFragment.newInstance(bundle));
                    titles.add(ResourcesUtil.getString(R.string.history));
                    bundle = new Bundle();
                    bundle.putInt("lucky_draw_tab_type", 1);
                    fragments.add(LuckyDrawTabFragment.newInstance(bundle));
                }
                // Variant G, starting from empty lists: with is_police the list is [redeem], and
                // draws goes to index 1, giving [redeem, draws]; without it the list is [winners,
                // history], and draws goes to index 0, giving [draws, winners, history].
                int drawTitleIndex = response.is_police ? 1 : 0;
                titles.add(drawTitleIndex, ResourcesUtil.getString(R.string.draws));
                Bundle bundle = new Bundle();
                bundle.putInt("lucky_draw_tab_type", 0);
                fragments.add(drawTitleIndex, LuckyDrawTabFragment.newInstance(bundle));
            } else if (Config.isVariantC) {
                if (!response.is_police) {
                    titles.add(0, ResourcesUtil.getString(R.string.redeem_tab_title));
                    fragments.add(0, ProfileRedeemTabFragment.newInstance(null));
                }
                // Variant C: without is_police, redeem sits at 0 and play at 1; with it, play is
                // inserted at 0.
                int title = response.is_police ? 0 : 1;
                titles.add(title,  ResourcesUtil.getString(R.string.play_tab_title));
                fragments.add(title, ProfilePlayTabFragment.newInstance(new Bundle()));
            } else if (Config.isVariantF) {
                // Variant F: redeem first and shop second, with history third only when is_police
                // is false.
                titles.add(0, ResourcesUtil.getString(R.string.redeem_tab_title));
                fragments.add(0, ProfileRedeemTabFragment.newInstance(null));
                titles.add(ResourcesUtil.getString(R.string.shop));
                fragments.add(ProfileShopTabFragment.newInstance());
                if (!response.is_police) {
                    titles.add(ResourcesUtil.getString(R.string.history));
                    fragments.add(ProfileDrawHistoryTabFragment.newInstance(null));
                }
            } else if (Config.isVariantO) {
                titles.add(ResourcesUtil.getString(R.string.redeem_tab_title));
                fragments.add(ProfileRedeemTabFragment.newInstance(null));
                titles.add(ResourcesUtil.getString(R.string.offers));
                fragments.add(ProfileOfferTabFragment.newInstance(null));
            }

            // The shared tabs below are appended after the variant tabs, and only when is_police
            // is false and the variant is not B.
            if (!response.is_police && !Config.isVariantB) {
                // Variant O already added its offers tab, so it skips earn and instead gets a
                // history tab when context is non-null and usage-stats permission is granted.
                boolean redirectToOffer = Config.isVariantO;
                if (!redirectToOffer) {
                    titles.add(ResourcesUtil.getString(R.string.earn));
                    fragments.add(ProfileOfferTabFragment.newInstance(null));
                }

                if (context != null && Utils.hasUsageStatsPermission(context) && redirectToOffer) {
                    titles.add(ResourcesUtil.getString(R.string.history));
                    fragments.add(ProfileHistoryTabFragment.newInstance(null));
                }

                // The invite tab is added only when referral is enabled.
                if (response.referral.enable) {
                    titles.add(ResourcesUtil.getString(R.string.notification_invite));
                    fragments.add(ProfileInviteTabFragment.newInstance(null));
                }

                AdItem community = response.community;
                // The community tab needs a non-null community with a non-null, non-empty blog.
                if (community != null && community.blog != null && !community.blog.isEmpty()) {
                    titles.add(ResourcesUtil.getString(R.string.community));
                    fragments.add(ProfileCommunityTabFragment.newInstance(null));
                }
            }
            // Makes the pager re-read the count and page titles after tabs are added.
            notifyDataSetChanged();
        }
    }

    /**
     * Matches by localized title rather than by key, so the first tab with that title wins (for
     * example the first history-titled tab), and an unknown key or an unloaded tab gives -1.
     */
    public int indexOfTab(String tab) {
      String title = "";
      switch (tab) {
        case "redeem":
          title = ResourcesUtil.getString(R.string.redeem_tab_title);
          break;
        case "winners":
          title = ResourcesUtil.getString(R.string.winners);
          break;
        case "history":
          title = ResourcesUtil.getString(R.string.history);
          break;
        case "draws":
          title = ResourcesUtil.getString(R.string.draws);
          break;
        case "shop":
        case "cashback":
          title = ResourcesUtil.getString(R.string.shop);
          break;
        case "play":
          title = ResourcesUtil.getString(R.string.play_tab_title);
          break;
        case "invite":
          title = ResourcesUtil.getString(R.string.notification_invite);
          break;
        case "community":
          title = ResourcesUtil.getString(R.string.community);
          break;
        case "offer":
        case "earn":
          // Uses the same variant O check as loadTabs, where the offers title replaces earn.
          title = Config.isVariantO ? ResourcesUtil.getString(R.string.offers) : ResourcesUtil.getString(R.string.earn);
          break;
      }
      return titles.indexOf(title);
    }

    /**
     * The layout is inflated without a parent, so its root layout params are dropped; a null tab
     * is skipped.
     */
    public void setCustomTabView(TabLayout.Tab tabView, Context context) {
      LayoutInflater inflater = LayoutInflater.from(context);
      if (tabView != null) {
        tabView.setCustomView(inflater.inflate(R.layout.custom_tab_view, null));
      }
    }

    /**
     * Skips the base restoration, so saved fragment states are not reapplied and pages come from
     * getItem again.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
      //do nothing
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
  public Object instantiateItem(ViewGroup container, int position) {
    // Stores whatever fragment the base returns under its position, so getFragmentCache exposes
    // the fragment instances the pager has instantiated.
    Fragment f = (Fragment) super.instantiateItem(container, position);
    fragmentCache.put(position, f);

    return f;
  }

  /**
   * Neither notifies the pager nor clears fragmentCache; a following loadTabs sends the
   * notification.
   */
  public void clearTabs() {
    fragments.clear();
    titles.clear();
  }

  public SparseArray<Fragment> getFragmentCache() {
    return fragmentCache;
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
