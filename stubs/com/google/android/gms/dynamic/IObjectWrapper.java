// Stand-in for Play services: an object handed across the binder, wrapped.
package com.google.android.gms.dynamic;

import android.os.IInterface;

public interface IObjectWrapper extends IInterface {
}
