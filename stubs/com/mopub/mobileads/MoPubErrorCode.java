// Stand-in for the MoPub ads SDK: why a rewarded video could not load or play.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NOT_INITIALIZED,
    VIDEO_NOT_AVAILABLE
}
