/*
 * Shows the day's prayer times with elapsed and remaining counters, a month table and a settings
 * panel. All of it is computed from the location, calculation method code, juristic Asr choice and
 * per-prayer minute adjustments stored in AppPreferences. onCreate applies the saved theme, builds
 * the number formats, binds the views and starts clockTicker, which recomputes today's and
 * tomorrow's times and re-posts itself every 500 ms. Each settings change is written to
 * AppPreferences first, then refreshAthanScheduling cancels and reschedules alarms through
 * PrayerAlarmJob.
 */
package com.cyreria.athan_salaat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cyreria.athan_salaat.config.AppConstants;
import com.cyreria.athan_salaat.prayer.PrayerTimes;
import com.cyreria.athan_salaat.scheduler.PrayerAlarmJob;
import com.cyreria.athan_salaat.settings.AppPreferences;
import com.cyreria.athan_salaat.settings.LocaleHelper;

import org.joda.time.Period;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Afficher les heures des prieres, compte à rebourd, configurations
 */
public class PrayerActivity extends AppCompatActivity implements View.OnClickListener {

    static {
        // Runs once when the class loads, before any instance inflates its layout. This lets
        // AppCompat resolve the vector drawables that setImageResource later applies to the image
        // buttons, such as the ic_notifications and ic_block icons.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    // Cendrier ummalqura
    private UmmalquraCalendar hijriCalendar;
    // Formatter pour afficher les nombres en deux chiffres (00, 01, ... 59)
    private NumberFormat numberFormat;
    // Formatter pour les chiffres décimal
    private NumberFormat decimalFormat;
    // Default prefecences
    private AppPreferences settings;
    // Prayer alarm job
    private PrayerAlarmJob athanScheduler;
    // Les vues de la page
    private TextView
            titleText
            , locationText
            , infoText
            , dateText
            , athanText
            , timeFajr
            , timeChorouq
            , timeDohr
            , timeAsr
            , timeMaghrib
            , timeIsha
            , timeFajrTomorrow
            , restFajr
            , restChorouq
            , restDohr
            , restAsr
            , restMaghrib
            , restIsha
            , restFajrTomorrow
            , adjustTimeIsha
            , adjustTimeMaghrib
            , adjustTimeAsr
            , adjustTimeDohr
            , adjustTimeChorouq
            , adjustTimeFajr
            , titleFajrTomorrow
            , titleDohr
            , athanNotificationErrorText
            , useAthanBeforeTitle
            , useAthanJomoaBeforeTitle
            , locationUpdateText;
    /**
     * athanButton and the six alarm buttons show the per-prayer notification mode and, while athan
     * is on, cycle it through onClick. Each add/remove pair moves one prayer's minute adjustment
     * by one, and settingsButton switches between the prayer view and the settings view.
     */
    private ImageButton athanButton
            , alarmIshaButton
            , alarmMaghribButton
            , alarmAsrButton
            , alarmDohrButton
            , alarmChorouqButton
            , alarmFajrButton
            , addTimeIshaButton
            , removeTimeIshaButton
            , addTimeMaghribButton
            , removeTimeMaghribButton
            , addTimeAsrButton
            , removeTimeAsrButton
            , addTimeDohrButton
            , removeTimeDohrButton
            , addTimeChorouqButton
            , removeTimeChorouqButton
            , addTimeFajrButton
            , removeTimeFajrButton
            , settingsButton;
    /**
     * Each row container has its background cleared on every clockTicker run and repainted with
     * bgSelectedPrayer when it holds the next prayer. containerFajrTomorrow takes that role after
     * Isha.
     */
    private RelativeLayout containerFajrTomorrow
            , containerMaghrib
            , containerIsha
            , containerDohr
            , containerFajr
            , containerChorouq
            , containerAsr;
    /**
     * Shown only in the settings view. hideSettingsRows and showSettingsRows switch all four cards
     * together.
     */
    private CardView athanCard
            , calculPrayerCard
            , juristicCard
            , athanSettingsCard;
    /**
     * The six setting containers hold the minute adjusters for each prayer. The last two are
     * swapped by toggleCalendarView: containerPrayerToday holds the daily rows and
     * containerPrayerMonth holds the generated month table.
     */
    private LinearLayout settingFajrContainer
            , settingChorouqContainer
            , settingDohrContainer
            , settingAsrContainer
            , settingMaghribContainer
            , settingIshaContainer
            , athanNotificationErrorContainer
            , containerPrayerToday
            , containerPrayerMonth;

    /**
     * Each method radio stands for one stored code written in onClick: karatchi 1, isna 2, mwl 3,
     * makkah 4, egypt 5, tahran 6, maroc 8, tunisie 9, france 10, algeria 11, london 12, uae 13,
     * egypt20 51, france15 101, france18 102. For the juristic pair, hanafi writes 1 and shafia
     * writes 0.
     */
    private RadioButton juristicHanafiRadio
            , juristicShafiaRadio
            , egypt20Radio
            , france18Radio
            , france15Radio
            , uaeRadio
            , londonRadio
            , algeriaRadio
            , marocRadio
            , tunisieRadio
            , tahranRadio
            , egyptRadio
            , makkahRadio
            , mwlRadio
            , isnaRadio
            , karatchiRadio
            , franceRadio;
    /**
     * The four switches after useAthanSwitch are enabled only while athan use is on.
     * setupSettingsView and the useAthanSwitch listener both apply that rule.
     */
    private SwitchCompat useAthanSwitch
            , forceSoundSwitch
            , beforeSwitch
            , jomoaBeforeSwitch
            , shakeDetectorSwitch;

    /**
     * Created while the activity is being constructed, so the no-argument Handler binds to that
     * thread's looper. clockTicker's postDelayed calls therefore run where the views may be
     * touched.
     */
    private Handler handler = new Handler();
    /**
     * Hours with their fraction (+5:30 gives 5.5); set once in onCreate from the default time zone
     * and passed to today's calculation.
     */
    private double timezoneOffsetHours = 0;
    /**
     * Null until setupAds runs, which is why the lifecycle methods check it before calling pause,
     * resume or destroy.
     */
    private AdView adView;
    /**
     * Written by setupSettingsView and read by onClick when the notification error banner is
     * tapped. It picks whether the channel settings screen is opened.
     */
    private boolean channelEnabled = true;
    /**
     * False when notifications are off for the whole app. That case takes precedence over
     * channelEnabled in both the banner text and the settings screen chosen.
     */
    private boolean notificationsEnabled = true;
    /**
     * True while the settings cards are shown. It decides whether back and the settings button
     * return to the prayer view or do something else.
     */
    private boolean settingsVisible = false;
    private Button prayerTimesButton;
    /**
     * Refilled from scratch by fillCalendarTable and emptied when the daily view is shown again,
     * so it holds rows only while the month view is visible.
     */
    private TableLayout calendarTable;
    /**
     * Set to the current moment in onCreate and again whenever the month view opens. The table
     * always shows the month containing that moment.
     */
    private Calendar selectedCalendar;
    /**
     * Stored 1-based (January is 1) to match the month value fillCalendarTable compares against
     * when it picks today's row.
     */
    private int currentMonth;
    private int currentYear;

    /**
     * Nom du type de calcul des prieres (recuperer à partir "string.xml")
     */
    private String getPrayerTypeName(int typeCalcul) {
        // Maps a stored method code to its display label; for example 8 gives
        // action_prayer_times_type_maroc and 101 gives action_prayer_times_type_france15. stringId
        // starts at 0 and stays 0 for any code without a case, such as 7. The method then returns
        // an empty string instead of calling getString, and updateLocationHeader shows a blank
        // info line. The codes must match those in setupSettingsView and onClick.
        int stringId = 0;
        switch (typeCalcul) {
            case 1:
                stringId = R.string.action_prayer_times_type_karatchi;
                break;
            case 2:
                stringId = R.string.action_prayer_times_type_usa;
                break;
            case 3:
                stringId = R.string.action_prayer_times_type_wml;
                break;
            case 4:
                stringId = R.string.action_prayer_times_type_makkah;
                break;
            case 5:
                stringId = R.string.action_prayer_times_type_egypt;
                break;
            case 6:
                stringId = R.string.action_prayer_times_type_tahran;
                break;
            case 8:
                stringId = R.string.action_prayer_times_type_maroc;
                break;
            case 9:
                stringId = R.string.action_prayer_times_type_tunisie;
                break;
            case 10:
                stringId = R.string.action_prayer_times_type_france;
                break;
            case 101:
                stringId = R.string.action_prayer_times_type_france15;
                break;
            case 102:
                stringId = R.string.action_prayer_times_type_france18;
                break;
            case 11:
                stringId = R.string.action_prayer_times_type_algeria;
                break;
            case 51:
                stringId = R.string.action_prayer_times_type_egypt20;
                break;
            case 12:
                stringId = R.string.action_prayer_times_type_london;
                break;
            case 13:
                stringId = R.string.action_prayer_times_type_uae;
                break;
        }
        if (stringId != 0) {
            return getString(stringId);
        } else {
            return "";
        }
    }

    /**
     * Affectation du temp pour un object de type Calendar
     */
    private Calendar setCalendarTime(Calendar calendar, int hours, int minutes) {
        // Keeps the calendar's date and replaces only its time of day, mutating and returning the
        // same instance. Seconds and milliseconds are zeroed so a prayer at 12:34 compares as
        // exactly 12:34:00, and countdowns then tick down to a whole minute.
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private void fillCalendarTable(Calendar calendar) {
        // A width of 0 with weight 1 makes each of the six cells in a row take an equal share of
        // the width, whatever its text length.
        TableRow.LayoutParams tFiledParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1);
        PrayerTimes prayerTimes;
        TableRow tRow;
        TextView tDate, tFajr, tDohr, tAsr, tMaghrib, tIsha;
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added; PrayerTimes.setDate and the comparison with
        // currentMonth both use 1-based months.
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        int rowAndMaghribColor = 0;
        int ishaColor = 0;
        int color1 = 0;
        int color2 = 0;
        int color3 = 0;
        int color4 = 0;
        // Clears old rows first so repeated calls, such as reopening the month view, do not append
        // a second month below the first.
        calendarTable.removeAllViews();
        // getActualMaximum gives the real length of this month (28 to 31, including leap
        // Februaries), so the loop builds exactly one row per day.
        for (int i = 1; i <= calendar.getActualMaximum(Calendar.DATE); i++) {
            // The instance is fully reconfigured with date, location, offset, method and Asr rule
            // before each compute, so values from the previous day cannot carry over into this
            // row.
            prayerTimes = PrayerTimes.getInstance();
            prayerTimes.setDate(year, month, i);
            prayerTimes.setLocation(settings.getLocationLatitude(), settings.getLocationLongitude());
            // Each day's own offset (taken at noon), so days after a daylight-saving change shift.
            prayerTimes.setTimeZone(TimeZone.getDefault().getOffset(new GregorianCalendar(year, month - 1, i, 12, 0).getTimeInMillis()) / 1000 / 60 / 60.0);
            prayerTimes.setCalcMethod(settings.getCalculPrayerTimes());
            // Juristic value 1 selects Asr method 1. Any other stored value, including 0, selects
            // method 0, which matches the hanafi and shafia radios in setupSettingsView.
            if (settings.getCalculJuristicPrayerTimes() == 1) {
                prayerTimes.setAsrMethod(1);
            } else {
                prayerTimes.setAsrMethod(0);
            }
            prayerTimes.compute();
            tRow = new TableRow(this);
            tRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            tDate = new TextView(this);
            tFajr = new TextView(this);
            tDohr = new TextView(this);
            tAsr = new TextView(this);
            tMaghrib = new TextView(this);
            tIsha = new TextView(this);
            // setPadding takes pixels, so this 7-pixel vertical gap looks smaller on denser
            // screens.
            tDate.setPadding(0, 7, 0, 7);
            tFajr.setPadding(0, 7, 0, 7);
            tDohr.setPadding(0, 7, 0, 7);
            tAsr.setPadding(0, 7, 0, 7);
            tMaghrib.setPadding(0, 7, 0, 7);
            tIsha.setPadding(0, 7, 0, 7);
            tDate.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tFajr.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tDohr.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tAsr.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tMaghrib.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tIsha.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            int hourFajr, minuteFajr, hourDohr, minuteDohr, hourAsr, minuteAsr, hourMaghrib, minuteMaghrib, hourIsha, minuteIsha;
            // Method 8 adds AppConstants' fixed per-prayer offsets on top of the user's
            // adjustment; every other method uses only the user's adjustment. Hour and minute both
            // come from the shifted time, so 05:58 shifted by 3 minutes shows 06:01. The month
            // table has no sunrise column, so the Chorouq adjustment is not used here.
            if (settings.getCalculPrayerTimes() == 8) {
                hourFajr = prayerTimes.getFajr().plusMinutes(settings.getAddToFajr()).plusMinutes(AppConstants.fajrOffsetMaroc).getHourOfDay();
                minuteFajr = prayerTimes.getFajr().plusMinutes(settings.getAddToFajr()).plusMinutes(AppConstants.fajrOffsetMaroc).getMinuteOfHour();
                hourDohr = prayerTimes.getDhuhr().plusMinutes(settings.getAddToDohr()).plusMinutes(AppConstants.dohrOffsetMaroc).getHourOfDay();
                minuteDohr = prayerTimes.getDhuhr().plusMinutes(settings.getAddToDohr()).plusMinutes(AppConstants.dohrOffsetMaroc).getMinuteOfHour();
                hourAsr = prayerTimes.getAsr().plusMinutes(settings.getAddToAsr()).plusMinutes(AppConstants.asrOffsetMaroc).getHourOfDay();
                minuteAsr = prayerTimes.getAsr().plusMinutes(settings.getAddToAsr()).plusMinutes(AppConstants.asrOffsetMaroc).getMinuteOfHour();
                hourMaghrib = prayerTimes.getMaghrib().plusMinutes(settings.getAddToMaghrib()).plusMinutes(AppConstants.maghribOffsetMaroc).getHourOfDay();
                minuteMaghrib = prayerTimes.getMaghrib().plusMinutes(settings.getAddToMaghrib()).plusMinutes(AppConstants.maghribOffsetMaroc).getMinuteOfHour();
                hourIsha = prayerTimes.getIsha().plusMinutes(settings.getAddToIshaa()).plusMinutes(AppConstants.ishaOffsetMaroc).getHourOfDay();
                minuteIsha = prayerTimes.getIsha().plusMinutes(settings.getAddToIshaa()).plusMinutes(AppConstants.ishaOffsetMaroc).getMinuteOfHour();
            } else {
                hourFajr = prayerTimes.getFajr().plusMinutes(settings.getAddToFajr()).getHourOfDay();
                minuteFajr = prayerTimes.getFajr().plusMinutes(settings.getAddToFajr()).getMinuteOfHour();
                hourDohr = prayerTimes.getDhuhr().plusMinutes(settings.getAddToDohr()).getHourOfDay();
                minuteDohr = prayerTimes.getDhuhr().plusMinutes(settings.getAddToDohr()).getMinuteOfHour();
                hourAsr = prayerTimes.getAsr().plusMinutes(settings.getAddToAsr()).getHourOfDay();
                minuteAsr = prayerTimes.getAsr().plusMinutes(settings.getAddToAsr()).getMinuteOfHour();
                hourMaghrib = prayerTimes.getMaghrib().plusMinutes(settings.getAddToMaghrib()).getHourOfDay();
                minuteMaghrib = prayerTimes.getMaghrib().plusMinutes(settings.getAddToMaghrib()).getMinuteOfHour();
                hourIsha = prayerTimes.getIsha().plusMinutes(settings.getAddToIshaa()).getHourOfDay();
                minuteIsha = prayerTimes.getIsha().plusMinutes(settings.getAddToIshaa()).getMinuteOfHour();
            }

            // numberFormat keeps at least two integer digits, so day 5 is written 05 and 6:07
            // becomes 06:07, in the locale chosen in onCreate.
            tDate.setText(numberFormat.format(i));
            tFajr.setText(String.format("%s:%s", numberFormat.format(hourFajr), numberFormat.format(minuteFajr)));
            tDohr.setText(String.format("%s:%s", numberFormat.format(hourDohr), numberFormat.format(minuteDohr)));
            tAsr.setText(String.format("%s:%s", numberFormat.format(hourAsr), numberFormat.format(minuteAsr)));
            tMaghrib.setText(String.format("%s:%s", numberFormat.format(hourMaghrib), numberFormat.format(minuteMaghrib)));
            tIsha.setText(String.format("%s:%s", numberFormat.format(hourIsha), numberFormat.format(minuteIsha)));

            // Even-numbered days take the bgTableTrOddPrayer attribute and odd-numbered days take
            // bgTableTrEvenPrayer, giving alternating row shading.
            if (i % 2 == 0) {
                rowAndMaghribColor = this.resolveThemeColor(this, R.attr.bgTableTrOddPrayer);
            } else {
                rowAndMaghribColor = this.resolveThemeColor(this, R.attr.bgTableTrEvenPrayer);
            }
            tRow.setBackgroundColor(rowAndMaghribColor);
            // A row counts as today only when day, 1-based month and year all match. currentMonth
            // and currentYear come from onCreate, so other months get no highlighted row.
            if (i == date && month == this.currentMonth && year == this.currentYear) {
                color1 = this.resolveThemeColor(this, R.attr.colorSelectedTableTrPrayer);
                color2 = this.resolveThemeColor(this, R.attr.colorSelectedTableTrPrayer);
                color3 = this.resolveThemeColor(this, R.attr.colorSelectedTableTrPrayer);
                color4 = this.resolveThemeColor(this, R.attr.colorSelectedTableTrPrayer);
                rowAndMaghribColor = this.resolveThemeColor(this, R.attr.colorSelectedTableTrPrayer);
                ishaColor = this.resolveThemeColor(this, R.attr.colorSelectedTableTrPrayer);
            } else {
                color1 = this.resolveThemeColor(this, R.attr.colorTableThPrayer);
                color2 = this.resolveThemeColor(this, R.attr.colorTableTrPrayer);
                color3 = this.resolveThemeColor(this, R.attr.colorTableTrPrayer);
                color4 = this.resolveThemeColor(this, R.attr.colorTableTrPrayer);
                rowAndMaghribColor = this.resolveThemeColor(this, R.attr.colorTableTrPrayer);
                ishaColor = this.resolveThemeColor(this, R.attr.colorTableTrPrayer);
            }
            tDate.setTextColor(color1);
            tFajr.setTextColor(color2);
            tDohr.setTextColor(color3);
            tAsr.setTextColor(color4);
            // rowAndMaghribColor was used for the row background above and is overwritten here with a text
            // colour. setBackgroundColor must stay before the reassignment, or the row takes the
            // text colour.
            tMaghrib.setTextColor(rowAndMaghribColor);
            tIsha.setTextColor(ishaColor);

            tRow.addView(tDate, tFiledParams);
            tRow.addView(tFajr, tFiledParams);
            tRow.addView(tDohr, tFiledParams);
            tRow.addView(tAsr, tFiledParams);
            tRow.addView(tMaghrib, tFiledParams);
            tRow.addView(tIsha, tFiledParams);
            calendarTable.addView(tRow);
        }

    }

    /**
     * With showToday true the daily view is forced. With false, a hidden daily view is shown
     * again; otherwise the month table is built for the current moment and displayed. The button
     * label always names the view the next tap will open. Emptying the table on return drops the
     * generated rows until the month view is opened again.
     */
    private void toggleCalendarView(boolean showToday) {

        if (showToday || containerPrayerToday.getVisibility() == View.GONE) {
            containerPrayerToday.setVisibility(View.VISIBLE);
            prayerTimesButton.setText(R.string.title_prayer_this_month);
            containerPrayerMonth.setVisibility(View.GONE);
            calendarTable.removeAllViews();
        } else {
            containerPrayerToday.setVisibility(View.GONE);
            prayerTimesButton.setText(R.string.title_prayer_this_day);
            selectedCalendar = Calendar.getInstance();
            this.fillCalendarTable(selectedCalendar);
            containerPrayerMonth.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Verfier les permissions de l'application
     */
    private boolean hasLocationPermission() {

        // Either the fine or the coarse location grant is enough; onCreate and onResume leave for
        // MainActivity only when both are missing.
        boolean fineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        return fineLocationPermission || coarseLocationPermission;

    }


    /**
     * Ouvrir la page principale de l'application
     */
    private void openMainActivity() {

        // finish removes this screen from the back stack, so back from MainActivity does not
        // return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();

    }


    /**
     * Order matters: the daily view is restored and the month button shown before the flag is
     * cleared and the settings rows are hidden. The title and settings icon then switch back to
     * the non-settings look.
     */
    private void showPrayerView() {

        this.toggleCalendarView(true);
        this.prayerTimesButton.setVisibility(View.VISIBLE);
        this.settingsVisible = false;
        this.hideSettingsRows();
        this.titleText.setText(R.string.title_prayer);
        this.settingsButton.setImageResource(R.drawable.ic_settings_secondary_24dp);

    }

    /**
     * Masquer l'affichage des params
     */
    private void hideSettingsRows() {

        // Hides the cards, the six alarm buttons and the six adjuster containers. showSettingsRows
        // shows exactly the same set, so the two must list the same views.
        this.calculPrayerCard.setVisibility(View.GONE);
        this.juristicCard.setVisibility(View.GONE);
        this.athanSettingsCard.setVisibility(View.GONE);
        this.athanCard.setVisibility(View.GONE);
        this.alarmFajrButton.setVisibility(View.GONE);
        this.alarmChorouqButton.setVisibility(View.GONE);
        this.alarmDohrButton.setVisibility(View.GONE);
        this.alarmAsrButton.setVisibility(View.GONE);
        this.alarmMaghribButton.setVisibility(View.GONE);
        this.alarmIshaButton.setVisibility(View.GONE);
        this.settingFajrContainer.setVisibility(View.GONE);
        this.settingChorouqContainer.setVisibility(View.GONE);
        this.settingDohrContainer.setVisibility(View.GONE);
        this.settingAsrContainer.setVisibility(View.GONE);
        this.settingMaghribContainer.setVisibility(View.GONE);
        this.settingIshaContainer.setVisibility(View.GONE);


    }

    /**
     * Mettre à jour l'affichage des params
     */
    private void setupSettingsView() {

        // Both flags are reset to true before each check, so a problem reported earlier does not
        // persist after the user fixes it in system settings.
        channelEnabled = true;
        notificationsEnabled = true;
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // The app-wide switch is checked first. The CHANNEL_ATHAN channel is consulted only when
        // app notifications are on and the platform is API 26 or newer, where channels exist.
        if (!notificationManagerCompat.areNotificationsEnabled()) {
            notificationsEnabled = false;
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = null;
                if (notificationManager != null) {
                    // The same channel id is passed by onClick to the channel settings screen. A
                    // null manager or a missing channel leaves channelEnabled true; only a channel
                    // with IMPORTANCE_NONE counts as blocked.
                    notificationChannel = notificationManager.getNotificationChannel("CHANNEL_ATHAN");
                }
                if (notificationChannel != null && notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    channelEnabled = false;
                }
            }
        }
        if (!notificationsEnabled || !channelEnabled) {

            if (!notificationsEnabled) {
                this.athanNotificationErrorText.setText(R.string.action_use_athan_error_notification);
            } else if (!channelEnabled) {
                this.athanNotificationErrorText.setText(R.string.action_use_athan_error_channel);
            }
            // While notifications or the channel are blocked, athan use is written as off in the
            // preferences. The switch is disabled, so the user cannot turn it back on until the
            // block is lifted.
            this.settings.setUseAthan(false);
            this.useAthanSwitch.setEnabled(false);
            this.athanNotificationErrorContainer.setVisibility(View.VISIBLE);
            // The banner is clickable only while an error is shown. The onClick branch for it
            // therefore runs only in that state, and it is detached again below when there is no
            // error.
            this.athanNotificationErrorContainer.setOnClickListener(this);

        } else {
            this.athanNotificationErrorContainer.setVisibility(View.GONE);
            this.athanNotificationErrorContainer.setOnClickListener(null);
            this.useAthanSwitch.setEnabled(true);
        }
        // Shows the stored adjustments with two-digit formatting; a value of -5 appears as -05 and
        // 0 appears as 00.
        this.adjustTimeFajr.setText(this.numberFormat.format(settings.getAddToFajr()));
        this.adjustTimeChorouq.setText(this.numberFormat.format(settings.getAddToChorouq()));
        this.adjustTimeDohr.setText(this.numberFormat.format(settings.getAddToDohr()));
        this.adjustTimeAsr.setText(this.numberFormat.format(settings.getAddToAsr()));
        this.adjustTimeMaghrib.setText(this.numberFormat.format(settings.getAddToMaghrib()));
        this.adjustTimeIsha.setText(this.numberFormat.format(settings.getAddToIshaa()));

        // Math.abs keeps the minute count inserted into the title unsigned, whichever sign
        // AppConstants.athanBeforeMinutes is stored with; the Jomoa title below does the same.
        this.useAthanBeforeTitle.setText(String.format(getString(R.string.action_use_athan_befor_x_minute), this.numberFormat.format(Math.abs(AppConstants.athanBeforeMinutes))));
        this.useAthanJomoaBeforeTitle.setText(String.format(getString(R.string.action_use_athan_jomoaa_befor_x_minute), this.numberFormat.format(Math.abs(AppConstants.jomoaBeforeMinutes))));

        // Checks the radio for the stored method code. A code with no case here checks nothing,
        // leaving all method radios as they were.
        switch (settings.getCalculPrayerTimes()) {
            case 6:
                this.tahranRadio.setChecked(true);
                break;
            case 5:
                this.egyptRadio.setChecked(true);
                break;
            case 4:
                this.makkahRadio.setChecked(true);
                break;
            case 2:
                this.isnaRadio.setChecked(true);
                break;
            case 3:
                this.mwlRadio.setChecked(true);
                break;
            case 1:
                this.karatchiRadio.setChecked(true);
                break;
            case 8:
                this.marocRadio.setChecked(true);
                break;
            case 9:
                this.tunisieRadio.setChecked(true);
                break;
            case 11:
                this.algeriaRadio.setChecked(true);
                break;
            case 10:
                this.franceRadio.setChecked(true);
                break;
            case 101:
                this.france15Radio.setChecked(true);
                break;
            case 102:
                this.france18Radio.setChecked(true);
                break;
            case 51:
                this.egypt20Radio.setChecked(true);
                break;
            case 12:
                this.londonRadio.setChecked(true);
                break;
            case 13:
                this.uaeRadio.setChecked(true);
                break;
        }


        // Mirrors the Asr rule in the calculations: stored 1 checks hanafi, and any other value
        // checks shafia.
        if (settings.getCalculJuristicPrayerTimes() == 1) {
            this.juristicHanafiRadio.setChecked(true);
        } else {
            this.juristicShafiaRadio.setChecked(true);
        }


        // On the first call no change listeners are attached yet, so restoring the stored states
        // here raises no toasts and triggers no rescheduling.
        if(settings.isUseAthan()){
            this.useAthanSwitch.setChecked(true);
            this.jomoaBeforeSwitch.setEnabled(true);
            this.beforeSwitch.setEnabled(true);
            this.forceSoundSwitch.setEnabled(true);
            this.shakeDetectorSwitch.setEnabled(true);
        } else {
            this.useAthanSwitch.setChecked(false);
            this.jomoaBeforeSwitch.setEnabled(false);
            this.beforeSwitch.setEnabled(false);
            this.forceSoundSwitch.setEnabled(false);
            this.shakeDetectorSwitch.setEnabled(false);
        }

        if(settings.isUseShakeToStopAthan()) {
            this.shakeDetectorSwitch.setChecked(true);
        } else {
            this.shakeDetectorSwitch.setChecked(false);
        }

        if(settings.isUseAthanSoundForce()) {
            this.forceSoundSwitch.setChecked(true);
        } else {
            this.forceSoundSwitch.setChecked(false);
        }

        if(settings.isUseAthanBeforeXMinutes()) {
            this.beforeSwitch.setChecked(true);
        } else {
            this.beforeSwitch.setChecked(false);
        }

        if(settings.isUseAthanJomoaBeforeXMinutes()) {
            this.jomoaBeforeSwitch.setChecked(true);
        } else {
            this.jomoaBeforeSwitch.setChecked(false);
        }

        // These listeners are attached after the checked states are restored above. Each one
        // writes its preference first, so code reading AppPreferences afterwards sees the new
        // value.
        this.useAthanSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The new value is persisted before updateAthanIcons and refreshAthanScheduling
                // run, because both read isUseAthan from settings rather than from the switch.
                settings.setUseAthan(isChecked);
                // The enabled state of the four dependent switches follows the new value, matching
                // the rule applied from the stored value in setupSettingsView.
                if (isChecked) {
                    jomoaBeforeSwitch.setEnabled(true);
                    beforeSwitch.setEnabled(true);
                    forceSoundSwitch.setEnabled(true);
                    shakeDetectorSwitch.setEnabled(true);
                    Toast.makeText(PrayerActivity.this, getString(R.string.athan_enabled), Toast.LENGTH_SHORT).show();
                } else {
                    jomoaBeforeSwitch.setEnabled(false);
                    beforeSwitch.setEnabled(false);
                    forceSoundSwitch.setEnabled(false);
                    shakeDetectorSwitch.setEnabled(false);
                    Toast.makeText(PrayerActivity.this, getString(R.string.athan_disabled), Toast.LENGTH_SHORT).show();
                }
                updateAthanIcons();
                refreshAthanScheduling();

            }
        });
        // Only persisted and confirmed with a long toast. Unlike the before-minutes switches, this
        // change does not call refreshAthanScheduling.
        this.forceSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                settings.setUseAthanSoundForce(isChecked);
                if (isChecked) {
                    Toast.makeText(PrayerActivity.this, getString(R.string.athan_sound_force_enabled), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PrayerActivity.this, getString(R.string.athan_sound_force_disabled), Toast.LENGTH_LONG).show();
                }

            }
        });
        // Turning on the reminder before each athan changes what the scheduler must plan, so the
        // alarms are rebuilt right after the preference is written.
        this.beforeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                settings.setUseAthanBeforeXMinutes(isChecked);
                if (isChecked) {
                    Toast.makeText(PrayerActivity.this, String.format(getString(R.string.athan_before_x_minutes_enabled), numberFormat.format(Math.abs(AppConstants.athanBeforeMinutes))), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PrayerActivity.this, getString(R.string.athan_before_x_minutes_disabled), Toast.LENGTH_SHORT).show();
                }
                refreshAthanScheduling();

            }
        });
        // Same pattern for the Friday reminder: persist, confirm with the minute count shown
        // unsigned, then rebuild the schedule.
        this.jomoaBeforeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                settings.setUseAthanJomoaBeforeXMinutes(isChecked);
                if (isChecked) {
                    Toast.makeText(PrayerActivity.this, String.format(getString(R.string.athan_jomoa_before_x_minutes_enabled), numberFormat.format(Math.abs(AppConstants.jomoaBeforeMinutes))), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PrayerActivity.this, getString(R.string.athan_jomoa_before_x_minutes_disabled), Toast.LENGTH_SHORT).show();
                }
                refreshAthanScheduling();

            }
        });
        // Only stored, with no toast and no rescheduling.
        this.shakeDetectorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                settings.setUseShakeToStopAthan(isChecked);

            }
        });

        // setOnClickListener replaces any previous listener, so calling setupSettingsView each
        // time the settings view opens does not stack duplicate handlers.
        this.juristicShafiaRadio.setOnClickListener(this);
        this.juristicHanafiRadio.setOnClickListener(this);
        this.egypt20Radio.setOnClickListener(this);
        this.france15Radio.setOnClickListener(this);
        this.france18Radio.setOnClickListener(this);
        this.tunisieRadio.setOnClickListener(this);
        this.franceRadio.setOnClickListener(this);
        this.algeriaRadio.setOnClickListener(this);
        this.londonRadio.setOnClickListener(this);
        this.marocRadio.setOnClickListener(this);
        this.tahranRadio.setOnClickListener(this);
        this.egyptRadio.setOnClickListener(this);
        this.makkahRadio.setOnClickListener(this);
        this.uaeRadio.setOnClickListener(this);
        this.mwlRadio.setOnClickListener(this);
        this.isnaRadio.setOnClickListener(this);
        this.karatchiRadio.setOnClickListener(this);
        this.addTimeFajrButton.setOnClickListener(this);
        this.removeTimeFajrButton.setOnClickListener(this);
        this.addTimeChorouqButton.setOnClickListener(this);
        this.removeTimeChorouqButton.setOnClickListener(this);
        this.addTimeDohrButton.setOnClickListener(this);
        this.removeTimeDohrButton.setOnClickListener(this);
        this.addTimeAsrButton.setOnClickListener(this);
        this.removeTimeAsrButton.setOnClickListener(this);
        this.addTimeMaghribButton.setOnClickListener(this);
        this.removeTimeMaghribButton.setOnClickListener(this);
        this.addTimeIshaButton.setOnClickListener(this);
        this.removeTimeIshaButton.setOnClickListener(this);
        // Icons and alarm-button click handlers depend on the athan state just resolved above,
        // which may have been forced off by a notification block, so they are refreshed before the
        // rows become visible.
        this.updateAthanIcons();
        this.showSettingsRows();

    }


    /**
     * Every setting change goes through cancel-then-schedule, so the next alarm is worked out from
     * the preferences as they are now. Scheduling is skipped entirely while athan use is off.
     */
    private void refreshAthanScheduling(){

        this.athanScheduler.cancelAndDisable(this);
        if(this.settings.isUseAthan()) {
            this.athanScheduler.scheduleNextAlarm(this);
        }

    }


    /**
     * Charger la bannière publicitaire
     */
    private void setupAds() {

        // The layout's adView id names a RelativeLayout container; the AdView itself is created
        // here in code and added to it.
        final RelativeLayout adContainer = findViewById(R.id.adView);
        this.adView = new AdView(this);
        this.adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        this.adView.setAdSize(AdSize.SMART_BANNER);
        adContainer.addView(this.adView);
        AdRequest adRequest;
        // A request carrying the npa=1 network extra (non-personalized ads) is built only when the
        // user is in the EEA or the location is unknown and the stored consent is
        // NON_PERSONALIZED. All other cases send a default request.
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown() && ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            adRequest = adRequestBuilder.build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        this.adView.loadAd(adRequest);

        // A failed load hides the container so no empty banner space remains. A load or an open
        // makes it visible again.
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adContainer.setVisibility(View.GONE);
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


    /**
     * The month view is forced back to the daily view and the month button hidden before the flag
     * is set. setupSettingsView then reloads every control from the preferences each time the
     * panel opens.
     */
    private void showSettingsView() {

        this.prayerTimesButton.setVisibility(View.GONE);
        this.toggleCalendarView(true);
        this.settingsVisible = true;
        this.setupSettingsView();
        this.titleText.setText(R.string.title_prayer_settings);
        this.settingsButton.setImageResource(R.drawable.ic_settings_accent_24dp);

    }


    /**
     * The exact counterpart of hideSettingsRows; it is called last by setupSettingsView, after all
     * controls have been filled and wired.
     */
    private void showSettingsRows() {

        this.calculPrayerCard.setVisibility(View.VISIBLE);
        this.juristicCard.setVisibility(View.VISIBLE);
        this.athanSettingsCard.setVisibility(View.VISIBLE);
        this.athanCard.setVisibility(View.VISIBLE);
        this.alarmFajrButton.setVisibility(View.VISIBLE);
        this.alarmChorouqButton.setVisibility(View.VISIBLE);
        this.alarmDohrButton.setVisibility(View.VISIBLE);
        this.alarmAsrButton.setVisibility(View.VISIBLE);
        this.alarmMaghribButton.setVisibility(View.VISIBLE);
        this.alarmIshaButton.setVisibility(View.VISIBLE);
        this.settingFajrContainer.setVisibility(View.VISIBLE);
        this.settingChorouqContainer.setVisibility(View.VISIBLE);
        this.settingDohrContainer.setVisibility(View.VISIBLE);
        this.settingAsrContainer.setVisibility(View.VISIBLE);
        this.settingMaghribContainer.setVisibility(View.VISIBLE);
        this.settingIshaContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Set saved prayer and calculate rest time
     */
    private Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            // Each run rebuilds the whole daily display from scratch: date line, titles, today's
            // six times, their counters, the next-prayer highlight, and tomorrow's Fajr.
            Period periodTime;
            // All calendars start at the same current moment, so setCalendarTime later changes
            // only the time of day and every prayer calendar keeps today's date.
            Calendar calendarNow = Calendar.getInstance(TimeZone.getDefault());
            Calendar calendarFajr = Calendar.getInstance(TimeZone.getDefault());
            Calendar calendarChorouq = Calendar.getInstance(TimeZone.getDefault());
            Calendar calendarDohr = Calendar.getInstance(TimeZone.getDefault());
            Calendar calendarAsr = Calendar.getInstance(TimeZone.getDefault());
            Calendar calendarMaghrib = Calendar.getInstance(TimeZone.getDefault());
            Calendar calendarIsha = Calendar.getInstance(TimeZone.getDefault());
            Calendar calendarThisTimeTomorrow = Calendar.getInstance(TimeZone.getDefault());
            Calendar calendarTomorrow = Calendar.getInstance(TimeZone.getDefault());

            calendarNow.setTimeInMillis(System.currentTimeMillis());
            calendarFajr.setTimeInMillis(System.currentTimeMillis());
            calendarChorouq.setTimeInMillis(System.currentTimeMillis());
            calendarDohr.setTimeInMillis(System.currentTimeMillis());
            calendarAsr.setTimeInMillis(System.currentTimeMillis());
            calendarMaghrib.setTimeInMillis(System.currentTimeMillis());
            calendarIsha.setTimeInMillis(System.currentTimeMillis());
            calendarTomorrow.setTimeInMillis(System.currentTimeMillis());
            // Moved one day ahead. It first supplies tomorrow's weekday name and date for the
            // second calculation, and is then overwritten with tomorrow's Fajr time.
            calendarTomorrow.add(Calendar.DAY_OF_YEAR, 1);
            calendarThisTimeTomorrow.setTimeInMillis(System.currentTimeMillis());
            calendarThisTimeTomorrow.add(Calendar.DAY_OF_YEAR, 1);

            // On Friday the midday row is titled jomoa; on every other day it is titled dohr.
            int dayOfWeek = calendarNow.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek == Calendar.FRIDAY) {
                titleDohr.setText(getString(R.string.jomoa));
            } else {
                titleDohr.setText(getString(R.string.dohr));
            }

            // All highlights are cleared each tick. The blocks below then set one bgSelectedPrayer
            // background, for the next prayer, when the day's times are in order.
            containerFajr.setBackgroundResource(0);
            containerChorouq.setBackgroundResource(0);
            containerDohr.setBackgroundResource(0);
            containerAsr.setBackgroundResource(0);
            containerIsha.setBackgroundResource(0);
            containerMaghrib.setBackgroundResource(0);
            containerFajrTomorrow.setBackgroundResource(0);

            // The Gregorian part uses the saved language's names for weekday and month, while the
            // Hijri part comes from hijriCalendar as prepared in onCreate. For French the Hijri
            // month name is taken in English. Any exception while building the text leaves the
            // date line empty instead of stopping the clock loop.
            String gregorianDate;
            try {
                if (LocaleHelper.getSavedLanguage(PrayerActivity.this).equalsIgnoreCase("ar")) {
                    gregorianDate = calendarNow.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale("ar"))
                            + " "
                            + numberFormat.format(calendarNow.get(Calendar.DATE))
                            + " " + calendarNow.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("ar"))
                            + " " + numberFormat.format(calendarNow.get(Calendar.YEAR))
                            + " (" + numberFormat.format(hijriCalendar.get(Calendar.DATE))
                            + " " + hijriCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("ar"))
                            + " " + numberFormat.format(hijriCalendar.get(Calendar.YEAR)) + ")";
                } else if (LocaleHelper.getSavedLanguage(PrayerActivity.this).equalsIgnoreCase("fr")) {
                    gregorianDate = calendarNow.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale("fr"))
                            + " "
                            + numberFormat.format(calendarNow.get(Calendar.DATE))
                            + " " + calendarNow.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("fr"))
                            + " " + numberFormat.format(calendarNow.get(Calendar.YEAR))
                            + " (" + numberFormat.format(hijriCalendar.get(Calendar.DATE))
                            + " " + hijriCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("en"))
                            + " " + numberFormat.format(hijriCalendar.get(Calendar.YEAR)) + ")";
                } else {
                    gregorianDate = calendarNow.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale("en"))
                            + " "
                            + numberFormat.format(calendarNow.get(Calendar.DATE))
                            + " " + calendarNow.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("en"))
                            + " " + numberFormat.format(calendarNow.get(Calendar.YEAR))
                            + " (" + numberFormat.format(hijriCalendar.get(Calendar.DATE))
                            + " " + hijriCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("en"))
                            + " " + numberFormat.format(hijriCalendar.get(Calendar.YEAR)) + ")";
                }
            } catch (Exception e) {
                gregorianDate = "";
            }
            dateText.setText(gregorianDate);

            // For ar and fr the tomorrow label comes first and the weekday follows; every other
            // language puts the weekday before the label.
            switch (LocaleHelper.getSavedLanguage(PrayerActivity.this)) {
                case "ar":
                    titleFajrTomorrow.setText(String.format("%s %s", getString(R.string.fajr_tomorrow), calendarTomorrow.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale("ar"))));
                    break;
                case "fr":
                    titleFajrTomorrow.setText(String.format("%s %s", getString(R.string.fajr_tomorrow), calendarTomorrow.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale("fr", "FR"))));
                    break;

                default:
                    titleFajrTomorrow.setText(String.format("%s %s", calendarTomorrow.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale("en")), getString(R.string.fajr_tomorrow)));
                    break;
            }

            // Today's calculation uses timezoneOffsetHours captured in onCreate, while tomorrow's
            // calculation below uses tomorrow's own offset.
            PrayerTimes prayerTimes = PrayerTimes.getInstance();
            prayerTimes.setDate(calendarNow.get(Calendar.YEAR), calendarNow.get(Calendar.MONTH) + 1, calendarNow.get(Calendar.DATE));
            prayerTimes.setLocation(settings.getLocationLatitude(), settings.getLocationLongitude());
            prayerTimes.setTimeZone(timezoneOffsetHours);
            prayerTimes.setCalcMethod(settings.getCalculPrayerTimes());
            if (settings.getCalculJuristicPrayerTimes() == 1) {
                prayerTimes.setAsrMethod(1);
            } else {
                prayerTimes.setAsrMethod(0);
            }
            prayerTimes.compute();

            // Only hour and minute of each computed time are copied into the calendars, with
            // seconds set to zero by setCalendarTime. Method offsets and user adjustments are then
            // added in whole minutes.
            setCalendarTime(calendarFajr, prayerTimes.getFajr().getHourOfDay(), prayerTimes.getFajr().getMinuteOfHour());
            setCalendarTime(calendarChorouq, prayerTimes.getSunrise().getHourOfDay(), prayerTimes.getSunrise().getMinuteOfHour());
            setCalendarTime(calendarDohr, prayerTimes.getDhuhr().getHourOfDay(), prayerTimes.getDhuhr().getMinuteOfHour());
            setCalendarTime(calendarAsr, prayerTimes.getAsr().getHourOfDay(), prayerTimes.getAsr().getMinuteOfHour());
            setCalendarTime(calendarMaghrib, prayerTimes.getMaghrib().getHourOfDay(), prayerTimes.getMaghrib().getMinuteOfHour());
            setCalendarTime(calendarIsha, prayerTimes.getIsha().getHourOfDay(), prayerTimes.getIsha().getMinuteOfHour());


            // Method 8 gets its fixed offsets first, then every method gets the user's adjustment.
            // Shifting the calendars rather than the raw times keeps the displayed times and the
            // counters in agreement.
            if (settings.getCalculPrayerTimes() == 8) {
                calendarFajr.add(Calendar.MINUTE, AppConstants.fajrOffsetMaroc);
                calendarChorouq.add(Calendar.MINUTE, AppConstants.chorouqOffsetMaroc);
                calendarDohr.add(Calendar.MINUTE, AppConstants.dohrOffsetMaroc);
                calendarAsr.add(Calendar.MINUTE, AppConstants.asrOffsetMaroc);
                calendarMaghrib.add(Calendar.MINUTE, AppConstants.maghribOffsetMaroc);
                calendarIsha.add(Calendar.MINUTE, AppConstants.ishaOffsetMaroc);
            }
            calendarFajr.add(Calendar.MINUTE, settings.getAddToFajr());
            calendarChorouq.add(Calendar.MINUTE, settings.getAddToChorouq());
            calendarDohr.add(Calendar.MINUTE, settings.getAddToDohr());
            calendarAsr.add(Calendar.MINUTE, settings.getAddToAsr());
            calendarMaghrib.add(Calendar.MINUTE, settings.getAddToMaghrib());
            calendarIsha.add(Calendar.MINUTE, settings.getAddToIshaa());


            // In both branches of each block, Period receives the earlier instant first and the later
            // one second. Passed prayers use colorCountDownPrayer and upcoming ones use
            // colorAccentCountDownPrayer.
            if (calendarNow.after(calendarFajr)) {
                // Example: Fajr at 05:12:00 and now 07:30:15 gives a period of 2 h 18 min 15 s,
                // shown as 02:18:15. Only hours, minutes and seconds are printed, which covers any
                // gap within one day.
                periodTime = new Period(calendarFajr.getTimeInMillis(), calendarNow.getTimeInMillis());
                restFajr.setText(String.format("%s:%s:%s", numberFormat.format(periodTime.getHours()), numberFormat.format(periodTime.getMinutes()), numberFormat.format(periodTime.getSeconds())));
                restFajr.setTextColor(resolveThemeColor(PrayerActivity.this, R.attr.colorCountDownPrayer));
                // Once Fajr has passed and sunrise has not, the sunrise row is the next event and
                // gets the highlight.
                if (calendarNow.before(calendarChorouq)) {
                    containerChorouq.setBackgroundColor(resolveThemeColor(PrayerActivity.this, R.attr.bgSelectedPrayer));
                }
            } else {
                periodTime = new Period(calendarNow.getTimeInMillis(), calendarFajr.getTimeInMillis());
                restFajr.setText(String.format("%s:%s:%s", numberFormat.format(periodTime.getHours()), numberFormat.format(periodTime.getMinutes()), numberFormat.format(periodTime.getSeconds())));
                restFajr.setTextColor(resolveThemeColor(PrayerActivity.this, R.attr.colorAccentCountDownPrayer));
                if (calendarFajr.after(calendarNow)) {
                    containerFajr.setBackgroundColor(resolveThemeColor(PrayerActivity.this, R.attr.bgSelectedPrayer));
                }
            }

            // Each later block follows the same rule for the next row: at 13:00 with Dohr at 12:30
            // and Asr at 15:45, Dohr is past and Asr is ahead, so containerAsr is highlighted.
            if (calendarNow.after(calendarChorouq)) {
                periodTime = new Period(calendarChorouq.getTimeInMillis(), calendarNow.getTimeInMillis());
                restChorouq.setText(String.format("%s:%s:%s", numberFormat.format(periodTime.getHours()), numberFormat.format(periodTime.getMinutes()), numberFormat.format(periodTime.getSeconds())));
                restChorouq.setTextColor(resolveThemeColor(PrayerActivity.this, R.attr.colorCountDownPrayer));
                if (calendarNow.before(calendarDohr)) {
                    containerDohr.setBackgroundColor(resolveThemeColor(PrayerActivity.this, R.attr.bgSelectedPrayer));
                }
            } else {
                periodTime = new Period(calendarNow.getTimeInMillis(), calendarChorouq.getTimeInMillis());
                restChorouq.setText(String.format("%s:%s:%s", numberFormat.format(periodTime.getHours()), numberFormat.format(periodTime.getMinutes()), numberFormat.format(periodTime.getSeconds())));
                restChorouq.setTextColor(resolveThemeColor(PrayerActivity.this, R.attr.colorAccentCountDownPrayer));
            }

            if (calendarNow.after(calendarDohr)) {
                periodTime = new Period(calendarDohr.getTimeInMillis(), calendarNow.getTimeInMillis());
                restDohr.setText(String.format("%s:%s:%s", numberFormat.format(periodTime.getHours()), numberFormat.format(periodTime.getMinutes()), numberFormat.format(periodTime.getSeconds())));
                restDohr.setTextColor(resolveThemeColor(PrayerActivity.this, R.attr.colorCountDownPrayer));
                if (calendarNow.before(calendarAsr)) {
                    containerAsr.setBackgroundColor(resolveThemeColor(PrayerActivity.this, R.attr.bgSelectedPrayer));
                }
            } else {
                periodTime = new Period(calendarNow.getTimeInMillis(), calendarDohr.getTimeInMillis());
                restDohr.setText(String.format("%s:%s:%s", numberFormat.format(periodTime.getHours()), numberFormat.format(periodTime.getMinutes()), numberFormat.format(periodTime.getSeconds())));
                restDohr.setTextColor(resolveThemeColor(PrayerActivity.this, R.attr.colorAccentCountDownPrayer));
            }

            if (calendarNow.after(calendarAsr)) {
                periodTime = new Period(calendarAsr.getTimeInMillis(), calendarNow.getTimeInMillis());
                restAsr.setText(String.format("%s:%s:%s", numberFormat.format(periodTime.getHours()), numberFormat.format(periodTime.getMinutes()), numberFormat.format(periodTime.getSeconds())));
                restAsr.setTextColor(resolveThemeColor(PrayerActivity.this, R.attr.colorCountDownPrayer));
                if (calendarNow.before(calendarMaghrib)) {
                    containerMaghrib.setBackgroundColor(resolveThemeColor(PrayerActivity.this, R.attr.bgSelectedPrayer));
                }
            } else {
                periodTime = new Period(calendarNow.getTimeInMillis(), calendarAsr.getTimeInMillis());
                restAsr.setText(String.format("%s:%s:%s", numberFormat.format(periodTime.getHours()), numberFormat.format(periodTime.getMinutes()), numberFormat.format(periodTime.getSeconds())));
                restAsr.setTextColor(resolveThemeColor(PrayerActivity.this, R.attr.colorAccentCountDownPrayer));
            }

            // Between Maghrib and Isha the Isha row is highlighted; after Isha, the block below
            // moves the highlight to tomorrow's Fajr.
            if (calendarNow.after(calendarMaghrib)) {
                periodTime = new Period(calendarMaghrib.getTimeInMillis(), calendarNow.getTimeInMillis());
                restMaghrib.setText(String.format("%s:%s:%s", numberFormat.format(periodTime.getHours()), numberFormat.format(periodTime.getMinutes()), numberFormat.format(periodTime.getSeconds())));
                restMaghrib.setTextColor(resolveThemeColor(PrayerActivity.this, R.attr.colorCountDownPrayer));
                if (calendarNow.before(calendarIsha)) {
                    containerIsha.setBackgroundColor(resolveThemeColor(PrayerActivity.this, R.attr.bgSelectedPrayer));
                }
            } else {
                periodTime = new Period(calendarNow.getTimeInMillis(), calendarMaghrib.getTimeInMillis());
                restMaghrib.setText(String.format("%s:%s:%s", numberFormat.format(periodTime.getHours()), numberFormat.format(periodTime.getMinutes()), numberFormat.format(periodTime.getSeconds())));
                restMaghrib.setTextColor(resolveThemeColor(PrayerActivity.this, R.attr.colorAccentCountDownPrayer));
            }

            if (calendarNow.after(calendarIsha)) {
                periodTime = new Period(calendarIsha.getTimeInMillis(), calendarNow.getTimeInMillis());
                restIsha.setText(String.format("%s:%s:%s", numberFormat.format(periodTime.getHours()), numberFormat.format(periodTime.getMinutes()), numberFormat.format(periodTime.getSeconds())));
                restIsha.setTextColor(resolveThemeColor(PrayerActivity.this, R.attr.colorCountDownPrayer));
                // calendarThisTimeTomorrow still holds the current time plus one day and is never set
                // to a prayer time. After Isha this condition is therefore always true, and the
                // Fajr-tomorrow row is highlighted until midnight.
                if (calendarNow.before(calendarThisTimeTomorrow)) {
                    containerFajrTomorrow.setBackgroundColor(resolveThemeColor(PrayerActivity.this, R.attr.bgSelectedPrayer));
                }
            } else {
                periodTime = new Period(calendarNow.getTimeInMillis(), calendarIsha.getTimeInMillis());
                restIsha.setText(String.format("%s:%s:%s", numberFormat.format(periodTime.getHours()), numberFormat.format(periodTime.getMinutes()), numberFormat.format(periodTime.getSeconds())));
                restIsha.setTextColor(resolveThemeColor(PrayerActivity.this, R.attr.colorAccentCountDownPrayer));
            }


            // A second calculation for tomorrow's date supplies Fajr for the last row, configured
            // with the same location, method and Asr rule as today's.
            prayerTimes = PrayerTimes.getInstance();
            prayerTimes.setDate(calendarTomorrow.get(Calendar.YEAR), calendarTomorrow.get(Calendar.MONTH) + 1, calendarTomorrow.get(Calendar.DATE));
            prayerTimes.setLocation(settings.getLocationLatitude(), settings.getLocationLongitude());
            // Tomorrow's own offset, which differs from today's across a daylight-saving change.
            prayerTimes.setTimeZone(TimeZone.getDefault().getOffset(calendarTomorrow.getTimeInMillis()) / 1000 / 60 / 60.0);
            prayerTimes.setCalcMethod(settings.getCalculPrayerTimes());
            if (settings.getCalculJuristicPrayerTimes() == 1) {
                prayerTimes.setAsrMethod(1);
            } else {
                prayerTimes.setAsrMethod(0);
            }
            prayerTimes.compute();

            // calendarTomorrow already carries tomorrow's date, so setting Fajr's time of day
            // gives tomorrow's Fajr instant. It then receives the same method-8 offset and user
            // adjustment as today's Fajr.
            setCalendarTime(calendarTomorrow, prayerTimes.getFajr().getHourOfDay(), prayerTimes.getFajr().getMinuteOfHour());

            if (settings.getCalculPrayerTimes() == 8) {
                calendarTomorrow.add(Calendar.MINUTE, AppConstants.fajrOffsetMaroc);
            }
            calendarTomorrow.add(Calendar.MINUTE, settings.getAddToFajr());

            // Days are printed as well as hours because this gap can reach about a full day. At
            // 22:00:00 with Fajr at 05:10 the text is 00:07:10:00. If tomorrow's Fajr were not
            // after now, the previous text would stay.
            if (calendarNow.before(calendarTomorrow)) {
                periodTime = new Period(calendarNow.getTimeInMillis(), calendarTomorrow.getTimeInMillis());
                restFajrTomorrow.setText(String.format("%s:%s:%s:%s", numberFormat.format(periodTime.getDays()), numberFormat.format(periodTime.getHours()), numberFormat.format(periodTime.getMinutes()), numberFormat.format(periodTime.getSeconds())));
                restFajrTomorrow.setTextColor(resolveThemeColor(PrayerActivity.this, R.attr.colorAccentCountDownPrayer));
            }


            // The displayed times come from the shifted calendars, so they include the method
            // offsets and user adjustments used by the counters.
            timeFajr.setText(String.format("%s:%s", numberFormat.format(calendarFajr.get(Calendar.HOUR_OF_DAY)), numberFormat.format(calendarFajr.get(Calendar.MINUTE))));
            timeChorouq.setText(String.format("%s:%s", numberFormat.format(calendarChorouq.get(Calendar.HOUR_OF_DAY)), numberFormat.format(calendarChorouq.get(Calendar.MINUTE))));
            timeDohr.setText(String.format("%s:%s", numberFormat.format(calendarDohr.get(Calendar.HOUR_OF_DAY)), numberFormat.format(calendarDohr.get(Calendar.MINUTE))));
            timeAsr.setText(String.format("%s:%s", numberFormat.format(calendarAsr.get(Calendar.HOUR_OF_DAY)), numberFormat.format(calendarAsr.get(Calendar.MINUTE))));
            timeMaghrib.setText(String.format("%s:%s", numberFormat.format(calendarMaghrib.get(Calendar.HOUR_OF_DAY)), numberFormat.format(calendarMaghrib.get(Calendar.MINUTE))));
            timeIsha.setText(String.format("%s:%s", numberFormat.format(calendarIsha.get(Calendar.HOUR_OF_DAY)), numberFormat.format(calendarIsha.get(Calendar.MINUTE))));
            timeFajrTomorrow.setText(String.format("%s:%s", numberFormat.format(calendarTomorrow.get(Calendar.HOUR_OF_DAY)), numberFormat.format(calendarTomorrow.get(Calendar.MINUTE))));

            // The runnable re-posts itself at the end of each run, forming a loop that lasts until
            // stopClock removes the pending post. With a 500 ms delay every second is refreshed at
            // least once.
            handler.postDelayed(this, 500);
        }
    };

    private void startClock() {
        // The first tick runs immediately, on the calling thread, so the times are filled in
        // before the first delayed post fires.
        this.clockTicker.run();
    }

    private void stopClock() {
        // Removing the pending post ends the loop; without it the runnable would keep updating the
        // views after the activity is destroyed.
        this.handler.removeCallbacks(this.clockTicker);
    }

    /**
     * Mettre à jour les icons
     */
    private void updateAthanIcons() {

        // Mode codes map to icons as 1 active, 2 vibration and 0 off, and any other value leaves
        // the icon as it is. The alarm buttons and athanCard get click handlers only while athan
        // use is on. Otherwise their listeners are removed and they show the block icon, so taps
        // do nothing.
        if (this.settings.isUseAthan()) {
            switch (this.settings.getNotificationFajr()) {
                case 1:
                    this.alarmFajrButton.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                    break;
                case 2:
                    this.alarmFajrButton.setImageResource(R.drawable.ic_vibration_primary_24dp);
                    break;
                case 0:
                    this.alarmFajrButton.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                    break;

            }
            switch (this.settings.getNotificationChorouq()) {
                case 1:
                    this.alarmChorouqButton.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                    break;
                case 2:
                    this.alarmChorouqButton.setImageResource(R.drawable.ic_vibration_primary_24dp);
                    break;
                case 0:
                    this.alarmChorouqButton.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                    break;
            }

            switch (this.settings.getNotificationDohr()) {
                case 1:
                    this.alarmDohrButton.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                    break;
                case 2:
                    this.alarmDohrButton.setImageResource(R.drawable.ic_vibration_primary_24dp);
                    break;
                case 0:
                    this.alarmDohrButton.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                    break;
            }

            switch (this.settings.getNotificationAsr()) {
                case 1:
                    this.alarmAsrButton.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                    break;
                case 2:
                    this.alarmAsrButton.setImageResource(R.drawable.ic_vibration_primary_24dp);
                    break;
                case 0:
                    this.alarmAsrButton.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                    break;
            }

            switch (this.settings.getNotificationMaghrib()) {
                case 1:
                    this.alarmMaghribButton.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                    break;
                case 2:
                    this.alarmMaghribButton.setImageResource(R.drawable.ic_vibration_primary_24dp);
                    break;
                case 0:
                    this.alarmMaghribButton.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                    break;
            }

            switch (this.settings.getNotificationIsha()) {
                case 1:
                    this.alarmIshaButton.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                    break;
                case 2:
                    this.alarmIshaButton.setImageResource(R.drawable.ic_vibration_primary_24dp);
                    break;
                case 0:
                    this.alarmIshaButton.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                    break;
            }

            this.athanButton.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
            this.alarmIshaButton.setOnClickListener(this);
            this.alarmMaghribButton.setOnClickListener(this);
            this.alarmAsrButton.setOnClickListener(this);
            this.alarmDohrButton.setOnClickListener(this);
            this.alarmChorouqButton.setOnClickListener(this);
            this.alarmFajrButton.setOnClickListener(this);
            this.athanCard.setOnClickListener(this);
            this.athanText.setText(R.string.action_select_athan);

        } else {

            this.alarmIshaButton.setOnClickListener(null);
            this.alarmMaghribButton.setOnClickListener(null);
            this.alarmAsrButton.setOnClickListener(null);
            this.alarmDohrButton.setOnClickListener(null);
            this.alarmChorouqButton.setOnClickListener(null);
            this.alarmFajrButton.setOnClickListener(null);
            this.athanCard.setOnClickListener(null);

            this.alarmIshaButton.setImageResource(R.drawable.ic_block_disabled_24dp);
            this.alarmMaghribButton.setImageResource(R.drawable.ic_block_disabled_24dp);
            this.alarmAsrButton.setImageResource(R.drawable.ic_block_disabled_24dp);
            this.alarmDohrButton.setImageResource(R.drawable.ic_block_disabled_24dp);
            this.alarmChorouqButton.setImageResource(R.drawable.ic_block_disabled_24dp);
            this.alarmFajrButton.setImageResource(R.drawable.ic_block_disabled_24dp);
            this.athanButton.setImageResource(R.drawable.ic_block_disabled_24dp);

            this.athanText.setText(R.string.action_select_athan_error);
        }

    }

    /**
     * Affichage l'adresse
     */
    private void updateLocationHeader() {

        String location = "";
        // With a city name the header reads, for example, CITY (12.5 / -3.25) with the name
        // upper-cased and a trailing space. Without one, only the coordinates appear.
        if (!settings.getLocationCity().equals("")) {
            location += settings.getLocationCity().toUpperCase() + " ("
                    + this.decimalFormat.format(settings.getLocationLatitude())
                    + " / "
                    + this.decimalFormat.format(settings.getLocationLongitude())
                    + ") ";
        } else {
            location += this.decimalFormat.format(settings.getLocationLatitude())
                    + " / "
                    + this.decimalFormat.format(settings.getLocationLongitude());
        }
        this.locationText.setText(location);
        // The method label is refreshed here as well, which is why the method radios call this
        // method after changing the code.
        this.infoText.setText(getPrayerTypeName(settings.getCalculPrayerTimes()));

    }


    /**
     * Récupérer la couleur d'un attribut du thème (couleur d'accent par défaut)
     */
    public int resolveThemeColor(Context context, int resid) {
        // The attribute is resolved through references to a resource id, and that id is read as a
        // color. If the id cannot be found, including the 0 left when no resource id resolves,
        // getColor throws NotFoundException and the accent color is returned instead.
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(resid, typedValue, true);
        int color = typedValue.resourceId;
        try {
            return context.getResources().getColor(color);
        } catch (Resources.NotFoundException notFoundException) {
            return ContextCompat.getColor(this, R.color.color_accent);
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with the saved locale before anything else attaches means
        // layout inflation and getString use the app's chosen language rather than the device
        // language.
        super.attachBaseContext(LocaleHelper.applySavedLocale(newBase));
    }

    /**
     * Demander l'autorisation de l'utilisateur pour qu'il ignore l'optimisation de la consommation de la batterie pour l'applicaiton
     */
    @SuppressLint("BatteryLife")
    public void requestBatteryExemption() {

        // Only on API 23 and newer, and only while the app is not already exempt. Since onCreate
        // calls this, the system request screen appears on each creation until the user grants the
        // exemption.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager pm = Objects.requireNonNull((PowerManager) getSystemService(POWER_SERVICE));
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        }

    }

    @Override
    public void onBackPressed() {

        // Back from the settings panel returns to the prayer view. From the prayer view it opens
        // MainActivity and finishes this screen, as the toolbar's navigation icon also does.
        if (this.settingsVisible) {
            this.showPrayerView();
        } else {
            this.openMainActivity();
        }
    }

    @Override
    public void onClick(View view) {

        // The location screen replaces this one; finish means a new instance will compute times
        // from the updated location when it is opened again.
        if (view == this.locationUpdateText) {
            startActivity(new Intent(this, LocationActivity.class));
            finish();
            return;
        }
        if (view == this.settingsButton) {
            if (this.settingsVisible) {
                this.showPrayerView();
            } else {
                this.showSettingsView();
            }
            return;
        }
        // Fajr Notifications
        if (view == this.alarmFajrButton) {
            // A tap cycles the stored mode 1 to 2 to 0 and back to 1 (active, vibration, off),
            // updating the preference and icon together. A stored value outside 0 to 2 is left
            // unchanged. These mode changes do not call refreshAthanScheduling.
            switch (this.settings.getNotificationFajr()) {
                case 1:
                    this.settings.setNotificationFajr(2);
                    this.alarmFajrButton.setImageResource(R.drawable.ic_vibration_primary_24dp);
                    break;
                case 2:
                    this.settings.setNotificationFajr(0);
                    this.alarmFajrButton.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                    break;
                case 0:
                    this.settings.setNotificationFajr(1);
                    this.alarmFajrButton.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                    break;
            }
            return;
        }
        // Chorouq Notifications
        if (view == this.alarmChorouqButton) {
            // Same three-step cycle as Fajr, applied to the sunrise mode.
            switch (this.settings.getNotificationChorouq()) {
                case 1:
                    this.settings.setNotificationChorouq(2);
                    this.alarmChorouqButton.setImageResource(R.drawable.ic_vibration_primary_24dp);
                    break;
                case 2:
                    this.settings.setNotificationChorouq(0);
                    this.alarmChorouqButton.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                    break;
                case 0:
                    this.settings.setNotificationChorouq(1);
                    this.alarmChorouqButton.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                    break;
            }
            return;
        }
        // Dohr Notifications
        if (view == this.alarmDohrButton) {
            switch (this.settings.getNotificationDohr()) {
                case 1:
                    this.settings.setNotificationDohr(2);
                    this.alarmDohrButton.setImageResource(R.drawable.ic_vibration_primary_24dp);
                    break;
                case 2:
                    this.settings.setNotificationDohr(0);
                    this.alarmDohrButton.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                    break;
                case 0:
                    this.settings.setNotificationDohr(1);
                    this.alarmDohrButton.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                    break;
            }
            return;
        }
        // Asr Notifications
        if (view == this.alarmAsrButton) {
            switch (this.settings.getNotificationAsr()) {
                case 1:
                    this.settings.setNotificationAsr(2);
                    this.alarmAsrButton.setImageResource(R.drawable.ic_vibration_primary_24dp);
                    break;
                case 2:
                    this.settings.setNotificationAsr(0);
                    this.alarmAsrButton.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                    break;
                case 0:
                    this.settings.setNotificationAsr(1);
                    this.alarmAsrButton.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                    break;
            }
            return;
        }
        // Maghrib Notifications
        if (view == this.alarmMaghribButton) {
            switch (this.settings.getNotificationMaghrib()) {
                case 1:
                    this.settings.setNotificationMaghrib(2);
                    this.alarmMaghribButton.setImageResource(R.drawable.ic_vibration_primary_24dp);
                    break;
                case 2:
                    this.settings.setNotificationMaghrib(0);
                    this.alarmMaghribButton.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                    break;
                case 0:
                    this.settings.setNotificationMaghrib(1);
                    this.alarmMaghribButton.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                    break;
            }
            return;
        }
        // Isha Notifications
        if (view == this.alarmIshaButton) {
            switch (this.settings.getNotificationIsha()) {
                case 1:
                    this.settings.setNotificationIsha(2);
                    this.alarmIshaButton.setImageResource(R.drawable.ic_vibration_primary_24dp);
                    break;
                case 2:
                    this.settings.setNotificationIsha(0);
                    this.alarmIshaButton.setImageResource(R.drawable.ic_notifications_off_primary_24dp);
                    break;
                case 0:
                    this.settings.setNotificationIsha(1);
                    this.alarmIshaButton.setImageResource(R.drawable.ic_notifications_active_primary_24dp);
                    break;
            }
            return;
        }

        // Ajustement des heures des prieres
        if (view == this.addTimeFajrButton) {
            // An adjustment moves one minute per tap within the range −minuteLimit to
            // +minuteLimit. With a limit of 30, a tap at +30 is refused with a toast and
            // the value stays 30. Alarms are rescheduled after each accepted change.
            if (this.settings.getAddToFajr() < AppConstants.minuteLimit) {
                this.settings.setAddToFajr(this.settings.getAddToFajr() + 1);
                this.adjustTimeFajr.setText(this.numberFormat.format(settings.getAddToFajr()));
                this.refreshAthanScheduling();
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The lower bound mirrors the upper one: at -minuteLimit a further tap is refused with the
        // same toast.
        if (view == this.removeTimeFajrButton) {
            if (this.settings.getAddToFajr() > -AppConstants.minuteLimit) {
                this.settings.setAddToFajr(this.settings.getAddToFajr() - 1);
                this.adjustTimeFajr.setText(this.numberFormat.format(settings.getAddToFajr()));
                this.refreshAthanScheduling();
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (view == this.addTimeChorouqButton) {
            if (this.settings.getAddToChorouq() < AppConstants.minuteLimit) {
                this.settings.setAddToChorouq(this.settings.getAddToChorouq() + 1);
                this.adjustTimeChorouq.setText(this.numberFormat.format(settings.getAddToChorouq()));
                this.refreshAthanScheduling();
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (view == this.removeTimeChorouqButton) {
            if (this.settings.getAddToChorouq() > -AppConstants.minuteLimit) {
                this.settings.setAddToChorouq(this.settings.getAddToChorouq() - 1);
                this.adjustTimeChorouq.setText(this.numberFormat.format(settings.getAddToChorouq()));
                this.refreshAthanScheduling();
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (view == this.addTimeDohrButton) {
            if (this.settings.getAddToDohr() < AppConstants.minuteLimit) {
                this.settings.setAddToDohr(this.settings.getAddToDohr() + 1);
                this.adjustTimeDohr.setText(this.numberFormat.format(settings.getAddToDohr()));
                this.refreshAthanScheduling();
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (view == this.removeTimeDohrButton) {
            if (this.settings.getAddToDohr() > -AppConstants.minuteLimit) {
                this.settings.setAddToDohr(this.settings.getAddToDohr() - 1);
                this.adjustTimeDohr.setText(this.numberFormat.format(settings.getAddToDohr()));
                this.refreshAthanScheduling();
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (view == this.addTimeAsrButton) {
            if (this.settings.getAddToAsr() < AppConstants.minuteLimit) {
                this.settings.setAddToAsr(this.settings.getAddToAsr() + 1);
                this.adjustTimeAsr.setText(this.numberFormat.format(settings.getAddToAsr()));
                this.refreshAthanScheduling();
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (view == this.removeTimeAsrButton) {
            if (this.settings.getAddToAsr() > -AppConstants.minuteLimit) {
                this.settings.setAddToAsr(this.settings.getAddToAsr() - 1);
                this.adjustTimeAsr.setText(this.numberFormat.format(settings.getAddToAsr()));
                this.refreshAthanScheduling();
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (view == this.addTimeMaghribButton) {
            if (this.settings.getAddToMaghrib() < AppConstants.minuteLimit) {
                this.settings.setAddToMaghrib(this.settings.getAddToMaghrib() + 1);
                this.adjustTimeMaghrib.setText(this.numberFormat.format(settings.getAddToMaghrib()));
                this.refreshAthanScheduling();
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (view == this.removeTimeMaghribButton) {
            if (this.settings.getAddToMaghrib() > -AppConstants.minuteLimit) {
                this.settings.setAddToMaghrib(this.settings.getAddToMaghrib() - 1);
                this.adjustTimeMaghrib.setText(this.numberFormat.format(settings.getAddToMaghrib()));
                this.refreshAthanScheduling();
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (view == this.addTimeIshaButton) {
            if (this.settings.getAddToIshaa() < AppConstants.minuteLimit) {
                this.settings.setAddToIshaa(this.settings.getAddToIshaa() + 1);
                this.adjustTimeIsha.setText(this.numberFormat.format(settings.getAddToIshaa()));
                this.refreshAthanScheduling();
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (view == this.removeTimeIshaButton) {
            if (this.settings.getAddToIshaa() > -AppConstants.minuteLimit) {
                this.settings.setAddToIshaa(this.settings.getAddToIshaa() - 1);
                this.adjustTimeIsha.setText(this.numberFormat.format(settings.getAddToIshaa()));
                this.refreshAthanScheduling();
            } else {
                Toast.makeText(this, getString(R.string.error_max_change_prayer_time), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // This branch is reached only while athan use is on, because updateAthanIcons removes the
        // card's listener otherwise. AthanActivity receives a prayer index extra of 1 and replaces
        // this screen.
        if (view == this.athanCard) {
            Intent intent = new Intent(this, AthanActivity.class);
            intent.putExtra("TAG_EXTRA_PRAYER_INDEX", 1);
            startActivity(intent);
            finish();
            return;
        }
        // Type de calcul
        if (view == this.karatchiRadio) {
            // Each method radio follows the same order: persist the code, rebuild alarms with it,
            // confirm with the radio's label, and refresh the header label. The daily times pick
            // up the new method on the next clock tick, since clockTicker reads the code on every
            // run.
            this.settings.setCalculPrayerTimes(1);
            this.refreshAthanScheduling();
            Toast.makeText(this, this.karatchiRadio.getText(), Toast.LENGTH_SHORT).show();
            this.updateLocationHeader();
            return;
        }
        if (view == this.isnaRadio) {
            this.settings.setCalculPrayerTimes(2);
            this.refreshAthanScheduling();
            Toast.makeText(this, this.isnaRadio.getText(), Toast.LENGTH_SHORT).show();
            this.updateLocationHeader();
            return;
        }
        if (view == this.mwlRadio) {
            this.settings.setCalculPrayerTimes(3);
            this.refreshAthanScheduling();
            Toast.makeText(this, this.mwlRadio.getText(), Toast.LENGTH_SHORT).show();
            this.updateLocationHeader();
            return;
        }
        if (view == this.makkahRadio) {
            this.settings.setCalculPrayerTimes(4);
            this.refreshAthanScheduling();
            Toast.makeText(this, this.makkahRadio.getText(), Toast.LENGTH_SHORT).show();
            this.updateLocationHeader();
            return;
        }
        if (view == this.egyptRadio) {
            this.settings.setCalculPrayerTimes(5);
            this.refreshAthanScheduling();
            Toast.makeText(this, this.egyptRadio.getText(), Toast.LENGTH_SHORT).show();
            this.updateLocationHeader();
            return;
        }
        if (view == this.tahranRadio) {
            this.settings.setCalculPrayerTimes(6);
            this.refreshAthanScheduling();
            Toast.makeText(this, this.tahranRadio.getText(), Toast.LENGTH_SHORT).show();
            this.updateLocationHeader();
            return;
        }
        if (view == this.marocRadio) {
            this.settings.setCalculPrayerTimes(8);
            this.refreshAthanScheduling();
            Toast.makeText(this, this.marocRadio.getText(), Toast.LENGTH_SHORT).show();
            this.updateLocationHeader();
            return;
        }
        if (view == this.tunisieRadio) {
            this.settings.setCalculPrayerTimes(9);
            this.refreshAthanScheduling();
            Toast.makeText(this, this.tunisieRadio.getText(), Toast.LENGTH_SHORT).show();
            this.updateLocationHeader();
            return;
        }
        if (view == this.algeriaRadio) {
            this.settings.setCalculPrayerTimes(11);
            this.refreshAthanScheduling();
            Toast.makeText(this, this.algeriaRadio.getText(), Toast.LENGTH_SHORT).show();
            this.updateLocationHeader();
            return;
        }
        if (view == this.franceRadio) {
            this.settings.setCalculPrayerTimes(10);
            this.refreshAthanScheduling();
            Toast.makeText(this, this.franceRadio.getText(), Toast.LENGTH_SHORT).show();
            this.updateLocationHeader();
            return;
        }
        if (view == this.londonRadio) {
            this.settings.setCalculPrayerTimes(12);
            this.refreshAthanScheduling();
            Toast.makeText(this, this.londonRadio.getText(), Toast.LENGTH_SHORT).show();
            this.updateLocationHeader();
            return;
        }
        if (view == this.uaeRadio) {
            this.settings.setCalculPrayerTimes(13);
            this.refreshAthanScheduling();
            Toast.makeText(this, this.uaeRadio.getText(), Toast.LENGTH_SHORT).show();
            this.updateLocationHeader();
            return;
        }
        if (view == this.france15Radio) {
            this.settings.setCalculPrayerTimes(101);
            this.refreshAthanScheduling();
            Toast.makeText(this, this.france15Radio.getText(), Toast.LENGTH_SHORT).show();
            this.updateLocationHeader();
            return;
        }
        if (view == this.france18Radio) {
            this.settings.setCalculPrayerTimes(102);
            this.refreshAthanScheduling();
            Toast.makeText(this, this.france18Radio.getText(), Toast.LENGTH_SHORT).show();
            this.updateLocationHeader();
            return;
        }
        if (view == this.egypt20Radio) {
            this.settings.setCalculPrayerTimes(51);
            this.refreshAthanScheduling();
            Toast.makeText(this, this.egypt20Radio.getText(), Toast.LENGTH_SHORT).show();
            this.updateLocationHeader();
            return;
        }

        // The juristic radios skip updateLocationHeader because the header shows only the method,
        // not the Asr rule.
        if (view == this.juristicHanafiRadio) {
            this.settings.setCalculJuristicPrayerTimes(1);
            this.refreshAthanScheduling();
            Toast.makeText(this, this.juristicHanafiRadio.getText(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (view == this.juristicShafiaRadio) {
            this.settings.setCalculJuristicPrayerTimes(0);
            this.refreshAthanScheduling();
            Toast.makeText(this, this.juristicShafiaRadio.getText(), Toast.LENGTH_SHORT).show();
            return;
        }
        // With app notifications off, the app's notification settings screen opens on API 26 and
        // newer, and the app details screen opens on older versions. With only the channel
        // blocked, the CHANNEL_ATHAN channel screen opens; below API 26 no channel screen exists
        // and the tap does nothing.
        if (view == this.athanNotificationErrorContainer) {
            Intent intent;
            if (!this.notificationsEnabled) {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                    intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                } else {
                    intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                }
            } else if (!this.channelEnabled) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, "CHANNEL_ATHAN");
                } else {
                    return;
                }
            } else {
                return;
            }
            startActivity(intent);
            return;
        }

        // The month button alternates between views through toggleCalendarView's toggle branch.
        if(view == this.prayerTimesButton) {
            this.toggleCalendarView(false);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Preferences are loaded first because the theme choice comes from them. setTheme must run
        // before super.onCreate and setContentView so the layout inflates with the right colors.
        this.settings = new AppPreferences(this);
        int themeId = R.style.AppTheme;
        if (this.settings.getSelectedTheme().equals("theme_light")) {
            themeId = R.style.AppThemeLight;
        }
        this.setTheme(themeId);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayer);

        // Runs again in onResume, so a location permission revoked while the app is in the
        // background also sends the user back to MainActivity.
        if (!this.hasLocationPermission()) {
            this.openMainActivity();
        }

        // Stores today's month and year, which fillCalendarTable compares against to highlight
        // today's row.
        this.selectedCalendar = Calendar.getInstance();
        this.currentMonth = selectedCalendar.get(Calendar.MONTH) + 1;
        this.currentYear = selectedCalendar.get(Calendar.YEAR);

        this.athanScheduler = new PrayerAlarmJob();
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        TimeZone timeZone = TimeZone.getDefault();
        Date date = new Date();
        // getOffset on the current instant includes any daylight-saving shift that applies today.
        long milliseconds = timeZone.getOffset(date.getTime());
        // The offset is converted from milliseconds to minutes, then to hours with their fraction.
        // For a +5:30 zone: 19800000 / 1000 / 60 = 330 minutes, and 330 / 60.0 = 5.5.
        long minutes = milliseconds / 1000 / 60;
        this.timezoneOffsetHours = minutes / 60.0;

        // English digits are the default; with the Arabic number preference the "ar" locale
        // formats every time, counter and date number.
        Locale displayLocale = Locale.ENGLISH;
        if (this.settings.isUseNumberFormatArabic()) {
            displayLocale = new Locale("ar");
        }
        this.numberFormat = NumberFormat.getInstance(displayLocale);
        // Two minimum digits turn 7 into 07 for clocks and counters. Disabling grouping keeps
        // four-digit years free of separators.
        this.numberFormat.setMinimumIntegerDigits(2);
        this.numberFormat.setGroupingUsed(false);

        // Coordinates always use English formatting with at most six decimals, whatever the digit
        // preference; 33.1234567 prints as 33.123457.
        this.decimalFormat = NumberFormat.getInstance(Locale.ENGLISH);
        this.decimalFormat.setMaximumFractionDigits(6);
        this.decimalFormat.setGroupingUsed(false);

        // Get reference to Layout and widget in XML
        this.prayerTimesButton = findViewById(R.id.btnPrayerTimes);
        // Every view must be bound before listeners are attached, settings rows are hidden and the
        // clock starts, since each of those touches these fields.
        this.containerPrayerToday = findViewById(R.id.containerPrayerToday);
        this.containerPrayerMonth = findViewById(R.id.containerPrayerMonth);
        this.calendarTable = findViewById(R.id.tablePrayerCalendar);

        this.locationUpdateText = findViewById(R.id.tvLocationUpdate);
        this.dateText = findViewById(R.id.tvDate);
        this.titleText = findViewById(R.id.tvTitle);
        this.locationText = findViewById(R.id.tvLocation);
        this.infoText = findViewById(R.id.tvInfo);
        this.athanText = findViewById(R.id.tvAthan);

        this.athanButton = findViewById(R.id.ibAthan);
        this.athanCard = findViewById(R.id.containerAthan);

        this.settingFajrContainer = findViewById(R.id.containerSettingFajr);
        this.settingChorouqContainer = findViewById(R.id.containerSettingChorouq);
        this.settingDohrContainer = findViewById(R.id.containerSettingDohr);
        this.settingAsrContainer = findViewById(R.id.containerSettingAsr);
        this.settingMaghribContainer = findViewById(R.id.containerSettingMaghrib);
        this.settingIshaContainer = findViewById(R.id.containerSettingIsha);

        this.useAthanBeforeTitle = findViewById(R.id.tvTitleUseAthanBeforXMinutes);
        this.useAthanJomoaBeforeTitle = findViewById(R.id.tvTitleUseAthanJomoaBeforXMinutes);

        this.athanNotificationErrorText = findViewById(R.id.tvAthanNotificationError);
        this.athanNotificationErrorContainer = findViewById(R.id.containerAthanNotificationError);

        this.athanSettingsCard = findViewById(R.id.containerAthanSettings);
        this.juristicCard = findViewById(R.id.containerTypeJuristic);
        this.calculPrayerCard = findViewById(R.id.containerCalculPrayer);
        this.juristicHanafiRadio = findViewById(R.id.rbJuristicHanafi);
        this.juristicShafiaRadio = findViewById(R.id.rbJuristicShafia);
        this.egypt20Radio = findViewById(R.id.rbTypeEgypt20);
        this.france18Radio = findViewById(R.id.rbTypeFrance18);
        this.france15Radio = findViewById(R.id.rbTypeFrance15);
        this.uaeRadio = findViewById(R.id.rbTypeUAE);
        this.londonRadio = findViewById(R.id.rbTypeLondon);
        this.algeriaRadio = findViewById(R.id.rbTypeAlgeria);
        this.tunisieRadio = findViewById(R.id.rbTypeTunisie);
        this.franceRadio = findViewById(R.id.rbTypeFrance);
        this.marocRadio = findViewById(R.id.rbTypeMaroc);
        this.tahranRadio = findViewById(R.id.rbTypeTahran);
        this.egyptRadio = findViewById(R.id.rbTypeEgypt);
        this.makkahRadio = findViewById(R.id.rbTypeMakkah);
        this.mwlRadio = findViewById(R.id.rbTypeMwl);
        this.isnaRadio = findViewById(R.id.rbTypeIsna);
        this.karatchiRadio = findViewById(R.id.rbTypeKaratchi);

        this.useAthanSwitch = findViewById(R.id.switchUseAthan);
        this.forceSoundSwitch = findViewById(R.id.switchUseForceAthanSound);
        this.beforeSwitch = findViewById(R.id.switchUseBeforXMinutes);
        this.jomoaBeforeSwitch = findViewById(R.id.switchUseAthanJomoaBeforXMinutes);
        this.shakeDetectorSwitch = findViewById(R.id.switchUseShakeDetector);

        this.settingsButton = findViewById(R.id.ibSettings);
        this.adjustTimeIsha = findViewById(R.id.tvAdjustTimeIsha);
        this.removeTimeIshaButton = findViewById(R.id.ibRemoveTimeIsha);
        this.addTimeIshaButton = findViewById(R.id.ibAddTimeIsha);
        this.adjustTimeMaghrib = findViewById(R.id.tvAdjustTimeMaghrib);
        this.removeTimeMaghribButton = findViewById(R.id.ibRemoveTimeMaghrib);
        this.addTimeMaghribButton = findViewById(R.id.ibAddTimeMaghrib);
        this.adjustTimeAsr = findViewById(R.id.tvAdjustTimeAsr);
        this.removeTimeAsrButton = findViewById(R.id.ibRemoveTimeAsr);
        this.addTimeAsrButton = findViewById(R.id.ibAddTimeAsr);
        this.adjustTimeDohr = findViewById(R.id.tvAdjustTimeDohr);
        this.removeTimeDohrButton = findViewById(R.id.ibRemoveTimeDohr);
        this.addTimeDohrButton = findViewById(R.id.ibAddTimeDohr);
        this.adjustTimeChorouq = findViewById(R.id.tvAdjustTimeChorouq);
        this.removeTimeChorouqButton = findViewById(R.id.ibRemoveTimeChorouq);
        this.addTimeChorouqButton = findViewById(R.id.ibAddTimeChorouq);
        this.adjustTimeFajr = findViewById(R.id.tvAdjustTimeFajr);
        this.removeTimeFajrButton = findViewById(R.id.ibRemoveTimeFajr);
        this.addTimeFajrButton = findViewById(R.id.ibAddTimeFajr);


        this.alarmFajrButton = findViewById(R.id.ibAlarmFajr);
        this.alarmChorouqButton = findViewById(R.id.ibAlarmChorouq);
        this.alarmDohrButton = findViewById(R.id.ibAlarmDohr);
        this.alarmAsrButton = findViewById(R.id.ibAlarmAsr);
        this.alarmMaghribButton = findViewById(R.id.ibAlarmMaghrib);
        this.alarmIshaButton = findViewById(R.id.ibAlarmIsha);

        this.containerFajr = findViewById(R.id.containerFajr);
        this.containerChorouq = findViewById(R.id.containerChorouq);
        this.containerDohr = findViewById(R.id.containerDohr);
        this.containerAsr = findViewById(R.id.containerAsr);
        this.containerMaghrib = findViewById(R.id.containerMaghrib);
        this.containerIsha = findViewById(R.id.containerIsha);
        this.containerFajrTomorrow = findViewById(R.id.containerFajrTomorrow);

        this.timeFajr = findViewById(R.id.tvTimeFajr);
        this.timeChorouq = findViewById(R.id.tvTimeChorouq);
        this.timeDohr = findViewById(R.id.tvTimeDohr);
        this.timeAsr = findViewById(R.id.tvTimeAsr);
        this.timeMaghrib = findViewById(R.id.tvTimeMaghrib);
        this.timeIsha = findViewById(R.id.tvTimeIsha);
        this.timeFajrTomorrow = findViewById(R.id.tvTimeFajrTomorrow);

        this.restFajr = findViewById(R.id.tvRestFajr);
        this.restChorouq = findViewById(R.id.tvRestChorouq);
        this.restDohr = findViewById(R.id.tvRestDohr);
        this.restAsr = findViewById(R.id.tvRestAsr);
        this.restMaghrib = findViewById(R.id.tvRestMaghrib);
        this.restIsha = findViewById(R.id.tvRestIsha);
        this.restFajrTomorrow = findViewById(R.id.tvRestFajrTomorrow);

        this.titleFajrTomorrow = findViewById(R.id.tvTitleFajrTomorrow);
        this.titleDohr = findViewById(R.id.tvTitleDohr);

        this.locationUpdateText.setOnClickListener(this);
        // The activity opens in the prayer view: settings rows are hidden, and only the location
        // link, month button and settings button respond at this stage.
        this.hideSettingsRows();
        this.prayerTimesButton.setOnClickListener(this);
        this.settingsButton.setOnClickListener(this);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // Throws if no action bar was set; setSupportActionBar on the line above is what supplies
        // it.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow is routed to onBackPressed, so it follows the same
        // settings-or-main rule as the system back key.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The Hijri calendar starts at the current moment and is shifted by the user's stored day
        // adjustment, which may be negative; clockTicker reads its date, month and year for the
        // date line.
        this.hijriCalendar = new UmmalquraCalendar();
        this.hijriCalendar.add(Calendar.DAY_OF_YEAR, this.settings.getAdjustHijri());
        this.titleText.setText(R.string.title_prayer);
        // startClock comes last because its first tick runs at once and needs numberFormat,
        // hijriCalendar and all bound views.
        this.setupAds();
        this.updateLocationHeader();
        this.startClock();
        this.requestBatteryExemption();

    }

    @Override
    public void onDestroy() {

        // The ad is released before the clock loop is stopped, and super.onDestroy is called last.
        if (adView != null) {
            this.adView.destroy();
        }
        stopClock();
        super.onDestroy();

    }

    @Override
    protected void onPause() {

        // Only the ad is paused here; the clock loop keeps running until onDestroy.
        if (adView != null) {
            this.adView.pause();
        }
        super.onPause();

    }

    @Override
    protected void onResume() {

        // After super.onResume, the ad resumes and the location permission is checked again.
        // showPrayerView then resets the screen, so returning from a system settings screen shows
        // the prayer view rather than the settings panel.
        super.onResume();
        if (adView != null) {
            this.adView.resume();
        }
        if (!this.hasLocationPermission()) {
            this.openMainActivity();
        }
        showPrayerView();

    }

}
