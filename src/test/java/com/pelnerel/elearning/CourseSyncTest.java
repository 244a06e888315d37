/*
 * Robolectric tests of the course list (CourseActivity), the sync service
 * DownloadJobForegroundService and logout, run through SyncedSession against the server and the
 * content store under STORE. Results are read straight from the app's SQLite database through
 * rows() and joined(), and from notifications fetched by id. Some tests sign in and choose groups
 * themselves, then drive the sync step by step. Others begin from the fully synced state of
 * SyncedSession.start(). Sync progress is observed only by polling with waitFor, since the
 * service's work and the list's updates finish later than the call that starts them.
 */
package com.pelnerel.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnerel.elearning.activity.CourseActivity;
import com.pelnerel.elearning.activity.CourseSummaryActivity;
import com.pelnerel.elearning.downloadexecution.DownloadJobForegroundService;
import com.pelnerel.elearning.model.CourseViewModel;
import com.pelnerel.elearning.util.constants.DownloadConstants;
import com.pelnerel.elearning.util.data.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Course list, course sync with file downloads, logout; and the rules of the sync. */
public class CourseSyncTest extends ServerTestBase {

    /**
     * Folder of the content store's files for the DEMOCORP bucket; the system property
     * "stubs.data" can move its base. A chapter's webLink resolves against it so downloaded sizes
     * can be compared.
     */
    private static final File STORE = new File(System.getProperty("stubs.data", "stubs/server/data"), "store/content-bucket/DEMOCORP");

    @Test
    public void courseListFetchesKeysAndMasterDataThenShowsSyncedCourses() {
        SyncedSession.signIn();
        SyncedSession.chooseCourseGroups(SyncedSession.ALL_GROUPS);
        ApplicationManager app = SyncedSession.app();
        // Both store keys are emptied so the course list must fetch them again; the wait below
        // checks that the key became non-empty.
        app.getPreferences().putString("user-aws-token", "");
        app.getPreferences().putString("user-aws-key", "");

        CourseActivity activity = Robolectric.buildActivity(CourseActivity.class).setup().get();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null && !app.getPreferences().getString("user-aws-key", "").isEmpty());
        assertEquals("demo-corp-store-secret-0001", app.getPreferences().getString("user-aws-token", ""));
        assertEquals("DEMOCORPSTOREKEY0001", app.getPreferences().getString("user-aws-key", ""));
        Intent service = shadowOf(app).getNextStartedService();
        // The list passes the master data it already fetched and sets KEY_API_REQUEST to false;
        // the offline run further down sets it true instead.
        assertFalse(service.getBooleanExtra("KEY_API_REQUEST", true));
        assertNotNull(service.getParcelableExtra("KEY_MASTER_DATA"));
        // Robolectric only records a started service, so SyncedSession.sync runs it with the
        // recorded intent.
        SyncedSession.sync(service);

        RecyclerView list = activity.findViewById(R.id.courseRecyclerView);
        // Waits for three course cards and for every active course to report isDownload, which
        // allDownloaded checks.
        waitFor(() -> list.getChildCount() == 3 && allDownloaded(app));
        View item = list.getChildAt(0);
        assertEquals("Fire Safety Basics", text(item, R.id.courseNameText));
        assertEquals("Version : 1", text(item, R.id.versionText));
        assertEquals(View.VISIBLE, item.findViewById(R.id.newArrivedChip).getVisibility());

