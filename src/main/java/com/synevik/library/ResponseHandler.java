package com.synevik.library;

import com.google.android.gms.internal.ads.zzajh;

/**
 * Takes the response {@link CallbackRunnable} hands on.
 */
interface ResponseHandler {
    void handle(zzajh response);
}
