/*
 * Switches the app's locale to a language code, saving the choice in AppPreferences and returning
 * a Context whose resources use that locale. applySavedLocale reads the saved code, sets a font
 * through FontHelper and passes the code to applyLocale. applyLocale saves the code again, then
 * picks a path by API level. From Android N it builds a new configuration context; below that it
 * updates the existing Resources in place. Both paths also replace the JVM-wide default Locale.
 */
package com.cyreria.athan_salaat.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LocaleHelper {

    public static Context applyLocale(Context context, String languageCode) {
        AppPreferences prefs = new AppPreferences(context);
        // The code is saved before it is applied, so getSavedLanguage returns it even if the
        // caller discards the returned context.
        prefs.setSelectedLanguage(languageCode);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return createConfigContext(context, languageCode);

        return updateLegacyLocale(context, languageCode);
    }

    public static String getSavedLanguage(Context context) {
        AppPreferences prefs = new AppPreferences(context);
        return prefs.getSelectedLanguage();
    }

    public static Context applySavedLocale(Context context) {

        // The result of this check is not used; the font is applied for every language.
        getSavedLanguage(context).equalsIgnoreCase("ar");
        FontHelper.setFont(context, "SERIF", "fonts/Tajawal-Light.ttf");

        AppPreferences prefs = new AppPreferences(context);
        String lang = prefs.getSelectedLanguage();
        return applyLocale(context, lang);
    }

    private static Context createConfigContext(Context context, String languageCode) {
        Locale newLocale = new Locale(languageCode);
        Locale.setDefault(newLocale);

        Configuration currentConfig = context.getResources().getConfiguration();
        Configuration newConfig = new Configuration(currentConfig);
        newConfig.setLocale(newLocale);
        newConfig.setLayoutDirection(newLocale);

        // Callers must use the returned context, because the one passed in keeps its old
        // configuration.
        return context.createConfigurationContext(newConfig);
    }

    @SuppressWarnings("deprecation")
    private static Context updateLegacyLocale(Context context, String languageCode) {
        Locale newLocale = new Locale(languageCode);
        Locale.setDefault(newLocale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // This changes the Resources' own configuration, so the same context is returned and
        // already reflects the new locale.
        configuration.locale = newLocale;
        configuration.setLayoutDirection(newLocale);

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