        item.findViewById(R.id.courseCard).performClick();
        Intent summary = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseSummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals("C-FIRE", ((CourseViewModel) summary.getParcelableExtra(CourseSummaryActivity.KEY_COURSE_DATA)).getCourseId());
        // The cleared "new" state is stored, so the list the database sends next shows no chip.
        waitFor(() -> list.getChildCount() == 3 && list.getChildAt(0).findViewById(R.id.newArrivedChip).getVisibility() == View.GONE);
        for (CourseViewModel course : app.getDownloadingManager().getCourseDao().getActiveCourses(true)) {
            // Only the opened course loses its new flag: C-FIRE gives false, C-WELCOME and
            // C-FIRSTAID stay true.
            assertEquals(!course.getCourseId().equals("C-FIRE"), course.isNewArrived());
        }
    }

    @Test
    public void syncSavesMasterDataAndDownloadsEveryChapterFile() {
        // An AtomicBoolean so the anonymous receiver can set it. It is registered before start()
        // so the broadcast sent at the end of the sync is not missed.
        AtomicBoolean stopBroadcast = new AtomicBoolean();
        LocalBroadcastManager.getInstance(SyncedSession.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stopBroadcast.set(true);
            }
        }, new IntentFilter("com.pelnerel.elearning.util.constant.ACTION_STOP_SERVICE"));
        ApplicationManager app = SyncedSession.start();

        List<String[]> chapters = rows("SELECT chapterId, webLink, downloadingStatus, storageLink, downloadingPercentage FROM ChapterTable");
        assertEquals(8, chapters.size());
        for (String[] chapter : chapters) {
            // Every chapter, with or without a file, must end with status "8"; the chapter id is
            // the failure message.
            assertEquals(chapter[0], "8", chapter[2]);
            // Quiz and test chapters have an empty webLink and no file, so only their status is
            // checked.
            if (!chapter[1].isEmpty()) {
                // The downloaded file must be as long as the store's file at the same webLink, and
                // the percentage must read "100".
                assertEquals(chapter[0], new File(STORE, chapter[1]).length(), new File(chapter[3]).length());
                assertEquals("100", chapter[4]);
            }
        }
        // One query returns all six counts as a single row, joined with commas: 4 lessons, 3
        // quizzes, 7 questions, 21 options, 8 mapped rows and 8 stages.
        assertEquals("4,3,7,21,8,8", joined(rows("SELECT (SELECT COUNT(*) FROM LessonTable), (SELECT COUNT(*) FROM QuizTable), "
                + "(SELECT COUNT(*) FROM QuestionTable), (SELECT COUNT(*) FROM OptionTable), "
                + "(SELECT COUNT(*) FROM MappedDataTable), (SELECT COUNT(*) FROM StageTable)")));
        assertTrue(app.getPreferences().getBoolean("PREF_KEY_MASTER_DATA_STORED", false));
        assertTrue(stopBroadcast.get());
        // Notification 8 carries the sync's outcome; the failure, token and offline cases below
        // read the same id, so each post replaces the last.
        assertEquals("Course has been updated.", notificationText(8, Notification.EXTRA_TEXT));
        // The server offers version 33, newer than the app's 32.
        assertEquals("eLearning App update", notificationText(DownloadConstants.downloadNotifyId.intValue(), Notification.EXTRA_TITLE));

        // offline, the sync stops at once and says why
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // create().startCommand runs onStartCommand at once. KEY_API_REQUEST true makes the
        // service ask the server itself, which is where the offline check stops it.
        DownloadJobForegroundService offline = Robolectric.buildService(DownloadJobForegroundService.class,
                new Intent(app, DownloadJobForegroundService.class).putExtra("KEY_API_REQUEST", true)).create().startCommand(0, 1).get();
        assertTrue(shadowOf(offline).isStoppedBySelf());
        assertFalse(DownloadJobForegroundService.isRunning());
        assertEquals(app.getString(R.string.networkSettingMessage), notificationText(8, Notification.EXTRA_BIG_TEXT));
    }

    @Test
    public void logoutCancelsStopsResetsAndReturnsToSignIn() {
        ApplicationManager app = SyncedSession.start();
        CourseActivity activity = Robolectric.buildActivity(CourseActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.menuLogut);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Do you want to logout?"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout work ends after the click returns, so the test waits for the activity to finish
        // before checking what it did.
        waitFor(activity::isFinishing);

        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), signIn.getComponent().getClassName());
        // CLEAR_TASK makes sign-in the only activity left in the task.
        assertTrue((signIn.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The stop request for the running service must have been recorded.
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertTrue(app.getFetch().isClosed());
        // The course and chapter tables are emptied and the login flag and token reset, so the
        // next start goes through sign-in again.
        assertEquals(0, app.getDownloadingManager().getCourseDao().countCourses());
        assertEquals("0", rows("SELECT COUNT(*) FROM ChapterTable").get(0)[0]);
        assertFalse(app.getPreferences().getBoolean("USER_IS_LOGIN", false));
        assertEquals("", app.getPreferences().getString("user-token", ""));
    }

    @Test
    public void resyncOpensChaptersByServerProgressAndRemovesDroppedCoursesAndLessons() {
        ApplicationManager app = SyncedSession.start();
        // ORDER BY id keeps the stage rows in insertion order, so the joined string compares in a
        // fixed order.
        String openState = "SELECT libraryID, isOpen FROM StageTable WHERE libraryID IN "
                + "('CH-FIRE-PDF', 'CH-FIRE-VIDEO', 'CH-FIRE-QUIZ', 'CH-EVAC-PPT', 'CH-EVAC-TEST', 'CH-AID-PDF', 'CH-POLICY-TEST') ORDER BY id";
        // "order": only the first chapter; "test_restricted": all but the new test, a lone chapter too.
        assertEquals("CH-FIRE-PDF,1 CH-FIRE-VIDEO,0 CH-FIRE-QUIZ,0 CH-EVAC-PPT,1 CH-EVAC-TEST,0 CH-AID-PDF,1 CH-POLICY-TEST,1",
                joined(rows(openState)));

        // Progress recorded on the device is sent first by the next sync; the server reflects it in its master data.
        saveUnsent(app, "C-FIRE", "L-FIRE-1", "CH-FIRE-PDF", "completed");
        saveUnsent(app, "C-FIRE", "L-FIRE-2", "CH-EVAC-TEST", "started");
        // This sync must first send the two unsent rows; the server's stored progress then holds
        // their status and, for the test, its lesson.
        SyncedSession.sync();
        assertEquals("completed", server.storedProgress(SyncedSession.COMPANY, SyncedSession.USER, "C-FIRE", "CH-FIRE-PDF").get("Status").getAsString());
        assertEquals("started", server.storedProgress(SyncedSession.COMPANY, SyncedSession.USER, "C-FIRE", "CH-EVAC-TEST").get("Status").getAsString());
        assertEquals("L-FIRE-2", server.storedProgress(SyncedSession.COMPANY, SyncedSession.USER, "C-FIRE", "CH-EVAC-TEST").get("LessonId").getAsString());
        // Narrowing to one group means the next sync's master data no longer has C-WELCOME.
        SyncedSession.chooseCourseGroups("CG-SAFETY");
        SyncedSession.sync();

        // After the resync, the video opens because the PDF is completed, and CH-EVAC-TEST opens
        // because it is started. The quiz stays closed, and CH-POLICY-TEST is gone with its
        // course.
        assertEquals("CH-FIRE-PDF,1 CH-FIRE-VIDEO,1 CH-FIRE-QUIZ,0 CH-EVAC-PPT,1 CH-EVAC-TEST,1 CH-AID-PDF,1",
                joined(rows(openState)));
        assertEquals("C-FIRE C-FIRSTAID", joined(rows("SELECT courseId FROM CourseTable ORDER BY courseId")));
        assertEquals("L-AID-1 L-FIRE-1 L-FIRE-2", joined(rows("SELECT lessonId FROM LessonTable ORDER BY lessonId")));
        // Mapped rows of the dropped course are removed too, not only its course row.
        assertEquals("0", rows("SELECT COUNT(*) FROM MappedDataTable WHERE courseID = 'C-WELCOME'").get(0)[0]);
    }

    @Test
    public void failedDownloadIsReportedAndUnauthorizedSyncSignsOut() {
        SyncedSession.signIn();
        SyncedSession.chooseCourseGroups(SyncedSession.ALL_GROUPS);
        ApplicationManager app = SyncedSession.app();
        AppPreferences preferences = app.getPreferences();
        // The content store refuses URLs signed with an unknown key.
        preferences.putString("user-aws-key", "UNKNOWNKEY");
        SyncedSession.sync();

        // Each of the five chapters with a file is expected to end with status 16 and leave no
        // file behind.
        assertEquals("16 16 16 16 16", joined(rows("SELECT downloadingStatus FROM ChapterTable WHERE webLink != ''")));
        for (String[] link : rows("SELECT storageLink FROM ChapterTable WHERE webLink != ''")) {
            assertFalse(new File(link[0]).exists());
        }
        assertEquals("Failed Files", notificationText(8, Notification.EXTRA_TEXT));
        String failed = notificationText(8, Notification.EXTRA_BIG_TEXT);
        // The failure text lists each chapter as "File-" followed by its name; the message shows
        // the whole text if one is missing.
        assertTrue(failed, failed.contains("File-Fire Hazards Handbook") && failed.contains("File-Employee Handbook"));

        // The list shows the course's share downloaded (2 of its 5 chapters have no file) until the
        // next sync downloads the failed chapters again.
        CourseActivity activity = Robolectric.buildActivity(CourseActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.courseRecyclerView);
        // Two of C-FIRE's five chapters need no file, so 2 of 5 gives 40%.
        waitFor(() -> list.getChildCount() == 3 && text(list.getChildAt(0), R.id.downloadStatusText).equals("40%"));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.downloadProgressBar).getVisibility());
        // With the right key back, the next sync downloads only what failed, and every file must
        // then be non-empty.
        preferences.putString("user-aws-key", "DEMOCORPSTOREKEY0001");
        SyncedSession.sync();
        assertEquals("8 8 8 8 8", joined(rows("SELECT downloadingStatus FROM ChapterTable WHERE webLink != ''")));
        for (String[] link : rows("SELECT storageLink FROM ChapterTable WHERE webLink != ''")) {
            assertTrue(new File(link[0]).length() > 0);
        }
        // Once every course is downloaded the card's progress bar turns INVISIBLE, not GONE.
        waitFor(() -> allDownloaded(app) && list.getChildAt(0).findViewById(R.id.downloadProgressBar).getVisibility() == View.INVISIBLE);

        // An expired token makes the server refuse the sync, which signs out and sends the app to
        // MainActivity.
        preferences.putString("user-token", "expired");
        SyncedSession.sync();
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), signIn.getComponent().getClassName());
        assertFalse(preferences.getBoolean("USER_IS_LOGIN", true));
        // The two messages are joined with no space between them.
        assertEquals("Course update is not completed please login again.Token has expired.",
                notificationText(8, Notification.EXTRA_BIG_TEXT));

        // The course list's download button asks the server again once the stored flag is off.
        preferences.putBoolean("PREF_KEY_MASTER_DATA_STORED", false);
        activity.findViewById(R.id.downloadButton).performClick();
        TextView error = activity.findViewById(R.id.errorMessageText);
        waitFor(() -> error.getText().length() > 0);
        assertEquals("Please login again.Token has expired.", error.getText().toString());
        // When the server refuses, no sync service is started, only the error text is set.
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static void saveUnsent(ApplicationManager app, String course, String lesson, String chapter, String status) {
        // Saves the status with the chapter, user, course and lesson ids and the other arguments
        // as passed, then marks the row unsynced so the next sync sends it.
        app.getDownloadingManager().stagesDao().saveStatus(status, "2024-03-01", "2024-03-01", chapter, "1",
                SyncedSession.USER, course, "1", lesson, "1", 0);
        app.getDownloadingManager().stagesDao().updateSyncStatus(false, chapter, "1", SyncedSession.USER, course, "1", lesson, "1");
    }

    /**
     * True for an empty course list as well.
     */
    private static boolean allDownloaded(ApplicationManager app) {
        for (CourseViewModel course : app.getDownloadingManager().getCourseDao().getActiveCourses(true)) {
            if (!course.isDownload()) {
                return false;
            }
        }
        return true;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private static String notificationText(int id, String key) {
        // getNotification returns null when nothing was posted with that id, and this line then
        // throws. A notification without the key gives the text "null" through String.valueOf.
        NotificationManager manager = (NotificationManager) SyncedSession.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    private static List<String[]> rows(String sql) {
        List<String[]> rows = new ArrayList<>();
        // Runs raw SQL on the app's own database through its open helper; each column is read as a
        // string, and a NULL column stays null.
        try (Cursor cursor = SyncedSession.app().getDatabaseManager().getOpenHelper().getReadableDatabase().query(sql)) {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = cursor.getString(i);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static String joined(List<String[]> rows) {
        StringBuilder out = new StringBuilder();
        for (String[] row : rows) {
            // Columns are joined with commas and rows with single spaces; no rows gives "".
            out.append(out.length() == 0 ? "" : " ").append(String.join(",", row));
        }
        return out.toString();
    }
}
