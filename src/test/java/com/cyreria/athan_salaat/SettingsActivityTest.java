/*
 * Tests SettingsActivity through its views. Each test opens screens with open, which builds, sets
 * up and drains the main looper, then clicks radio buttons, rows and buttons. Results are read
 * from AppPreferences, the clipboard, toasts, dialogs or started intents. Preferences stored by
 * one screen are seen by screens opened later in the same test, which is how the main screen's
 * date, language and layout direction are checked. A screen that restarts itself is reopened from
 * the intent it started, as a device would relaunch it.
 */
package com.cyreria.athan_salaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyreria.athan_salaat.settings.AppPreferences;
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Settings: Hijri adjustment, language and digits, privacy policy, consent row, start button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void hijriAdjustmentRedrawsTheDate() {
        SettingsActivity activity = open(SettingsActivity.class, null);
        // adjust runs from -2 to 2; adjust + 2 maps it to indices 0 to 4 of the button array, so
        // -2 picks rbAdjustHijriMin2.
        for (int adjust = -2; adjust <= 2; adjust++) {
            activity.findViewById(new int[]{R.id.rbAdjustHijriMin2, R.id.rbAdjustHijriMin1, R.id.rbAdjustHijri0,
                    R.id.rbAdjustHijriPlu1, R.id.rbAdjustHijriPlu2}[adjust + 2]).performClick();
            // The expected date is today's Umm al-Qura date moved by adjust days; only its
            // two-digit day and the space after it are compared.
            UmmalquraCalendar hijri = new UmmalquraCalendar();
            hijri.add(Calendar.DAY_OF_YEAR, adjust);
            assertEquals(adjust, new AppPreferences(app).getAdjustHijri());
            assertTrue(text(activity, R.id.tvDate).startsWith(String.format("%02d ", hijri.get(Calendar.DAY_OF_MONTH))));
        }
        // The main screen shows the same adjusted date.
        assertEquals(text(activity, R.id.tvDate), text(open(MainActivity.class, null), R.id.tvDate));
    }

    @Test
    public void languageAndDigitsRestartTheScreenAndLaterScreensFollow() {
        SettingsActivity activity = open(SettingsActivity.class, null);
        // Picking a language finishes the screen and starts a new one; the test opens that intent
        // as a device would.
        activity.findViewById(R.id.rbLanguageFrench).performClick();
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        activity = open(SettingsActivity.class, restart);
        // The restarted screen's start button is in French.
        assertEquals("Commencer", text(activity, R.id.btnStart));

        activity.findViewById(R.id.rbLanguageArabe).performClick();
        activity.findViewById(R.id.rbNumberFormatAr).performClick();
        activity = open(SettingsActivity.class, shadowOf(activity).getNextStartedActivity());
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.getWindow().getDecorView().getLayoutDirection());
        // The day is written in Arabic-Indic digits, from ٠ to ٩.
        assertTrue(text(activity, R.id.tvDate).matches("[٠-٩]{2} .*"));
        MainActivity main = open(MainActivity.class, null);
        // getString follows the stored language even on a screen opened without an intent.
        assertEquals("ابدأ", main.getString(R.string.start));
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void privacyPolicyOpensBrowserElseCopiesTheLink() {
        SettingsActivity activity = open(SettingsActivity.class, null);
        // Robolectric resolves any intent by default, so the click starts a VIEW intent.
        activity.findViewById(R.id.containerPrivacyPolicy).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        // With checkActivities(true), starting an intent that no activity matches throws, so the
        // click takes the other path: the link goes to the clipboard and a toast says so.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.containerPrivacyPolicy).performClick();
        assertEquals(browser.getDataString(),
                app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.msg_then_copy_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consentRowAndStartButton() {
        SettingsActivity activity = open(SettingsActivity.class, null);
        // No choice stored yet: the form opens by itself; choosing updates the row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(text(activity, R.id.tvDataProtection).contains(app.getString(R.string.action_gdpr_non_personalized)));
        // Clicking the row opens the same form again.
        activity.findViewById(R.id.containerDataProtection).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(text(activity, R.id.tvDataProtection).contains(app.getString(R.string.action_gdpr_personalized)));

        // No launch counted yet: the start button returns to the main screen.
        activity.findViewById(R.id.btnStart).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After the main screen has been opened once, the settings screen hides its start row.
        open(MainActivity.class, null);
        assertEquals(View.GONE, open(SettingsActivity.class, null).findViewById(R.id.containerStart).getVisibility());
    }

    /**
     * A null intent builds the screen with a default intent.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Drains tasks posted during setup, such as a dialog opened on start, before the caller
        // reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
