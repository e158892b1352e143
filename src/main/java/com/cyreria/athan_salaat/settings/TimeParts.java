/*
 * Splits a millisecond duration into whole hours, leftover minutes and leftover seconds; for
 * example, 3,725,000 ms gives 1, 2 and 5.
 */
package com.cyreria.athan_salaat.settings;

public class TimeParts {
    public static int hours(long millis) {
        return (int) (millis / 3600000);
    }

    public static int minutes(long millis) {
        int hours = hours(millis);
        return (int) ((millis / 60000) - hours * 60);
    }

    public static int seconds(long millis) {
        int hours = hours(millis);
        int minutes = minutes(millis);
        return (int) ((millis / 1000) - hours * 60 * 60 - minutes * 60);
    }
}
