// Stand-in for the Google Mobile Ads Consent SDK (com.google.ads.consent), not served here: an ad
// service, so plain, only the members the app calls.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {}

    public void onConsentFormError(String reason) {}

    public void onConsentFormOpened() {}

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {}
}
