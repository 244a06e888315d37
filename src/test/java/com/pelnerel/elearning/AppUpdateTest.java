/*
 * Drives the app update flow against the test server. Signing in, or pressing the update-check
 * button, runs a version check. An update that is offered is downloaded either by DownloadFragment
 * inside MainActivity or by AppDownloadService, which is reached from a sync notification. The
 * finished APK is then handed to the installer as a content URI. Each test first grants storage,
 * because the APK is written to external storage. The helpers stand in for steps that Robolectric
 * does not run: deliver resets JobIntentService's static enqueuer cache before it broadcasts, and
 * runDownloadJob performs the queued work directly. archiveInfo checks that a file is a parseable
 * APK of this package.
 */
package com.pelnerel.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.JobIntentService;

import com.pelnerel.elearning.appstepper.StepperActivity;
import com.pelnerel.elearning.downloadexecution.AppDownloadService;
import com.pelnerel.elearning.downloadexecution.DownloadJobForegroundService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;

/** App version check, update download from the content store and hand-over to the installer. */
public class AppUpdateTest extends ServerTestBase {

    /**
     * The MIME type the install intent must carry for the installer to treat the URI as an APK.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    /**
     * The same id carries the update offer and, later, the download's progress or failure, while
     * COMPLETED_NOTIFICATION appears only once the file has been downloaded.
     */
    private static final int UPDATE_NOTIFICATION = 8996;
    private static final int COMPLETED_NOTIFICATION = 143924;

    /** The user has allowed storage on the sign-in screen (the APK is written to external storage). */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void updateOfferedAfterLoginDownloadsApkAndOpensInstaller() {
        // After sign-in the update offer is the latest dialog, and its positive button accepts the
        // update.
        MainActivity activity = signIn();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The fragment is added only after the click's work has run, so the test polls for it
        // instead of looking it up at once.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("DownloadFragment") != null);
        // DownloadFragment lives in the platform FragmentManager from getFragmentManager, hence
        // the android.app.DialogFragment cast rather than the androidx one.
        android.app.DialogFragment updater = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("DownloadFragment");
        View update = updater.getView().findViewById(R.id.updateButton);

        // installs from this app not allowed yet: the settings screen is asked for first
        update.performClick();
        // The first click happens while the package manager refuses install requests, so the next
        // started activity is the unknown-app-sources settings screen.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Once installs are allowed, this second click starts the download.
        update.performClick();
        // Cancelling during the download only shows the wait toast and leaves the dialog open, as
        // the next two asserts check.
        updater.getView().findViewById(R.id.cancelButton).performClick();
        assertEquals("Please wait, the update is downloading.", toastText());
        assertTrue(updater.getDialog().isShowing());

        // Polls until the download has finished and the activity has started the install intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK_TYPE, install.getType());
        assertEquals("com.pelnerel.elearning.provider", install.getData().getAuthority());
        // The file is named after the offered version, 33, one above the installed 32.
        assertTrue(install.getData().getPath().endsWith("/eLearning/FileDownloads/eLearning33.apk"));
        File apk = new File(Environment.getExternalStorageDirectory(), "eLearning/FileDownloads/eLearning33.apk");
        assertEquals(33, archiveInfo(apk).versionCode);
        ProgressBar progress = updater.getView().findViewById(R.id.progressBar);
        // The progress bar's maximum and its value both equal the file's byte length, so the bar
        // counts bytes and ends full.
        assertEquals(apk.length(), progress.getMax());
        assertEquals(apk.length(), progress.getProgress());
    }

    @Test
    public void syncUpdateNotificationDownloadsApkAndOpensInstaller() throws Exception {
        signIn();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ApplicationManager app = (ApplicationManager) RuntimeEnvironment.getApplication();
        // The KEY_API_REQUEST extra set to true starts the service's sync work. startCommand(0, 1)
        // delivers the intent with start id 1, and the next line waits for the service to stop
        // itself.
        ServiceController<DownloadJobForegroundService> sync = Robolectric.buildService(DownloadJobForegroundService.class,
                new Intent(app, DownloadJobForegroundService.class).putExtra("KEY_API_REQUEST", true)).create().startCommand(0, 1);
        waitFor(() -> shadowOf(sync.get()).isStoppedBySelf());

        Notification offer = notifications().getNotification(UPDATE_NOTIFICATION);
        // The notification's PendingIntent holds an intent, and deliver sends it as a broadcast,
        // as a tap on the notification would.
        deliver(shadowOf(offer.contentIntent).getSavedIntent());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The broadcast only schedules a job for AppDownloadService, which is the first pending
        // job.
        assertEquals(AppDownloadService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        // The download runs synchronously on this thread, so the file check that follows sees the
        // finished file.
        runDownloadJob();
        // the job's work ends only once the file is whole
        assertEquals(33, archiveInfo(new File(Environment.getExternalStorageDirectory(), "eLearning/FileDownloads/eLearning33.apk")).versionCode);
        // Idling the main looper in 500 ms steps lets delayed posts run until the completed
        // notification appears.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return notifications().getNotification(COMPLETED_NOTIFICATION) != null;
        });

