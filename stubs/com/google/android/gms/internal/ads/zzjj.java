// Stand-in for Play services ads: an ad request as it crosses the binder to the ads service.
package com.google.android.gms.internal.ads;

public class zzjj {
}
