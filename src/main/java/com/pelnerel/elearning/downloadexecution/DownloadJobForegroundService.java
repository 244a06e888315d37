/*
 * Refreshes a learner's course catalogue from the server and downloads chapter files while running
 * as a foreground service. onStartCommand attaches the Fetch listener and enters the foreground.
 * It then either goes through the API (progress sync, app version check, master data fetch) or
 * takes master data passed in the intent. saveMasterData rebuilds the mapping, stage and quiz
 * rows, then syncContent reconciles chapters, lessons and courses, queuing a Fetch download
 * through a presigned S3 URL for chapters that need a file. The listener keeps the chapter
 * download status and a shared active-download map in step, and when that map is empty
 * showResultNotification reports the outcome, closes Fetch and stops the service.
 */
package com.pelnerel.elearning.downloadexecution;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.HttpMethod;
import com.amazonaws.Protocol;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;
import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.MainActivity;
import com.pelnerel.elearning.R;
import com.pelnerel.elearning.exceptionlogger.AppBasedException;
import com.pelnerel.elearning.model.ChapterViewModel;
import com.pelnerel.elearning.model.CourseViewModel;
import com.pelnerel.elearning.model.LessonDetailViewModel;
import com.pelnerel.elearning.model.MappingData;
import com.pelnerel.elearning.model.MasterDataResponse;
import com.pelnerel.elearning.model.OptionData;
import com.pelnerel.elearning.model.QuestionData;
import com.pelnerel.elearning.model.QuizData;
import com.pelnerel.elearning.model.StagesData;
import com.pelnerel.elearning.model.mappingresponse.ChapterContent;
import com.pelnerel.elearning.model.mappingresponse.CourseContent;
import com.pelnerel.elearning.model.mappingresponse.CourseMappingDetail;
import com.pelnerel.elearning.model.mappingresponse.InnerData;
import com.pelnerel.elearning.model.mappingresponse.OptionsContent;
import com.pelnerel.elearning.model.mappingresponse.QuizContent;
import com.pelnerel.elearning.model.mappingresponse.QuizQuestionsContent;
import com.pelnerel.elearning.network.ResponseObserver;
import com.pelnerel.elearning.util.AppUtils;
import com.pelnerel.elearning.util.NetworkUtils;
import com.pelnerel.elearning.util.ProgressSyncHelper;
import com.pelnerel.elearning.util.StorageUtil;
import com.pelnerel.elearning.util.constants.DownloadConstants;
import com.pelnerel.elearning.util.data.AppPreferences;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class DownloadJobForegroundService extends Service {


    public interface Marker {
    }

    /**
     * Static, so other components can ask isRunning() without binding. It is set true in
     * onStartCommand and cleared on the stop paths below, and again in onDestroy.
     */
    private static boolean running = false;

    /**
     * The response being stored. It comes either from the intent extra or from the server through
     * fetchMasterData, and saveMasterData overwrites it.
     */
    MasterDataResponse masterData;
    /**
     * Builder for the foreground notification (id 50205) created in onCreate.
     * showStartNotification reuses it, and showFailure replaces it with a failure builder.
     */
    NotificationCompat.Builder progressNotificationBuilder;
    /**
     * Builder for the download progress notification (id 50206). showProgressNotification creates
     * it lazily, and onCompleted updates its count.
     */
    NotificationCompat.Builder progressBuilder;
    private NotificationManager notificationManager;
    StorageUtil storagePaths;
    DownloadingManager dataManager;
    /**
     * Failed downloads of the current run. onError fills it, each start command clears it, and
     * showResultNotification turns it into the error message.
     */
    final Set<Download> failedDownloads = new HashSet<>();
    /**
     * Bound to the main looper, so notification and stop work posted from Fetch callbacks or Rx io
     * threads runs on the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Returned from onBind. The binder class declares no members, so binding only gives a handle
     * to the service.
     */
    ServiceBinder binder = new ServiceBinder();

    /**
     * The denominator of the "done/total" text. onAdded raises it and onError lowers it, so a
     * failed file drops out of the total.
     */
    Integer totalDownloads = 0; // Total number of started fetch downloads
    /**
     * Carries the status of the previous chapter across loop iterations for the "order" rule in
     * saveMasterData. As a field, it also keeps its value from one lesson and course to the next.
     */
    String lastLessonStatus = "new";
    /**
     * The version string read from the version check. showUpdateNotification passes it as the
     * "version" extra.
     */
    String updateVersion = "0";
    /**
     * Set only when the server version is greater than the built-in number, and read by
     * showUpdateNotification at the end of a run.
     */
    boolean updateAvailable = false;
    /**
     * Built once in onCreate from the stored credentials. getSignedUrl uses it to sign every
     * chapter download URL.
     */
    private AmazonS3Client s3Client;


    private static void setRunning(boolean running) {
        DownloadJobForegroundService.running = running;
    }

    /**
     * Reads the static flag, so the answer holds across service instances in the same process.
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * The application object, cast in onCreate. It supplies Fetch, preferences, storage paths, the
     * network manager and the downloading manager.
     */
    ApplicationManager app;

    public class ServiceBinder extends Binder {
    }

    /**
     * Posted at the front of the main queue, so it runs next even when it is reached from a Fetch
     * callback or an Rx io thread. It shows the result, broadcasts the stop, shuts Fetch down,
     * marks master data as stored, offers any app update and then stops the service.
     */
    public void showResultNotification() {

        mainHandler.postAtFrontOfQueue(() -> {

            // Error branch: one line pair per failed download whose chapter row has a name. For a
            // chapter named "Intro", it adds "File-Intro", a newline, and " not able to
            // download.". Failures with no matching chapter row add nothing to the text.
            if (failedDownloads.size() > 0) {
                NotificationCompat.Builder notify = AppUtils.buildProgressNotification("Courses", "Failed Files.", "", getApplicationContext(), notificationManager);
                notify.setSmallIcon(R.drawable.ic_fail_error).setContentTitle("Error").setContentText("Failed Files").setCategory(NotificationCompat.CATEGORY_ERROR).setVibrate(new long[]{1000L, 1000L, 1000L, 1000L, 1000L}).setLights(Color.RED, 3000, 3000).setAutoCancel(true).setColor(getResources().getColor(R.color.colorPrimary));
                StringBuffer msgString = new StringBuffer();
                for (Download fileFetch : failedDownloads) {

                    // The Fetch download id is the key, since syncContent stores the request id as
                    // the chapter's download id.
                    ChapterViewModel chapterViewModel = app.getDownloadingManager().getChapterDao().getChapterByDownloadId(fileFetch.getId());

                    if (chapterViewModel != null && chapterViewModel.getChapterName() != null) {
                        msgString.append("File-");
                        msgString.append(chapterViewModel.getChapterName());
                        msgString.append("\n");

                        msgString.append(" not able to download.");
                    }


                }

                notify.setStyle(new NotificationCompat.BigTextStyle().bigText(msgString.toString()));

                notify.setOngoing(false);
                // The success branch and showFailure also use id 8, so each run's final notice
                // replaces the previous one.
                notificationManager.notify(0x8, notify.build());

            } else {
                NotificationCompat.Builder notify = AppUtils.buildProgressNotification("Courses", "Course has been updated.", "", getApplicationContext(), notificationManager);
                notify.setOngoing(false);
                notify.setSmallIcon(R.drawable.ic_save).setCategory(NotificationCompat.CATEGORY_EMAIL).setVibrate(new long[]{1000L, 1000L, 1000L, 1000L, 1000L}).setLights(Color.RED, 3000, 3000).setAutoCancel(true).setColor(getResources().getColor(R.color.colorPrimary));
                notificationManager.notify(0x8, notify.build());
            }
            // Tells local listeners the run is over. onDestroy sends the same action again when
            // the service is torn down.
            Intent stopIntent = new Intent("com.pelnerel.elearning.util.constant.ACTION_STOP_SERVICE");
            LocalBroadcastManager.getInstance(this).sendBroadcast(stopIntent);
            setRunning(false);
            // Skips the cleanup when Fetch is already closed, for example when this method is
            // reached a second time in the same run.
            if (!app.getFetch().isClosed()) {
                app.getFetch().removeAll();
                app.getFetch().close();
            }
            // Set whether or not some files failed, because the catalogue rows have already been
            // written by this point.
            dataManager.preferences.putBoolean("PREF_KEY_MASTER_DATA_STORED", true);
            showUpdateNotification();
            // Fetch is closed before the service stops, so onDestroy finds it closed and does not
            // try to remove the listener.
            stopForeground(true);
            stopSelf();

        });


    }

    /**
     * Registered on Fetch in onStartCommand. It uses the active-download map, keyed by
     * String.valueOf(download id), to decide when a run is finished, and it mirrors each state
     * change into the chapter table's download status.
     */
    FetchListener downloadListener = new FetchListener() {


        @Override
        public void onAdded(@NotNull Download download) {
            // Counts every download Fetch adds. This includes re-queued chapters, so total
            // reflects this run's downloads only.
            totalDownloads++;
            AppUtils.logMessage("onAdded--" + download.getFile());
            // The active map is the completion signal: the run ends when the completion and error
            // handlers leave it empty.
            dataManager.getActiveDownloads().put(String.valueOf(download.getId()), download);


            dataManager.getChapterDao().updateDownloadStatus(download.getId(), DownloadManager.STATUS_PENDING);
        }

        @Override
        public void onRemoved(@NotNull Download download) {
            AppUtils.logMessage("onRemoved--" + download.getFile());

        }

        @Override
        public void onCompleted(@NotNull Download download) {

            AppUtils.logMessage("threadName->" + Thread.currentThread().getName());
            // Only downloads still tracked in the active map update the table and the progress
            // notification. Any other completion just falls through to the emptiness check.
            if (dataManager.getActiveDownloads().containsKey(String.valueOf(download.getId()))) {

                dataManager.getChapterDao().updateDownloadStatus(download.getId(), DownloadManager.STATUS_SUCCESSFUL);

                dataManager.getActiveDownloads().remove(String.valueOf(download.getId()));


                // Worked example: with totalDownloads 5 and 2 still active, the bar shows 3 of 5
                // and the text reads "3/5".
                progressBuilder.setProgress(totalDownloads, totalDownloads - dataManager.getActiveDownloads().size(), false);
                int currentCount = totalDownloads - dataManager.getActiveDownloads().size();
                // A computed count of -1 is shown as "1/total" instead of a negative number.
                progressBuilder.setContentText(currentCount == -1 ? 1 + "/" + totalDownloads : currentCount + "/" + totalDownloads);
                progressBuilder.setOngoing(true);
                progressBuilder.setAutoCancel(true);
                notificationManager.notify(50206, progressBuilder.build());
            }

            // An empty map means no download is pending, so the progress notification is removed
            // and the run is wrapped up.
            if (dataManager.getActiveDownloads().size() == 0) {
                notificationManager.cancel(50206);
                //show result notification
                showResultNotification();
            }
            AppUtils.logMessage("onCompleted--" + download.getFile());
        }

        @Override
        public void onWaitingNetwork(@NotNull Download download) {
            AppUtils.logMessage("onWaitingNetwork--" + download.getFile());

            // A download that is waiting for network is stored with the same pending status as a
            // queued one.
            dataManager.getChapterDao().updateDownloadStatus(download.getId(), DownloadManager.STATUS_PENDING);
        }

        @Override
        public void onCancelled(@NotNull Download download) {
            AppUtils.logMessage("onCancelled--" + download.getFile());
        }

        @Override
        public void onDeleted(@NotNull Download download) {
            // A download deleted from Fetch is recorded as failed in the chapter table.
            dataManager.getChapterDao().updateDownloadStatus(download.getId(), DownloadManager.STATUS_FAILED);
        }

        @Override
        public void onPaused(@NotNull Download download) {
            AppUtils.logMessage("onPaused--" + download.getFile());

            dataManager.getChapterDao().updateDownloadStatus(download.getId(), DownloadManager.STATUS_PAUSED);
        }


        @Override
        public void onQueued(@NotNull Download download, boolean waitingOnNetwork) {
            AppUtils.logMessage("onQueued--" + download.getFile());
            dataManager.getChapterDao().updateDownloadStatus(download.getId(), DownloadManager.STATUS_PENDING);
        }

        @Override
        public void onError(@NotNull Download download, @NotNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
            AppUtils.logMessage("onError--" + download.getFile());

            // Only tracked downloads are handled. The partial file is deleted, and the Download
            // returned by map.remove is moved into failedDownloads for the result message.
            if (dataManager.getActiveDownloads().containsKey(String.valueOf(download.getId()))) {
                File file = new File(download.getFile());
                if (file.exists()) {
                    file.delete();
                }
                failedDownloads.add(dataManager.getActiveDownloads().remove(String.valueOf(download.getId())));

                // Lowers the total so the "done/total" text counts only downloads that can still
                // complete. For example, 5 added and 1 failed gives a total of 4.
                totalDownloads--;
                dataManager.getChapterDao().updateDownloadStatus(download.getId(), DownloadManager.STATUS_FAILED);

                // Drops the failed entry from Fetch so it is not retried within this run.
                app.getFetch().remove(download.getId());

            }

            // A failure can be the last pending download, so this path can also finish the run.
            if (dataManager.getActiveDownloads().size() == 0) {
                notificationManager.cancel(50206);

                //show result notification
                showResultNotification();
            }

            AppUtils.logMessage("size>." + dataManager.getActiveDownloads().size());
        }

        @Override
        public void onDownloadBlockUpdated(@NotNull Download download, @NotNull DownloadBlock downloadBlock, int sizes) {
            AppUtils.logMessage("onDownloadBlockUpdated--" + download.getFile());
        }

        @Override
        public void onStarted(@NotNull Download download, @NotNull List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {


            // Marks the chapter as running once Fetch reports that the transfer has started.
            dataManager.getChapterDao().updateDownloadStatus(download.getId(), DownloadManager.STATUS_RUNNING);

            AppUtils.logMessage("onStarted--" + download.getFile());
        }

        @Override
        public void onProgress(@NotNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {


            // Replaces the stored snapshot with the newest Download, so the map holds current
            // progress. The app's downloading manager is the same object assigned to dataManager
            // in onCreate.
            app.getDownloadingManager().getActiveDownloads().put(String.valueOf(download.getId()), download);
            dataManager.getChapterDao().updateDownloadPercentage(download.getId(), download.getProgress());

            // Creates the progress notification only on the first progress event. Later calls do
            // nothing because the builder already exists.
            showProgressNotification();

            AppUtils.logMessage("onProgress--" + download.getFile() + "progress--" + download.getProgress());

        }


    };

    /**
     * Lazily builds the progress notification with an indeterminate bar (0, 0, true). onCompleted
     * later switches it to a determinate count on the same id, 50206.
     */
    public void showProgressNotification() {
        if (progressBuilder == null) {
            progressBuilder = AppUtils.buildProgressNotification("Course Download", "Content fetching", "Chapter..", app, notificationManager).setProgress(0, 0, true);
            progressBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
            progressBuilder.setOngoing(false);
            notificationManager.notify(50206, progressBuilder.build());
        }

    }

    /**
     * Requests the courses for the stored course groups. On success the data goes through a
     * response-type and message check before saveMasterData. On error, showFailure posts a notice
     * and stops the service.
     */
    public void fetchMasterData() {
        // The server answers the courses of the chosen course groups.
        String[] courseGroupIds = dataManager.getCourseGroupIds();
        dataManager.apiManager().fetchCourses(new ResponseObserver<MasterDataResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                String errorMsg = e.getMessage();
                // A 401 from the server clears the login flag and sends the user to MainActivity.
                // The failure text then asks them to log in again.
                if (e instanceof HttpException && ((HttpException) e).code() == 401) {

                    //unauthorized error
                    app.getPreferences().putBoolean("USER_IS_LOGIN", false);
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // NEW_TASK is needed to start an activity from a non-activity context, and
                    // CLEAR_TASK drops any activities already open.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    app.startActivity(intent);
                    errorMsg = "Course update is not completed please login again.Token has expired.";

                }

                showFailure(errorMsg);
                // showFailure does not clear the running flag, so it is cleared here. onDestroy
                // clears it again once stopSelf takes effect.
                setRunning(false);

            }

            @Override
            public void onSuccess(MasterDataResponse masterDataResponse) {
                super.onSuccess(masterDataResponse);
                // A failed read check saves nothing and stops the service with its message.
                if (isDataAbleToRead(masterDataResponse.getResponseType(), masterDataResponse.getMessage())) {
                    try {
                        // saveMasterData returns once its Rx chain is subscribed. This catch only
                        // sees an AppBasedException thrown before that point.
                        saveMasterData(masterDataResponse);
                    } catch (AppBasedException e) {
                        e.printStackTrace();
                        showFailure(e.getMessage());
                    }
                } else {
                    showFailure(masterDataResponse.getMessage());
                    setRunning(false);
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        }, courseGroupIds);
    }

    /**
     * Sends the local start broadcast and posts the start notification. It is called from
     * onCreate, so it runs once per service instance, not once per start command.
     */
    public void startDownloadService() {

        /*notify listeners that the download service has started*/
        Intent intent = new Intent("com.pelnerel.elearning.util.constant.ACTION_START_SERVICE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        showStartNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder exposes no methods, so bound clients cannot call into the service through it.
        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // This cast throws ClassCastException unless the application class is ApplicationManager.
        // Every later field depends on it.
        app = ((ApplicationManager) getApplicationContext());


        // The S3 credentials come from preferences. A missing value falls back to an empty string.
        BasicAWSCredentials credentials = new BasicAWSCredentials(app.getPreferences().getString("user-aws-key", ""), app.getPreferences().getString("user-aws-token", ""));
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        // Allows up to 3 retries over HTTPS, with a 25 s connect timeout and a 40 s socket
        // timeout. newS3Client may switch the protocol to HTTP for a configured host.
        clientConfiguration.setMaxErrorRetry(3);
        clientConfiguration.setProtocol(Protocol.HTTPS);
        clientConfiguration.setConnectionTimeout(25 * 1000);
        clientConfiguration.setSocketTimeout(40 * 1000);


        s3Client = newS3Client(credentials, clientConfiguration);
        storagePaths = app.getStorageUtil();
        dataManager = app.getDownloadingManager();
        // The notification manager must be obtained first, because buildProgressNotification takes
        // it as an argument.
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // This builder must exist before onStartCommand, which passes it to startForeground.
        progressNotificationBuilder = AppUtils.buildProgressNotification(DownloadConstants.downloadLabel.toString(), "Downloading...", "", getApplicationContext(), notificationManager);
        // Maximum priority and default vibration apply to the foreground notification and to the
        // start text shown over it.
        progressNotificationBuilder.setPriority(Notification.PRIORITY_MAX);
        progressNotificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        progressNotificationBuilder.setCategory(NotificationCompat.CATEGORY_PROGRESS);


        // The start notification is posted to the main queue, so it appears after onCreate and the
        // first startForeground call.
        startDownloadService();

    }

    @Override
    public void onDestroy() {
        AppUtils.logMessage("onDestroy--Service");
        // Clears the flag on any teardown, including stops from showFailure, which leaves the flag
        // alone.
        setRunning(false);
        // A closed download manager has dropped its listeners already.
        if (!app.getFetch().isClosed()) {
            app.getFetch().removeListener(downloadListener);
        }
        Intent stopIntent = new Intent("com.pelnerel.elearning.util.constant.ACTION_STOP_SERVICE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(stopIntent);

        super.onDestroy();


    }

    /**
     * Holds the intent of the most recent start command. The branches below read its extras.
     */
    Intent lastIntent;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        try {

            // A finished run closes Fetch, so each start calls initFetch before the listener is
            // attached.
            app.initFetch();
            app.getFetch().addListener(downloadListener);

            // Enters the foreground before any network or database work, using the builder
            // prepared in onCreate.
            startForeground(50205, progressNotificationBuilder.build());
            setRunning(true);
            lastIntent = intent;
            // Clears failures left over from a previous run, so the result notification lists only
            // this run's files.
            failedDownloads.clear();
            // The API path first syncs pending progress, then checks the app version, and in every
            // outcome, whether success, non-success or failure, goes on to fetch master data.
            // Without network the service stops with a failure notice.
            if (lastIntent.getBooleanExtra("KEY_API_REQUEST", false)) {


                // check internet connection
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

                    // Pending progress is synced before any catalogue data is replaced.
                    ProgressSyncHelper.INSTANCE.syncPendingStatus(getApplicationContext());

                    // The version check is keyed by the stored company value. Both of its
                    // callbacks end up calling fetchMasterData.
                    app.networkManager().getLatestAppVersion(app.getPreferences().getString("user-company", ""), new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                if (response.isSuccessful()) {


                                    try {
                                        // If the body is null, requireNonNull throws. The finally
                                        // block still runs fetchMasterData before the outer catch
                                        // logs the exception.
                                        String responseBody = Objects.requireNonNull(response.body()).string();
                                        Integer latestVersion = 0;
                                        Integer currentApkVersionNumber = 32;
                                        try {
                                            JSONObject jsonObject = new JSONObject(responseBody);
                                            if (jsonObject.getString("data") != null) {
                                                // Worked example: a body of {"data":"35"} gives
                                                // latestVersion 35 and updateVersion "35". A
                                                // non-numeric value throws NumberFormatException,
                                                // which skips the version check but not the finally
                                                // block.
                                                latestVersion = Integer.parseInt(jsonObject.getString("data"));
                                                updateVersion = jsonObject.getString("data");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // updateAvailable is only ever set to true, so it remains
                                        // true for the rest of the service instance once set.
                                        if (latestVersion > currentApkVersionNumber) {

                                            updateAvailable = true;
                                        }


                                    } catch (AppBasedException e) {
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            // Runs after any outcome of the body parse, so the
                                            // catalogue refresh does not depend on the version
                                            // check succeeding.
                                            fetchMasterData();
                                        } catch (AppBasedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                } else {

                                    try {
                                        // A non-success version response still goes on to the
                                        // catalogue fetch.
                                        fetchMasterData();
                                    } catch (AppBasedException e) {
                                        e.printStackTrace();
                                    }



                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            try {
                                t.printStackTrace();

                                // A transport failure of the version check is logged, and the
                                // catalogue fetch still runs.
                                fetchMasterData();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                } else {
                    // Without network, showFailure shows the network-settings message and stops
                    // the service.
                    showFailure(getString(R.string.networkSettingMessage));
                    setRunning(false);
                }
            } else if (intent.getParcelableExtra("KEY_MASTER_DATA") != null) {
                // This path skips the network calls and stores the master data supplied by the
                // caller directly.
                masterData = intent.getParcelableExtra("KEY_MASTER_DATA");
                saveMasterData(masterData);

            } else {
                // nothing to do: the service stops at once
                setRunning(false);
                stopForeground(true);
                stopSelf();
            }

        } catch (AppBasedException e) {
            e.printStackTrace();
            showFailure(e.getMessage());
        }


        // START_NOT_STICKY: if the system kills the service, it is not recreated unless new start
        // intents are pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppUtils.logMessage("onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Posted at the front of the main queue, and uses the same id as startForeground (50205), so
     * it replaces the foreground notification's text rather than adding a second notification.
     */
    public void showStartNotification() {

        mainHandler.postAtFrontOfQueue(() -> {

            progressNotificationBuilder.setContentText("Downloading...").setContentTitle("Course update start");
            notificationManager.notify(50205, progressNotificationBuilder.build());
        });


    }

    /**
     * Signs a GET for the object stored under the company prefix, valid for 2 hours. Only the
     * query string of the signed URL is kept, and it is appended to buildObjectUrl(objectKey). For
     * company "org1" and key "a/ch1.pdf", the signed key is "org1/a/ch1.pdf".
     */
    public String getSignedUrl(String objectKey) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.HOUR_OF_DAY, 2); // presigned url expires after 2 hours.
        Date expiration = calendar.getTime();


        String clientName = app.getPreferences().getString("user-company", "");
        Log.e("PRE-clientName", clientName);
        Log.e("PRE-clientName key", clientName + File.separator + objectKey);
        URL url = s3Client.generatePresignedUrl("content-bucket", clientName + File.separator + objectKey, expiration, HttpMethod.GET);
        // The signature covers the bucket and key given above, so buildObjectUrl must produce a
        // URL for that same object for the query to be accepted.
        return buildObjectUrl(objectKey) + "?" + url.getQuery();


    }

    /**
     * Replaces the stored catalogue structure. Mapping and stage tables are cleared and refilled
     * from the response's mapping details on an io thread. When that stream completes, syncContent
     * handles chapters, lessons and courses. The method returns before any rows are written.
     */
    public void saveMasterData(MasterDataResponse masterDataResponse) {
        masterData = masterDataResponse;

        InnerData innerData = masterData.getInnerData();
        // The old mapping and stage rows are cleared because every row is rebuilt from this
        // response. The quiz, question and option DAOs are only inserted into.
        dataManager.getMappingDao().deleteAll();
        dataManager.stagesDao().deleteAll();
        // These are cold observables over the response lists. Nothing is read from them until
        // syncContent subscribes.
        Observable<CourseMappingDetail> courseMappingDetailZipObservable = Observable.fromIterable(innerData.getCourseMappingDetails());
        Observable<ChapterViewModel> chapterViewModelObservable = Observable.fromIterable(innerData.getChapters());
        Observable<LessonDetailViewModel> lessonsObservable = Observable.fromIterable(innerData.getLessons());
        Observable<CourseViewModel> coursesObservable = Observable.fromIterable(innerData.getCourses());


        courseMappingDetailZipObservable.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<CourseMappingDetail>() {
            // One MappingData and one StagesData object are created per course detail. They are
            // updated in place and passed to insert once per chapter, so each insert sees the
            // field values set just before it.
            MappingData mappingData;
            StagesData stagesData;

            @Override
            public void onNext(CourseMappingDetail courseMappingDetail) {
                // Null entries in the mapping detail list are skipped.
                if (courseMappingDetail != null) {
                    mappingData = new MappingData();
                    stagesData = new StagesData();
                    mappingData.setCourseID(courseMappingDetail.getCourseId());
                    stagesData.setCourseID(courseMappingDetail.getCourseId());
                    stagesData.setCourseVersion(courseMappingDetail.getCourseVersion());
                    // For each lesson in a course, the lesson-level fields are set once and then
                    // shared by all of that lesson's chapter rows.
                    for (CourseContent courseContent : courseMappingDetail.getContentList()) {

                        mappingData.setLessonID(courseContent.getContentId());
                        stagesData.setLessonID(courseContent.getContentId());
                        stagesData.setLessonVersion(courseContent.getVersion());
                        stagesData.setLessonOrderSequence(courseContent.getSequence());
                        stagesData.setLessonSequence(courseContent.getAttemptSequence());
                        stagesData.setTestSequence(courseContent.getRetakeMethod());
                        mappingData.setLessonType(courseContent.getContentType());
                        mappingData.setLessonSequence(courseContent.getSequence());

                        // A lesson with no chapter list produces no mapping, stage or quiz rows.
                        if (courseContent.getLessonContent() != null) {
                            for (int i = 0; i < courseContent.getLessonContent().size(); i++) {
                                ChapterContent chapterContent = courseContent.getLessonContent().get(i);
                                mappingData.setChapterID(chapterContent.getContentId());
                                mappingData.setChapterType(chapterContent.getContentType());

                                // A null chapter sequence is stored as 0 in the mapping row. The
                                // stage row below receives the raw value.
                                if (chapterContent.getSequence() == null) {
                                    mappingData.setChapterSequence(0);
                                } else {
                                    mappingData.setChapterSequence(chapterContent.getSequence());
                                }
                                dataManager.getMappingDao().insert(mappingData);


                                // types of completion status
                                if (courseContent.getAttemptSequence() == null) {
                                    stagesData.setIsOpen(1);
                                } else {

                                    switch (courseContent.getAttemptSequence()) {
                                        // Under "order", a chapter is open if it is completed or
                                        // started, if it is the first chapter, or if the previous
                                        // chapter is completed; otherwise it is closed. Worked
                                        // trace for statuses completed, new, new: open, open, then
                                        // closed, because the second chapter resets
                                        // lastLessonStatus to "new".
                                        case "order":
                                            // check previous lesson status
                                            switch (chapterContent.getUserStatus().toLowerCase()) {
                                                case "completed":
                                                    lastLessonStatus = "completed";
                                                    stagesData.setIsOpen(1);
                                                    break;
                                                case "started":
                                                    lastLessonStatus = "started";
                                                    stagesData.setIsOpen(1);
                                                    break;
                                                default:
                                                    if (i == 0) {
                                                        stagesData.setIsOpen(1);
                                                    } else {
                                                        if (Objects.equals(lastLessonStatus, "completed")) {
                                                            stagesData.setIsOpen(1);
                                                        } else {
                                                            stagesData.setIsOpen(0);
                                                        }
                                                    }
                                                    lastLessonStatus = "new";
                                                    break;
                                            }


                                            break;
                                        // Under "test_restricted", a lesson with a single chapter
                                        // is always open. Otherwise, a chapter with quizzes stays
                                        // closed while its status is "new", and chapters without
                                        // quizzes are open.
                                        case "test_restricted":
                                            if (courseContent.getLessonContent().size() == 1) {
                                                stagesData.setIsOpen(1);
                                            } else {
                                                if (chapterContent.getQuizContent() != null && !chapterContent.getQuizContent().isEmpty()) {
                                                    if (chapterContent.getUserStatus().toLowerCase().equalsIgnoreCase("new")) {
                                                        stagesData.setIsOpen(0);
                                                    } else {
                                                        stagesData.setIsOpen(1);
                                                    }
                                                } else {
                                                    stagesData.setIsOpen(1);
                                                }
                                            }
                                            break;
                                        default:
                                            // Any other attempt-sequence value leaves the chapter
                                            // open.
                                            stagesData.setIsOpen(1);
                                            break;

                                    }
                                }
                                //create course stages
                                stagesData.setChapterSequence(chapterContent.getSequence());
                                stagesData.setLibraryID(chapterContent.getContentId());
                                stagesData.setLibraryVersion(chapterContent.getVersion());
                                stagesData.setType(chapterContent.getContentType());
                                stagesData.setStatus(chapterContent.getUserStatus());
                                if (chapterContent.getInstructions() == null) {
                                    stagesData.setInstruction("");
                                } else {
                                    stagesData.setInstruction(chapterContent.getInstructions());
                                }
                                if (chapterContent.getCreatedOn() == null) {
                                    stagesData.setCreatedOn("");
                                } else {
                                    stagesData.setCreatedOn(chapterContent.getCreatedOn());
                                }
                                if (chapterContent.getModifiedOn() == null) {
                                    stagesData.setModifiedOn("");
                                } else {
                                    stagesData.setModifiedOn(chapterContent.getModifiedOn());
                                }


                                stagesData.setWebSend(true);
                                // The stored user id from preferences is written on every stage
                                // row.
                                stagesData.setUserID(app.getPreferences().getString("user-pno", ""));


                                dataManager.stagesDao().insert(stagesData);


                                // Each quiz becomes a QuizData row typed "QUIZ" when its
                                // final-test flag equals "N" (in any case), and "TEST" otherwise.
                                // Its questions and their options follow, keyed by quiz id and
                                // question id.
                                if (chapterContent.getQuizContent() != null) {
                                    for (QuizContent quizContent : chapterContent.getQuizContent()) {

                                        QuizData quizData = new QuizData();
                                        quizData.setName(quizContent.getName());
                                        // Concatenating with "" turns the version into its decimal
                                        // string, as the QuizData field requires.
                                        quizData.setVersion(quizContent.getVersion() + "");
                                        quizData.setQuizID(quizContent.getQuizId());
                                        if (quizContent.getIsFinalTest().equalsIgnoreCase("N")) {
                                            quizData.setType("QUIZ");
                                        } else {
                                            quizData.setType("TEST");
                                        }
                                        quizData.setPassGrade(quizContent.getPassingGrade());

                                        dataManager.getQuizDao().insert(quizData);


                                        for (QuizQuestionsContent questionData : quizContent.getQuizQuestions()) {
                                            QuestionData question = new QuestionData();
                                            question.setQuizID(quizContent.getQuizId());
                                            question.setQuestionID(questionData.getQuestionId());
                                            question.setQuestionName(questionData.getQuestionName());
                                            question.setMandotory(questionData.isMandatory());
                                            question.setActive(questionData.isActive());
                                            question.setDeleted(questionData.isDeleted());
                                            question.setCreated_by(questionData.getCreatedBy());
                                            question.setCreated_on(questionData.getCreatedOn());
                                            question.setModified_on(questionData.getModifiedOn());
                                            question.setModified_by(questionData.getModifiedBy());

                                            dataManager.getQuestionDao().insert(question);


                                            for (OptionsContent options : questionData.getOptions()) {
                                                OptionData option = new OptionData();
                                                option.setQuizID(quizContent.getQuizId());
                                                option.setQuestionID(questionData.getQuestionId());
                                                option.setOptionID(options.getOptionId());
                                                option.setOptionName(options.getOptionName());
                                                option.setCorrect(options.isCorrectAnswer());
                                                option.setExplanation(options.getResponse());


                                                dataManager.getOptionDao().insert(option);

                                            }
                                        }

                                    }
                                }


                            }
                        }
                    }

                }
            }


            @Override
            public void onError(Throwable e) {
                // An error in this stream shows the failure notice and stops the service.
                // syncContent is never reached, so chapters, lessons and courses are not synced.
                new AppBasedException(e).printStackTrace();
                showFailure(e.getMessage());
            }

            @Override
            public void onSubscribe(Disposable d) {

            }


            @SuppressLint("CheckResult")
            @Override
            public void onComplete() {
                // Runs only after every mapping detail has been written, so the chapter, lesson
                // and course sync sees the new stage rows.
                syncContent(chapterViewModelObservable, lessonsObservable, coursesObservable);
            }
        });


    }

    public String buildObjectUrl(String objectKey) {

        return System.getProperty("elearning.host", "https://content-bucket.s3.example") + File.separator + app.getPreferences().getString("user-company", "") + File.separator + objectKey;
    }

    /**
     * Chains three streams through their onComplete callbacks: chapters first, then lessons, then
     * courses. The result notification is shown from the course step when no download is pending.
     */
    public void syncContent(Observable<ChapterViewModel> chapterViewModelObservable, Observable<LessonDetailViewModel> lessonsObservable, Observable<CourseViewModel> coursesObservable) {

        chapterViewModelObservable.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<ChapterViewModel>() {
            @Override
            public void onError(Throwable e) {
                AppUtils.logMessage("while inserting chapters");
                new AppBasedException(e).printStackTrace();
            }

            @Override
            public void onNext(ChapterViewModel chapter) {


                //check weblink

                if (chapter.getWebLink() != null && chapter.getWebLink().length() > 0) {

                    // check for first time insertion
                    if (dataManager.getChapterDao().countByChapterId(chapter.getChapterId()) == 0) {//if not exist then first insert
                        if (chapter.getWebLink() != null) {
                            downloadChapter(chapter).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new SingleObserver<Integer>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(Integer fileID) {
                                    if (fileID != null) {
                                        chapter.setDownloadID(fileID);
                                        chapter.setDownloadingStatus(String.valueOf(DownloadManager.STATUS_RUNNING));
                                        dataManager.getChapterDao().insertChapter(chapter);
                                    }

                                }

                                @Override
                                public void onError(Throwable e) {
                                    AppUtils.logMessage("First time insertion while downloading chapters");
                                    new AppBasedException(e).printStackTrace();
                                }
                            });
                        }
                    } else if (dataManager.getChapterDao().countByChapterIdAndVersion(chapter.getChapterId(), chapter.getVersion()) == 0
                            && dataManager.getCourseDao().getDownloadingStatus(chapter.getChapterId()) == DownloadManager.STATUS_SUCCESSFUL) {
                        //if exist but not same version
                        if (chapter.getWebLink() != null) {
                            downloadChapter(chapter).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new SingleObserver<Integer>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(Integer fileID) {
                                    if (fileID != null) {
                                        dataManager.getChapterDao().updateChapter(chapter.getChapterName(), chapter.getVersion(), fileID, chapter.getStorageLink(), DownloadManager.STATUS_RUNNING, chapter.getDocType(), 0, chapter.getChapterId());
                                    }

                                }

                                @Override
                                public void onError(Throwable e) {
                                    AppUtils.logMessage("Lesson exist while downloading chapters");
                                    new AppBasedException(e).printStackTrace();
                                }
                            });
                        }

                    } else if (dataManager.getChapterDao().countByChapterId(chapter.getChapterId()) > 0 && (dataManager.getCourseDao().getDownloadingStatus(chapter.getChapterId()) == DownloadManager.STATUS_FAILED || dataManager.getCourseDao().getDownloadingStatus(chapter.getChapterId()) == DownloadManager.STATUS_PENDING || dataManager.getCourseDao().getDownloadingStatus(chapter.getChapterId()) == DownloadManager.STATUS_RUNNING)) {
                        if (chapter.getWebLink() != null) {
                            downloadChapter(chapter).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new SingleObserver<Integer>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(Integer fileID) {
                                    if (fileID != null) {
                                        dataManager.getChapterDao().updateChapter(chapter.getChapterName(), chapter.getVersion(), fileID, chapter.getStorageLink(), DownloadManager.STATUS_RUNNING, chapter.getDocType(), 0, chapter.getChapterId());
                                    }

                                }

                                @Override
                                public void onError(Throwable e) {
                                    AppUtils.logMessage("updating while downloading chapters");
                                    new AppBasedException(e).printStackTrace();
                                }
                            });
                        }
                    }


                } else {
                    //web link not exist
                    // check for first time insertion
                    if (dataManager.getChapterDao().countByChapterId(chapter.getChapterId()) == 0) {//if not exist then first insert

                        chapter.setDownloadingStatus(String.valueOf(DownloadManager.STATUS_SUCCESSFUL));
                        dataManager.getChapterDao().insertChapter(chapter);


                    } else {// check if exist
                        if (dataManager.getChapterDao().countByChapterIdAndVersion(chapter.getChapterId(), chapter.getVersion()) == 0) {
                            //if exist but not same version
                            dataManager.getChapterDao().updateChapterInfo(chapter.getChapterName(), chapter.getVersion(), chapter.getDocType(), chapter.getChapterId());
                        }
                    }

                }


            }

            @Override
            public void onComplete() {

                // Lesson reconciliation: storedLessons starts with the ids of all active stored
                // lessons. Each lesson the server sends removes its id in the filter. The ids left
                // at completion are deleted. Example: stored L1, L2 and L3, server sends L1 and
                // L3, so L2 and its mappings are deleted.
                Map<String, String> storedLessons = new HashMap<>();
                Map<String, Object> storedCourses = new HashMap<>();

                List<LessonDetailViewModel> oldLessonDetail = dataManager.getLessonDao().getActiveLessons(true);


                for (LessonDetailViewModel item : oldLessonDetail) {
                    storedLessons.put(item.getLessonId(), item.getLessonName());
                }

                lessonsObservable.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).filter(new Predicate<LessonDetailViewModel>() {
                    @Override
                    public boolean test(LessonDetailViewModel lessonDetails) throws Exception {
                        storedLessons.remove(lessonDetails.getLessonId());
                        return true;
                    }
                }).subscribe(new Observer<LessonDetailViewModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(LessonDetailViewModel lessonDetails) {

                        // Copies the server's lesson version onto the stage rows for that lesson.
                        dataManager.stagesDao().updateLessonVersion(lessonDetails.getLessonId(), lessonDetails.getLessonVersion());


                        int lessonCount = dataManager.getLessonDao().countByLessonId(lessonDetails.getLessonId());
                        // A known lesson is updated. An unknown one is deleted by entity first and
                        // then inserted.
                        if (lessonCount > 0) {
                            dataManager.getLessonDao().updateLesson(lessonDetails);
                        } else {
                            dataManager.getLessonDao().deleteLessonEntity(lessonDetails);
                            dataManager.getLessonDao().insertLesson(lessonDetails);
                        }
                        // storedCourses is filled from the stored courses inside onNext, so an empty
                        // lesson list leaves it empty, and no course is removed below.
                        List<CourseViewModel> oldCourseDetail = dataManager.getCourseDao().getActiveCourses(true);

                        // Course ids are map keys, so re-reading the course list for every lesson
                        // keeps one entry per course.
                        for (CourseViewModel item : oldCourseDetail) {
                            storedCourses.put(item.getCourse_ID(), item.getVersion());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        new AppBasedException(e).printStackTrace();
                    }


                    @Override
                    public void onComplete() {

                        // Lessons the server no longer sends are removed together with their
                        // course mappings.
                        for (String lessonID : storedLessons.keySet()) {
                            dataManager.getLessonDao().deleteLesson(lessonID);
                            dataManager.getCourseDao().deleteMappingsByLessonId(lessonID);

                        }


                        // delete removed courses

                        coursesObservable.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).delay(5L, TimeUnit.SECONDS).filter(new Predicate<CourseViewModel>() {
                            @Override
                            public boolean test(CourseViewModel courseDetails) throws Exception {
                                // As with lessons, each course the server still sends is removed
                                // from storedCourses. The ids left at completion are deleted together
                                // with their mappings.
                                storedCourses.remove(courseDetails.getCourse_ID());
                                return true;
                            }
                        }).subscribe(new Observer<CourseViewModel>() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(CourseViewModel course) {


                                //check version code;
                                int courseCount = dataManager.getCourseDao().countCourseVersion(course.getCourseId(), course.getVersion());
                                if (courseCount == 0) {
                                    dataManager.getCourseDao().deleteCourseEntity(course);
                                    dataManager.getCourseDao().insertCourse(course);
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                new AppBasedException(e).printStackTrace();
                            }

                            @Override
                            public void onComplete() {

                                // Courses the server no longer sends are deleted together with
                                // their course mappings.
                                for (String courseId : storedCourses.keySet()) {

                                    dataManager.getCourseDao().deleteCourse(courseId);
                                    dataManager.getCourseDao().deleteMappingsByCourseId(courseId);
                                }


                                // If no download is pending at this point, the run finishes here.
                                // Otherwise the Fetch listener finishes it when the last download
                                // completes or fails.
                                if (dataManager.getActiveDownloads().size() == 0) {
                                    notificationManager.cancel(50206);

                                    //show result notification
                                    showResultNotification();
                                }

                            }


                        });


                    }
                });

            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    /**
     * Replaces the foreground builder with a failure notice that shows msg as expanded text on id
     * 8. It then leaves the foreground and stops. The running flag is cleared later by onDestroy.
     */
    public void showFailure(String msg) {
        progressNotificationBuilder =

                AppUtils.buildProgressNotification(DownloadConstants.downloadLabel.toString(), "Download Failed", "Failed", getApplicationContext(), notificationManager).setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setOngoing(false);

        notificationManager.notify(8, progressNotificationBuilder.build());

        stopForeground(true);
        stopSelf();
    }

    /**
     * Queues one chapter file on Fetch and returns the request id at once, before Fetch adds it.
     * Completion, failure and status updates arrive only through downloadListener.
     */
    protected Single<Integer> downloadChapter(ChapterViewModel chapterViewModel) {
        showProgressNotification();
        String sufix = "." + chapterViewModel.getDocType();
        // Worked example: at time 1700000000000, chapter id "ch 1" and doc type "pdf" give the
        // file name "1700000000000ch1.pdf". The timestamp prefix keeps repeated downloads of the
        // same chapter from sharing a file name.
        String fileName = System.currentTimeMillis() + chapterViewModel.getChapterId().replace(" ", "").trim().concat(sufix);
        Log.e("fileName", fileName);
        String filePath = storagePaths.getDownloadDirectory() + File.separator + fileName;
        File file = new File(filePath);
        // Removes any file already at this path before the request writes to it.
        if (file.exists()) {
            file.delete();
        }


        // The web link is used as the object key under the company prefix. The URL is signed for 2
        // hours.
        String awsFullUrl = getSignedUrl(chapterViewModel.getWebLink());

        Request request = new Request(awsFullUrl, filePath);
        request.setPriority(Priority.NORMAL);
        request.setNetworkType(NetworkType.ALL);
        // No Fetch callbacks are passed, so the listener's onAdded is what counts and tracks this
        // download.
        app.getFetch().enqueue(request, null, null);
        // Callers write this path into the chapter row in their onSuccess handlers.
        chapterViewModel.setStorageLink(filePath);

        // This is the id the listener later receives as download.getId(), and the id stored in the
        // chapter's download id.
        return Single.just(request.getId());
    }

    // The elearning.host setting points the content store at another host (path-style).
    private static AmazonS3Client newS3Client(BasicAWSCredentials credentials, ClientConfiguration clientConfiguration) {
        // Without the property, the client keeps HTTPS and the default S3 endpoint.
        String host = System.getProperty("elearning.host");
        if (host != null && host.startsWith("http://")) {
            clientConfiguration.setProtocol(Protocol.HTTP);
        }
        AmazonS3Client s3Client = new AmazonS3Client(credentials, clientConfiguration);
        // Path-style access puts the bucket in the URL path (host/bucket/key) rather than in the
        // host name, which matches the path layout built by buildObjectUrl.
        if (host != null) {
            s3Client.setEndpoint(host);
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }
        return s3Client;
    }

    /**
     * Static helper that builds its own client from the given preferences and signs a one-hour GET
     * for objectKey in a different bucket. It returns the full signed URL, or null after logging
     * any exception, so callers must handle null.
     */
    public static String generatePresignedUrl(AppPreferences appPreferences, String objectKey) {

        BasicAWSCredentials credentials = new BasicAWSCredentials(appPreferences.getString("user-aws-key", ""), appPreferences.getString("user-aws-token", ""));
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        clientConfiguration.setMaxErrorRetry(3);
        clientConfiguration.setProtocol(Protocol.HTTPS);
        clientConfiguration.setConnectionTimeout(25 * 1000);
        clientConfiguration.setSocketTimeout(40 * 1000);

        AmazonS3Client s3Client = newS3Client(credentials, clientConfiguration);
        try {

            // Set the presigned URL to expire after one hour.
            java.util.Date expiration = new java.util.Date();
            long msec = expiration.getTime();
            // 1000 × 60 × 60 = 3,600,000 ms, which is one hour added to the current time.
            msec += 1000 * 60 * 60; // 1 hour.
            expiration.setTime(msec);

            // Generate the presigned URL.
            System.out.println("Generating pre-signed URL.");
            GeneratePresignedUrlRequest generatePresignedUrlRequest =
                    new GeneratePresignedUrlRequest("docs-bucket", objectKey).withMethod(HttpMethod.GET).withExpiration(expiration);
            URL url = s3Client.generatePresignedUrl(generatePresignedUrlRequest);

            // Unlike getSignedUrl, the whole signed URL is returned, with host and path produced
            // by the client itself.
            return url.toString();

        } catch (AmazonServiceException exception) {
            exception.printStackTrace();
        } catch (
                Exception exception) {
            exception.printStackTrace();

        }
        return null;

    }

    public void showUpdateNotification() {

        // Only a version check that found a newer server version leads to this notice. Otherwise a
        // run ends without it.
        if (updateAvailable) {
            Intent notificationIntent = new Intent(getApplicationContext(), AppUpdaterReciever.class);
            notificationIntent.putExtra("version", updateVersion);
            notificationIntent.setAction("com.pelnerel.elearning.ACTION_UPDATE_APP");
            // Broadcasts to AppUpdaterReciever with the version extra and the update action, using
            // request code 34. FLAG_ONE_SHOT lets the PendingIntent fire only once.
            PendingIntent intent = PendingIntent.getBroadcast(getApplicationContext(), 34, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
            NotificationCompat.Builder updateNotification = AppUtils.buildProgressNotification(DownloadConstants.downloadLabel.toString(), "Downloading", "", getApplicationContext(), notificationManager);
            updateNotification.setSmallIcon(android.R.drawable.ic_popup_reminder);
            updateNotification.setPriority(Notification.PRIORITY_MAX);
            updateNotification.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            updateNotification.setVibrate(new long[]{0});
            updateNotification.setCategory(NotificationCompat.CATEGORY_MESSAGE);


            updateNotification.setContentTitle("eLearning App update");
            updateNotification.setSubText("Tap to view the website.");
            updateNotification.setContentIntent(intent);
            updateNotification.setAutoCancel(true);
            // The launcher icon is decoded from resources as the large icon.
            updateNotification.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));

            updateNotification.setContentText(getString(R.string.needUpdate));


            // Posted under DownloadConstants.downloadNotifyId, separate from the result (8),
            // progress (50206) and foreground (50205) ids, so the update notice stays after the
            // service stops.
            notificationManager.notify(DownloadConstants.downloadNotifyId, updateNotification.build());


        }


    }


}
