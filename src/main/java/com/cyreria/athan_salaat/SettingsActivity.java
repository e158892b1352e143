/*
 * Shows and stores the user's settings for Hijri date offset, language, digit style and theme, and
 * handles the ad-consent form and the privacy-policy link. onCreate reads AppPreferences and
 * LocaleHelper, picks the theme before the window is built, checks the radio button that matches
 * each stored value and registers the activity as the click listener for every control. onClick
 * tells controls apart by view identity. Offset changes only redraw the date. Language, digit and
 * theme changes are saved and then the activity is restarted, so the new locale, NumberFormat and
 * theme are applied by attachBaseContext and onCreate. Back and the start button both go to
 * MainActivity.
 */
package com.cyreria.athan_salaat;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.cyreria.athan_salaat.settings.AppPreferences;
import com.cyreria.athan_salaat.settings.LocaleHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener
{
    private Button startButton;
    private AppPreferences settings;
    /**
     * Built once in onCreate from the digit setting, so a change to that setting takes effect only
     * after the activity restarts.
     */
    private NumberFormat numberFormat;
    private CardView themeContainer;
    private TextView dateText;
    private TextView dataProtectionText;
    private LinearLayout privacyPolicyContainer;
    private LinearLayout dataProtectionContainer;
    private RadioButton numberFormatArRadio;
    private RadioButton numberFormatArMaRadio;
    private RadioButton adjustMinus2Radio;
    private RadioButton adjustMinus1Radio;
    private RadioButton adjustZeroRadio;
    private RadioButton adjustPlus1Radio;
    private RadioButton adjustPlus2Radio;
    private RadioButton languageArabeRadio;
    private RadioButton languageEnglishRadio;
    private RadioButton languageFrenchRadio;
    private RadioButton themeDarkRadio;
    private RadioButton themeLightRadio;
    private ConsentForm consentForm;
    /**
     * Set in onCreate and then used by the link text, the browser intent and the consent form
     * builder.
     */
    private String privacyPolicyUrl;

    static {
        // Runs once when the class loads, before any instance inflates its layout, so vector
        // drawables referenced from resources can be used on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Starts a new MainActivity and finishes this one, so the settings screen is not left on the
     * back stack.
     */
    private void returnToMain() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    private void openPrivacyPolicy() {
        // ACTION_VIEW lets the system pick any app that can open the link; startActivity throws if
        // there is none, which the catch handles.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl));

        try {
            startActivity(browserIntent);
        }
        catch (ActivityNotFoundException e) {
            // No browser available: copy the link to the clipboard instead
            ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            // The app name is used as the clip label, and the clip text is the full policy URL.
            ClipData clip = ClipData.newPlainText(getString(R.string.app_name), privacyPolicyUrl);

            // If the clipboard service is unavailable, nothing is copied and no toast is shown.
            if (cm != null) {
                cm.setPrimaryClip(clip);
                Toast.makeText(this, getString(R.string.msg_then_copy_successfully), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showConsentForm()
    {
        URL privacyUrl = null;
        try {
            // If the string is not a valid URL, the exception is only logged and the builder below
            // receives null.
            privacyUrl = new URL(privacyPolicyUrl);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The form loads asynchronously. It is shown only from onConsentFormLoaded, and the
        // callback reads the consentForm field, which is assigned before load() runs. When the
        // form closes, the status text is refreshed with the stored choice. Errors and the opened
        // event are ignored.
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPreferencesAdPrivateNulltoNonPref) {
                        updateConsentStatusText();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        consentForm.load();
    }

    private void updateDateDisplay() {
        // Starts from today's Umm al-Qura date and shifts it by the stored offset in days. For
        // example, an offset of -1 shows yesterday's Hijri date.
        UmmalquraCalendar ummalquraCalendar = new UmmalquraCalendar();
        ummalquraCalendar.add(Calendar.DAY_OF_YEAR, settings.getAdjustHijri());

        String hijriDate = "";
        try {
            // Arabic month names are used only when the saved language is "ar". French and English
            // both get English month names, while the digits follow numberFormat.
            if (LocaleHelper.getSavedLanguage(this).equalsIgnoreCase("ar")) {
                // With at least two integer digits and no grouping, day 5 prints as "05" and a
                // four-digit year prints with no separator.
                hijriDate = numberFormat.format(ummalquraCalendar.get(Calendar.DAY_OF_MONTH)) + " " +
                            ummalquraCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG_FORMAT, new Locale("ar")) + " " +
                            numberFormat.format(ummalquraCalendar.get(Calendar.YEAR));
            }
            else {
                hijriDate = numberFormat.format(ummalquraCalendar.get(Calendar.DAY_OF_MONTH)) + " " +
                            ummalquraCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG_FORMAT, new Locale("en")) + " " +
                            numberFormat.format(ummalquraCalendar.get(Calendar.YEAR));
            }
        }
        catch (Exception ignore) {}

        // If any step above throws, hijriDate is still empty, so the date text is cleared.
        dateText.setText(hijriDate);
    }

    /**
     * Leaves the text untouched when the EEA check fails. Any status other than NON_PERSONALIZED
     * or PERSONALIZED is shown with the unknown label.
     */
    private void updateConsentStatusText()
    {
        // If the request is outside the EEA, the text is left as the layout set it.
        if(ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
            if (ConsentInformation.getInstance(SettingsActivity.this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
                dataProtectionText.setText(String.format("%s\n%s: ( %s ) %s", getString(R.string.msg_gdpr),
                                                                              getString(R.string.msg_gdpr_your_choise_is),
                                                                              getString(R.string.action_gdpr_non_personalized),
                                                                              getString(R.string.msg_gdpr_press_here_to_change_it)));
            }
            else if (ConsentInformation.getInstance(SettingsActivity.this).getConsentStatus() == ConsentStatus.PERSONALIZED) {
                dataProtectionText.setText(String.format("%s\n%s: ( %s ) %s", getString(R.string.msg_gdpr),
                                                                              getString(R.string.msg_gdpr_your_choise_is),
                                                                              getString(R.string.action_gdpr_personalized),
                                                                              getString(R.string.msg_gdpr_press_here_to_change_it)));
            }
            else {
                dataProtectionText.setText(String.format("%s\n%s: ( %s ) %s", getString(R.string.msg_gdpr),
                                                                              getString(R.string.msg_gdpr_your_choise_is),
                                                                              getString(R.string.action_gdpr_unknown),
                                                                              getString(R.string.msg_gdpr_press_here_to_change_it)));
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale, so resources load in the chosen language.
        // This is why a language change needs the activity to restart.
        super.attachBaseContext(LocaleHelper.applySavedLocale(newBase));
    }

    @Override
    public void onBackPressed() {
        // Always goes to MainActivity instead of just popping this screen.
        returnToMain();
    }

    @Override
    public void onClick(View v) {
        // Each offset button saves a value from -2 to 2 and redraws the date at once, with no
        // restart.
        if (v == adjustMinus2Radio) {
            settings.setAdjustHijri(-2);
            updateDateDisplay();
        }
        else if (v == adjustMinus1Radio) {
            settings.setAdjustHijri(-1);
            updateDateDisplay();
        }
        else if (v == adjustZeroRadio) {
            settings.setAdjustHijri(0);
            updateDateDisplay();
        }
        else if (v == adjustPlus1Radio) {
            settings.setAdjustHijri(1);
            updateDateDisplay();
        }
        else if (v == adjustPlus2Radio) {
            settings.setAdjustHijri(2);
            updateDateDisplay();
        }
        else if ((v == languageArabeRadio) || (v == languageEnglishRadio) || (v == languageFrenchRadio)) {
            if (v == languageArabeRadio) {
                LocaleHelper.applyLocale(this, "ar");
            }
            else if (v == languageEnglishRadio) {
                LocaleHelper.applyLocale(this, "en");
            }
            else {
                LocaleHelper.applyLocale(this, "fr");
            }
            // Finishing and relaunching the same intent makes attachBaseContext and onCreate run
            // again with the new locale.
            finish();
            startActivity(getIntent());
        }
        else if (v == numberFormatArRadio) {
            settings.setUseNumberFormatArabic(true);
            // A restart is needed because numberFormat is built only in onCreate.
            finish();
            startActivity(getIntent());
        }
        else if (v == numberFormatArMaRadio) {
            settings.setUseNumberFormatArabic(false);
            finish();
            startActivity(getIntent());
        }
        else if (v == dataProtectionContainer) {
            // The consent form opens only when the request is in the EEA or its location is
            // unknown; otherwise a toast explains that it is not needed.
            if(ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                showConsentForm();
            }
            else {
                Toast.makeText(this, getString(R.string.error_gdpr), Toast.LENGTH_LONG).show();
            }
        }
        else if (v == privacyPolicyContainer) {
            openPrivacyPolicy();
        }
        else if (v == startButton) {
            returnToMain();
        }
        else if (v == themeDarkRadio) {
            settings.setSelectedTheme("theme_dark");
            // The theme is applied only in onCreate by setTheme, so the activity is relaunched.
            finish();
            startActivity(getIntent());
        }
        else if (v == themeLightRadio) {
            settings.setSelectedTheme("theme_light");
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        settings = new AppPreferences(this);
        // setTheme must come before super.onCreate and setContentView to affect the window. Any
        // stored value other than "theme_light" gets AppTheme.
        setTheme(settings.getSelectedTheme().equals("theme_light") ? R.style.AppThemeLight : R.style.AppTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // Arabic digits come from the "ar" locale, and Western digits come from English.
        numberFormat = NumberFormat.getInstance(settings.isUseNumberFormatArabic() ? new Locale("ar") : Locale.ENGLISH);
        numberFormat.setMinimumIntegerDigits(2);
        numberFormat.setGroupingUsed(false);

        if (!LocaleHelper.getSavedLanguage(this).equalsIgnoreCase("ar")) {
            LocaleHelper.getSavedLanguage(this).equalsIgnoreCase("fr");
        }
        privacyPolicyUrl = "https://policy.example/apps/json/privacy.html";

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // requireNonNull throws if the toolbar did not become the action bar. The call below
        // relies on that check having passed.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        themeContainer = findViewById(R.id.containerTheme);
        // The theme section is hidden, although its radio buttons are still checked and wired
        // below.
        themeContainer.setVisibility(View.GONE);

        TextView privacyPolicyText = findViewById(R.id.tvPrivacyPolicy);
        LinearLayout startContainer = findViewById(R.id.containerStart);

        startButton = findViewById(R.id.btnStart);
        privacyPolicyContainer  = findViewById(R.id.containerPrivacyPolicy);
        dataProtectionText = findViewById(R.id.tvDataProtection);
        dataProtectionContainer  = findViewById(R.id.containerDataProtection);
        dateText = findViewById(R.id.tvDate);

        numberFormatArRadio = findViewById(R.id.rbNumberFormatAr);
        numberFormatArMaRadio = findViewById(R.id.rbNumberFormatArMa);

        adjustMinus2Radio = findViewById(R.id.rbAdjustHijriMin2);
        adjustMinus1Radio = findViewById(R.id.rbAdjustHijriMin1);
        adjustZeroRadio = findViewById(R.id.rbAdjustHijri0);
        adjustPlus1Radio = findViewById(R.id.rbAdjustHijriPlu1);
        adjustPlus2Radio = findViewById(R.id.rbAdjustHijriPlu2);

        languageArabeRadio = findViewById(R.id.rbLanguageArabe);
        languageEnglishRadio = findViewById(R.id.rbLanguageEnglish);
        languageFrenchRadio = findViewById(R.id.rbLanguageFrench);

        themeDarkRadio = findViewById(R.id.rbThemeDark);
        themeLightRadio = findViewById(R.id.rbThemeLight);

        privacyPolicyText.setText(String.format("%s\n%s : %s", getString(R.string.msg_privacy_policy),
                                                               getString(R.string.link),
                                                               privacyPolicyUrl));

        // The start button's container is shown only when getLaunchApp() returns 0.
        if (settings.getLaunchApp() == 0) {
            startContainer.setVisibility(View.VISIBLE);
        }else {
            startContainer.setVisibility(View.GONE);
        }

        if (settings.isUseNumberFormatArabic()) {
            numberFormatArRadio.setChecked(true);
        }
        else {
            numberFormatArMaRadio.setChecked(true);
        }

        // An offset outside -2..2 falls to the default branch and checks the zero button.
        switch (settings.getAdjustHijri()) {
            case -2:
                adjustMinus2Radio.setChecked(true);
                break;
            case -1:
                adjustMinus1Radio.setChecked(true);
                break;
            case 0:
            default:
                adjustZeroRadio.setChecked(true);
                break;
            case 1:
                adjustPlus1Radio.setChecked(true);
                break;
            case 2:
                adjustPlus2Radio.setChecked(true);
                break;
        }

        // Any saved language other than "ar" or "fr" checks the English button.
        switch (LocaleHelper.getSavedLanguage(this)) {
            case "ar":
                languageArabeRadio.setChecked(true);
                break;
            default:
                languageEnglishRadio.setChecked(true);
                break;
            case "fr":
                languageFrenchRadio.setChecked(true);
                break;
        }

        if (settings.getSelectedTheme().equals("theme_dark")) {
            themeDarkRadio.setChecked(true);
        }
        else {
            themeLightRadio.setChecked(true);
        }

        startButton.setOnClickListener(this);
        privacyPolicyContainer.setOnClickListener(this);
        dataProtectionContainer.setOnClickListener(this);

        numberFormatArRadio.setOnClickListener(this);
        numberFormatArMaRadio.setOnClickListener(this);

        adjustMinus2Radio.setOnClickListener(this);
        adjustMinus1Radio.setOnClickListener(this);
        adjustZeroRadio.setOnClickListener(this);
        adjustPlus1Radio.setOnClickListener(this);
        adjustPlus2Radio.setOnClickListener(this);

        languageArabeRadio.setOnClickListener(this);
        languageEnglishRadio.setOnClickListener(this);
        languageFrenchRadio.setOnClickListener(this);

        themeDarkRadio.setOnClickListener(this);
        themeLightRadio.setOnClickListener(this);

        // The form opens by itself only when the EEA check passes and no choice has been stored
        // yet (status UNKNOWN).
        if(ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
            if (ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.UNKNOWN) {
                showConsentForm();
            }
        }

        // Runs on every creation, so the text matches the stored choice even when the form is not
        // opened.
        updateConsentStatusText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate does not draw the date, so this is the first draw. It also refreshes the date
        // whenever the screen returns to the foreground.
        updateDateDisplay();
    }
}
