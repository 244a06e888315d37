package com.pelnerel.elearning.util.bettervideoplayer.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.annotation.AttrRes;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PlayerUtils {
    /**
     * negativePrefix only adds a leading "-". 3,725,000 ms gives hours 1, minutes 62 and seconds
     * 3725, which prints "01:02:05". Under an hour, 125,000 ms prints "02:05".
     */
    public static String formatTime(long millis, boolean negativePrefix) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        if (hours > 0) {
            return String.format(Locale.getDefault(), (negativePrefix ? "-" : "") + "%02d:%02d:%02d",
                    hours, minutes - TimeUnit.HOURS.toMinutes(hours),
                    seconds - TimeUnit.MINUTES.toSeconds(minutes));
        }

        return String.format(Locale.getDefault(), (negativePrefix ? "-" : "") + "%02d:%02d",
                minutes, seconds - TimeUnit.MINUTES.toSeconds(minutes));
    }

    /**
     * Retrieves a theme drawable
     *
     * @param context  - Context to retrieve drawable from
     * @param resource - Drawable resource from theme (ie: android.r.attr.selectableItemBackground)
     * @return Drawable or null if resource could not be resolved
     */
    public static Drawable getThemeDrawable(Context context, @AttrRes int resource) {
        // The fallback is null, so this returns null when the theme attribute has no drawable.
        return resolveDrawable(context, resource, null);
    }

    private static Drawable resolveDrawable(Context context, @AttrRes int resource, Drawable fallback) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{resource});
        try {
            Drawable drawable = a.getDrawable(0);
            if (drawable == null && fallback != null) {
                drawable = fallback;
            }
            return drawable;
        } finally {
            // Recycling in finally returns the TypedArray even if getDrawable throws.
            a.recycle();
        }
    }
}
