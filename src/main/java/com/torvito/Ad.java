package com.torvito;

/**
 * An ad unit of the SDK: the banner, the interstitial and the pop-up ad.
 */
public interface Ad {

	void loadAd();

	boolean isReady();

	void setAdListener(AdListener listener);

	void setTesting(boolean status);

	void show();

	void stopLoading();
}
