/*
 * Runs the app's home screen: it shows the next prayer of the day, its time and a live countdown,
 * the Hijri date and the saved location, and opens the other screens from a grid of buttons.
 * onCreate reads the settings, builds the number formats and finds the views, then
 * refreshLocationDisplay starts the timeUpdater runnable. That runnable recomputes every prayer
 * time through PrayerTimes once a second and reposts itself on the handler until stopUpdatingTimes
 * removes it. The Adkar and Quran buttons stay disabled until QuranDatabaseHelper reports the
 * database exists or DatabaseCopyTask copies it in the background. Ads are requested with a
 * non-personalized flag when consent requires it, and permission results and onResume refresh the
 * icons that depend on location and storage access.
 */
package com.cyreria.athan_salaat;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.cyreria.athan_salaat.scheduler.PrayerAlarmJob;
import com.cyreria.athan_salaat.prayer.PrayerTimes;
import com.cyreria.athan_salaat.config.AppConstants;
import com.cyreria.athan_salaat.database.QuranDatabaseHelper;
import com.cyreria.athan_salaat.settings.AppPreferences;
import com.cyreria.athan_salaat.services.AthanService;

import org.joda.time.Period;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Handles every button click itself, so onClick tells views apart by comparing references with the
 * fields assigned in onCreate.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton qiblaButton;
    private ImageButton nearbyButton;
    private ImageButton settingsButton;
    private ImageButton quranButton;
    private ImageButton audioButton;
    private ImageButton dayButton;
    private ImageButton shareButton;
    private ImageButton adkarButton;
    private ImageButton aboutButton;
    private ImageButton voteButton;
    private boolean isFriday = false;
    private boolean isPrayerActive = false;
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main looper
     * and timeUpdater can touch views directly.
     */
    private Handler handler = new Handler();
    /**
     * Hours east of UTC, with a fraction for half-hour zones, passed to PrayerTimes for today's
     * times; set once in onCreate.
     */
    private double timezoneOffset = 0;
    /**
     * Holds the preferences every part of the screen reads: coordinates, calculation method,
     * minute corrections, theme, ad click counter and athan switch.
     */
    private AppPreferences settings;
    private View mainContainer;
    private coelib.c.couluslibrary.plugin.b_2 pluginManager;
    private QuranDatabaseHelper databaseCopier;
    /**
     * Pads to at least two digits without grouping, in Arabic or English digits depending on a
     * setting, so 7 prints as 07 for clock and countdown fields.
     */
    private NumberFormat twoDigitFormat;
    private TextView prayerTimeText;
    private TextView prayerNameText;
    private TextView remainingTimeText;
    private TextView dateText;
    private TextView locationText;
    /**
     * Label of whichever prayer the last tick chose; written and read only inside timeUpdater.
     */
    private String nextPrayerName;
    /**
     * English digits with up to six decimals and no grouping, used only to print raw coordinates
     * when no city name is saved.
     */
    private NumberFormat decimalFormat;

    private InterstitialAd interstitialAd;

    private AdView bannerAd;

    private boolean tomorrowFajrReached = false;
    private boolean fajrReached = false;
    private boolean sunriseReached = false;
    private boolean dhuhrReached = false;
    private boolean asrReached = false;
    private boolean maghribReached = false;
    private boolean ishaReached = false;

    static {
        // Runs once when the class loads, before any instance inflates its layout, so AppCompat
        // can resolve vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // attachBaseContext runs before onCreate, so wrapping the context here makes getString and
        // the inflated layout use the saved language from the start.
        super.attachBaseContext(com.cyreria.athan_salaat.settings.LocaleHelper.applySavedLocale(context));
    }

    private Runnable timeUpdater = new Runnable() {
        // One tick: builds today's times, picks the first one still ahead, falls back to
        // tomorrow's fajr after isha, updates three text views and schedules the next tick one
        // second later.
        public void run() {
            // Time vars
            Calendar cal1 = Calendar.getInstance(TimeZone.getDefault());
            Calendar prayerTime = Calendar.getInstance(TimeZone.getDefault());
            Calendar fajrTime = Calendar.getInstance(TimeZone.getDefault());
            Calendar chorouqTime = Calendar.getInstance(TimeZone.getDefault());
            Calendar dohrTime = Calendar.getInstance(TimeZone.getDefault());
            Calendar asrTime = Calendar.getInstance(TimeZone.getDefault());
            Calendar maghribTime = Calendar.getInstance(TimeZone.getDefault());
            Calendar ishaTime = Calendar.getInstance(TimeZone.getDefault());
            Calendar tomorrowFajrTime = Calendar.getInstance(TimeZone.getDefault());
            Calendar yesterdayIshaTime = Calendar.getInstance(TimeZone.getDefault());
            cal1.setTimeInMillis(System.currentTimeMillis());
            fajrTime.setTimeInMillis(System.currentTimeMillis());
            chorouqTime.setTimeInMillis(System.currentTimeMillis());
            dohrTime.setTimeInMillis(System.currentTimeMillis());
            asrTime.setTimeInMillis(System.currentTimeMillis());
            maghribTime.setTimeInMillis(System.currentTimeMillis());
            ishaTime.setTimeInMillis(System.currentTimeMillis());
            tomorrowFajrTime.setTimeInMillis(System.currentTimeMillis());
            tomorrowFajrTime.add(Calendar.DAY_OF_YEAR, 1);
            yesterdayIshaTime.setTimeInMillis(System.currentTimeMillis());
            yesterdayIshaTime.add(Calendar.DAY_OF_YEAR, -1);

            // Each tick decides anew whether a prayer of today is still ahead
            isPrayerActive = false;

            // On Friday the noon prayer is shown as Jumu'ah
            isFriday = cal1.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;

            //Calculation of salat

            PrayerTimes prayerTimes = PrayerTimes.getInstance();
            // Calendar.MONTH is zero-based, so
            // 15 March is passed as (year, 3, 15).
            prayerTimes.setDate(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH) + 1, cal1.get(Calendar.DAY_OF_MONTH));
            // The PrayerTimes instance is shared, so every setter is applied again on each tick
            // before compute() to avoid keeping values from a previous call.
            prayerTimes.setLocation(settings.getLocationLatitude(), settings.getLocationLongitude());
            prayerTimes.setTimeZone(timezoneOffset);
            prayerTimes.setCalcMethod(settings.getCalculPrayerTimes());
            // Only the value 1 selects the Hanafi shadow rule for asr; every other stored value
            // falls back to the Shafi'i rule.
            if (settings.getCalculJuristicPrayerTimes() == 1) {
                prayerTimes.setAsrMethod(1); // hanafite
            } else {
                prayerTimes.setAsrMethod(0);  // shafiite
            }
            prayerTimes.compute();
            // setTime keeps today's date on each calendar and replaces only hour and minute, so
            // the comparisons below are against today's clock.
            fajrTime = setTime(fajrTime, prayerTimes.getFajr().getHourOfDay(), prayerTimes.getFajr().getMinuteOfHour()); // fajr
            chorouqTime = setTime(chorouqTime, prayerTimes.getSunrise().getHourOfDay(), prayerTimes.getSunrise().getMinuteOfHour()); // sunrise
            dohrTime = setTime(dohrTime, prayerTimes.getDhuhr().getHourOfDay(), prayerTimes.getDhuhr().getMinuteOfHour()); // dhuhr
            asrTime = setTime(asrTime, prayerTimes.getAsr().getHourOfDay(), prayerTimes.getAsr().getMinuteOfHour()); // asr
            maghribTime = setTime(maghribTime, prayerTimes.getMaghrib().getHourOfDay(), prayerTimes.getMaghrib().getMinuteOfHour()); // maghrib
            ishaTime = setTime(ishaTime, prayerTimes.getIsha().getHourOfDay(), prayerTimes.getIsha().getMinuteOfHour()); // isha

            // When the calculation method setting is 8, fixed per-prayer minute offsets from
            // AppConstants are added before the user's own corrections.
            if (settings.getCalculPrayerTimes() == 8) {
                fajrTime.add(Calendar.MINUTE, AppConstants.fajrOffsetMaroc);
                chorouqTime.add(Calendar.MINUTE, AppConstants.chorouqOffsetMaroc);
                dohrTime.add(Calendar.MINUTE, AppConstants.dohrOffsetMaroc);
                asrTime.add(Calendar.MINUTE, AppConstants.asrOffsetMaroc);
                maghribTime.add(Calendar.MINUTE, AppConstants.maghribOffsetMaroc);
                ishaTime.add(Calendar.MINUTE, AppConstants.ishaOffsetMaroc);
            }

            //Time correction
            fajrTime.add(Calendar.MINUTE, settings.getAddToFajr());
            // User corrections are minutes and may be negative; Calendar.add rolls over hours and
            // days, so 23:50 plus 15 gives 00:05 of the next day.
            chorouqTime.add(Calendar.MINUTE, settings.getAddToChorouq());
            dohrTime.add(Calendar.MINUTE, settings.getAddToDohr());
            asrTime.add(Calendar.MINUTE, settings.getAddToAsr());
            maghribTime.add(Calendar.MINUTE, settings.getAddToMaghrib());
            ishaTime.add(Calendar.MINUTE, settings.getAddToIshaa());

            // Pick the next prayer of today that is still ahead of the current time
            if (cal1.before(fajrTime)) {
                nextPrayerName = getString(R.string.fajr);
                prayerTime = fajrTime;
                isPrayerActive = true;
                if (!fajrReached) {
                    fajrReached = true;
                }

                // Yesterday's isha
                PrayerTimes prayerTimes1 = PrayerTimes.getInstance();
                prayerTimes1.setDate(yesterdayIshaTime.get(Calendar.YEAR), yesterdayIshaTime.get(Calendar.MONTH) + 1, yesterdayIshaTime.get(Calendar.DAY_OF_MONTH));
                prayerTimes1.setLocation(settings.getLocationLatitude(), settings.getLocationLongitude());
                prayerTimes1.setTimeZone(timezoneOffset);
                prayerTimes1.setCalcMethod(settings.getCalculPrayerTimes());
                if (settings.getCalculJuristicPrayerTimes() == 1) {
                    prayerTimes1.setAsrMethod(1); // hanafite
                } else {
                    prayerTimes1.setAsrMethod(0);  // shafiite
                }
                prayerTimes1.compute();
                yesterdayIshaTime = setTime(yesterdayIshaTime, prayerTimes1.getIsha().getHourOfDay(), prayerTimes1.getIsha().getMinuteOfHour()); // isha

                if (settings.getCalculPrayerTimes() == 8) {
                    yesterdayIshaTime.add(Calendar.MINUTE, AppConstants.ishaOffsetMaroc);
                }

                yesterdayIshaTime.add(Calendar.MINUTE, settings.getAddToIshaa());
            }
            // After fajr the next target is sunrise, which is shown in the same place as a prayer.
            if (cal1.after(fajrTime) && cal1.before(chorouqTime)) {
                nextPrayerName = getString(R.string.chorouq);
                prayerTime = chorouqTime;
                isPrayerActive = true;
                if (!sunriseReached) {
                    sunriseReached = true;
                }
            }
            if (cal1.after(chorouqTime) && cal1.before(dohrTime)) {
                // isFriday was computed at the top of this tick from the current day of week.
                if (isFriday) {
                    nextPrayerName = getString(R.string.jomoa);
                } else {
                    nextPrayerName = getString(R.string.dohr);
                }

                prayerTime = dohrTime;
                isPrayerActive = true;
                if (!dhuhrReached) {
                    dhuhrReached = true;
                }
            }
            if (cal1.after(dohrTime) && cal1.before(asrTime)) {
                nextPrayerName = getString(R.string.asr);
                prayerTime = asrTime;
                isPrayerActive = true;
                if (!asrReached) {
                    asrReached = true;
                }
            }
            if (cal1.after(asrTime) && cal1.before(maghribTime)) {
                nextPrayerName = getString(R.string.maghrib);
                prayerTime = maghribTime;
                isPrayerActive = true;
                if (!maghribReached) {
                    maghribReached = true;
                }
            }
            if (cal1.after(maghribTime) && cal1.before(ishaTime)) {
                nextPrayerName = getString(R.string.isha);
                prayerTime = ishaTime;
                isPrayerActive = true;
                if (!ishaReached) {
                    ishaReached = true;
                }
            }

            // Reached only after today's isha, since every earlier interval sets isPrayerActive;
            // the countdown then targets fajr on the next calendar day.
            if (!isPrayerActive) {

                // Tomorrow fajr
                PrayerTimes prayerTimes1 = PrayerTimes.getInstance();
                // tomorrowFajrTime was already moved one day forward, so its own year, month and
                // day give tomorrow's date, including month and year rollover.
                prayerTimes1.setDate(tomorrowFajrTime.get(Calendar.YEAR), tomorrowFajrTime.get(Calendar.MONTH) + 1, tomorrowFajrTime.get(Calendar.DAY_OF_MONTH));
                prayerTimes1.setLocation(settings.getLocationLatitude(), settings.getLocationLongitude());
                // Tomorrow's own offset, which differs from today's across a daylight-saving change.
                prayerTimes1.setTimeZone(TimeZone.getDefault().getOffset(tomorrowFajrTime.getTimeInMillis()) / 1000 / 60 / 60.0);
                prayerTimes1.setCalcMethod(settings.getCalculPrayerTimes());
                if (settings.getCalculJuristicPrayerTimes() == 1) {
                    prayerTimes1.setAsrMethod(1); // hanafite
                } else {
                    prayerTimes1.setAsrMethod(0);  // shafiite
                }
                prayerTimes1.compute();
                // The same method, shift and user correction as today's fajr are applied so
                // tomorrow's time matches what the day view would show.
                tomorrowFajrTime = setTime(tomorrowFajrTime, prayerTimes1.getFajr().getHourOfDay(), prayerTimes1.getFajr().getMinuteOfHour()); // fajr

                if (settings.getCalculPrayerTimes() == 8) {
                    tomorrowFajrTime.add(Calendar.MINUTE, AppConstants.fajrOffsetMaroc);
                }

                tomorrowFajrTime.add(Calendar.MINUTE, settings.getAddToFajr());
                nextPrayerName = getString(R.string.fajr);
                // For example at 22:10 with tomorrow's fajr at 05:12, the countdown below shows
                // about 07:02 hours and minutes.
                prayerTime = tomorrowFajrTime;

                if (!tomorrowFajrReached) {
                    tomorrowFajrReached = true;
                }
            }

            // Period splits the gap between the two instants into fields; for example 13:20:15 to
            // 15:45:00 gives 2 hours, 24 minutes and 45 seconds, printed as 02:24:45.
            Period timeDiff = new Period(cal1.getTimeInMillis(), prayerTime.getTimeInMillis());
            // Shows the target's clock time as HH:MM in 24-hour form using the padded digit
            // format.
            prayerTimeText.setText(String.format("%s:%s", twoDigitFormat.format(prayerTime.get(Calendar.HOUR_OF_DAY)), twoDigitFormat.format(prayerTime.get(Calendar.MINUTE))));
            String text = twoDigitFormat.format(timeDiff.getHours()) + ":" + twoDigitFormat.format(timeDiff.getMinutes()) + ":" + twoDigitFormat.format(timeDiff.getSeconds());
            prayerNameText.setText(nextPrayerName);
            remainingTimeText.setText(text);
            // Reposts itself, so one call to run keeps the screen ticking until removeCallbacks
            // drops the pending post.
            handler.postDelayed(this, 1000L);

        }
    };

    /**
     * Mutates the given calendar in place and returns the same object, so assigning the result
     * back is only for readability; seconds and milliseconds are zeroed so times compare at minute
     * precision.
     */
    private Calendar setTime(Calendar calendar, int timeHour, int timeMinute) {
        calendar.set(Calendar.HOUR_OF_DAY, timeHour);
        calendar.set(Calendar.MINUTE, timeMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    // Fine or coarse location is enough
    private boolean hasLocationPermission() {
        // Either grant returns true, so icons and screens unlock with coarse location alone.
        return ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED));
    }

    /**
     * Audio is gated only on external storage write access.
     */
    private boolean hasStoragePermission() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Removing the listeners makes taps do nothing while the database is missing; the loading icon
     * shows why.
     */
    private void disableAdkarQuranButtons() {
        adkarButton.setOnClickListener(null);
        quranButton.setOnClickListener(null);

        adkarButton.setImageResource(R.drawable.icon_loading);
        quranButton.setImageResource(R.drawable.icon_loading);
    }

    /**
     * Restores this activity as listener and the normal icons once the database is present.
     */
    private void enableAdkarQuranButtons() {
        adkarButton.setOnClickListener(this);
        quranButton.setOnClickListener(this);

        adkarButton.setImageResource(R.drawable.icon_adkar);
        quranButton.setImageResource(R.drawable.icon_quran);
    }

    /**
     * Clears the four text views first so stale values never stay on screen when the location is
     * unset.
     */
    private void refreshLocationDisplay() {
        locationText.setText("");
        prayerNameText.setText("");
        prayerTimeText.setText("");
        remainingTimeText.setText("");
        // A coordinate of exactly zero counts as unset; if either one is zero the countdown is
        // stopped instead of started.
        if (settings.getLocationLongitude() != 0F && settings.getLocationLatitude() != 0F) {
            if (!settings.getLocationCity().equals("")) {
                // A saved city name wins over the raw coordinates and is shown in upper case.
                locationText.setText(settings.getLocationCity().toUpperCase());
            } else {
                // Without a city the coordinates appear as latitude / longitude with up to six
                // decimals.
                locationText.setText(String.format("%s / %s", decimalFormat.format(settings.getLocationLatitude()), decimalFormat.format(settings.getLocationLongitude())));
            }
            startUpdatingTimes();
        } else {
            stopUpdatingTimes();
        }
    }

    /**
     * Creates the interstitial and requests its first ad; onAdClosed asks for the next one, so an
     * ad is usually loaded when maybeShowInterstitial checks isLoaded.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        com.google.android.gms.ads.AdRequest adRequest;
        // The npa extra with value 1 asks AdMob for non-personalized ads; it is sent only when the
        // user is in the EEA or location is unknown and has chosen non-personalized consent.
        if (com.google.ads.consent.ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown() && com.google.ads.consent.ConsentInformation.getInstance(this).getConsentStatus() == com.google.ads.consent.ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            adRequest = builder.build();
        } else {
            adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        }

        this.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                com.google.android.gms.ads.AdRequest adRequest;
                if (com.google.ads.consent.ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown() && com.google.ads.consent.ConsentInformation.getInstance(MainActivity.this).getConsentStatus() == com.google.ads.consent.ConsentStatus.NON_PERSONALIZED) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    adRequest = builder.build();
                } else {
                    adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                }

                // Consent is read again at close time, so a consent change since the first request
                // applies to the next ad.
                MainActivity.this.interstitialAd.loadAd(adRequest);
            }
        });

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Shows a non-cancelable two-button dialog, so it can only be closed through its buttons.
     */
    private void showRateDialog() {
        final Dialog dialog = new Dialog(this);
        // Window.FEATURE_NO_TITLE must be requested before setContentView().
        // The window background is transparent, so only the layout's own background shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_choice);
        Button btnExit = (Button) dialog.findViewById(R.id.btnExit);
        Button btnConfirm = (Button) dialog.findViewById(R.id.btnConfirm);
        ImageView imgIcon = (ImageView) dialog.findViewById(R.id.ivImage);
        TextView tvConfirmText = (TextView) dialog.findViewById(R.id.tvConfirm);

        tvConfirmText.setText(getString(R.string.msg_rate_me));
        btnExit.setText(getString(R.string.rate_no));
        btnConfirm.setText(getString(R.string.rate_ok));
        imgIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.stars));
        imgIcon.setVisibility(View.VISIBLE);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // Tries the Play Store app through the market scheme first; if no app handles
                    // it, ActivityNotFoundException triggers the web page fallback.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        // Showing a dialog on a finishing activity can fail because its window is going away, so
        // the dialog is skipped then.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void showLocationPermissionSnackbar() {
        // Stays until the user acts, since it uses LENGTH_INDEFINITE; the action requests both
        // location permissions under request code 1002.
        Snackbar mSnackBar = Snackbar.make(mainContainer, R.string.permission_location_ask, Snackbar.LENGTH_INDEFINITE);
        mSnackBar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1002);
            }
        });
        mSnackBar.setActionTextColor(Color.RED);
        View snackbarView = mSnackBar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_bg));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(this, R.color.snackbar_text_color));
        // Lets long permission explanations wrap to up to five lines instead of the default limit.
        textView.setMaxLines(5);
        mSnackBar.show();
    }

    private void showStoragePermissionSnackbar() {
        // Request code 1001 here matches the case in onRequestPermissionsResult that refreshes the
        // audio icon.
        Snackbar mSnackBar = Snackbar.make(mainContainer, R.string.permission_storage_ask, Snackbar.LENGTH_INDEFINITE);
        mSnackBar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
            }
        });
        mSnackBar.setActionTextColor(ContextCompat.getColor(this, R.color.snackbar_action_color));
        View snackbarView = mSnackBar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_bg));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(this, R.color.snackbar_text_color));
        textView.setMaxLines(5);
        mSnackBar.show();
    }

    /**
     * Reuses the choice layout with the image hidden; confirming copies the store link of this
     * package to the clipboard instead of opening a share sheet.
     */
    private void showShareDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_choice);
        Button btnExit = (Button) dialog.findViewById(R.id.btnExit);
        Button btnConfirm = (Button) dialog.findViewById(R.id.btnConfirm);
        ImageView imgIcon = (ImageView) dialog.findViewById(R.id.ivImage);
        TextView tvConfirmText = (TextView) dialog.findViewById(R.id.tvConfirm);

        tvConfirmText.setText(getString(R.string.msg_share_me));
        btnExit.setText(getString(R.string.share_no));
        btnConfirm.setText(getString(R.string.share_ok));
        imgIcon.setVisibility(View.GONE);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ClipData clip;
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clip = ClipData.newPlainText(getString(R.string.app_name), "https://play.google.com/store/apps/details?id=" + getPackageName());
                // The toast appears only when the clipboard service was obtained and the clip was
                // set.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(MainActivity.this, getString(R.string.msg_then_copy_successfully), Toast.LENGTH_SHORT).show();
                }
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Adds a smart banner into the adView container and requests an ad with the same consent rule
     * as the interstitial.
     */
    private void loadBannerAd() {
        final RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adView);
        this.bannerAd = new AdView(this);
        this.bannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
        this.bannerAd.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        adContainer.addView(this.bannerAd);
        com.google.android.gms.ads.AdRequest adRequest;
        if (com.google.ads.consent.ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown() && com.google.ads.consent.ConsentInformation.getInstance(this).getConsentStatus() == com.google.ads.consent.ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            adRequest = builder.build();
        } else {
            adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        }
        this.bannerAd.loadAd(adRequest);
        // The overload with an error code hides the ad area; onAdOpened() and onAdLoaded() make it visible again.
        this.bannerAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);
            }
        });
    }


    private void maybeShowInterstitial() {
        // Persists the counter before testing it, so it survives restarts; for example counts 3 to
        // 4 shows an ad, 4 to 5 does not.
        this.settings.setTotalItemClickInMain(this.settings.getTotalItemClickInMain() + 1);
        // The ad shows only if one has finished loading; otherwise this click is counted without
        // an ad.
        if (this.settings.getTotalItemClickInMain() % 2 == 0 && this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    private void startUpdatingTimes() {
        // Runs the first tick immediately on the calling thread so the countdown appears without a
        // one-second delay.
        this.timeUpdater.run();
    }

    private void stopUpdatingTimes() {
        // Removes the pending tick, which ends the repost chain.
        handler.removeCallbacks(this.timeUpdater);
    }

    /**
     * Keeps athan alarms scheduled only when athan is on, a location is set and notifications can
     * reach the user; otherwise it switches the setting off.
     */
    private void ensureAthanServiceRunning() {
        if (settings.isUseAthan() && settings.getLocationLatitude() != 0F && settings.getLocationLongitude() != 0F) {
            boolean notificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
            if (notificationsEnabled) {
                // Check channel importance
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel channel = null;
                    if (notificationManager != null) {
                        // The channel lookup may return null if it was never created, in which
                        // case the athan setting is left on.
                        channel = notificationManager.getNotificationChannel("CHANNEL_ATHAN");
                    }
                    // If channel is disabled, turn off athan in settings
                    if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                        settings.setUseAthan(false);
                        return;
                    }
                }
            } else {
                // Notifications are disabled, turn off athan
                settings.setUseAthan(false);
                return;
            }

            // Reschedule only if the last prayer time is more than a minute old
            if ((System.currentTimeMillis() - settings.getLastPrayerTime()) > 60 * 1_000) {
                PrayerAlarmJob j = new PrayerAlarmJob();
                // Cancelling before scheduling keeps only the newly computed alarm active.
                j.cancelAndDisable(this);
                j.scheduleNextAlarm(this);
            }
        }
    }

    /**
     * The prayer-times button shares the location gate because onClick refuses it without location
     * permission.
     */
    private void updateLocationIcons() {
        if (hasLocationPermission()) {
            qiblaButton.setImageResource(R.drawable.icon_qibla);
            nearbyButton.setImageResource(R.drawable.icon_nearby);
            dayButton.setImageResource(R.drawable.icon_prayers);
        } else {
            qiblaButton.setImageResource(R.drawable.icon_qibla_disabled);
            nearbyButton.setImageResource(R.drawable.icon_nearby_disabled);
            dayButton.setImageResource(R.drawable.icon_prayers_disabled);
        }
    }

    private void updateAudioIcon() {
        if (hasStoragePermission()) {
            audioButton.setImageResource(R.drawable.icon_audio);
        } else {
            audioButton.setImageResource(R.drawable.icon_audio_disabled);
        }
    }

    private void updateHijriDate() {
        // Starts from today in the Umm al-Qura calendar; the saved adjustment shifts it by whole
        // days, so -1 shows the Hijri date of yesterday.
        UmmalquraCalendar cal = new UmmalquraCalendar();
        cal.add(Calendar.DAY_OF_YEAR, settings.getAdjustHijri());
        String date = "";
        try {
            if (com.cyreria.athan_salaat.settings.LocaleHelper.getSavedLanguage(this).equalsIgnoreCase("ar")) {
                // The month name language follows the saved app language, while digits follow the
                // Arabic-number setting through twoDigitFormat.
                date = twoDigitFormat.format(cal.get(Calendar.DAY_OF_MONTH)) + " " + cal.getDisplayName(Calendar.MONTH, Calendar.LONG_FORMAT, new Locale("ar")) + " " + twoDigitFormat.format(cal.get(Calendar.YEAR));
            } else {
                date = twoDigitFormat.format(cal.get(Calendar.DAY_OF_MONTH)) + " " + cal.getDisplayName(Calendar.MONTH, Calendar.LONG_FORMAT, new Locale("en")) + " " + twoDigitFormat.format(cal.get(Calendar.YEAR));
            }
        } catch (Exception ignored) {
        }
        // If formatting throws, date is still empty and the view is cleared rather than showing an
        // old value.
        dateText.setText(date);
    }


    @Override
    public void onClick(View v) {
        // Branches that start a screen without returning fall through to finish() and the ad
        // counter at the end; the others return early and are never counted.
        if (v == audioButton) {
            if (!hasStoragePermission()) {
                showStoragePermissionSnackbar();
                return;
            }
            Intent intent = new Intent(this, AudioActivity.class);
            startActivity(intent);
        } else if (v == nearbyButton) {
            if (!hasLocationPermission()) {
                showLocationPermissionSnackbar();
                return;
            }
            Intent intent = new Intent(this, NearbyActivity.class);
            startActivity(intent);
        } else if (v == quranButton) {
            Intent intent = new Intent(this, QuranActivity.class);
            startActivity(intent);
        } else if (v == locationText) {
            if (!hasLocationPermission()) {
                showLocationPermissionSnackbar();
                return;
            }
            Intent intent = new Intent(this, LocationActivity.class);
            startActivity(intent);
            finish();
            return;
        } else if (v == dayButton) {
            if (!hasLocationPermission()) {
                showLocationPermissionSnackbar();
                return;
            }
            Intent intent;
            // With no saved coordinates the user is sent to choose a location instead of the day
            // view.
            if (settings.getLocationLongitude() == 0F && settings.getLocationLatitude() == 0F) {
                intent = new Intent(this, LocationActivity.class);
            } else {
                intent = new Intent(this, PrayerActivity.class);
            }
            startActivity(intent);
        } else if (v == adkarButton) {
            Intent intent = new Intent(this, AdkarCategoriesActivity.class);
            startActivity(intent);
        } else if (v == qiblaButton) {
            if (!hasLocationPermission()) {
                showLocationPermissionSnackbar();
                return;
            }
            Intent intent = new Intent(this, QiblaActivity.class);
            startActivity(intent);
        } else if (v == settingsButton || v == dateText) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            finish();
            return;
        } else if (v == voteButton) {
            showRateDialog();
            return;
        } else if (v == aboutButton) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_close);
            Button btnExit = (Button) dialog.findViewById(R.id.btnExit);
            TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);

            tvMessage.setText(getString(R.string.app_name) + "\n3.2" + "\n\n" + getString(R.string.app_description));

            btnExit.setText(this.getString(R.string.exit));
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            if (!isFinishing()) {
                dialog.show();
            }

            return;
        } else if (v == shareButton) {
            showShareDialog();
            return;
        } else {
            return;
        }
        // Reached only after one of the navigation branches above started another activity.
        finish();
        maybeShowInterstitial();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Settings are read before super.onCreate because the theme must be set before the window
        // and layout are created.
        settings = new AppPreferences(this);
        // Counts launches in preferences; each creation of this activity adds one.
        settings.setLaunchApp(settings.getLaunchApp() + 1);
        this.setTheme(settings.getSelectedTheme().equals("theme_light") ? R.style.AppThemeLight : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pluginManager = new coelib.c.couluslibrary.plugin.b_2(this);
        pluginManager.f();
        databaseCopier = new QuranDatabaseHelper(this);
        // Offset in hours from UTC at this instant, daylight saving included, with its fraction:
        // +5:30 gives 5.5. It is read once here, so every tick uses this value until the activity
        // is created again.
        timezoneOffset = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 60 / 60.0;
        // Arabic-Indic digits are used only when the Arabic number setting is on, independent of
        // the app language.
        twoDigitFormat = NumberFormat.getInstance(settings.isUseNumberFormatArabic() ? new Locale("ar") : Locale.ENGLISH);
        twoDigitFormat.setMinimumIntegerDigits(2);
        twoDigitFormat.setGroupingUsed(false);

        decimalFormat = NumberFormat.getInstance(Locale.ENGLISH);
        decimalFormat.setMaximumFractionDigits(6);
        decimalFormat.setGroupingUsed(false);

        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView headerImage = (ImageView) findViewById(R.id.ivHeader);
        headerImage.setBackgroundResource(settings.getSelectedTheme().equals("theme_light") ? R.drawable.header_light : R.drawable.header_dark);
        dateText = (TextView) findViewById(R.id.tvDate);
        mainContainer = findViewById(R.id.containerMain);
        remainingTimeText = (TextView) findViewById(R.id.tvPrayerTimeRest);
        prayerTimeText = (TextView) findViewById(R.id.tvPrayerTime);
        prayerNameText = (TextView) findViewById(R.id.tvPrayerTimeSalat);
        locationText = (TextView) findViewById(R.id.tvLocation);
        nearbyButton = (ImageButton) findViewById(R.id.ibNearby);
        audioButton = (ImageButton) findViewById(R.id.ibAudio);
        quranButton = (ImageButton) findViewById(R.id.ibQuran);
        qiblaButton = (ImageButton) findViewById(R.id.ibQibla);
        dayButton = (ImageButton) findViewById(R.id.ibDay);
        adkarButton = (ImageButton) findViewById(R.id.ibAdkar);
        settingsButton = (ImageButton) findViewById(R.id.ibSettings);
        shareButton = (ImageButton) findViewById(R.id.ibShare);
        aboutButton = (ImageButton) findViewById(R.id.ibAbout);
        voteButton = (ImageButton) findViewById(R.id.ibVote);

        settingsButton.setOnClickListener(this);
        locationText.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        qiblaButton.setOnClickListener(this);
        dayButton.setOnClickListener(this);
        nearbyButton.setOnClickListener(this);
        dateText.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        voteButton.setOnClickListener(this);

        // Buttons start disabled and are enabled either right away or when the background copy
        // succeeds.
        disableAdkarQuranButtons();
        if (databaseCopier.databaseExists()) {
            enableAdkarQuranButtons();
        } else {
            DatabaseCopyTask task = new DatabaseCopyTask();
            // The string parameter is not read by the task.
            task.execute("");
        }
        // Runs after all views and formats are assigned, since it writes text views and may start
        // the ticking runnable.
        refreshLocationDisplay();
        ensureAthanServiceRunning();
        loadInterstitialAd();
        loadBannerAd();
    }

    @Override
    public void onDestroy() {
        // Called on the same object created in onCreate, as the counterpart of the call made
        // there.
        pluginManager.a(this);
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
        }
        // Stops the tick chain so it no longer posts work for a destroyed activity.
        stopUpdatingTimes();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (this.bannerAd != null) {
            this.bannerAd.pause();
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the two request codes used by the snackbars are handled; the grant results
        // themselves are not read because the icon methods check permission again.
        switch (requestCode) {
            case 1001:
                updateAudioIcon();
                break;
            case 1002:
                updateLocationIcons();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.bannerAd != null) {
            this.bannerAd.resume();
        }

        // Permissions may have changed while another screen or the system settings were in front,
        // so the gated icons are refreshed on every resume.
        updateLocationIcons();
        updateAudioIcon();
        // Refreshed on resume so a day change or a new Hijri adjustment shows without recreating
        // the screen.
        updateHijriDate();

        tomorrowFajrReached = false;
        fajrReached = false;
        sunriseReached = false;
        dhuhrReached = false;
        asrReached = false;
        maghribReached = false;
        ishaReached = false;

        // check if this happened from killing service intent
        if (getIntent().getBooleanExtra("TAG_ATHAN_SERVICE_KILLME", false)) {
            AthanService.stopAthan();
        }
    }

    /**
     * Copies the database off the main thread, then updates the buttons on the main thread.
     */
    private class DatabaseCopyTask extends AsyncTask<String, Integer, String> {
        boolean copied = false;

        @Override
        protected String doInBackground(String... params) {
            // The helper's result decides whether the buttons become usable or an error toast is
            // shown.
            copied = databaseCopier.copyDatabaseFromAssets();
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            // copied is written in doInBackground() and read here. AsyncTask runs onPostExecute() on
            // the main thread after doInBackground() returns, so the value is visible. On failure
            // the buttons keep their loading icon and no listener.
            if (copied == true) {
                enableAdkarQuranButtons();
            } else {
                Toast.makeText(MainActivity.this, getString(R.string.error_copying_db), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
