/*
 * Tests the scheduled-update path under Robolectric. Choosing an update time, or a boot broadcast,
 * arms an RTC_WAKEUP alarm together with a SCHEDULED job row keyed by the trigger time. The alarm
 * broadcast then marks that row COMPLETED and queues DownloadJob in JobScheduler. DownloadJob's
 * onStartJob either starts DownloadJobForegroundService with KEY_API_REQUEST or posts a
 * notification when the Wi-Fi-only or storage check fails. Every test starts signed in over HTTP
 * with one course group chosen, and broadcasts reach receivers only through deliver, which idles
 * the main looper.
 */
package com.pelnerel.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.pelnerel.elearning.activity.prefrence.PreferenceActivity;
import com.pelnerel.elearning.downloadexecution.DownloadJob;
import com.pelnerel.elearning.downloadexecution.DownloadJobForegroundService;
import com.pelnerel.elearning.model.JobData;
import com.pelnerel.elearning.util.dao.JobDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ScheduledUpdateTest extends ServerTestBase {

    /**
     * Set fresh before every test by signIn; the app instance, its alarm service and the job table
     * the scheduling code writes.
     */
    ApplicationManager mApp;
    AlarmManager mAlarms;
    JobDao mJobs;

    /**
     * Signs in by a direct HTTP call rather than the sign-in screen and stores CG-SAFETY as the
     * chosen group with onboarding finished, so the app treats the user as ready for updates.
     */
    @Before
    public void signIn() throws Exception {
        mApp = (ApplicationManager) RuntimeEnvironment.getApplication();
        StoredLogin.signIn(mApp, server.url(), "DemoCorp", "1001", "Welcome@1");
        SyncedSession.chooseCourseGroups("CG-SAFETY");
        mAlarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        // Job rows are looked up by their exact trigger millis plus a status code, so each
        // assertion below ties a row to one particular alarm.
        mJobs = mApp.getDownloadingManager().getJobDao();
    }

    @Test
    public void updateTimeArmsAlarmThatStartsSyncAndIsArmedAgain() {
        PreferenceActivity prefs = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        // The setTimeKey preference opens a TimePickerDialog; confirming 14:05 with the positive
        // button is what arms the alarm.
        PreferencesTest.click(PreferencesTest.openHeader(prefs, PreferencesTest.GENERAL), "setTimeKey");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(14, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // getNextScheduledAlarm removes the alarm from the shadow's list, so a null peek
        // afterwards proves that exactly one alarm was armed.
        ScheduledAlarm alarm = shadowOf(mAlarms).getNextScheduledAlarm();
        assertNull(shadowOf(mAlarms).peekNextScheduledAlarm());
        long at = alarm.getTriggerAtMs();
        assertEquals("14:05", timeOfDay(at));
        // Whatever the current time, the trigger must be a future 14:05, so if 14:05 has already
        // passed today it must fall on a later day.
        assertTrue(at > System.currentTimeMillis());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertNotNull(mJobs.getJob(at, JobData.Status.SCHEDULED.getCode()));

        // the alarm goes off
        deliver(shadowOf(alarm.operation).getSavedIntent());
        // Advancing the looper clock by five seconds lets delayed work that the receiver posted
        // run as well, not only immediate work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull(mJobs.getJob(at, JobData.Status.COMPLETED.getCode()));
        JobScheduler scheduler = (JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(DownloadJob.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());

        // the system runs the job: space and network are there
        ShadowStatFs.registerStats(mApp.getStorageUtil().getStoragePath(), 1_000_000, 1_000_000, 1_000_000);
        // onStartJob is called directly with null parameters; the registered stats give the
        // storage path 1,000,000 blocks with all of them free, so the space check passes.
        Robolectric.buildService(DownloadJob.class).create().get().onStartJob(null);
        Intent sync = shadowOf(mApp).getNextStartedService();
        assertEquals(DownloadJobForegroundService.class.getName(), sync.getComponent().getClassName());
        // The extra selects the full sync run that SyncedSession.sync also uses.
        assertTrue(sync.getBooleanExtra("KEY_API_REQUEST", false));
        // and the next update time is armed again (app code runs on the real clock: today's time may still be ahead)
        assertEquals(0, (shadowOf(mAlarms).getNextScheduledAlarm().getTriggerAtMs() - at) % TimeUnit.DAYS.toMillis(1));
    }

    @Test
    public void bootArmsTheAlarmOnceAnUpdateTimeIsChosen() {
        // The first delivery finds no update time stored and arms nothing.
        Intent boot = new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED);
        deliver(boot);
        assertNull(shadowOf(mAlarms).getNextScheduledAlarm());

        mApp.getStorageUtil().setHour(9); // 9:30 PM as the time picker stores it
        mApp.getStorageUtil().setMinute(30);
        mApp.getStorageUtil().setAmPm(1);
        deliver(boot);
        // The stored hour 9 with AmPm 1 becomes 9 + 12 = 21, so the trigger reads "21:30" in
        // 24-hour form.
        long at = shadowOf(mAlarms).getNextScheduledAlarm().getTriggerAtMs();
        assertEquals("21:30", timeOfDay(at));
        assertNotNull(mJobs.getJob(at, JobData.Status.SCHEDULED.getCode()));
    }

    @Test
    public void failedChecksPostNotificationsAndStartNoSync() {
        // The active network is connected mobile data (TYPE_MOBILE), so the Wi-Fi-only check
        // fails.
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // With Wi-Fi-only on, refreshSchedule arms the alarm directly, without the time picker.
        mApp.getStorageUtil().setWifiEnabled(true);
        mApp.getDownloadingManager().refreshSchedule();
        ScheduledAlarm alarm = shadowOf(mAlarms).getNextScheduledAlarm();

        // Wi-Fi only, on mobile data: the alarm marks its job done and schedules nothing
        deliver(shadowOf(alarm.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Even though the check failed, the job row is still marked COMPLETED, and no JobScheduler
        // job is queued.
        assertNotNull(mJobs.getJob(alarm.getTriggerAtMs(), JobData.Status.COMPLETED.getCode()));
        JobScheduler scheduler = (JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
        // The message is read from the big text of notification id 5.
        assertEquals(mApp.getString(R.string.wifiNotAvailble), bigText(shadowOf(notifications).getNotification(5)));

        // the job itself makes the same checks
        ShadowStatFs.registerStats(mApp.getStorageUtil().getStoragePath(), 1_000_000, 1_000_000, 1_000_000);
        // Clearing the notifications first means the next assertion sees a notification posted by
        // the job itself, not the one the receiver left.
        notifications.cancelAll();
        Robolectric.buildService(DownloadJob.class).create().get().onStartJob(null);
        assertEquals(mApp.getString(R.string.wifiNotAvailble), bigText(shadowOf(notifications).getNotification(5)));

        // low space
        mApp.getStorageUtil().setWifiEnabled(false);
        // Wi-Fi-only is now off, so the network check passes; only 100 of 1,000,000 blocks are
        // free, so the space check fails.
        ShadowStatFs.registerStats(mApp.getStorageUtil().getStoragePath(), 1_000_000, 100, 100);
        Robolectric.buildService(DownloadJob.class).create().get().onStartJob(null);
        assertEquals(mApp.getString(R.string.memoryValidationMessage), bigText(shadowOf(notifications).getNotification(596249)));
        // No service was started anywhere in this test, including by the job run under the Wi-Fi
        // failure.
        assertNull(shadowOf(mApp).getNextStartedService());
    }

    /**
     * Formats as 24-hour HH:mm in the JVM's default time zone, so a trigger at 2:05 PM reads
     * "14:05".
     */
    static String timeOfDay(long millis) {
        return new SimpleDateFormat("HH:mm").format(new Date(millis));
    }

    /**
     * The tests read messages as EXTRA_BIG_TEXT from the notification extras; the result is null
     * if the notification carries no big text.
     */
    static CharSequence bigText(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
    }

    /**
     * Robolectric runs broadcast receivers only when the main looper is idled, so without the
     * idle() the receiver and the work it posts without delay would not run before the assertions.
     */
    void deliver(Intent intent) {
        mApp.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
