/*
 * Handles the scheduled-job broadcast. It shows a "Course update" notification, takes a wake lock
 * for up to two minutes, and keeps the broadcast open with goAsync. After 4 seconds it marks the
 * matching scheduled JobData row completed and checks the network rule from settings. It then
 * schedules DownloadJob (API 21 and up) or restarts the download service directly; otherwise it
 * posts a failure and resets the job state. Fields set in onReceive are read by the delayed task
 * and by scheduleJob, so scheduleJob depends on handler and jobHelper having been set first.
 */
package com.pelnerel.elearning.downloadexecution;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.R;
import com.pelnerel.elearning.model.JobData;
import com.pelnerel.elearning.util.AppUtils;
import com.pelnerel.elearning.util.NetworkUtils;
import com.pelnerel.elearning.util.StorageUtil;
import com.pelnerel.elearning.util.constants.DownloadConstants;

public class SchedularReciever extends WakefulBroadcastReceiver {
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Same id that DownloadJob uses for network failures, so the two failure notices replace each
     * other.
     */
    int notificationId = 5;


    StorageUtil settings;
    ApplicationManager appManager;
    DownloadingManager jobHelper;

    /**
     * The work is posted through the handler made in onReceive. Calling this before onReceive has
     * run would find handler null.
     */
    public void scheduleJob(Context context) {
        scheduleTask = ()-> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                ComponentName serviceComponent = new ComponentName(context, DownloadJob.class);
                // Fixed job id 1657. Cancelling it before scheduling makes sure only one pending
                // DownloadJob exists.
                JobInfo.Builder builder = new JobInfo.Builder(1657, serviceComponent);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

                // Retries back off linearly from a 120000 ms (2 × 60 × 1000) start.
                builder.setBackoffCriteria(2 * 60 * 1000L, JobInfo.BACKOFF_POLICY_LINEAR);
                builder.setPersisted(false);
                // The job may start after 1 s and must start by 3 s. The override deadline lets it
                // run by then even if the network constraint isn't met, and setPersisted(false)
                // means it isn't kept across a reboot.
                builder.setMinimumLatency(1 * 1000);
                builder.setOverrideDeadline(3 * 1000);

                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    jobScheduler.cancel(1657);
                    jobScheduler.schedule(builder.build());
                }
            } else {
                // Before API 21 there is no JobScheduler, so the service is stopped and restarted
                // directly with KEY_API_REQUEST, as DownloadJob.runDownloadService does.
                Intent intent = jobHelper.getDownloadServiceIntent();
                context.stopService(intent);
                intent.putExtra("KEY_API_REQUEST", true);
                context.startService(intent);
            }
        };

          // The handler was created on the thread running onReceive, so the task runs there too.
          handler.post(scheduleTask);

    }


    Handler handler;
    Runnable scheduleTask;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        // equals is called on the action, so a broadcast with no action throws.
        if(action.equals("com.pelnerel.elearning.downloadexecution.ACTION_JOB")){
            handler  = new Handler();
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationBuilder =  AppUtils.buildProgressNotification(DownloadConstants.downloadLabel.toString(),"Downloading..." , "" ,context,notificationManager);

            notificationBuilder.setSmallIcon(android.R.drawable.ic_popup_reminder);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
            notificationBuilder.setVibrate(null);
            notificationBuilder.setCategory(NotificationCompat.CATEGORY_EMAIL);
            notificationBuilder.setContentTitle("Course update");

            notificationBuilder.setSubText("service");
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            notificationBuilder.setProgress(100, 0, true);
            notificationBuilder.setContentText(context.getString(R.string.needUpdate));
            // Uses scheduleNotifyId, and stays up until the delayed task below cancels it.
            notificationManager.notify(DownloadConstants.scheduleNotifyId, notificationBuilder.build());


            if (powerManager != null) {
                // The timeout lets the wake lock release itself after 120000 ms (2 × 60 × 1000)
                // even if the release below is never reached.
                wakeLock = powerManager.newWakeLock(
                        PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, SchedularReciever.class.getName());
                    wakeLock.acquire(2*60*1000L);
            }


            appManager = (ApplicationManager)context.getApplicationContext();
            jobHelper = appManager.getDownloadingManager();
            settings = appManager.getStorageUtil();

            // This value is used as the lookup key for the JobData row. It defaults to 0 when the
            // extra is absent.
            final long scheduleMilliSecond = intent.getLongExtra("KEY_MILLISECOND_SCHEDULE", 0);



           // The broadcast stays open until the delayed work has run, so the process is kept.
           final PendingResult pendingResult = goAsync();
           // The work waits 4000 ms. The notification, wake lock and pending result cover that
           // wait.
           new Handler().postDelayed(()-> {
               notificationManager.cancel(DownloadConstants.scheduleNotifyId);
                AppUtils.logMessage("RunBroadcast");
                // The row is marked completed before the network check, so it stays completed even
                // when the check fails and no job is scheduled.
                JobData scheduledSourceJob = jobHelper.getJobDao().getJob(scheduleMilliSecond, JobData.Status.SCHEDULED.getCode());
                scheduledSourceJob.setStatus(JobData.Status.COMPLETED.getCode());

                jobHelper.getJobDao().updateJob(scheduledSourceJob);
                if (settings.isWifiOnlyDownload()) { //If wi-fi only download accept from setting is enabled
                    if (NetworkUtils.isWifiEnabled(context) && NetworkUtils.hasInternetAccess(context) && NetworkUtils.isWifiConnected(context)) {
                        scheduleJob(context);
                    } else  {
                        showFailureNotification(context,context.getString(R.string.wifiNotAvailble));
                        jobHelper.resetJobState();
                    }
                } else {
                    if (NetworkUtils.isConnected(context) && NetworkUtils.hasInternetAccess(context)) {
                        scheduleJob(context);
                    }else{
                        //Code for failure notification

                        showFailureNotification(context,context.getString(R.string.updationFailed));
                        jobHelper.resetJobState();
                    }
                }
                // Releasing the wake lock and then finishing the pending result ends the broadcast
                // only after scheduling or failure handling is done.
                if(wakeLock!=null)
                    wakeLock.release();
                pendingResult.finish();

            },4000L);

        }
    }
    /**
     * Posts a dismissable notification under notificationId 5 with the given message as its text.
     */
    public void showFailureNotification(Context context,String message){
        NotificationManager notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = AppUtils.buildProgressNotification("Course update failed.","Internt error" , message,context,notificationManager);
        builder.setSmallIcon(android.R.drawable.ic_delete);
        builder.setOngoing(false);
        notificationManager.notify(notificationId, builder.build());
    }
}
