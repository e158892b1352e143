// Stand-in for the Google Mobile Ads Consent SDK (com.google.ads.consent), not served here: an ad
// service, so plain, only the members the app calls.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The consent status, kept in SharedPreferences (UNKNOWN until set). With no consent server the
 * user's location is unknown, so isRequestLocationInEeaOrUnknown answers true.
 */
public class ConsentInformation {
    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("mobileads_consent", Context.MODE_PRIVATE);
    }

    /** A fresh object each time; the state lives in the preferences. */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /** Answers at once with the stored status. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // The publisher ids are ignored and no server is asked, unlike the real call, which
        // fetches the status over the network and can fail.
        listener.onConsentInfoUpdated(getConsentStatus());
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString("consent_status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString("consent_status", consentStatus.name()).apply();
    }
}
