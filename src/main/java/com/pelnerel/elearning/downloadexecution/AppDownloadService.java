/*
 * Downloads an app update package to external storage and shows its progress in one notification.
 * startDownload stores the requested version in a static field and enqueues the work. onHandleWork
 * posts an indeterminate notification and, when the device is connected, runs DownloadTask and
 * blocks until it ends. The task names the file from the version, streams the body from a
 * presigned URL, and pushes byte counts into the shared notificationBuilder. On success it swaps
 * that notification for one that opens MainActivity with the file path.
 */
package com.pelnerel.elearning.downloadexecution;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.MainActivity;
import com.pelnerel.elearning.R;
import com.pelnerel.elearning.util.AppUtils;
import com.pelnerel.elearning.util.NetworkUtils;
import com.pelnerel.elearning.util.constants.DownloadConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppDownloadService extends JobIntentService {
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private boolean downloading;
    /**
     * Static, so every instance and task shares it. startDownload sets it before enqueueing, and
     * the task reads it for both the file name and the remote key. It stays 0 if no version extra
     * ever arrived.
     */
    private static Integer version = 0;
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        notificationManager =(NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // The builder returned by AppUtils is then reconfigured below. It is kept in a field so
        // that DownloadTask's callbacks update the same notification.
        notificationBuilder =  AppUtils.buildLowPriorityNotification(DownloadConstants.downloadLabel.toString(),"Downloading" , "" ,getApplicationContext(),notificationManager);

        notificationBuilder.setSmallIcon(android.R.drawable.ic_popup_reminder);

        notificationBuilder.setSound(null);
        notificationBuilder.setVibrate(null);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_REMINDER);

        notificationBuilder.setContentTitle("eLearning App update");

        notificationBuilder.setSubText("Downloading");
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        // Indeterminate until the first progress update replaces it with real byte counts.
        notificationBuilder.setProgress(100,0,true);
        notificationBuilder.setContentText(getString(R.string.needUpdate));
        // Every later update uses this same id, so it replaces this notification instead of adding
        // another.
        notificationManager.notify(DownloadConstants.downloadNotifyId, notificationBuilder.build());



        if(NetworkUtils.isConnected(getApplicationContext())) {
            // The work ends only once the download has, so the job keeps the process alive for it.
            try {
                new DownloadTask(getApplicationContext()).execute().get();
            } catch (InterruptedException | ExecutionException e) {
                // On interruption or task failure only the stack trace is printed, and the
                // notification keeps whatever state it last had.
                e.printStackTrace();
            }
        } else {
            // Offline: the same notification is turned into a dismissable stop message, and no
            // download is tried.
            notificationBuilder.setContentTitle("eLearning App update stop");

            notificationBuilder.setSubText("please check your network settings.");
            notificationBuilder.setAutoCancel(true);

            notificationManager.notify(DownloadConstants.downloadNotifyId, notificationBuilder.build());
        }
    }

    /**
     * Progress values arrive as pairs of (bytes written so far, total length). The result is true
     * only when the written count equals the reported length.
     */
    private class DownloadTask extends AsyncTask<Void, Long, Boolean> {

        private File outputFile;



        public DownloadTask(Context context) {
            downloading = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Builds the folder eLearning/FileDownloads under the external storage root. mkdirs
            // creates any missing parents and leaves an existing folder alone.
            String parentDir = Environment.getExternalStorageDirectory() + File.separator + 
                    "eLearning" + File.separator + "FileDownloads" + File.separator ;
            File apkStorage = new File(parentDir);
            apkStorage.mkdirs();
            // For version 5 the file is eLearning5.apk, so a repeat download of the same version
            // overwrites the earlier file.
            final String fileName = "eLearning"+String.valueOf(version)+".apk";
            outputFile = new File(apkStorage, fileName);

            notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            OkHttpClient httpClient = new OkHttpClient();
            // The key follows the version. Version 5 gives
            // AppManagement/ELearningApp/5/eLearning.apk, which is then signed into a time-limited
            // URL using the app's preferences.
            String awsKey = "AppManagement/ELearningApp/"+ String.valueOf(version)+"/"+"eLearning.apk";
            String presignedUrl = DownloadJobForegroundService.generatePresignedUrl(ApplicationManager.get(getApplicationContext()).getPreferences(), awsKey);
            Request.Builder builder = new Request.Builder();
            builder.url(presignedUrl);
            builder.get();
            Call call = httpClient.newCall(builder.build());
            try {
                Response response = call.execute();
                // Only status 200 is streamed. Any other status skips to the close below and ends
                // with false.
                if (response.code() == 200) {
                    InputStream is = null;
                    OutputStream output = null;
                    try {
                        is = response.body().byteStream();
                        output = new FileOutputStream(outputFile);
                        final byte[] data = new byte[4096];
                        // OkHttp reports -1 when the length is unknown. In that case total can
                        // never match and the result is false.
                        long totalFileSize = response.body().contentLength();
                        long total = 0;
                        int count;
                        // The first update sends 0 of total, which switches the notification from
                        // indeterminate to a determinate bar.
                        publishProgress( 0L, totalFileSize);

                        while ((count = is.read(data)) != -1) {
                            output.write(data,0,count);
                            total += count;
                            publishProgress(total, totalFileSize);
                            // Cancellation is checked after each chunk of up to 4096 bytes. The
                            // part already written stays on disk.
                            if(isCancelled())
                                return false;
                        }
                        // Example: a 10000-byte body read as 4096 + 4096 + 1808 gives a total of
                        // 10000, so the result is true. A stream that ends early gives false.
                        return total == totalFileSize;

                    }catch (IOException e) {
                        return false;
                    } finally {
                        // The finally block runs on every exit, including the early returns. An
                        // IOException from close reaches the outer catch, which makes the result
                        // false.
                        if (is != null)
                        is.close();
                        if (output != null)
                            output.close();
                    }
                }
                // Reached only for statuses other than 200, because the 200 branch always returns.
                response.close();
            }catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // The total is the bar's maximum and the bytes written are its current value. Both are
            // narrowed to int for the notification API.
            notificationBuilder.setProgress(values[1].intValue(),values[0].intValue(),false);
            notificationBuilder.setContentText("Downloading..");
            notificationManager.notify(DownloadConstants.downloadNotifyId,notificationBuilder.build());
        }


        @Override
        protected void onPostExecute(Boolean result) {
            downloading = false;
            notificationBuilder.setAutoCancel(true);

            if(result) {
                // After a 2000 ms pause, the progress notification is cancelled and a new,
                // clickable completion notification is built.
                new Handler().postDelayed(() -> {
                    notificationManager.cancel(DownloadConstants.downloadNotifyId);
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("filePath", outputFile.getAbsolutePath());
                    // The intent carries filePath so MainActivity can find the downloaded file.
                    // FLAG_ONE_SHOT lets the PendingIntent be used once.
                    PendingIntent notificationIntent = PendingIntent.getActivity(getApplicationContext(), 23, intent, PendingIntent.FLAG_ONE_SHOT);
                    notificationBuilder =  AppUtils.buildProgressNotification(DownloadConstants.downloadLabel.toString(),"File Completed" , "" ,getApplicationContext(),notificationManager);
                    notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                    notificationBuilder.setContentIntent(notificationIntent);
                    notificationBuilder.setContentTitle("Download Manager");
                    notificationBuilder.setContentText("App Downloading has been completed.");
                    notificationBuilder.setProgress(0, 0, false);
                    notificationBuilder.setOngoing(true);
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                    // Posted under downloadRequestCode, not downloadNotifyId, so it is a separate
                    // notification from the one just cancelled.
                    notificationManager.notify(DownloadConstants.downloadRequestCode, notificationBuilder.build());
                }, 2000L);
            } else {
                // A failure keeps the progress notification's id, clears the bar and changes the
                // title.
                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setContentTitle("Downloading Failed");
                notificationManager.notify(DownloadConstants.downloadNotifyId, notificationBuilder.build());

            }
        }
    }

    public static void startDownload(Context context, Intent intent) {
        // The version extra is a string parsed as an int, so non-numeric text throws
        // NumberFormatException. Without the extra, the previous static value is kept.
        if(intent.hasExtra("version"))
        version = Integer.parseInt(intent.getStringExtra("version"));
        // Job id 2 identifies this service's work queue to JobIntentService.
        enqueueWork(context, AppDownloadService.class, 2, intent);
    }
}
