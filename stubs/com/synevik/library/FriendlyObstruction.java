// Stand-in for the IAB Open Measurement SDK (not published to a registry): a view allowed to lie over an
// ad (a close button, a label) without counting as hiding it.
package com.synevik.library;

import android.view.View;
import java.lang.ref.WeakReference;

public final class FriendlyObstruction {
    private final WeakReference<View> viewReference;

    public FriendlyObstruction(View view) {
        this.viewReference = new WeakReference<>(view);
    }

    public WeakReference<View> getViewReference() {
        return viewReference;
    }
}
