// Stand-in for Play services ads: the binder interface of an ad's listener.
package com.google.android.gms.internal.ads;

import android.os.IInterface;

public interface zzlu extends IInterface {
}
