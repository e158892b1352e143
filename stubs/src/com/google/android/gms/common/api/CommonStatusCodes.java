// Stand-in for the Google Play services base library (play-services-base/-basement): plain, only the
// members the app calls. The real one asks the Google Play services app, which no machine here has.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int RESOLUTION_REQUIRED = 6;

    protected CommonStatusCodes() {}
}
