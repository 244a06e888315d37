/*
 * Drives the course list screen. The constructor loads the course LiveData from the downloading
 * manager after a 1.5 s delay and attaches the activity's list observer to it once. It then calls
 * startDownloadingService, which goes on to serviceInit unless stored data exists and the
 * master-data preference flag is set. serviceInit checks on a background thread whether the
 * download service is already running; only if it is not, and the network is connected, does it
 * call fetchDataFromServer. A successful response with at least one course goes to the download
 * foreground service inside an Intent. onDestroy disposes the pending request and cancels each
 * course download in the current list.
 */
package com.pelnerel.elearning.activity.presenter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.activity.interfaceview.CourseView;
import com.pelnerel.elearning.downloadexecution.DownloadJobForegroundService;
import com.pelnerel.elearning.downloadexecution.DownloadingManager;
import com.pelnerel.elearning.model.CourseViewModel;
import com.pelnerel.elearning.model.MasterDataResponse;
import com.pelnerel.elearning.network.ResponseObserver;
import com.pelnerel.elearning.util.AppUtils;
import com.pelnerel.elearning.util.NetworkUtils;
import com.pelnerel.elearning.util.StorageUtil;
import com.pelnerel.elearning.util.mvp.BasePresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

public class CoursePresenter extends BasePresenter<CourseView> implements ServiceConnection, DownloadJobForegroundService.Marker {
    /**
     * Set true by registerReciever and false by unRegisterReciever, so it mirrors whether
     * mMessageReceiver is registered.
     */
    public boolean isVisible = false;
    boolean isBound = false;
    DownloadingManager mDownloadingManager;
    LiveData<List<CourseViewModel>> mCourseList;
    /**
     * Supplied by the activity and attached to mCourseList with the activity as lifecycle owner,
     * so LiveData stops delivering once that activity is destroyed.
     */
    Observer<? super List<CourseViewModel>> mListObserver;
    StorageUtil mStorageUtil;
    ApplicationManager applicationManager;
    /**
     * Subscription of the request made in fetchDataFromServer, kept so onDestroy can dispose it;
     * stays null until that request subscribes.
     */
    Disposable mNetworkDisposable;
    /**
     * Registered only between registerReciever and unRegisterReciever, for both the start and stop
     * service actions.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // the action is compared but no broadcast triggers any work
            action.equals("com.pelnerel.elearning.util.constant.ACTION_START_SERVICE");
        }
    };

    public CoursePresenter(CourseView pCourseView, AppCompatActivity pAppCompatActivity, Observer<? super List<CourseViewModel>> listObserver) {
        super(pCourseView, pAppCompatActivity);
        // The application context must be an ApplicationManager; any other Application class makes
        // these casts throw ClassCastException.
        mDownloadingManager = ((ApplicationManager) pAppCompatActivity.getApplicationContext()).getDownloadingManager();
        mStorageUtil = ((ApplicationManager) pAppCompatActivity.getApplicationContext()).getStorageUtil();
        applicationManager = (ApplicationManager) pAppCompatActivity.getApplicationContext();
        mListObserver = listObserver;
        // Fetching starts inside the constructor, so the view must already accept fetchingData and
        // error calls when the presenter is built.
        fetchCourseLiveData();

    }

    /**
     * Hides the chip on the given item, then persists the updated course through the DAO on
     * whichever thread calls this method.
     */
    public void changeNewArrivedStatus(final CourseViewModel pCourseViewModel) {
            pCourseViewModel.getNewArrivedChip().setVisibility(View.INVISIBLE);
            mDownloadingManager.getCourseDao().updateCourse(pCourseViewModel);
    }

