/*
 * Resets the app on sign-out. resetData first stops all download work and the sync service, then
 * empties every database table, while resetUserData only wipes the preferences. Both end in
 * openSignIn, which clears the activity stack so no signed-in screen stays reachable.
 * clearPreferences carries the dev testing flag across the wipe.
 */
package com.pelnerel.elearning.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.MainActivity;
import com.pelnerel.elearning.activity.prefrence.PreferenceActivity;
import com.pelnerel.elearning.download.DownloadScheduler;
import com.pelnerel.elearning.downloadexecution.DownloadJobForegroundService;
import com.pelnerel.elearning.util.data.AppPreferences;

/**
 * Signs the user out: stops the download work, wipes the stored data and returns to sign-in.
 */
public class DataResetUtils {

    // The API choice belongs to the device, not to the user, so a reset keeps it.
    private static final String KEY_DEV_TESTING_MODE = "KEY_DEV_TESTING_MODE";

    /**
     * Static helpers only; no instances.
     */
    private DataResetUtils() {
    }

    /**
     * Cancels the downloads and the daily update, stops the sync service, clears every table and
     * the preferences, then opens the sign-in screen in a new task.
     */
    public static void resetData(Activity activity, ApplicationManager applicationManager) {
        // Downloads, the schedule and the service are stopped before the tables and preferences
        // they use are cleared.
        DownloadScheduler.getInstance(applicationManager).cancelAll();
        applicationManager.getDownloadingManager().cancelAll();
        applicationManager.getDownloadingManager().cancelSchedule();
        activity.stopService(new Intent(activity, DownloadJobForegroundService.class));
        applicationManager.getDatabaseManager().clearAllTables();
        clearPreferences(applicationManager.getPreferences().getPreferences());
        openSignIn(activity);
    }

    /**
     * Clears the stored user (token, keys, onboarding state) and opens the sign-in screen.
     */
    public static void resetUserData(Activity activity, AppPreferences preferences) {
        clearPreferences(preferences.getPreferences());
        openSignIn(activity);
    }

    public static void openPreferences(Activity activity) {
        activity.startActivity(new Intent(activity, PreferenceActivity.class));
    }

    private static void clearPreferences(SharedPreferences preferences) {
        // Read before clear() and written back in the same edit; a flag that was never set is
        // stored as false afterwards.
        boolean devMode = preferences.getBoolean(KEY_DEV_TESTING_MODE, false);
        // commit, not apply: the sign-in screen started next must read the cleared values.
        preferences.edit().clear().putBoolean(KEY_DEV_TESTING_MODE, devMode).commit();
    }

    private static void openSignIn(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK with CLEAR_TASK discards every activity in the task, so Back cannot return to a
        // signed-in screen; finish() also ends the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
