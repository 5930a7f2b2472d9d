// Stand-in for Firebase App Check: the factory of the attestation provider the app installs.
package com.google.firebase.appcheck;

public interface AppCheckProviderFactory {
}
