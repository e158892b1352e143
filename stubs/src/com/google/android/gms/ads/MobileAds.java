// Stand-in for the Google Mobile Ads SDK (play-services-ads): an ad service, so plain: no ad ever loads.
// Only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {}

    /** Does nothing. */
    public static void initialize(Context context, String applicationCode) {}
}
