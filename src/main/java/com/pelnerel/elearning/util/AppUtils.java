/*
 * Static helpers shared by screens and services: logging, notification channels and builders,
 * screen-size and orientation checks, toasts, progress dialogs and a UTC date string. The two
 * notification builders post to the channel ids that createNotificationChannels registers, so on
 * API 26 and later that method must run first.
 */
package com.pelnerel.elearning.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class AppUtils {
    /**
     * Logs at error level under one fixed tag, so messages still show when lower log levels are
     * filtered out.
     */
    public static void logMessage(String message) {
        Log.e("Ready to message>>", message);
    }

    /**
     * Uses the channel2 id, the low-importance channel; ids are case-sensitive and must match what
     * createNotificationChannels registered. The notification is ongoing, so the user cannot swipe
     * it away, and whoever posts it must cancel it.
     */
    public static NotificationCompat.Builder buildLowPriorityNotification(String title, String msg, String summary, Context context, NotificationManager notificationManager) {
        //--------------------BUILD NOTIFICATION-----------------------
        return new NotificationCompat.Builder(context, "channel2")
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(title)
                .setContentText(msg)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(summary))
                .setOngoing(true)
                .setTicker("Progress notification created");
    }

    /**
     * The cases fall through: starting at sizeLevel, each smaller size is tested too, so the
     * result is true when the screen is that size or smaller. For sizeLevel LARGE on a NORMAL
     * screen, the LARGE test fails, control falls to NORMAL and it returns true; on an XLARGE
     * screen every test fails and it returns false. A level outside the four, such as UNDEFINED,
     * returns false.
     */
    public static boolean isScreenSizeAtMost(int sizeLevel, Context context) {
        switch (sizeLevel) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                if ((context.getResources().getConfiguration().screenLayout &
                        Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    return true;
                }
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                if ((context.getResources().getConfiguration().screenLayout &
                        Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    return true;
                }
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                if ((context.getResources().getConfiguration().screenLayout &
                        Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                    return true;
                }
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                if ((context.getResources().getConfiguration().screenLayout &
                        Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                    return true;
                }
            default:
                return false;

        }
    }


    public static void createNotificationChannels(Context context) {
        // Create the NotificationChannels, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel1 is high importance with lights and vibration; channel2 below is low
            // importance, silent and without vibration.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel("Channel1", "channel1 description", importance);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLightColor(Color.GREEN);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);

            NotificationChannel channel2 = new NotificationChannel("channel2", "channel2 description", NotificationManager.IMPORTANCE_LOW);
            channel2.enableLights(true);
            channel2.enableVibration(false);
            // A null sound makes the channel silent.
            channel2.setSound(null, null);
            channel2.setLightColor(Color.GRAY);
            channel2.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel2);

        }
    }

    /**
     * Same as the low-priority builder but on Channel1 with high priority, so it may pop up; its
     * id starts with a capital C, unlike channel2.
     */
    public static NotificationCompat.Builder buildProgressNotification(String title, String msg, String summary, Context context, NotificationManager notificationManager) {
        //--------------------BUILD NOTIFICATION-----------------------
        return new NotificationCompat.Builder(context, "Channel1")
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(title)
                .setContentText(msg)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(summary))
                .setOngoing(true)
                .setTicker("Progress notification created");
    }

    public static void showShortToast(Context mContext, String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Not cancelable, so back presses and outside touches do not close it; callers dismiss it
     * themselves, as NetworkCallManager does in both callbacks.
     */
    public static ProgressDialog createProgressDialog(AppCompatActivity activity) {
        ProgressDialog mProgressDialog = new CustomProgressDialog(activity);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setTitle("Please wait");
        return mProgressDialog;
    }

    /**
     * Locking keeps the current orientation while still allowing a 180-degree flip through the
     * sensor; any other orientation value leaves the request unchanged. Unlocking returns to
     * UNSPECIFIED and lets the system choose.
     */
    public static void setOrientationLock(boolean isLocked, Activity activity) {
        if (isLocked) {
            switch (activity.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
            }
        } else {
            activity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * The date is taken in UTC, not local time, so it can differ from the device's calendar day:
     * at 23:30 local in UTC-5 it is 04:30 UTC, and the next day's date is returned. A new
     * SimpleDateFormat per call avoids sharing that non-thread-safe class.
     */
    public static String getTodayDateString() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(Calendar.getInstance().getTime());
    }
}
