package com.torvito;

/**
 * Events of an {@link AdWebView}: the ad page loaded, a link in it was clicked, the ad asked to close.
 */
public interface AdsHandleInterface {

	void onLoad();

	boolean onClick();

	boolean onClose();
}
