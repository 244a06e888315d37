/*
 * Handles settings actions: it opens a directory picker and a time picker and passes their results
 * to the settings view. A picked time is stored in StorageUtil as a 12-hour hour, a minute and an
 * AM/PM marker. The downloading manager's schedule is then refreshed and the view shows the
 * formatted time.
 */
package com.pelnerel.elearning.activity.presenter;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.text.format.DateFormat;

import com.nononsenseapps.filepicker.FilePickerActivity;
import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.R;
import com.pelnerel.elearning.activity.interfaceview.SettingView;
import com.pelnerel.elearning.downloadexecution.DownloadingManager;
import com.pelnerel.elearning.util.StorageUtil;

import java.util.Calendar;

public class SettingPresenter {
    /**
     * Request code passed to startActivityForResult, so the picker's result comes back carrying
     * this code.
     */
    public static final int FILE_CODE = 100;
    SettingView mSettingView;
    Activity mActivity;
    DownloadingManager mDownloadingManager;
    StorageUtil mStorageUtil;
    ApplicationManager applicationManager;

    public SettingPresenter(SettingView pSettingView, Activity pActivity) {
        this.mSettingView = pSettingView;
        this.mActivity = pActivity;
        // The application context must be an ApplicationManager, or this cast throws.
        applicationManager = (ApplicationManager) pActivity.getApplicationContext();
        mDownloadingManager = applicationManager.getDownloadingManager();
        mStorageUtil = applicationManager.getStorageUtil();
    }

    public static long getCurrentMilis() {
        return System.currentTimeMillis();
    }

    public void openDirectoryDialog() {

        Intent i = new Intent(mActivity, FilePickerActivity.class);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
        i.putExtra("nononsense.intent.MODE", 1);
        // The picker opens at the currently stored download path.
        i.putExtra(FilePickerActivity.EXTRA_START_PATH,applicationManager.getStorageUtil().getDownloadPath());
        mActivity.startActivityForResult(i, FILE_CODE);
    }

    public void openTimePickerDialog() {
        // The stored 12-hour values plus the AM/PM marker are read back as HOUR_OF_DAY for the
        // dialog. For example, stored hour 3, minute 5 and PM open the dialog at 15:05.
        Calendar mcurrentTime = Calendar.getInstance();
        mcurrentTime.set(Calendar.HOUR, mStorageUtil.getHour() );
        mcurrentTime.set(Calendar.MINUTE,  mStorageUtil.getMinute());
        mcurrentTime.set(Calendar.SECOND, 0);
        mcurrentTime.set(Calendar.AM_PM, mStorageUtil.getAmPm());

        TimePickerDialog mTimePicker = new TimePickerDialog(mActivity, R.style.DialogTheme,(timePicker, selectedHour, selectedMinute) -> {
                int pmAm = Calendar.AM;
                String am = "AM";
                // The dialog reports 0 to 23. Example: 14:05 stores hour 2 with PM and shows
                // "2:05PM"; 12:30 stores hour 0 with PM; 09:00 stores 9 with AM.
                if (selectedHour > 11) {
                    am = "PM";
                    pmAm = Calendar.PM;
                    selectedHour = selectedHour - 12;
                }

                mStorageUtil.setHour(selectedHour);
                mStorageUtil.setMinute(selectedMinute);
                mStorageUtil.setAmPm(pmAm);
                // Called after all three values are saved, so the refreshed schedule reads the new
                // time.
                mDownloadingManager.refreshSchedule();

                // Pads a single-digit minute, so a minute of 5 becomes "05".
                String timeDigit = (selectedMinute > 9) ? selectedMinute+"" : "0"+ selectedMinute;
                mSettingView.selectAutomaticallyUpdateTime(selectedHour+":"+ timeDigit+ am);
            }, mcurrentTime.get(Calendar.HOUR_OF_DAY), mcurrentTime.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(mActivity));

        mTimePicker.show();

    }

    /**
     * Forwards the chosen path to the view without storing it here.
     */
    public void sendSelectedDirectoryPath(String pFullLocationPath) {
        mSettingView.selectDownloadLocation(pFullLocationPath);
    }
}
