/*
 * Remote interface for one banner ad, built on Android's IInterface so that calls can cross a
 * binder, and every method declares RemoteException for a failed remote call. It covers listener
 * setup, size and user options, loading, state queries and the pause, resume and destroy
 * lifecycle.
 */
package com.synevik.library;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzjj;
import com.google.android.gms.internal.ads.zzjn;
import com.google.android.gms.internal.ads.zzlu;
import com.google.android.gms.internal.ads.zzmu;

public interface BannerAdProxy extends IInterface {
  void destroy() throws RemoteException;

  String getAdUnitId() throws RemoteException;

  String getMediationAdapterClassName() throws RemoteException;

  RemoteVideoController getVideoController() throws RemoteException;

  boolean isLoading() throws RemoteException;

  boolean isReady() throws RemoteException;

  void pause() throws RemoteException;

  void resume() throws RemoteException;

  void setImmersiveMode(boolean mode) throws RemoteException;

  void setManualImpressionsEnabled(boolean manualImpressionsEnabled) throws RemoteException;

  void setUserId(String userId) throws RemoteException;

  /**
   * Declared here next to the banner calls, so any implementation must provide it even for banner
   * use.
   */
  void showInterstitial() throws RemoteException;

  void stopLoading() throws RemoteException;

  /**
   * Size is set and later read back through getAdSize using the same zzjn type.
   */
  void setAdSize(zzjn adSize) throws RemoteException;

  void setAdListener(zzlu adListener) throws RemoteException;

  void setVideoListener(zzmu videoListener) throws RemoteException;

  void setAdMetadataListener(RemoteAdMetadataListener adMetadataListener) throws RemoteException;

  void setAppEventListener(RemoteAppEventListener appEventListener) throws RemoteException;

  void setAdClickListener(RemoteAdClickListener adClickListener) throws RemoteException;

  void setInAppPurchaseListener(RemoteInAppPurchaseListener inAppPurchaseListener) throws RemoteException;

  void setAdImpressionListener(RemoteAdImpressionListener adImpressionListener) throws RemoteException;

  void setOnPaidEventListener(RemoteOnPaidEventListener onPaidEventListener) throws RemoteException;

  void setVideoEventListener(RemoteVideoEventListener videoEventListener) throws RemoteException;

  /**
   * Loads from a request object plus a separate ad id string, and gives no result value.
   */
  void loadAd(RemoteAdRequest loadAdRequest, String adId) throws RemoteException;

  void setRewardedAdListener(RemoteRewardedAdListener rewardedAdListener) throws RemoteException;

  /**
   * Unlike loadAd, this variant takes a zzjj parcel and returns a boolean result.
   */
  boolean loadAdRequest(zzjj adRequestParcel) throws RemoteException;

  Bundle getExtras() throws RemoteException;

  /**
   * The ad comes back wrapped in IObjectWrapper rather than as a plain object.
   */
  IObjectWrapper getAdWrapper() throws RemoteException;

  zzjn getAdSize() throws RemoteException;

  void recordManualImpression() throws RemoteException;

  /**
   * Of all the listeners set above, only the in-app purchase and impression listeners can be read
   * back, through this getter and the next.
   */
  RemoteInAppPurchaseListener getInAppPurchaseListener() throws RemoteException;

  RemoteAdImpressionListener getAdImpressionListener() throws RemoteException;

  String getMediationVersion() throws RemoteException;
}
