// Stand-in for Firebase App Check: keeps the provider factory the app installs; no attestation, no network.
package com.google.firebase.appcheck;

import com.google.firebase.FirebaseApp;

public class FirebaseAppCheck {

    private static FirebaseAppCheck instance;
    private AppCheckProviderFactory providerFactory;

    /** Needs the default FirebaseApp, as with the SDK. */
    public static synchronized FirebaseAppCheck getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseAppCheck();
        }
        return instance;
    }

    public void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        providerFactory = factory;
    }
}
