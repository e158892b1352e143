// Stand-in for the Google Mobile Ads SDK (play-services-ads): an ad service, so plain: no ad ever loads.
// Only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** An empty banner view: each load ends, on the main looper, in the listener's onAdFailedToLoad. */
public final class AdView extends View {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The unit id and, below, the size are dropped; the real view sends them with each request.
     */
    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize adSize) {}

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Posted, as the app sets the listener after calling this. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public void destroy() {}

    public void pause() {}

    public void resume() {}
}
