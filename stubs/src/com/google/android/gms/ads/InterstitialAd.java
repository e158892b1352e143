// Stand-in for the Google Mobile Ads SDK (play-services-ads): an ad service, so plain: no ad ever loads.
// Only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Never loaded: a load ends, on the main looper, in the listener's onAdFailedToLoad. */
public final class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() {
        // Always false here; the real one turns true after a successful load.
        return false;
    }

    public void show() {}
}
