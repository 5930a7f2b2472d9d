/*
 * Builds and drives a scrolling list of offer rows (gig categories, featured gigs, ad cards,
 * partner entries, daily-reward tools, a quest banner and empty-state messages) from several
 * backend responses. Each setter stores its response and calls rebuildItems, which posts one
 * runnable to the main looper; that runnable clears the shared items list and rebuilds it from
 * whatever fields are set at that moment, then notifies the view. getItemViewType maps each row's
 * runtime class to a numeric code, onCreateViewHolder inflates the matching layout and wires click
 * listeners, and onBindViewHolder hands the row model its sub-holder. Clicks come back through
 * onClick, which reads the row position from the view tag and forwards to the Listener. destroy
 * stops row timers, empties the list and sets a flag that makes any still-pending rebuild do
 * nothing.
 */
package torvito.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import torvito.activity.GigsActivity;
import torvito.activity.LuckyDrawActivity;
import torvito.adapter.holder.OfferViewHolder;
import torvito.adapter.model.OfferAdTall;
import torvito.adapter.model.OfferGigs;
import torvito.adapter.model.OfferGigsCategory;
import torvito.adapter.model.OfferHeader;
import torvito.adapter.model.OfferHeaderCountDown;
import torvito.adapter.model.OfferLoading;
import torvito.adapter.model.OfferMisc;
import torvito.adapter.model.OfferPartner;
import torvito.adapter.model.OfferQuest;
import torvito.adapter.model.OfferSpacer;
import torvito.adapter.model.OfferVip;
import torvito.backend.NoticeBackend;
import torvito.backend.model.Ad;
import torvito.backend.model.AdsResponse;
import torvito.backend.model.Affiliate;
import torvito.backend.model.AffiliatesResponse;
import torvito.backend.model.GigsCatResponse;
import torvito.backend.model.GigsFeaturedResponse;
import torvito.backend.model.GigsLabelCatResponse;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.ProfileResponse;
import torvito.core.Config;
import moo.locker.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.andexert.library.RippleView;
import androidx.appcompat.widget.PopupMenu;
import com.moo.cash.athena.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class OfferAdapter extends RecyclerView.Adapter<OfferViewHolder> implements View.OnClickListener, OfferLoading.OnClickListener {
    /**
     * Preference key for the time, in seconds, when the no-ads message was first shown; it is
     * written once when ads are missing and removed as soon as ads exist.
     */
    private static final String KEY_RESET_DEVICE_TIMESTAMP = "no_offer_reset_device_timestamp";

    /**
     * Activity kept for anchoring the ad options popup menu, which needs an activity-themed
     * context rather than the application context.
     */
    private final Activity activity;
    /**
     * Application context used for starting activities, building ad rows and checking whether ads
     * may be shown.
     */
    private Context appContext;
    /**
     * Mixed row models; the view type of each row is decided purely by its runtime class in
     * getItemViewType.
     */
    private final List<Object> items;

    // config
    private boolean ready;
    /**
     * Set to null by destroy, after which onClick ignores every click.
     */
    private Listener listener;

    // data
    private SharedPreferencesUtil prefs;
    private AdsResponse adsResponse;
    private ProfileResponse profileResponse;
    private NoticeResponse noticeResponse;
    private AffiliatesResponse affiliates;
    private GigsCatResponse[] gigsCategories;
    private GigsFeaturedResponse[] featuredGigs;
    private GigsLabelCatResponse[] labelCategories;
    private List<GigsCatResponse> gigsCategoryList;
    /**
     * Number of items in the list right after the featured gigs are added, so it includes the gigs
     * header when one was added first; for example header plus 3 featured gigs gives 4.
     */
    private int featuredCount;

    // cached
    private boolean adsPending;
    /**
     * Snapshot of the ad array reused across rebuilds until updateData clears it, so rebuilding
     * for other setters keeps the same ads.
     */
    private List<Ad> cachedAds;
    /**
     * Kept across rebuilds so its state survives; a null value makes the next rebuild create a
     * fresh OfferMisc.
     */
    private OfferMisc miscItem;
    private OfferHeader headerItem;
    /**
     * Kept so its timer can be cancelled before a replacement header is created or when the
     * adapter is destroyed.
     */
    private OfferHeaderCountDown countDownHeader;
    /**
     * Reused across rebuilds and only refreshed with the new profile, so its running state is not
     * recreated each time.
     */
    private OfferQuest questItem;
    /**
     * Once true, posted rebuilds return at once and the list stays empty.
     */
    private boolean destroyed;
    /**
     * Tears down timers and rows. The empty-list notification is posted to the main looper so it
     * can be called from any thread.
     */
    public void destroy() {
        destroyed = true;
        OfferVip.stopTimer();

        if (countDownHeader != null) {
            countDownHeader.cancelTimer();
        }

        if (questItem != null) {
            questItem.stop();
        }

        items.clear();
        new Handler(Looper.getMainLooper()).post(() -> notifyDataSetChanged());
        listener = null;
    }

    /**
     * Returns the row at index, or null when the list is empty or index is at or past its end.
     */
    public Object getItem(int index) {
        int len = items.size();
        if (len > 0 && index < len) {
            return items.get(index);
        }
        return null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public int getItemCount() {
        // The null check guards calls that arrive before the constructor has assigned items.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        if (obj instanceof OfferHeader) {
            return 1;
        } else if (obj instanceof OfferMisc) {
            return 2;
        } else if (obj instanceof OfferAdTall) {
            return 3;
        } else if (obj instanceof OfferPartner) {
            return 6;
        } else if (obj instanceof OfferSpacer) {
            return 7;
        } else if (obj instanceof OfferLoading) {
            return 8;
        } else if (obj instanceof OfferVip) {
            return 9;
        } else if (obj instanceof OfferGigs) {
            return 10;
        } else if (obj instanceof OfferHeaderCountDown) {
            return 11;
        } else if (obj instanceof OfferGigsCategory) {
            return 12;
        } else if (obj instanceof OfferQuest) {
            return 13;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull OfferViewHolder holder, int position) {
        Object obj = getItem(position);
        switch (getItemViewType(position)) {
            case 6:
                ((OfferPartner) obj).bind(holder.partnerHolder, position);
                break;
            case 3:
                ((OfferAdTall) obj).bind(holder.adTallHolder, position);
                break;
            case 1:
                ((OfferHeader) obj).bind(holder.headerHolder, position);
                break;
            case 8:
                ((OfferLoading) obj).bind(holder.loadingHolder, position);
                break;
            case 2:
                ((OfferMisc) obj).bind(holder.miscHolder, position);
                break;
            case 10:
                ((OfferGigs) obj).bind(holder.gigsHolder, position);
                break;
            case 9:
                ((OfferVip) obj).bind(holder.vipHolder, position);
                break;
            case 11:
                ((OfferHeaderCountDown) obj).bind(holder.countDownHolder, position);
                break;
            case 12:
                ((OfferGigsCategory) obj).bind(holder.gigsCategoryHolder, position);
                break;
            case 13:
                ((OfferQuest) obj).bind(holder.questHolder, position);
                break;
        }
    }

    @Override
    public void onLinkClick(int type) {
        if (appContext == null) {
            return;
        }
        switch (type) {
            case 5: {
                // The server base is picked by Config.useAlternateServer, and the current time in
                // seconds is appended as a query parameter.
                StringBuilder url = new StringBuilder(Config.useAlternateServer ? "https://www.rewards-mirror.example/app/redeem_draw/?op=redirect&pid=24" : "https://app.rewards.example/redeem_draw/?op=redirect&pid=19");
                url.append("&time=").append(Utils.currentTimeSeconds());
                Intent intent = new Intent(appContext, LuckyDrawActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("other_url", url.toString());
                appContext.startActivity(intent);
                break;
            }
            case 10: {
                Intent intent = new Intent(appContext, GigsActivity.class);
                // The gigs screen receives the extra "gigs" with value 1.
                intent.putExtra("gigs", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onClick(final View v) {
        if (listener == null) {
            return;
        } else if (v.getTag() == null) {
            return;
        }
        final Object obj = getItem((int) v.getTag());
        switch (v.getId()) {
            case R.id.moocode: {
                if (obj instanceof OfferMisc) {
                    listener.onMooCodeClick();
                }
                break;
            }
            case R.id.offer_ad_container: {
                if (obj instanceof OfferAdTall) {
                    listener.onAdClick(((OfferAdTall) obj).getAd());
                }
                break;
            }
            case R.id.gig_cat_container: {
                if (obj instanceof OfferGigsCategory) {
                    OfferGigsCategory category = (OfferGigsCategory) obj;
                    // An open page switches the auto_page preference off; otherwise the category
                    // URL is opened.
                    if (category.isPageOpen()) {
                        listener.setPreference("auto_page", false);
                    } else {
                        listener.openGigsCategory(category.getUrl());
                    }
                }
                break;
            }
            case R.id.gig_tasks_container: {
                if (obj instanceof OfferGigs) {
                    OfferGigs gig = (OfferGigs) obj;
                    // For featured gigs, an open page sets auto_page on, an open video sets
                    // auto_video on, and only when neither applies is the gig URL opened.
                    if (gig.isPageOpen()) {
                        listener.setPreference("auto_page", true);
                    } else if (gig.isVideoOpen()) {
                        listener.setPreference("auto_video", true);
                    } else {
                        listener.openGigsCategory(gig.getUrl());
                    }
                }
                break;
            }
            case R.id.offer_ad_options: {
                if (obj instanceof OfferAdTall) {
                    PopupMenu popup = new PopupMenu(activity, v);
                    popup.inflate(R.menu.menu_offer);
                    // The menu callback calls the listener only for the skip_ad item and returns
                    // false in every case.
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.skip_ad) {
                                listener.onSkipAd((OfferAdTall) obj);
                            }
                            return false;
                        }
                    });
                    popup.show();
                }
                break;
            }
            case R.id.offer_partner_container: {
                if (obj instanceof OfferPartner) {
                    OfferPartner partner = (OfferPartner) obj;
                    // A positive type is passed on as a partner id; otherwise the partner's
                    // affiliate object is handed on.
                    if (partner.getType() > 0) {
                        listener.openPartnerById(partner.getType());
                    } else {
                        listener.openPartner(partner.getAffiliate());
                    }
                }
                break;
            }
            case R.id.watch: {
                if (obj instanceof OfferMisc) {
                    listener.onWatchClick();
                }
                break;
            }
            case R.id.spin: {
                if (obj instanceof OfferMisc) {
                    OfferMisc misc = (OfferMisc) obj;
                    // A spin is allowed only when the countdown has finished; for example 0 or a
                    // negative remaining time gives true, 1500 ms gives false. The listener is
                    // told either way.
                    boolean spin = misc.getRemainingMillis() <= 0;
                    listener.onSpinResult(spin);
                    if (spin) {
                        misc.reset();
                        // Dropping the cached item makes the next rebuild create a new OfferMisc
                        // instead of reusing the reset one.
                        miscItem = null;
                    }
                }
                break;
            }
            case R.id.vip_container: {
                if (obj instanceof OfferVip) {
                    listener.onVipClick();
                }
                break;
            }
            case R.id.tap: {
                if (obj instanceof OfferHeader) {
                    listener.onTapHeader(((OfferHeader) obj).getType());
                }
                break;
            }
        }
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.layout_history_header;
        switch (viewType) {
            case 1:
                layout = R.layout.layout_history_header;
                break;
            case 2:
                layout = R.layout.layout_offer_misc;
                break;
            case 3:
                layout = R.layout.layout_offer_ad_tall;
                break;
            case 10:
                layout = R.layout.layout_gigs_task;
                break;
            case 6:
                layout = R.layout.layout_offer_partner;
                break;
            case 7:
                layout = R.layout.layout_spacer;
                break;
            case 8:
                layout = R.layout.layout_loading;
                break;
            case 9:
                layout = R.layout.layout_offer_vip_roaming;
                break;
            case 11:
                layout = R.layout.layout_history_header;
                break;
            case 12:
                layout = R.layout.layout_offer_gigs_cat;
                break;
            case 13:
                layout = R.layout.layout_offer_quest;
                break;
            default:
                layout = 0;
                break;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // One holder type serves every layout, and only the sub-holder views found in the inflated
        // layout are non-null, so each null check below wires listeners only for the row type that
        // was inflated.
        OfferViewHolder viewHolder = new OfferViewHolder(v);
        LinearLayout miscContainer = viewHolder.miscHolder.container;
        if (miscContainer != null) {
            miscContainer.setOnClickListener(this);
        }
        RippleView watchRipple = viewHolder.miscHolder.watchButton;
        if (watchRipple != null) {
            // Ripple views call onClick only after their ripple animation completes, so the click
            // handler runs after the visual feedback.
            watchRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    OfferAdapter.this.onClick(rippleView);
                }
            });
        }

        watchRipple = viewHolder.miscHolder.moocodeButton;
        if (watchRipple != null) {
            watchRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    OfferAdapter.this.onClick(rippleView);
                }
            });
        }

        watchRipple = viewHolder.miscHolder.spinButton;
        if (watchRipple != null) {
            watchRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    OfferAdapter.this.onClick(rippleView);
                }
            });
        }

        watchRipple = viewHolder.adTallHolder.container;
        if (watchRipple != null) {
            watchRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    OfferAdapter.this.onClick(rippleView);
                }
            });
        }

        ImageView options = viewHolder.adTallHolder.options;
        if (options != null) {
            options.setOnClickListener(this);
        }

        RelativeLayout tap = viewHolder.headerHolder.container;
        if (tap != null) {
            tap.setOnClickListener(this);
        }
        watchRipple = viewHolder.partnerHolder.container;
        if (watchRipple != null) {
            watchRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    OfferAdapter.this.onClick(rippleView);
                }
            });
        }

        View vipContainer = viewHolder.vipHolder.container;
        if (vipContainer != null) {
            vipContainer.setOnClickListener(this);
        }
        watchRipple = viewHolder.gigsHolder.container;
        if (watchRipple != null) {
            watchRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    OfferAdapter.this.onClick(rippleView);
                }
            });
        }

        watchRipple = viewHolder.gigsCategoryHolder.container;
        if (watchRipple != null) {
            watchRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    OfferAdapter.this.onClick(rippleView);
                }
            });
        }
        return viewHolder;
    }

    /**
     * rebuildItems only posts its work, so assigning prefs afterwards still sets it before the
     * rebuild runs, as long as the constructor finishes before the main looper handles the post,
     * as happens when it is built on the main thread.
     */
    public OfferAdapter(Activity activity, Listener listener) {
        this.items = new ArrayList<>();
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.listener = listener;
        rebuildItems();
        // ready is set before any rows exist, because the first rebuild has only been queued at
        // this point.
        ready = true;

        if (prefs == null) {
            prefs = new SharedPreferencesUtil(activity);
        }
    }

    /**
     * Resets the misc row but keeps the instance, so the next rebuild reuses it.
     */
    public void pauseMisc() {
        if (miscItem != null) {
            miscItem.reset();
        }
    }

    /**
     * Resets the misc row and drops it, so the next rebuild builds a new one.
     */
    public void releaseMisc() {
        if (miscItem != null) {
            miscItem.reset();
            miscItem = null;
        }
    }

    /**
     * Stores the three core responses and marks the ads as pending so the next rebuild takes a new
     * snapshot of the ad array.
     */
    public void updateData(AdsResponse ads, ProfileResponse profile, NoticeResponse notice) {
        adsResponse = ads;
        profileResponse = profile;
        noticeResponse = notice;
        adsPending = true;
        cachedAds = null;
        rebuildItems();
    }

    /**
     * Each setter triggers its own full rebuild; several calls in a row post several rebuilds, and
     * each reads all current fields, so the last one reflects every update.
     */
    public void setAffiliates(AffiliatesResponse affiliates) {
        this.affiliates = affiliates;
        rebuildItems();
    }

    public void setGigsCategories(GigsCatResponse[] categories) {
        this.gigsCategories = categories;
        rebuildItems();
    }

    public void setFeaturedGigs(GigsFeaturedResponse[] featured) {
        this.featuredGigs = featured;
        rebuildItems();
    }

    public void setLabelCategories(GigsLabelCatResponse[] labels) {
        this.labelCategories = labels;
        rebuildItems();
    }

    /**
     * Row order produced: the gigs block (headers, featured gigs, label categories with ads placed
     * inside an install row, plain categories), then the misc tools, then partners, then the ad
     * block inserted at its chosen position, then the quest row put first, and finally a spacer at
     * the end.
     */
    private void rebuildItems() {
        // run on main thread
        new Handler(Looper.getMainLooper()).post(() -> {
            // Guards against rebuilds that were posted before destroy and run after it.
            if (destroyed) {
                return;
            }
            items.clear();
            // Tells the view the list is empty before it is refilled; the notify at the end
            // publishes the finished list.
            notifyDataSetChanged();

            // gigs
            do {
                // Restricted mode hides every gigs row.
                if (Config.isRestricted) {
                    break;
                }

                // With none of the three gigs responses loaded, no gigs rows are added.
                if (gigsCategories == null && labelCategories == null && featuredGigs == null) {
                    break;
                }

                if (gigsCategories != null) {
                    headerItem = new OfferHeader(10);
                    items.add(headerItem);
                }

                List<GigsFeaturedResponse> featuredList;
                if (featuredGigs != null && featuredGigs.length > 0) {
                    featuredList = new ArrayList<>(Arrays.asList(featuredGigs));
                    List<OfferGigs> list = new ArrayList<>();
                    for (GigsFeaturedResponse featured : featuredList) {
                        list.add(new OfferGigs(featured));
                    }

                    items.addAll(list);
                    featuredCount = items.size();

                }

                List<GigsCatResponse> categories;
                List<OfferGigsCategory> gigsCats;

                if (labelCategories != null) {
                    // An empty label list with no showable ads produces only a header and a
                    // no-gigs message; ads are showable only when canShowAds passes and the ad
                    // array is non-empty.
                    if (labelCategories.length <= 0 && !(Utils.canShowAds(appContext) && adsResponse != null && adsResponse.ads != null && adsResponse.ads.length > 0)) {
                        items.add(new OfferHeader(10));
                        items.add(new OfferLoading(this, ResourcesUtil.getString(R.string.no_gigs), 10));
                    } else {
                        if (labelCategories.length > 0) {
                            for (GigsLabelCatResponse row : labelCategories) {
                                categories = new ArrayList<>(Arrays.asList(row.category));
                                gigsCats = new ArrayList<>();
                                for (GigsCatResponse category : categories) {
                                    gigsCats.add(new OfferGigsCategory(category));
                                }

                                // Ads are placed inside the row whose key is "install", in place
                                // of that row's label header, when ads can be shown and exist.
                                if (Utils.canShowAds(appContext) && row.key.equals("install") && adsResponse != null && adsResponse.ads != null && adsResponse.ads.length > 0) {
                                    addAdOffers();
                                } else {
                                    if (categories.size() > 0) {
                                        items.add(new OfferHeader(appContext, 11, row.label));
                                    }
                                }

                                // A label row without categories falls back to an empty-state
                                // message, but only when the ads response exists and holds zero
                                // ads.
                                if (gigsCats.size() > 0) {
                                    items.addAll(gigsCats);
                                } else {
                                    if (adsResponse != null && adsResponse.ads != null && adsResponse.ads.length == 0) {
                                        items.add(new OfferHeader(5));
                                        // Empty-state order: on the vpn brand with no_offer false
                                        // and the click count at or above the maximum, the VIP row
                                        // is shown; else a reason containing "not allow vpn" shows
                                        // that message; else a user with installs whose no-ads
                                        // timestamp is older than 96 hours sees the reset-device
                                        // message; else the plain no-ads message.
                                        if (Config.getBrand().equals("vpn") && !adsResponse.no_offer && Integer.parseInt(Utils.toNumericString(profileResponse.profile.current_vpn_click)) >= Integer.parseInt(Utils.toNumericString(profileResponse.profile.max_vpn_click))) {
                                            items.add(new OfferVip(profileResponse));
                                        } else if (adsResponse != null && adsResponse.ads_reason != null && !adsResponse.ads_reason.isEmpty() && adsResponse.ads_reason.contains("not allow vpn")) {
                                            items.add(new OfferLoading(this, ResourcesUtil.getString(R.string.no_offer_not_allowed_vpn), 0));
                                        } else if (profileResponse != null && profileResponse.profile.stats != null && profileResponse.profile.stats.installs > 0 && isDeviceResetDue()) {
                                            items.add(new OfferLoading(this, ResourcesUtil.getString(R.string.no_offer_reset_device), 5));
                                        } else {
                                            // The timestamp is recorded only the first time no ads
                                            // are shown, so the 96-hour window counts from the
                                            // first empty result, not the latest.
                                            if (prefs.getInt(KEY_RESET_DEVICE_TIMESTAMP, 0) == 0) {
                                                prefs.putInt(KEY_RESET_DEVICE_TIMESTAMP, Utils.currentTimeSeconds());
                                            }
                                            items.add(new OfferLoading(this, ResourcesUtil.getString(R.string.no_ads), 5));
                                        }
                                    }
                                }
                            }

                            // A single install label with no categories also gets a no-gigs header
                            // and message after it.
                            if (labelCategories.length == 1 && labelCategories[0].key.equals("install") && labelCategories[0].category.length == 0) {
                                items.add(new OfferHeader(10));
                                items.add(new OfferLoading(this, ResourcesUtil.getString(R.string.no_gigs), 10));
                            }
                        } else {
                            // A non-empty label list that passed the check above only because ads
                            // are showable gets the ad block directly.
                            addAdOffers();
                        }
                    }
                }

                if (gigsCategories != null) {
                    if (gigsCategories.length > 0) {
                        gigsCategoryList = new ArrayList<>(Arrays.asList(gigsCategories));
                        List<OfferGigsCategory> gigsCat = new ArrayList<>();
                        for (GigsCatResponse category : gigsCategoryList) {
                            gigsCat.add(new OfferGigsCategory(category));
                        }

                        items.addAll(gigsCat);
                    } else {
                        items.add(new OfferLoading(this, ResourcesUtil.getString(R.string.no_gigs), 10));
                    }
                }
            } while (false);

            // The misc and partner sections need both the notice and the profile responses.
            if (noticeResponse != null && profileResponse != null) {
                // The misc row appears when any of the three reward features in the notice is
                // enabled and the app is not restricted.
                if (!Config.isRestricted && (noticeResponse.daily_gem.enable || noticeResponse.video.enable || noticeResponse.code.enable)) {
                    items.add(new OfferHeader(7));
                    if (miscItem == null) {
                        miscItem = new OfferMisc(profileResponse);
                    } else {
                        miscItem.updateProfile(profileResponse);
                    }
                    items.add(miscItem);
                }

                // The partner header is added when any of three notice flags is enabled or
                // affiliates exist; partner rows with type codes 3, 1 and 5 follow according to
                // their own flags.
                if (noticeResponse.trialpay.enable || noticeResponse.peanutlab.enable || (noticeResponse.adscendmedia != null && noticeResponse.adscendmedia.enable) || (affiliates != null && affiliates.affiliates != null && affiliates.affiliates.length > 0)) {
                    items.add(new OfferHeader(8));

                    if (noticeResponse.adscendmedia != null && noticeResponse.adscendmedia.enable) {
                        items.add(new OfferPartner(3));
                    }

                    if (noticeResponse.trialpay.enable) {
                        items.add(new OfferPartner(1));
                    }

                    if (noticeResponse.pollfish.enable) {
                        items.add(new OfferPartner(5));
                    }

                    // Affiliate rows are added only outside restricted mode, one row per
                    // affiliate.
                    if (!Config.isRestricted) {
                        if (affiliates != null && affiliates.affiliates != null && affiliates.affiliates.length > 0) {
                            for (Affiliate aff : affiliates.affiliates) {
                                items.add(new OfferPartner(aff));
                            }
                        }
                    }
                }
            }

            if (Utils.canShowAds(appContext) && profileResponse != null && adsResponse != null && adsResponse.ads != null) {
                // When label categories exist, ads were already placed inside the gigs block by
                // addAdOffers, so this block runs only without them.
                if (labelCategories == null) {
                    int position = 0;
                    List<Object> extraList = new ArrayList<>();
                    // position starts at 0 so ads are prepended; when ads are not forced first and
                    // no cached notice id matches this app, position becomes the current size and
                    // ads go at the end.
                    if (!Config.adsFirst) {
                        String interstitial = null;
                        NoticeResponse notice = NoticeBackend.getCachedNotice();
                        if (notice != null) {
                            for (String id : notice.moocash_id) {
                                // Any matching id sets interstitial; with several matches the last
                                // one wins, and only whether it is non-null matters.
                                if (Utils.matchesAppId(id)) {
                                    interstitial = id;
                                }
                            }
                        }
                        if (interstitial == null) {
                            position = items.size();
                        }
                    }
                    if (adsResponse.ads.length > 0) {
                        // The old countdown header's timer is cancelled before it is replaced so
                        // it does not keep running for a row no longer in the list.
                        if (countDownHeader != null) {
                            countDownHeader.cancelTimer();
                        }
                        extraList.add(countDownHeader = new OfferHeaderCountDown(1));
                        // Ads exist again, so the no-ads timestamp is cleared and the 96-hour
                        // window will restart from the next empty result.
                        prefs.remove(KEY_RESET_DEVICE_TIMESTAMP);
                        if (Config.getBrand().equals("vpn")) {
                            extraList.add(new OfferVip(profileResponse));
                        }

                        // Ad cards are listed when the click count is below the maximum, when the
                        // user is staff, or when the brand is not vpn. For example current "3" and
                        // max "5" gives 3 < 5, so ads are shown; both strings pass through
                        // Utils.toNumericString before parsing.
                        if ((profileResponse.profile.current_vpn_click != null && profileResponse.profile.max_vpn_click != null && Integer.parseInt(Utils.toNumericString(profileResponse.profile.current_vpn_click)) < Integer.parseInt(Utils.toNumericString(profileResponse.profile.max_vpn_click))) || noticeResponse.is_staff || !Config.getBrand().equals("vpn")) {
                            // Only the first rebuild after updateData copies the ad array; later
                            // rebuilds reuse that copy.
                            if (adsPending && cachedAds == null) {
                                cachedAds = new ArrayList<>(Arrays.asList(adsResponse.ads));
                                adsPending = false;
                            }

                            List<OfferAdTall> listAd = new ArrayList<>();
                            for (Ad ad : cachedAds) {
                                if (appContext != null) {
                                    listAd.add(new OfferAdTall(appContext, ad));
                                }
                                // At most 6 ad cards are shown per rebuild; the check runs after
                                // each add, so the 6th card stops the loop.
                                if (listAd.size() >= 6) {
                                    break;
                                }
                            }
                            extraList.addAll(listAd);
                        }
                    } else {
                        extraList.add(new OfferHeader(5));
                        if (Config.getBrand().equals("vpn") && !adsResponse.no_offer && Integer.parseInt(Utils.toNumericString(profileResponse.profile.current_vpn_click)) >= Integer.parseInt(Utils.toNumericString(profileResponse.profile.max_vpn_click))) {
                            extraList.add(new OfferVip(profileResponse));
                        } else if (adsResponse.ads_reason != null && !adsResponse.ads_reason.isEmpty() && adsResponse.ads_reason.contains("not allow vpn")) {
                            extraList.add(new OfferLoading(this, ResourcesUtil.getString(R.string.no_offer_not_allowed_vpn), 0));
                        } else if (profileResponse != null && profileResponse.profile.stats != null && profileResponse.profile.stats.installs > 0 && isDeviceResetDue()) {
                            extraList.add(new OfferLoading(this, ResourcesUtil.getString(R.string.no_offer_reset_device), 5));
                        } else {
                            if (prefs.getInt(KEY_RESET_DEVICE_TIMESTAMP, 0) == 0) {
                                prefs.putInt(KEY_RESET_DEVICE_TIMESTAMP, Utils.currentTimeSeconds());
                            }
                            extraList.add(new OfferLoading(this, ResourcesUtil.getString(R.string.no_ads), 5));
                        }
                    }
                    // Inserting at position keeps the earlier rows in order and puts the whole ad
                    // block in one place.
                    items.addAll(position, extraList);
                }
            }

            if (profileResponse != null) {
                if (profileResponse.profile != null) {
                    // The quest row is shown only while its end time is in the future; for example
                    // end 1000 and now 900 gives 100 > 0, so it shows.
                    if (profileResponse.profile.quest != null && profileResponse.profile.quest.quest_end_time - Utils.currentTimeSeconds() > 0) {
                        if (questItem == null) {
                            questItem = new OfferQuest(profileResponse);
                        } else {
                            questItem.updateProfile(profileResponse);
                        }
                        // Added at index 0 after the ad block, so the quest stays above
                        // everything, even ads that were prepended.
                        items.add(0, questItem);
                    }
                }
            }

            // A spacer always ends the list, even when no other rows were added.
            items.add(new OfferSpacer());
            notifyDataSetChanged();
        });
    }

    /**
     * Appends the ad block at the current end of the list: a new countdown header, the VIP row on
     * the vpn brand, and up to 6 ad cards when the click rule allows. It reads profileResponse,
     * noticeResponse and adsResponse directly, so callers only reach it after checking that the
     * ads response holds ads.
     */
    private void addAdOffers() {
        if (countDownHeader != null) {
            countDownHeader.cancelTimer();
        }
        List<Object> extraList = new ArrayList<>();
        extraList.add(countDownHeader = new OfferHeaderCountDown(1));
        // Clears the no-ads timestamp because ads are being shown.
        prefs.remove(KEY_RESET_DEVICE_TIMESTAMP);
        if (Config.getBrand().equals("vpn")) {
            extraList.add(new OfferVip(profileResponse));
        }

        if ((profileResponse.profile.current_vpn_click != null && profileResponse.profile.max_vpn_click != null && Integer.parseInt(Utils.toNumericString(profileResponse.profile.current_vpn_click)) < Integer.parseInt(Utils.toNumericString(profileResponse.profile.max_vpn_click))) || noticeResponse.is_staff || !Config.getBrand().equals("vpn")) {
            if (adsPending && cachedAds == null) {
                cachedAds = new ArrayList<>(Arrays.asList(adsResponse.ads));
                adsPending = false;
            }

            List<OfferAdTall> listAd = new ArrayList<>();
            for (Ad ad : cachedAds) {
                if (appContext != null) {
                    listAd.add(new OfferAdTall(appContext, ad));
                }
                if (listAd.size() >= 6) {
                    break;
                }
            }
            extraList.addAll(listAd);
        }
        items.addAll(extraList);
    }

    /**
     * Returns true only when a no-ads timestamp exists and more than 96 hours (345600 seconds)
     * have passed since it; for example a stamp taken 100 hours ago gives true and one taken 50
     * hours ago gives false. With no stamp it returns false.
     */
    private boolean isDeviceResetDue() {
        // Creates prefs from the application context when it is not set yet.
        if (prefs == null) {
            prefs = new SharedPreferencesUtil(appContext);
        }
        int timeStamp = prefs.getInt(KEY_RESET_DEVICE_TIMESTAMP, 0);
        if (timeStamp > 0) {
            Calendar cal = Utils.calendarFromSeconds(timeStamp);
            cal.add(Calendar.SECOND, 96 * 3600);
            Calendar now = Calendar.getInstance();
            return now.after(cal);

        }
        return false;
    }

    /**
     * Receives every user action from the rows; the adapter calls it on the UI thread from click
     * handlers and never after destroy has cleared it.
     */
    public interface Listener {
        void onAdClick(Ad ad);
        void onSkipAd(OfferAdTall item);
        void onWatchClick();
        void onSpinResult(boolean can);
        void onVipClick();
        void onTapHeader(int type);
        void onMooCodeClick();
        void setPreference(String key, boolean flag);
        void openPartner(Affiliate affiliate);
        void openPartnerById(int id);
        void openGigsCategory(String url);
    }
}
