// Stand-in for the Google Mobile Ads Consent SDK (com.google.ads.consent), not served here: an ad
// service, so plain, only the members the app calls.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
