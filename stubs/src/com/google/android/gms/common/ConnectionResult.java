// Stand-in for the Google Play services base library (play-services-base/-basement): plain, only the
// members the app calls. The real one asks the Google Play services app, which no machine here has.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

    private ConnectionResult() {}
}
