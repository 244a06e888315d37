/*
 * Reads and writes the user's download and update settings through one SharedPreferences instance
 * taken from the application context. Getters fall back to defaults while nothing is stored.
 * Setters use apply(), so a write is seen in memory at once and reaches disk in the background.
 * Several getters are aliases that return the same value.
 */
package com.pelnerel.elearning.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Calendar;

/**
 * Download settings kept in the app's default SharedPreferences: the download folder, the Wi-Fi only
 * switch and the daily update time. The keys are those of the general preference screen, so the
 * screen and this class read the same values.
 */
public class StorageUtil {

    private static final String KEY_DOWNLOAD_LOCATION = "downloadLocationKey";
    private static final String KEY_WIFI_ONLY = "wifiEnableKey";
    private static final String KEY_AUTO_UPDATE_TIME = "setTimeKey";
    /**
     * The update time is kept twice, as three ints and as text under KEY_AUTO_UPDATE_TIME, and
     * each copy is written by its own setters.
     */
    private static final String KEY_HOUR = "KEY_UPDATE_HOUR";
    private static final String KEY_MINUTE = "KEY_UPDATE_MINUTE";
    private static final String KEY_AM_PM = "KEY_UPDATE_AM_PM";

    // Daily update time used until the user picks one: 10:00 AM.
    private static final int DEFAULT_HOUR = 10;
    private static final int DEFAULT_MINUTE = 0;
    private static final int DEFAULT_AM_PM = Calendar.AM;

    private static final String DEFAULT_FOLDER = "courses";

    private final Context mContext;
    private final SharedPreferences mPreferences;

    public StorageUtil(Context context) {
        // Holding the application context keeps a passed-in Activity from being retained.
        mContext = context.getApplicationContext();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * The folder chapter files are written to, created if missing.
     */
    public String getDownloadDirectory() {
        File folder = new File(getDownloadLocation());
        // The mkdirs result is ignored; if the folder cannot be created, its path is still
        // returned.
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public String getDownloadPath() {
        return getDownloadDirectory();
    }

    public String getStoragePath() {
        return getDownloadDirectory();
    }

    public String getDownloadLocation() {
        // With no stored location the default, <external files dir or internal files dir>/courses,
        // is worked out again on every call.
        return mPreferences.getString(KEY_DOWNLOAD_LOCATION, getDefaultFolder().getAbsolutePath());
    }

    public void setDownloadLocation(String path) {
        mPreferences.edit().putString(KEY_DOWNLOAD_LOCATION, path).apply();
    }

    public boolean getWifiEnabled() {
        // Defaults to false: downloads may use any network until the switch is set.
        return mPreferences.getBoolean(KEY_WIFI_ONLY, false);
    }

    public void setWifiEnabled(boolean wifiOnly) {
        mPreferences.edit().putBoolean(KEY_WIFI_ONLY, wifiOnly).apply();
    }

    public boolean isWifiOnlyDownload() {
        return getWifiEnabled();
    }

    /**
     * Hour on the 12-hour clock (0-11); getAmPm says whether it is after noon.
     */
    public int getHour() {
        return mPreferences.getInt(KEY_HOUR, DEFAULT_HOUR);
    }

    public void setHour(int hour) {
        mPreferences.edit().putInt(KEY_HOUR, hour).apply();
    }

    public int getMinute() {
        return mPreferences.getInt(KEY_MINUTE, DEFAULT_MINUTE);
    }

    public void setMinute(int minute) {
        mPreferences.edit().putInt(KEY_MINUTE, minute).apply();
    }

    /**
     * 0 for AM, 1 for PM.
     */
    public int getAmPm() {
        return mPreferences.getInt(KEY_AM_PM, DEFAULT_AM_PM);
    }

    public void setAmPm(int amPm) {
        mPreferences.edit().putInt(KEY_AM_PM, amPm).apply();
    }

    /**
     * True once a daily update time has been stored.
     */
    public boolean isUpdateTimeSet() {
        // Only the hour key is checked; storing a minute or AM/PM alone does not count.
        return mPreferences.contains(KEY_HOUR);
    }

    /**
     * The stored text, or the stored time written the way the time picker writes it ("2:05PM").
     */
    public String getAutoUpdateTime() {
        // Pads one-digit minutes: 5 becomes "05", 12 stays "12"; the hour is not padded.
        String minute = getMinute() > 9 ? String.valueOf(getMinute()) : "0" + getMinute();
        // With the defaults this builds "10:00AM"; it is only the fallback, because a string
        // stored under KEY_AUTO_UPDATE_TIME wins.
        String time = getHour() + ":" + minute + (getAmPm() == Calendar.PM ? "PM" : "AM");
        return mPreferences.getString(KEY_AUTO_UPDATE_TIME, time);
    }

    public void setAutoUpdateTime(String time) {
        mPreferences.edit().putString(KEY_AUTO_UPDATE_TIME, time).apply();
    }

    private File getDefaultFolder() {
        // getExternalFilesDir returns null when shared storage is not available; app-private
        // internal storage is used then.
        File base = mContext.getExternalFilesDir(null);
        if (base == null) {
            base = mContext.getFilesDir();
        }
        return new File(base, DEFAULT_FOLDER);
    }
}