    public void fetchCourseLiveData() {

        // Observable.just evaluates getCourses() right away on the calling thread. Only the 1.5 s
        // delay and the emission pass through the schedulers, ending on the main thread, where
        // LiveData.observe has to be called.
        Observable.just(mDownloadingManager.getCourses())
                .delay(1500L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<LiveData<List<CourseViewModel>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                mView.fetchingData();
            }

            @Override
            public void onNext(LiveData<List<CourseViewModel>> courses) {
                // Keeps the observer from being attached twice when this method runs again; a
                // later call keeps the first LiveData and ignores the new one.
                if (mCourseList == null) {
                    mCourseList = courses;
                    mCourseList.observe(mAppCompatActivity, mListObserver);
                }

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mView.onErrorWhileFetchData(e.getMessage());
            }

            @Override
            public void onComplete() {
                // just emits one item, so this runs after onNext. The service check therefore
                // starts only once the list is observed, about 1.5 s after subscription.
                startDownloadingService();
            }
        });
    }

    public void fetchDataFromServer() {
        mDownloadingManager.fetchMasterData(mAppCompatActivity, new ResponseObserver<MasterDataResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                mNetworkDisposable = d;
            }

            @Override
            public void onSuccess(MasterDataResponse pMasterDataResponse) {
                super.onSuccess(pMasterDataResponse);
                // A response that fails the base presenter's isDataAbleToRead check shows the
                // server's own message as the error.
                if (isDataAbleToRead(pMasterDataResponse.getResponseType(), pMasterDataResponse.getMessage())) {
                    // An empty course list only reports that no course is available; getCourses()
                    // must not return null here.
                    if (pMasterDataResponse.mInnerData.getCourses().size() != 0) {
                        startForegroundService(pMasterDataResponse);
                    } else {
                        mView.noCourseAvail("No Course available for selected Course Groups");

                    }
                } else {
                    mView.onErrorWhileFetchData(pMasterDataResponse.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                String error = e.getMessage();
                // A 401 from Retrofit replaces the raw message with a re-login prompt. Every other
                // error passes its message through, and that message may be null.
                if (e instanceof HttpException && ((HttpException) e).code() == 401) {
                    error = "Please login again.Token has expired.";
                }
                mView.onErrorWhileFetchData(error);
            }
        });
    }

    public ApplicationManager getApplicationManager() {
        return applicationManager;
    }

    public LiveData<List<CourseViewModel>> getCourseList() {
        return mCourseList;
    }

    /**
     * Disposes the network request first. Then, for each course in the current list value, it
     * cancels the download and disposes and clears that course's subscription. Courses are skipped
     * entirely while the LiveData has no value yet.
     */
    public void onDestroy() {
        if (mNetworkDisposable != null) {
            mNetworkDisposable.dispose();
        }
        if (mCourseList != null && mCourseList.getValue() != null) {
            for (CourseViewModel courseViewModel : mCourseList.getValue()) {
                mDownloadingManager.cancelCourseDownload(courseViewModel);
                if (courseViewModel.getmDisposable() != null) {
                    courseViewModel.getmDisposable().dispose();
                    courseViewModel.setmDisposable(null);
                }
            }
        }

    }

    @Override
    public void downloadComplete() {

    }

    @Override
    public void cancelManually() {

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        AppUtils.logMessage("UnBind");
    }

    @Override
    public void onBindingDied(ComponentName name) {

    }

    @Override
    public void onNullBinding(ComponentName name) {

    }

    public void registerReciever() {
        isVisible = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnerel.elearning.util.constant.ACTION_START_SERVICE");
        intentFilter.addAction("com.pelnerel.elearning.util.constant.ACTION_STOP_SERVICE");
        // LocalBroadcastManager only delivers broadcasts sent inside this app process; each
        // registration must be paired with unRegisterReciever.
        LocalBroadcastManager.getInstance(mAppCompatActivity).registerReceiver(mMessageReceiver,
                intentFilter);
    }

    public void serviceInit() {

        // doInBackground runs off the main thread, and onPostExecute then receives its result on
        // the main thread, where the view may be touched.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPostExecute(Boolean running) {
                super.onPostExecute(running);
                // If the service is already running, nothing is fetched and no error is shown.
                if (!running) {
                    if (NetworkUtils.isConnected(mAppCompatActivity)) {
                        fetchDataFromServer();
                    } else {
                        mView.onErrorWhileFetchData("please check your network settings.");
                    }
                }

            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return DownloadJobForegroundService.isRunning();
            }
        }.execute();

    }

    public void startDownloadingService() {
        // The loading state is shown even when the checks below end up fetching nothing.
        mView.fetchingData();
            // Examples: data available and PREF_KEY_MASTER_DATA_STORED true gives no fetch. Data
            // available with the flag false or unset calls serviceInit. No data calls serviceInit
            // whatever the flag says.
            if (getApplicationManager().getDownloadingManager().isDataAvailable()) {
                if (!applicationManager.getPreferences().getBoolean("PREF_KEY_MASTER_DATA_STORED", false)) {
                    serviceInit();
                }
            } else {
                serviceInit();
            }

    }

    public void startForegroundService(MasterDataResponse pMasterDataResponse) {
        Intent intent = new Intent(mAppCompatActivity, DownloadJobForegroundService.class);
        intent.putExtra("KEY_API_REQUEST", false);
        // Putting the whole response in the Intent requires MasterDataResponse to be Serializable
        // or Parcelable.
        intent.putExtra("KEY_MASTER_DATA", pMasterDataResponse);

        // From API 26, a service started from the background must go through
        // startForegroundService, and the service must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mAppCompatActivity.startForegroundService(intent);
        } else {
            mAppCompatActivity.startService(intent);
        }
    }

    public void unRegisterReciever() {
        isVisible = false;
        LocalBroadcastManager.getInstance(mAppCompatActivity).unregisterReceiver(mMessageReceiver);
    }

}
