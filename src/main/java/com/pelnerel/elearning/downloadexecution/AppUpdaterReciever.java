/*
 * Forwards the update-app broadcast to AppDownloadService, copying its version extra onto a new
 * intent for that service; any other action is ignored.
 */
package com.pelnerel.elearning.downloadexecution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppUpdaterReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // equals is called on the action itself, so a broadcast with no action throws here.
        if(action.equals("com.pelnerel.elearning.ACTION_UPDATE_APP")){
            Intent downloaderIntent =  new Intent(context, AppDownloadService.class);
            downloaderIntent.putExtra("version", intent.getStringExtra("version"));
            AppDownloadService.startDownload(context, downloaderIntent);
        }
    }
}
