// Stand-in for the Google Play services base library (play-services-base/-basement): plain, only the
// members the app calls. The real one asks the Google Play services app, which no machine here has.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
