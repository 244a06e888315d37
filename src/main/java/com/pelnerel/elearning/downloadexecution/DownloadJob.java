/*
 * A JobService that gates a course download on free space and network state. onStartJob first
 * checks space at the configured storage path, then applies the Wi-Fi-only or any-network rule
 * from settings. It then either restarts DownloadJobForegroundService or sends a local stop
 * broadcast and posts a failure notification. Every outcome resets the DownloadingManager's job
 * state and calls jobFinished with no retry. onStartJob then returns false, because all the work
 * is done before it returns.
 */
package com.pelnerel.elearning.downloadexecution;

import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.R;
import com.pelnerel.elearning.util.AppInitializer;
import com.pelnerel.elearning.util.AppUtils;
import com.pelnerel.elearning.util.NetworkUtils;
import com.pelnerel.elearning.util.StorageUtil;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class DownloadJob extends JobService {
    StorageUtil settings;

    AppInitializer spaceChecker;

    DownloadingManager jobHelper;

    /**
     * Uses its own notification id 596249, so a low-space failure doesn't replace the
     * network-failure notice posted under id 5.
     */
    public void failJobLowMemory(JobParameters params) {
        jobHelper.resetJobState();

        NotificationManager  notificationManager =(NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = AppUtils.buildProgressNotification("Low memory","Course update Failed" , getString(R.string.memoryValidationMessage),getApplicationContext(),notificationManager);
        builder.setSmallIcon(android.R.drawable.ic_delete);
        builder.setOngoing(false);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        notificationManager.notify(596249, builder.build());
        // Passing false means the system won't retry this job; a new schedule is needed for
        // another attempt.
        jobFinished(params,false);
    }

    public void failJobWithMessage(JobParameters params, String message) {
        jobHelper.resetJobState();

        NotificationManager  notificationManager =(NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = AppUtils.buildProgressNotification("Courses","Course update Failed" , message,getApplicationContext(),notificationManager);
        builder.setOngoing(false);
        // Id 5 matches SchedularReciever's notificationId, so failures from either class replace
        // each other's notification.
        notificationManager.notify(5, builder.build());

        jobFinished(params,false);
    }

    public void runDownloadService(JobParameters params) {
        jobHelper.resetJobState();
        Intent intent = new Intent(getApplicationContext(),  DownloadJobForegroundService.class);
        // Any running instance is stopped first, so the intent with KEY_API_REQUEST starts a fresh
        // one. From API 26, a service started from the background must be a foreground-service
        // start.
        stopService(intent);

        intent.putExtra("KEY_API_REQUEST", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(intent);
        else
            startService(intent);
        jobFinished(params,false);
    }


    @Override
    public boolean onStartJob(JobParameters params) {
        AppUtils.logMessage("Start JOB");

        spaceChecker = new AppInitializer();
        jobHelper =((ApplicationManager)getApplicationContext()).getDownloadingManager();
        settings = ((ApplicationManager)getApplicationContext()).getStorageUtil();
        // Compares the fixed requirement 658 with the space AppInitializer reports for the storage
        // path from StorageUtil.
        if(spaceChecker.hasEnoughSpace(658L, spaceChecker.getAvailableSpace(settings.getStoragePath()))) {
            if (settings.isWifiOnlyDownload()) {
                // Wi-Fi-only mode needs three checks to pass: Wi-Fi enabled, internet reachable,
                // and Wi-Fi connected.
                if(NetworkUtils.isWifiEnabled(getApplicationContext()) &&  NetworkUtils.hasInternetAccess(getApplicationContext()) && NetworkUtils.isWifiConnected(getApplicationContext())) {
                                runDownloadService(params);
                } else {
                    // A local broadcast reaches only receivers registered with
                    // LocalBroadcastManager in this process.
                    Intent stopIntent = new Intent("com.pelnerel.elearning.util.constant.ACTION_STOP_SERVICE");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(stopIntent);
                    failJobWithMessage(params, getString(R.string.wifiNotAvailble));
                }
            } else {
                // In any-network mode, a connection with working internet access is enough.
                if (NetworkUtils.isConnected(getApplicationContext()) &&  NetworkUtils.hasInternetAccess(getApplicationContext())) {
                    runDownloadService(params);
                } else {
                    Intent stopIntent = new Intent("com.pelnerel.elearning.util.constant.ACTION_STOP_SERVICE");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(stopIntent);
                    failJobWithMessage(params, getString(R.string.updationFailed));
                }
            }
        } else {
            Intent stopIntent = new Intent("com.pelnerel.elearning.util.constant.ACTION_STOP_SERVICE");
            LocalBroadcastManager.getInstance(this).sendBroadcast(stopIntent);
            failJobLowMemory(params);
        }
        // False tells the scheduler that nothing keeps running; jobFinished has already been
        // called on every path above.
        return false;
    }


    @Override
    public boolean onStopJob(JobParameters params) {
        // True asks for a reschedule if the system stops the job while it still counts as running.
        return true;
    }
}
