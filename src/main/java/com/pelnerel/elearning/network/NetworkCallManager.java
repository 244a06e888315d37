/*
 * Wraps ApiService for screens and background code: the constructor builds the service from an
 * injected Retrofit builder, and each call method reads the Authorization header from
 * AppPreferences. Account calls run as enqueued Calls, show a progress dialog the user cannot
 * dismiss, and report into a MutableLiveData. Course and progress calls hand RxJava Singles to
 * observers the caller supplies. Methods that take an activity first check connectivity and return
 * without a request when offline. HTTP errors on the account calls go through handleHttpError,
 * where a 401 also resets stored data.
 */
package com.pelnerel.elearning.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;

import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.R;
import com.pelnerel.elearning.model.BaseResponse;
import com.pelnerel.elearning.model.CourseGroup;
import com.pelnerel.elearning.model.MasterDataResponse;
import com.pelnerel.elearning.model.StatusResultModel;
import com.pelnerel.elearning.model.StatusResultResponse;
import com.pelnerel.elearning.util.AppUtils;
import com.pelnerel.elearning.util.DataResetUtils;
import com.pelnerel.elearning.util.MsgUtils;
import com.pelnerel.elearning.util.data.AppPreferences;

import io.reactivex.SingleObserver;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;

public class NetworkCallManager {

    /**
     * Built by initApiService and read by every call method, so a rebuild takes effect on the next
     * request.
     */
    private ApiService apiService;
    private AppPreferences preferences;
    /**
     * Shared injected builder; initApiService overwrites its base URL each time it runs.
     */
    private Retrofit.Builder retrofitBuilder;
    /**
     * Only used to reset data when a request returns 401.
     */
    private ApplicationManager applicationManager;

    @Inject
    public NetworkCallManager(Retrofit.Builder retrofitBuilder, ApplicationManager applicationManager, AppPreferences preferences) {
        this.retrofitBuilder = retrofitBuilder;
        this.preferences = preferences;
        this.applicationManager = applicationManager;
        // Must run here because every call method uses apiService, which stays null until built.
        initApiService();
    }

    /**
     * Result codes carried in server responses; each constant's int equals its position, and
     * toResponseType maps the ints back.
     */
    public enum ResponseType {
        SUCCESS(0),
        FAIL(1),
        ERROR(2),
        PROMPT(3),
        CONFIRM(4);

        private final int type;

        ResponseType(final int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }


    /**
     * Unknown codes fall back to FAIL, e.g. 7 or -1 gives FAIL, so
     * ResponseObserver.isDataAbleToRead treats them as not readable.
     */
    public static ResponseType toResponseType(int type) {
        switch (type) {
            case 0:
                return ResponseType.SUCCESS;
            case 1:
                return ResponseType.FAIL;
            case 2:
                return ResponseType.ERROR;
            case 3:
                return ResponseType.PROMPT;
            case 4:
                return ResponseType.CONFIRM;
            default:
                return ResponseType.FAIL;
        }
    }

    /**
     * Public so it can run again after the dev-testing preference changes, which rebuilds
     * apiService against the other path.
     */
    public void initApiService() {

        String baseUrl = "";

        // The host comes from the elearning.host system property or a default, and only the path
        // differs between modes. Retrofit needs the base URL to end in a slash, and ApiService's
        // relative paths are appended to it, so in normal mode EmployeeLogin resolves to host +
        // /Api/ + api/v1/Account/EmployeeLogin.
        if (preferences.getBoolean("KEY_DEV_TESTING_MODE", false)) {
            baseUrl = System.getProperty("elearning.host", "https://www.api-server.example") + "/ApiDev/";
        } else {
            baseUrl = System.getProperty("elearning.host", "https://www.api-server.example") + "/Api/";
        }

        AppUtils.logMessage("reinitializeRetrofitBuilder" + baseUrl);
        retrofitBuilder.baseUrl(baseUrl);
        apiService = retrofitBuilder.build().create(ApiService.class);
    }

