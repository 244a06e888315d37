/*
 * After a reboot, asks the application's DownloadingManager to reschedule its jobs. From API 24 it
 * reacts to the locked-boot broadcast and on earlier versions to the plain boot broadcast, so the
 * work runs once per boot on either.
 */
package com.pelnerel.elearning.downloadexecution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.exceptionlogger.AppBasedException;

public class BootReciever extends BroadcastReceiver {
    Context appContext;
    ApplicationManager appManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            appContext =  context;
            // The cast needs the application object to be an ApplicationManager. Any other
            // application class would throw ClassCastException here.
            appManager = (ApplicationManager) appContext.getApplicationContext();
            Log.e("BootGetIN", "BootGetIN>>");
            Log.e("BootGet", "Boot>>" + intent.getAction());

            // Each branch checks both the API level and the action, so a broadcast that doesn't
            // fit the device's level is ignored.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(intent.getAction()))
            {
                appManager.getDownloadingManager().rescheduleJobs();
            }
            else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            {
                appManager.getDownloadingManager().rescheduleJobs();
            }

        } catch (AppBasedException e) {
            // Only AppBasedException is caught. It is printed and the boot handling ends without a
            // retry.
            e.printStackTrace();
        }
    }
}
