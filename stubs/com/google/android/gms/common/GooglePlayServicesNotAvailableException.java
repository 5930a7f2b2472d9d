// Stand-in for Play services: thrown when Play services are missing on the device.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Play services not available, code " + errorCode);
    }
}
