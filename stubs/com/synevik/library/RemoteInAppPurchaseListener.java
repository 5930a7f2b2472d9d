// Stand-in for Play services ads' internal binder types (not served under these names): a listener for in-app purchases started from the ad,
// as BannerAdProxy passes it across. It declares no members.
package com.synevik.library;

import android.os.IInterface;

public interface RemoteInAppPurchaseListener extends IInterface {
}
