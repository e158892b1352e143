/*
 * Swaps one of Typeface's static default fields for a font loaded from assets, using reflection.
 * Views that pick up that family afterwards draw with it; on any failure the default is kept.
 */
package com.cyreria.athan_salaat.settings;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontHelper {

    /**
     * Replaces the named static default Typeface (such as "SERIF") with the font in assets, so every
     * view that uses that family draws with it. Without the font file the default stays as it was.
     */
    public static void setFont(Context context, String typefaceFieldName, String assetPath) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            Field field = Typeface.class.getDeclaredField(typefaceFieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            // no such font or field: keep the system default
        }
    }
}
