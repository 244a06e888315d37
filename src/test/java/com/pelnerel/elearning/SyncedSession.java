/*
 * Builds the shared signed-in, synced state for ServerTestBase subclasses. signIn goes through the
 * real sign-in screen, chooseCourseGroups writes the preferences StepperActivity would write, and
 * sync runs DownloadJobForegroundService, then polls until the service has stopped itself and the
 * stored courses agree with the mappings. start chains the three steps in that order and returns
 * the application.
 */
package com.pelnerel.elearning;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelnerel.elearning.downloadexecution.DownloadJobForegroundService;
import com.pelnerel.elearning.util.data.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Shared set-up for tests that work on data saved by a real sync against the server stand-in (call
 * from a test of a ServerTestBase subclass): user 1001 of DemoCorp signed in through MainActivity,
 * course groups chosen, and the sync service run to its end, so courses, lessons, chapters (files
 * downloaded, status 8), mappings, stages, quizzes, questions and options are stored.
 */
public final class SyncedSession {

    public static final String COMPANY = "DemoCorp";
    public static final String USER = "1001";
    public static final String PASSWORD = "Welcome@1";
    public static final String[] ALL_GROUPS = {"CG-SAFETY", "CG-ONBOARD"};

    private SyncedSession() {
    }

    /** signIn, chooseCourseGroups (all groups when none given) and sync; returns the app. */
    public static ApplicationManager start(String... courseGroupIds) {
        signIn();
        // Calling start() with no arguments means all groups, so it stores "CG-SAFETY,CG-ONBOARD".
        chooseCourseGroups(courseGroupIds.length == 0 ? ALL_GROUPS : courseGroupIds);
        sync();
        return app();
    }

    public static ApplicationManager app() {
        return (ApplicationManager) RuntimeEnvironment.getApplication();
    }

    /**
     * Signs in on the sign-in screen and skips the offered app update: token and content-store
     * keys are stored, the user is logged in. The activities the sign-in started are taken off
     * Robolectric's list.
     */
    public static void signIn() {
        SignInTest.signIn(COMPANY, USER, PASSWORD);
        SignInTest.skipUpdate();
        // The helper waits for the login flag as well, not only for the update offer to close.
        ServerTestBase.waitFor(() -> app().getPreferences().getBoolean("USER_IS_LOGIN", false));
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // the onboarding screen the sign-in opened: later checks of started activities start clean
        }
    }

    /** Stores the chosen course groups and the finished onboarding as StepperActivity does. */
    public static void chooseCourseGroups(String... courseGroupIds) {
        AppPreferences preferences = app().getPreferences();
        // The ids are stored comma-joined: {"CG-SAFETY", "CG-ONBOARD"} becomes
        // "CG-SAFETY,CG-ONBOARD".
        preferences.putString("KEY_COURSE_GROUPS", TextUtils.join(",", courseGroupIds));
        preferences.putBoolean("PREF_KEY_STEPPER_COMPLETED", true);
    }

    /**
     * Runs the sync service as the scheduled update starts it (KEY_API_REQUEST: pending progress,
     * version check, master data, chapter downloads) until it has stopped itself and its course pass
     * (which runs a few seconds after the downloads) has stored the courses of the saved mappings.
     */
    public static ServiceController<DownloadJobForegroundService> sync() {
        return sync(new Intent(app(), DownloadJobForegroundService.class).putExtra("KEY_API_REQUEST", true));
    }

    /** Runs the sync service with the given start intent, as sync() does. */
    public static ServiceController<DownloadJobForegroundService> sync(Intent intent) {
        ServiceController<DownloadJobForegroundService> controller =
                Robolectric.buildService(DownloadJobForegroundService.class, intent).create().startCommand(0, 1);
        // Stopping alone is not enough, because the course pass runs after the downloads; polling
        // continues until the course table also agrees with the mappings.
        ServerTestBase.waitFor(() -> shadowOf(controller.get()).isStoppedBySelf() && coursesMatchMappings());
        return controller;
    }

    // Courses stored = courses of the mapping rows (which the sync rewrites first), and some exist.
    private static boolean coursesMatchMappings() {
        // The first column is the total number of courses; the second adds the courses with no
        // mapping to the mapped course ids with no course. For example, 3 courses, all mapped and
        // with no unmatched mappings, gives (3, 0), which counts as done, while one mapping still
        // lacking its course gives (3, 1), so polling continues.
        try (Cursor cursor = app().getDatabaseManager().getOpenHelper().getReadableDatabase().query(
                "SELECT (SELECT COUNT(*) FROM CourseTable), "
                        + "(SELECT COUNT(*) FROM CourseTable WHERE courseId NOT IN (SELECT courseID FROM MappedDataTable)) + "
                        + "(SELECT COUNT(DISTINCT courseID) FROM MappedDataTable WHERE courseID NOT IN (SELECT courseId FROM CourseTable))")) {
            cursor.moveToFirst();
            return cursor.getInt(0) > 0 && cursor.getInt(1) == 0;
        }
    }
}
