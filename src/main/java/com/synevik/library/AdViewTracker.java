/*
 * Sorts the active ad sessions from AdSessionManager into visible and obstructed sets in one
 * collectViews pass, then lets callers query and drain the results. For a visible session it keeps
 * the ad view, each ancestor it walked, and each friendly obstruction view. For an obstructed one
 * it keeps the reason string and the ad view, keyed by session id. Results of several collectViews
 * calls accumulate unless clearAll runs between them, and clearAll also resets the flag that
 * setObstructed raises.
 */
package com.synevik.library;

import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class AdViewTracker {
    /**
     * Set by setObstructed and cleared only by clearAll; getViewType uses it to choose between
     * OBSTRUCTION_VIEW and UNDERLYING_VIEW.
     */
    private boolean obstructionDetected;
    /**
     * Maps the ad view of each visible session to that session's id; removeViewId drains it one
     * entry at a time.
     */
    private final HashMap<View, String> viewIds = new HashMap<>();
    /**
     * Maps each friendly obstruction view to its record; a view listed by several sessions gets
     * one record holding every session id.
     */
    private final HashMap<View, ViewRecord> viewRecords = new HashMap<>();
    private final HashMap<String, View> idToView = new HashMap<>();
    /**
     * Holds every view resolveAdId walked without finding a reason, the ad view itself included;
     * getViewType reports these as PARENT_VIEW.
     */
    private final HashSet<View> parentViews = new HashSet<>();
    private final HashSet<String> visibleIds = new HashSet<>();
    private final HashSet<String> obstructedIds = new HashSet<>();
    private final HashMap<String, String> errorReasons = new HashMap<>();

    private void recordViewsOf(AdSession adSession) {
        for (FriendlyObstruction friendlyObstruction : adSession.getObstructions()) {
            addOrUpdateRecord(friendlyObstruction, adSession);
        }
    }

    /**
     * Reads the obstruction's view through its reference and skips it when that returns null. A
     * view seen before gets this session id appended, so two sessions sharing one obstruction view
     * yield a single record with both ids.
     */
    private void addOrUpdateRecord(FriendlyObstruction friendlyObstruction, AdSession adSession) {
        View view = friendlyObstruction.getViewReference().get();
        if (view == null) {
            return;
        }
        ViewRecord viewRecord = this.viewRecords.get(view);
        if (viewRecord != null) {
            viewRecord.addReason(adSession.getId());
        } else {
            this.viewRecords.put(view, new ViewRecord(friendlyObstruction, adSession.getId()));
        }
    }

    /**
     * Returns a reason string when the ad view cannot count as visible, or null when it can. A
     * view without window focus fails at once with "noWindowFocus". Otherwise
     * ViewIdResolver.getAdId is asked for the view and then each ancestor in turn, and its first
     * non-null answer is returned.
     */
    private String resolveAdId(View view) {
        if (!view.hasWindowFocus()) {
            return "noWindowFocus";
        }
        HashSet<View> hashSet = new HashSet<>();
        View view2 = view;
        // Walk up the view hierarchy until a reason is found or the root is reached
        while (view2 != null) {
            String reason = ViewIdResolver.getAdId(view2);
            if (reason != null) {
                return reason;
            }
            hashSet.add(view2);
            ViewParent parent = view2.getParent();
            // The walk stops at the first parent that is not a View, such as the view root.
            if (parent instanceof View) {
                view2 = (View) parent;
            } else {
                view2 = null;
            }
        }
        // Ancestors are stored only after the walk ends without a reason, so an obstructed ad
        // leaves parentViews untouched.
        this.parentViews.addAll(hashSet);
        return null;
    }

    public String removeViewId(View view) {
        // Returns early when nothing is left to drain; a missing key would yield null either way.
        if (this.viewIds.size() == 0) {
            return null;
        }
        String str = this.viewIds.get(view);
        if (str != null) {
            this.viewIds.remove(view);
        }
        return str;
    }

    public String getErrorReason(String str) {
        return this.errorReasons.get(str);
    }

    /**
     * Returns the live set rather than a copy, so callers see later additions, and clearAll
     * empties it.
     */
    public HashSet<String> getVisibleIds() {
        return this.visibleIds;
    }

    public View getViewById(String str) {
        return this.idToView.get(str);
    }

    public ViewRecord removeViewRecord(View view) {
        ViewRecord viewRecord = this.viewRecords.get(view);
        if (viewRecord != null) {
            this.viewRecords.remove(view);
        }
        return viewRecord;
    }

    public HashSet<String> getObstructedIds() {
        return this.obstructedIds;
    }

    /**
     * Ancestors of visible ad views take priority over the obstruction flag. Any other view is
     * OBSTRUCTION_VIEW once setObstructed has run, and UNDERLYING_VIEW before that.
     */
    public ViewType getViewType(View view) {
        if (this.parentViews.contains(view)) {
            return ViewType.PARENT_VIEW;
        }
        return this.obstructionDetected ? ViewType.OBSTRUCTION_VIEW : ViewType.UNDERLYING_VIEW;
    }

    /**
     * Does nothing when AdSessionManager.getInstance returns null, and skips inactive sessions.
     * Each active session lands in visibleIds or obstructedIds. A missing ad view gets the reason
     * "noAdView", and a non-null resolveAdId result is stored as the reason. A null result marks
     * the session visible and records its friendly obstructions.
     */
    public void collectViews() {
        AdSessionManager adSessionManager = AdSessionManager.getInstance();
        if (adSessionManager != null) {
            for (AdSession next : adSessionManager.getSessions()) {
                View adView = next.getAdView();
                if (next.isActive()) {
                    String id = next.getId();
                    if (adView != null) {
                        String adId = resolveAdId(adView);
                        if (adId == null) {
                            this.visibleIds.add(id);
                            this.viewIds.put(adView, id);
                            recordViewsOf(next);
                        } else {
                            this.obstructedIds.add(id);
                            // Only obstructed sessions that have a view are indexed here, so
                            // getViewById returns null for visible sessions.
                            this.idToView.put(id, adView);
                            this.errorReasons.put(id, adId);
                        }
                    } else {
                        this.obstructedIds.add(id);
                        this.errorReasons.put(id, "noAdView");
                    }
                }
            }
        }
    }

    public void clearAll() {
        this.viewIds.clear();
        this.viewRecords.clear();
        this.idToView.clear();
        this.parentViews.clear();
        this.visibleIds.clear();
        this.obstructedIds.clear();
        this.errorReasons.clear();
        this.obstructionDetected = false;
    }

    public void setObstructed() {
        this.obstructionDetected = true;
    }

    /**
     * Pairs one friendly obstruction with the ids of the sessions that listed it; ids are appended
     * in call order and duplicates are kept.
     */
    public static class ViewRecord {
        private final ArrayList<String> reasons = new ArrayList<>();
        private final FriendlyObstruction obstruction;

        public ViewRecord(FriendlyObstruction friendlyObstruction, String str) {
            this.obstruction = friendlyObstruction;
            addReason(str);
        }

        public FriendlyObstruction getObstruction() {
            return this.obstruction;
        }

        public void addReason(String str) {
            this.reasons.add(str);
        }

        public ArrayList<String> getReasons() {
            return this.reasons;
        }
    }
}
