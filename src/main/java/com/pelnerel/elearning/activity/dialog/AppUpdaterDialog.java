/*
 * Offers an in-app update through a dialog whose update button downloads an APK version from a
 * presigned URL and hands it to the system package installer. Callers build it with getInstance,
 * passing the version string and preferences. downloadApp checks the install-from-unknown-sources
 * permission on Android O and later, sends the user to settings when needed and resumes in
 * onActivityResult, then checks the network and starts AsyncDownloader. The task creates the
 * target file, streams the body into it while updating the progress bar, and on success broadcasts
 * to AppUpdaterReciever and launches the install intent. The isDownloadingRunning flag, shared by
 * dialog and task, blocks cancel and repeat taps mid-download.
 */
package com.pelnerel.elearning.activity.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;

import com.pelnerel.elearning.R;
import com.pelnerel.elearning.databinding.AppUpdaterDialogBinding;
import com.pelnerel.elearning.downloadexecution.AppUpdaterReciever;
import com.pelnerel.elearning.downloadexecution.DownloadJobForegroundService;
import com.pelnerel.elearning.exceptionlogger.AppBasedException;
import com.pelnerel.elearning.util.MsgUtils;
import com.pelnerel.elearning.util.NetworkUtils;
import com.pelnerel.elearning.util.data.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppUpdaterDialog extends DialogFragment {
    /**
     * Request code for the unknown-sources settings screen; onActivityResult compares against it
     * to recognise that screen's result.
     */
    private static final int DIALOG_UNKNOWN_SOURCES_INSTALLATION = 343;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    AppUpdaterDialogBinding mUpdaterBinding;
    AppPreferences mPrefsHelper;
    /**
     * Version string used three ways: in the server object key, in the local file name, and as the
     * "version" extra sent to AppUpdaterReciever. It is set only by getInstance.
     */
    String versionResponse;
    /**
     * True while a download is starting or running. downloadApp reads it to ignore repeated taps
     * and the cancel button reads it to refuse dismissal. It is cleared in onPostExecute or when
     * the download cannot start.
     */
    boolean isDownloadingRunning = false;

    /**
     * Static factory that stores the version and preferences straight on the new fragment's
     * fields, where the download task later reads them.
     */
    public static AppUpdaterDialog getInstance(String versionResponse, AppPreferences mPrefsHelper) {
        AppUpdaterDialog appUpdaterDialog = new AppUpdaterDialog();
        appUpdaterDialog.versionResponse = versionResponse;
        appUpdaterDialog.mPrefsHelper = mPrefsHelper;
        return appUpdaterDialog;
    }

    public void downloadApp() {
        // The flag is set before any checks, so a second tap during the checks returns at once.
        if (!isDownloadingRunning) {
            isDownloadingRunning = true;

            // From Android O the app needs the user's per-app permission to request installs.
            // Without it, the settings screen for this package opens and the method returns;
            // onActivityResult calls it again once permission is granted. The flag is cleared
            // first so that retry is not blocked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                isDownloadingRunning = false;
                boolean isDownloadable = getActivity().getPackageManager().canRequestPackageInstalls();
                if (!isDownloadable) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:" + getActivity().getPackageName())), DIALOG_UNKNOWN_SOURCES_INSTALLATION);
                    }
                    return;
                }
            }
            // With no network the flag is cleared and a toast is shown. Otherwise
            // AsyncDownloader's constructor sets the flag again and the task runs.
            if (NetworkUtils.isNetworkAvailable(getActivity()))
                new AsyncDownloader(getActivity()).execute();
            else {
                isDownloadingRunning = false;
                MsgUtils.showToast(getActivity(), 1, getString(R.string.networkSettingMessage), MsgUtils.ToastLength.LONG);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the unknown-sources request is handled. The permission is re-read rather than
        // relying on RESULT_OK alone, and downloadApp restarts only if it is now granted.
        if (requestCode == DIALOG_UNKNOWN_SOURCES_INSTALLATION) {
            if (resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean isDownload = getActivity().getPackageManager().canRequestPackageInstalls();
                    if (isDownload) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        downloadApp();
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setStyle(android.R.style.Theme_DeviceDefault_Dialog_MinWidth,
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        mUpdaterBinding = DataBindingUtil
                .inflate(inflater, R.layout.dialog_app_updater, container, false);
        // The progress bar stays hidden until onPreExecute shows it when the download begins.
        mUpdaterBinding.progressBar.setVisibility(View.INVISIBLE);
        mUpdaterBinding.updateButton.setOnClickListener(v -> downloadApp());
        // Cancelling is refused with a toast while a download runs, so the dialog and its binding
        // stay alive for the task's UI callbacks.
        mUpdaterBinding.cancelButton.setOnClickListener(v -> {
            if (isDownloadingRunning) {
                MsgUtils.showToast(getActivity(), 1, getString(R.string.pleaseWaitDownloading), MsgUtils.ToastLength.LONG);
            } else {
                dismiss();
            }
        });
        return mUpdaterBinding.getRoot();
    }

    /**
     * onPreExecute on the UI thread prepares the target file. doInBackground streams the body and
     * reports progress as (bytes so far, total) pairs, and onPostExecute installs or reports
     * failure. The result is true only when the whole announced body was written.
     */
    private class AsyncDownloader extends AsyncTask<Void, Long, Boolean> {
        private File fileDownloadApk;
        public Activity mActivity;

        public AsyncDownloader(Activity activity) {
            this.mActivity = activity;
            isDownloadingRunning = true;
        }

        /**
         * Runs on the UI thread from onPostExecute. A zero-length or missing file (File.length
         * returns 0) shows a centred failure toast. Otherwise it first broadcasts the version and
         * absolute file path to AppUpdaterReciever, then opens the installer with the APK MIME
         * type.
         */
        private void installPackage() {
            try {
                if (fileDownloadApk.length() > 0) {
                    Intent intent = new Intent("com.pelnerel.elearning.ACTION_INSTALL_APP");
                    intent.setClass(getActivity(), AppUpdaterReciever.class);
                    intent.putExtra("version", versionResponse);
                    intent.putExtra("filePath", fileDownloadApk.getAbsolutePath());
                    getActivity().sendBroadcast(intent);
                    final String PREFIX_URI = mActivity.getPackageName();
                    Intent intentInstall = new Intent(Intent.ACTION_VIEW, Uri.parse(PREFIX_URI));
                    intentInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uriFileTobeInstalled;
                    // From Android N the file is exposed as a content URI through the FileProvider
                    // authority, made readable by FLAG_GRANT_READ_URI_PERMISSION; older versions
                    // use a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uriFileTobeInstalled = FileProvider.getUriForFile(getContext(), "com.pelnerel.elearning.provider", fileDownloadApk);
                    } else {
                        uriFileTobeInstalled = Uri.fromFile(fileDownloadApk);
                    }
                    intentInstall.setDataAndType(uriFileTobeInstalled, "application/vnd.android.package-archive");
                    startActivity(intentInstall);
                } else {
                    Toast toast = Toast.makeText(getActivity(), R.string.updateFailedPleaseTryAgain, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (AppBasedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                new AppBasedException(e).printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The APK goes under eLearning/FileDownloads on external storage; mkdirs leaves an
            // existing folder as it is.
            String fileDestination = Environment.getExternalStorageDirectory() + File.separator + "eLearning" + File.separator + "FileDownloads" + File.separator;
            File folder = new File(fileDestination);
            folder.mkdirs();
            mUpdaterBinding.progressBar.setVisibility(View.VISIBLE);
            // The file name embeds the version, so version 2.1 gives eLearning2.1.apk, and an
            // existing file for the same version is overwritten by the FileOutputStream.
            String downloadilePath = "eLearning" + versionResponse + ".apk";
            fileDownloadApk = new File(folder, downloadilePath);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            OkHttpClient client = new OkHttpClient();
            // For version 2.1 the key is AppManagement/ELearningApp/2.1/eLearning.apk.
            // DownloadJobForegroundService turns it into a presigned GET URL using the stored
            // preferences.
            String objectKey = "AppManagement/ELearningApp/" + versionResponse + "/eLearning.apk";
            String url = DownloadJobForegroundService.generatePresignedUrl(mPrefsHelper, objectKey);
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.get();

            Call call = client.newCall(builder.build());
            try {
                Response response = call.execute();
                // Any status other than 200 closes the response and returns false, so
                // onPostExecute shows the failure toast.
                if (response.code() == 200) {
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    try {
                        inputStream = response.body().byteStream();
                        outputStream = new FileOutputStream(fileDownloadApk);

                        byte[] fileReader = new byte[4096];
                        // The total announced by the server becomes both the progress bar maximum
                        // and the value the final size check compares against.
                        long fileSize = response.body().contentLength();
                        long fileSizeDownloaded = 0;

                        // the size is known now, so the progress bar can show real progress
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mUpdaterBinding.progressBar.setIndeterminate(false);
                            }
                        });

                        // onProgressUpdate uses index 1 as max and index 0 as progress, so this
                        // first call sets the bar to zero of the total.
                        publishProgress(0L, fileSize);

                        while (true) {
                            // Reads up to 4096 bytes per pass, and -1 marks the end of the stream.
                            // Each chunk is written at once and progress is published after it, so
                            // the file grows as data arrives.
                            int read = inputStream.read(fileReader);

                            if (read == -1) {
                                break;
                            }

                            outputStream.write(fileReader, 0, read);

                            fileSizeDownloaded += read;

                            publishProgress(fileSizeDownloaded, fileSize);
                            // Cancellation is checked after each chunk; it leaves a partial file
                            // and returns false.
                            if (isCancelled()) {
                                return false;
                            }
                        }
                        // A short body counts as failure even though the stream ended normally,
                        // e.g. 3,000,000 bytes received of 5,000,000 announced.
                        if (fileSizeDownloaded != fileSize) {
                            return false;
                        }
                        return true;
                    } catch (IOException e) {

                        return false;
                    } finally {
                        // The finally block closes both streams on every path, including the early
                        // returns. An IOException from close reaches the outer catch, which
                        // returns false.
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    }
                }
                response.close();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Clearing the flag first re-enables cancel and new downloads whatever the outcome.
            isDownloadingRunning = false;
            if (result) {
                installPackage();
            } else {
                mUpdaterBinding.progressBar.setVisibility(View.INVISIBLE);
                MsgUtils.showToast(mActivity, 1, getString(R.string.updateFailedPleaseTryAgain), MsgUtils.ToastLength.LONG);
            }
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            // The long byte counts are narrowed to int for the ProgressBar API.
            mUpdaterBinding.progressBar.setMax(progress[1].intValue());
            mUpdaterBinding.progressBar.setProgress(progress[0].intValue());
        }
    }
}