        Intent open = shadowOf(notifications().getNotification(COMPLETED_NOTIFICATION).contentIntent).getSavedIntent();
        // The completed notification's intent carries the APK path in the filePath extra, which
        // MainActivity reads when it is launched.
        assertEquals(33, archiveInfo(new File(open.getStringExtra("filePath"))).versionCode);
        // Launching MainActivity with that intent starts the installer and then finishes the
        // activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(APK_TYPE, install.getType());
        assertEquals("com.pelnerel.elearning.provider", install.getData().getAuthority());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void versionCheckBranches() {
        // Each case builds a fresh MainActivity, so the started-activity checks of one case do not
        // see intents from another.
        MainActivity unknown = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) unknown.findViewById(R.id.companyEditText)).setText("NoSuchCorp");
        unknown.findViewById(R.id.checkUpdateButton).performClick();
        // The company check answers asynchronously, so the test waits for its toast before reading
        // it.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please enter correct company name.", toastText());
        // An unknown company neither offers an update nor moves on to onboarding.
        assertNull(shadowOf(unknown).getNextStartedActivity());

        // version 32 is the installed one: the flow goes on to onboarding
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.companyEditText)).setText("LegacyCorp");
        activity.findViewById(R.id.checkUpdateButton).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(StepperActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a version that is no plain number offers no update either
        MainActivity preview = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) preview.findViewById(R.id.companyEditText)).setText("PreviewCorp");
        preview.findViewById(R.id.checkUpdateButton).performClick();
        // Polls because the check ends with an activity being started, not with a toast.
        waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        assertEquals(StepperActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedDownloadAndForeignFileAreNotInstalled() throws Exception {
        signIn();
        // the store holds no version 34
        deliver(new Intent("com.pelnerel.elearning.ACTION_UPDATE_APP").setPackage("com.pelnerel.elearning").putExtra("version", "34"));
        runDownloadJob();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Notification n = notifications().getNotification(UPDATE_NOTIFICATION);
            // The update notification is reused for the failure by changing its title, and no
            // completed notification is posted.
            return n != null && "Downloading Failed".equals(n.extras.getString(Notification.EXTRA_TITLE));
        });
        assertNull(notifications().getNotification(COMPLETED_NOTIFICATION));

        // a file that is no APK of this app is not handed to the installer
        File text = new File(RuntimeEnvironment.getApplication().getFilesDir(), "eLearning34.apk");
        java.nio.file.Files.write(text.toPath(), "not an apk".getBytes());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("filePath", text.getPath())).setup().get();
        // No install intent is started for the invalid file; an error toast is shown instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // This toast is read from its text directly rather than through the toast_text view that
        // toastText uses.
        assertEquals("Update failed. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    private static MainActivity signIn() {
        // Signs in with SyncedSession's company, user and password. The version check runs as part
        // of sign-in, which is why an update dialog follows.
        return SignInTest.signIn(SyncedSession.COMPANY, SyncedSession.USER, SyncedSession.PASSWORD);
    }

    private static void deliver(Intent broadcast) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // JobIntentService keeps its enqueuers, with the JobScheduler of the first application, in a static map that
        // outlives Robolectric's application of one test
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        app.sendBroadcast(broadcast);
        // Runs the receiver, and anything it posts to the main thread, before the caller inspects
        // jobs or notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric's JobScheduler only records jobs: do the enqueued AppDownloadService work as the job would. */
    private static void runDownloadJob() throws Exception {
        AppDownloadService service = Robolectric.buildService(AppDownloadService.class).create().get();
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        // The method is looked up on JobIntentService but invoked on the service, so
        // AppDownloadService's override runs. Reflection is needed because onHandleWork is
        // protected.
        onHandleWork.invoke(service, new Intent());
    }

    private static PackageInfo archiveInfo(File apk) {
        // getPackageArchiveInfo returns null for a file that is not a readable APK, which makes
        // assertNotNull fail. The package name check then rejects an APK that belongs to another
        // app.
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        assertNotNull(info);
        assertEquals("com.pelnerel.elearning", info.packageName);
        return info;
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Text of the latest toast shown with the app's own toast layout (MsgUtils). */
    private static String toastText() {
        // getLatestToast is null when no toast has been shown yet, so callers wait for a toast
        // before calling this.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
