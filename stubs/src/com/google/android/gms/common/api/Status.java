// Stand-in for the Google Play services base library (play-services-base/-basement): plain, only the
// members the app calls. The real one asks the Google Play services app, which no machine here has.
package com.google.android.gms.common.api;

/** The outcome of a call: a status code and a message. */
public final class Status {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
