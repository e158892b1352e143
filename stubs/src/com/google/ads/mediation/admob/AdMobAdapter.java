// Stand-in for the AdMob mediation adapter class of the Google Mobile Ads SDK (an ad service): the app
// only names the class, as the key of the network extras of an ad request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {}
}