    /**
     * Posts company, pno and the new password with the stored auth header. completeLiveData then
     * gets one of three values: the body text on success; null on an HTTP error, an empty body or
     * a read failure; or the Throwable on a transport failure. Observers tell the outcomes apart
     * by type.
     */
    public void setEmployeePassword(String clientName, String pno, String password, MutableLiveData<Object> completeLiveData, AppCompatActivity activity) {

        if (!checkNetworkConnection(activity)) {
            return;
        }

        // The dialog cannot be cancelled by the user, so both callbacks dismiss it before anything
        // else.
        ProgressDialog mProgressDialog = AppUtils.createProgressDialog(activity);
        mProgressDialog.setMessage("Setting Password...");
        mProgressDialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("company", clientName);
        map.put("pno", pno);
        map.put("password", password);

        retrofit2.Call<ResponseBody> call = apiService.setEmployeePassword(preferences.getAuthHeader(), map);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(@androidx.annotation.NonNull retrofit2.Call<ResponseBody> call, @androidx.annotation.NonNull Response<ResponseBody> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // string() consumes the body, so it can be read only once; an
                            // IOException while reading is reported as null, like an empty body.
                            completeLiveData.setValue(response.body().string());
                        } catch (IOException e) {
                            completeLiveData.setValue(null);
                            e.printStackTrace();
                        }
                    } else {
                        completeLiveData.setValue(null);
                    }
                } else {
                    // The toast, and for 401 the data reset, comes first; observers then see null,
                    // the same as for an empty body.
                    handleHttpError(activity, response.code());
                    completeLiveData.setValue(null);
                }
            }

            @Override
            public void onFailure(@androidx.annotation.NonNull retrofit2.Call<ResponseBody> call, @androidx.annotation.NonNull Throwable t) {
                mProgressDialog.dismiss();
                t.printStackTrace();
                // Passing the Throwable itself rather than null lets observers tell a transport
                // failure from an HTTP error.
                completeLiveData.setValue(t);
            }
        });
    }

    /**
     * Sends the same request both for checking a user and for logging in; an empty passcode only
     * changes the dialog text, e.g. passcode "" shows Checking User.... passcode must not be null,
     * since isEmpty is called on it. Returns null when offline without touching completeLiveData.
     * Otherwise it returns the same completeLiveData, which is filled later exactly as in
     * setEmployeePassword.
     */
    public MutableLiveData<Object> loginEmployee(String company, String pno, String firstName, String lastName, String passcode, MutableLiveData<Object> completeLiveData, AppCompatActivity activity) {

        if (!checkNetworkConnection(activity)) {
            return null;
        }

        ProgressDialog mProgressDialog = AppUtils.createProgressDialog(activity);
        if (passcode.isEmpty()) {
            mProgressDialog.setMessage("Checking User...");
        } else {
            mProgressDialog.setMessage("Logging in...");
        }
        mProgressDialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("company", company);
        map.put("pno", pno);
        map.put("FirstName", firstName);
        map.put("LastName", lastName);
        map.put("password", passcode);

        // Login sends no Authorization header, unlike the other account calls.
        retrofit2.Call<ResponseBody> call = apiService.employeeLogin(map);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(@androidx.annotation.NonNull retrofit2.Call<ResponseBody> call, @androidx.annotation.NonNull Response<ResponseBody> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            completeLiveData.setValue(response.body().string());
                        } catch (IOException e) {
                            completeLiveData.setValue(null);
                            e.printStackTrace();
                        }
                    } else {
                        completeLiveData.setValue(null);
                    }
                } else {
                    handleHttpError(activity, response.code());
                    completeLiveData.setValue(null);
                }
            }

            @Override
            public void onFailure(@androidx.annotation.NonNull retrofit2.Call<ResponseBody> call, @androidx.annotation.NonNull Throwable t) {
                mProgressDialog.dismiss();
                t.printStackTrace();
                completeLiveData.setValue(t);
            }
        });
        return completeLiveData;
    }

    /**
     * Unlike fetchCourses, results are observed on the io scheduler, so the observer's callbacks
     * run off the main thread. They must switch threads before touching views, which
     * ResponseObserver does with runOnUiThread.
     */
    public void fetchAllCourses(AppCompatActivity activity, SingleObserver<MasterDataResponse> observer, String[] courseIds) {
        if (checkNetworkConnection(activity)) {
            io.reactivex.Single<MasterDataResponse> observable = apiService.getAllCoursesWithDetails(preferences.getAuthHeader(), courseIds);
            observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(observer);
        }
    }

    /**
     * No connectivity check: when offline the request fails and the error reaches observer.onError
     * on the main thread.
     */
    public void fetchCourses(SingleObserver<MasterDataResponse> observer, String[] courseIds) {
        io.reactivex.Single<MasterDataResponse> observable = apiService.getAllCoursesWithDetails(preferences.getAuthHeader(), courseIds);
        observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * Same request as the overload below but with no connectivity check, so it needs no activity
     * and failures reach observer.onError.
     */
    public void saveUserProgress(SingleObserver<StatusResultResponse> observer, List<StatusResultModel> statusResults) {
        io.reactivex.Single<StatusResultResponse> observable = apiService.saveUserProgress(preferences.getAuthHeader(), statusResults);
        observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * When offline a toast is shown and the observer is never subscribed, so it gets neither
     * onSuccess nor onError.
     */
    public void saveUserProgress(AppCompatActivity activity, SingleObserver<StatusResultResponse> observer, List<StatusResultModel> statusResults) {

        if (checkNetworkConnection(activity)) {
            io.reactivex.Single<StatusResultResponse> observable = apiService.saveUserProgress(preferences.getAuthHeader(), statusResults);
            observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }
    }

    /**
     * Same offline rule as saveUserProgress: with no subscription, the observer receives no
     * callback at all.
     */
    public void fetchCourseGroups(final AppCompatActivity activity, SingleObserver<BaseResponse<CourseGroup>> observer) {
        if (checkNetworkConnection(activity)) {
            io.reactivex.Single<BaseResponse<CourseGroup>> call = apiService.getAllCourseGroups(preferences.getAuthHeader());
            call.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }
    }

    /**
     * AppType is fixed. The caller's callback gets the raw response and handles HTTP errors
     * itself, since handleHttpError is not applied here.
     */
    public void getLatestAppVersion(String clientName, retrofit2.Callback<ResponseBody> callBack) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ClientName", clientName);
        map.put("AppType", "ELearningApp");
        retrofit2.Call<ResponseBody> call = apiService.getLatestAppVersion(preferences.getAuthHeader(), map);
        call.enqueue(callBack);
    }

    /**
     * No connectivity check or dialog; the caller's callback receives the raw response.
     */
    public void getAwsConfiguration(retrofit2.Callback<ResponseBody> callBack) {
        retrofit2.Call<ResponseBody> call = apiService.getAwsConfiguration(preferences.getAuthHeader());
        call.enqueue(callBack);
    }


    //================NETWORK OPERATION===============
    public boolean checkNetworkConnection(AppCompatActivity activity) {
        // A false result has already shown the network-settings message, so callers only need to
        // return.
        if (!com.pelnerel.elearning.util.NetworkUtils.isNetworkAvailable(activity)) {
            showNetworkMessage(activity, activity.getString(R.string.networkSettingMessage));
            return false;//network not available
        }
        return true;
    }

    public void showNetworkMessage(AppCompatActivity activity, String msg) {
        // Type 1 makes MsgUtils show msg as given.
        MsgUtils.showToast(activity, 1, msg, MsgUtils.ToastLength.LONG);
    }

    /**
     * Only shows a toast per status, except that 401 also resets stored data through
     * DataResetUtils. Any code without a case, e.g. 403, shows its number in a long toast.
     */
    public void handleHttpError(final Activity mActivity, int code) {

        //Handle Http error---------------------------
        switch (code) {
            case 400:
                Toast.makeText(mActivity, "Bad Request error", Toast.LENGTH_SHORT).show();
                break;
            case 401:
                Toast.makeText(mActivity, "Token has expired.", Toast.LENGTH_SHORT).show();
                DataResetUtils.resetData(mActivity, applicationManager);
                break;
            case 500:
                Toast.makeText(mActivity, "Internal sever error", Toast.LENGTH_SHORT).show();
                break;
            case 508:
                Toast.makeText(mActivity, "Loop Detected error", Toast.LENGTH_SHORT).show();
                break;
            case 504:
                Toast.makeText(mActivity, "Gateway Timeout error", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(mActivity, "Error: Status Code " + code, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
