// Stand-in for MoPub's AdColony adapter: the app names it among MoPub's network configurations.
package com.mopub.mobileads;

public class AdColonyRewardedVideo {
}
