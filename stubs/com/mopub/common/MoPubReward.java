// Stand-in for the MoPub ads SDK: the reward of a rewarded video that was watched to its end.
package com.mopub.common;

public final class MoPubReward {

    private final boolean successful;

    MoPubReward(boolean successful) {
        this.successful = successful;
    }

    public static MoPubReward success() {
        return new MoPubReward(true);
    }

    public boolean isSuccessful() {
        return successful;
    }
}
