/*
 * Sets up process-wide services once, before any activity runs: the base context is swapped for
 * the one LocaleHelper returns, a static reference to the instance is kept, a font is set, the job
 * creator is registered, the ads SDK starts, a consent update is requested and, on API 26 and up,
 * three notification channels are created. It also owns one lazily built Volley queue that other
 * code reaches through getInstance and addToRequestQueue.
 */
package com.cyreria.athan_salaat.application;

import androidx.multidex.MultiDexApplication;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.evernote.android.job.JobManager;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.cyreria.athan_salaat.R;
import com.cyreria.athan_salaat.scheduler.AthanJobCreator;
import com.cyreria.athan_salaat.settings.FontHelper;
import com.cyreria.athan_salaat.settings.LocaleHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MainApplication extends MultiDexApplication {

    public static final String TAG = MainApplication.class.getSimpleName();
    /**
     * Set in onCreate, so getInstance returns null if it is called before the application has been
     * created.
     */
    private static MainApplication sInstance;
    private RequestQueue requestQueue;

    public static synchronized MainApplication getInstance() {
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        // Built on first use and then reused, so every request shares one queue; it uses the
        // application context so the queue does not hold an activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Tagging every request with TAG lets the queue cancel all of them together through
        // cancelAll(TAG).
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The context passed to super is the one LocaleHelper.applySavedLocale returns, so
        // resources resolved through this application come from that context rather than the raw
        // base.
        super.attachBaseContext(LocaleHelper.applySavedLocale(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        String language = LocaleHelper.getSavedLanguage(this);
        boolean isArabic = language.equalsIgnoreCase("ar");

        FontHelper.setFont(this, "SERIF", "fonts/Tajawal-Light.ttf");

        // The creator is registered here, in Application.onCreate, so jobs the scheduler starts
        // after the process restarts can still be built.
        JobManager.create(this).addJobCreator(new AthanJobCreator());

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });

        // NotificationChannel exists only from API 26, so older devices skip the whole block and
        // post notifications without channels.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notifications posted elsewhere must use these exact channel ID strings to land in
            // the matching channel.
            NotificationChannel channelAthan = new NotificationChannel(
                    "CHANNEL_ATHAN",
                    getString(R.string.app_channel_athan_name),
                    NotificationManager.IMPORTANCE_HIGH
            );

            NotificationChannel channelAdkar = new NotificationChannel(
                    "CHANNEL_ADKAR",
                    getString(R.string.app_channel_adkar_name),
                    NotificationManager.IMPORTANCE_HIGH
            );

            // Unlike the other two channels, this one uses default importance, so it makes a sound
            // but does not pop up on screen.
            NotificationChannel channelFirebase = new NotificationChannel(
                    "CHANNEL_FIREBASE",
                    getString(R.string.app_channel_firebase_name),
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            channelAthan.setDescription(getString(R.string.app_channel_athan_description));
            channelAthan.enableLights(true);
            channelAthan.setLightColor(Color.GREEN);
            channelAthan.enableVibration(true);
            channelAthan.setShowBadge(false);

            channelAdkar.setDescription(getString(R.string.app_channel_adkar_description));
            channelAdkar.enableLights(true);
            channelAdkar.setLightColor(Color.BLUE);
            channelAdkar.enableVibration(true);
            channelAdkar.setShowBadge(false);
            // A vibration pattern starts with an off interval: none, then 2000 ms of vibration.
            channelAdkar.setVibrationPattern(new long[]{0, 2000});

            channelFirebase.setDescription(getString(R.string.app_channel_firebase_description));
            channelFirebase.enableLights(true);
            channelFirebase.setLightColor(Color.RED);
            channelFirebase.enableVibration(true);
            channelFirebase.setShowBadge(false);
            // The pattern is the same as the Adkar channel's except that it vibrates for 3000 ms.
            channelFirebase.setVibrationPattern(new long[]{0, 3000});

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Creating a channel whose ID already exists does not reset its importance or
            // vibration, so changes to those settings here do not reach channels created on an
            // earlier run.
            if(manager != null) {
                // Create Athan notification channel
                manager.createNotificationChannel(channelAthan);

                // Create Adkar notification channel
                manager.createNotificationChannel(channelAdkar);

                // Create Firebase notification channel
                manager.createNotificationChannel(channelFirebase);
            }
        }
    }
}
