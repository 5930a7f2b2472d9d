// Stand-in for the Facebook SDK (app events): events go to the log; nothing is sent.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";
    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static void activateApp(Application application, String applicationId) {
        Log.d(TAG, "activateApp " + applicationId);
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public void logEvent(String eventName) {
        Log.d(TAG, applicationId + " event " + eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.d(TAG, applicationId + " event " + eventName + " " + valueToSum);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.d(TAG, applicationId + " purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
