// Stand-in for Play services ads' internal binder types (not served under these names): the ad's video controller,
// as BannerAdProxy passes it across. It declares no members.
package com.synevik.library;

import android.os.IInterface;

public interface RemoteVideoController extends IInterface {
}
