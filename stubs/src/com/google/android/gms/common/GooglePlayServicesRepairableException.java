// Stand-in for the Google Play services base library (play-services-base/-basement): plain, only the
// members the app calls. The real one asks the Google Play services app, which no machine here has.
package com.google.android.gms.common;

import android.content.Intent;

public class GooglePlayServicesRepairableException extends Exception {
    private final int connectionStatusCode;

    /**
     * The intent is dropped; the real one returns it from getIntent.
     */
    public GooglePlayServicesRepairableException(int connectionStatusCode, String msg, Intent intent) {
        super(msg);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
