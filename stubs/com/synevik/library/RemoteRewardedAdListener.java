// Stand-in for Play services ads' internal binder types (not served under these names): a listener for rewarded ads,
// as BannerAdProxy passes it across. It declares no members.
package com.synevik.library;

import android.os.IInterface;

public interface RemoteRewardedAdListener extends IInterface {
}
