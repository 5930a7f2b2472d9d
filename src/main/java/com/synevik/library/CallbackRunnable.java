/*
 * Runnable that, when run, wraps the stored response as the first argument of a new zzajh, passes
 * null for the other seven arguments, and hands the result to the stored handler.
 */
package com.synevik.library;

import com.google.android.gms.internal.ads.zzajh;

final class CallbackRunnable implements Runnable {
    private final ResponseHandler listener;
    private final ResponseData2 response;

    CallbackRunnable(ResponseHandler responseHandler, ResponseData2 responseData) {
        this.listener = responseHandler;
        this.response = responseData;
    }

    @Override
    public final void run() {
        this.listener.handle(new zzajh(this.response, null, null, null, null, null, null, null));
    }
}
