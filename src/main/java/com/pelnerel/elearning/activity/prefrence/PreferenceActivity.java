/*
 * Runs a settings screen built from preference headers and keeps a progress dialog
 * (DownloadFragment) in step with DownloadJobForegroundService. The activity hears two local
 * broadcast actions between onResume and onStop: the start action shows the dialog and the stop
 * action dismisses it. GeneralPreferencesFragment creates the static SettingPresenter, which the
 * activity later uses to pass back a folder picked in the file picker. That fragment's update
 * check asks the server for the latest version and compares it with a fixed number. It then either
 * opens an updater dialog or shows the progress dialog, stops the service and cancels all
 * downloads. The other nested fragments bind switches to AppPreferences or only inflate a
 * preference screen.
 */
package com.pelnerel.elearning.activity.prefrence;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nononsenseapps.filepicker.Utils;
import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.BaseActivity2;
import com.pelnerel.elearning.R;
import com.pelnerel.elearning.activity.interfaceview.SettingView;
import com.pelnerel.elearning.activity.presenter.SettingPresenter;
import com.pelnerel.elearning.downloadexecution.DownloadFragment;
import com.pelnerel.elearning.downloadexecution.DownloadJobForegroundService;
import com.pelnerel.elearning.downloadexecution.DownloadingManager;
import com.pelnerel.elearning.activity.dialog.AppUpdaterDialog;
import com.pelnerel.elearning.exceptionlogger.AppBasedException;
import com.pelnerel.elearning.util.AppUtils;
import com.pelnerel.elearning.util.CustomProgressDialog;
import com.pelnerel.elearning.util.DataResetUtils;
import com.pelnerel.elearning.util.MsgUtils;
import com.pelnerel.elearning.util.NetworkUtils;
import com.pelnerel.elearning.util.StorageUtil;
import com.pelnerel.elearning.util.data.AppPreferences;
import com.pelnerel.elearning.util.view.preference.WifiSwitchPreference;

import java.io.File;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreferenceActivity extends BaseActivity2  {
    /**
     * Registered in registerReciever together with ACTION_STOP_SERVICE; the receiver gets only
     * these two actions.
     */
    private static final String ACTION_START_SERVICE = "com.pelnerel.elearning.util.constant.ACTION_START_SERVICE";
    private static final String ACTION_STOP_SERVICE = "com.pelnerel.elearning.util.constant.ACTION_STOP_SERVICE";
    /**
     * Static and set in GeneralPreferencesFragment.onCreate, which replaces any earlier presenter.
     * onActivityResult drops a picked folder while this is still null.
     */
    public static SettingPresenter mSettingPresenter;
    /**
     * Holds the one dialog this activity tracks. The field keeps the old instance after dismiss,
     * so showUpgradingDialog finds it not visible and builds a new one.
     */
    private DownloadFragment mDialogFragment;
    // Fragment classes that the preference headers are allowed to open
    private String[] fragments = new String[]{GeneralPreferencesFragment.class.getName(),
            PdfRenderingPreferences.class.getName(),
            ManagerPreference.class.getName(),
            DatabasePreference.class.getName(),
            DeveloperDiagnosticFragment.class.getName()
    };
    /**
     * Only active between registerReciever in onResume and the unregister in onStop; broadcasts
     * sent while the activity is stopped are not received here.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logMessage("Prefe->" + intent.getAction());
            if (intent.getAction().equals(ACTION_START_SERVICE)) {
                showUpgradingDialog();
            } else if (intent.getAction().equals(ACTION_STOP_SERVICE)) {
                try {
                    dismissDialog();
                } catch (AppBasedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Does nothing when no dialog has been created yet, so it is safe to call from onStop and from
     * initializeProgressing before any show.
     */
    void dismissDialog() {
        try {
            if (mDialogFragment != null)
                mDialogFragment.dismiss();
        } catch (AppBasedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings the dialog in line with the service state on each resume, because start or stop
     * broadcasts sent while the receiver was unregistered are missed. If the service is running,
     * the dialog is shown unless a visible one already exists. Otherwise it is dismissed.
     */
    void initializeProgressing() {
        if (DownloadJobForegroundService.isRunning()) {
            if (mDialogFragment == null)
                showUpgradingDialog();
            else if (!mDialogFragment.isVisible()) {
                showUpgradingDialog();
            }
        } else {
            dismissDialog();
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        for (String fragment : fragments) {
            if (fragment.equals(fragmentName)) return true;
        }

        return super.isValidFragment(fragmentName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Only results for SettingPresenter.FILE_CODE are handled. Results with other codes, or
        // cancelled results, are dropped.
        if (requestCode == SettingPresenter.FILE_CODE) {
            if (resultCode == RESULT_OK) {
                if (mSettingPresenter != null) {
                    // The picker may return several URIs. Their file paths are joined with
                    // newlines into one string, and that whole string is then tested as a single
                    // folder.
                    List<Uri> files = Utils.getSelectedFilesFromResult(data);
                    StringBuilder sb = new StringBuilder();
                    for (Uri uri : files) {
                        if (sb.length() > 0) sb.append("\n");
                        sb.append(Utils.getFileForUri(uri).toString());
                    }
                    File folder = new File(sb.toString());
                    // A non-directory and a directory that cannot be written give the same toast.
                    // Only a writable directory reaches the presenter.
                    if (folder.isDirectory()) {
                        if (folder.canWrite()) {
                            mSettingPresenter.sendSelectedDirectoryPath(folder.getPath());
                        } else {
                            AppUtils.showShortToast(getApplicationContext(), "Please choose another directory.");
                        }
                    } else {
                        AppUtils.showShortToast(getApplicationContext(), "Please choose another directory.");
                    }

                }
            }
        }
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // The fragments these headers name are opened only if isValidFragment accepts their class
        // names.
        loadHeadersFromResource(R.xml.preference_headers, target);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked to portrait on screens of normal size or larger (not small).
        if (!AppUtils.isScreenSizeAtMost(Configuration.SCREENLAYOUT_SIZE_SMALL,this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered before the state sync. A stop or start broadcast sent right
        // after initializeProgressing reads the service state is therefore still caught.
        registerReciever();
        initializeProgressing();
    }

    @Override
    protected void onStop() {
        try {
            // Unregistering and then dismissing means no dialog stays open while the activity is
            // stopped. If the service is still running on return, initializeProgressing in
            // onResume shows it again.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    public void registerReciever() {
        IntentFilter iff = new IntentFilter();
        iff.addAction(ACTION_START_SERVICE);
        iff.addAction(ACTION_STOP_SERVICE);
        // A resume without a stop before it (a screen over this one only paused it) finds the
        // receiver still registered: it is taken off first, so it is registered once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, iff);

    }

    /**
     * Called from the receiver, from initializeProgressing and from GeneralPreferencesFragment's
     * update callbacks. A new DownloadFragment is built when there is none or the current one is
     * not visible, so a visible dialog is never shown twice. Every instance uses the tag
     * "UpgradingDialogFragment".
     */
    void showUpgradingDialog() {
        try {
            if (mDialogFragment == null) {
                mDialogFragment = DownloadFragment.newInstance();
                mDialogFragment.show(getFragmentManager(), "UpgradingDialogFragment");
            } else if (!mDialogFragment.isVisible()) {
                mDialogFragment = DownloadFragment.newInstance();
                mDialogFragment.show(getFragmentManager(), "UpgradingDialogFragment");
            }
        } catch (AppBasedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the PDF viewer preferences and mirrors two switches into AppPreferences. Each
     * switch's starting state is read from AppPreferences under the same key as the preference,
     * with false as default.
     */
    public static class PdfRenderingPreferences extends PreferenceFragment {
        SwitchPreference nightModeSwitch, scrollSwitch;
        AppPreferences mSharedPrefsHelper;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_pdf_viewer);
            mSharedPrefsHelper = ApplicationManager.get(getActivity()).getPreferences();

            nightModeSwitch = (SwitchPreference) findPreference("KEY_NIGHT_MODE");
            scrollSwitch = (SwitchPreference) findPreference("KEY_PDF_SCROLL");

            nightModeSwitch.setChecked(mSharedPrefsHelper.getBoolean("KEY_NIGHT_MODE", false));
            scrollSwitch.setChecked(mSharedPrefsHelper.getBoolean("KEY_PDF_SCROLL", false));

            nightModeSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The value is copied to AppPreferences. Returning true lets the switch accept
                    // the change and show it.
                    mSharedPrefsHelper.putBoolean("KEY_NIGHT_MODE", (boolean) newValue);
                    return true;
                }
            });
            scrollSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    mSharedPrefsHelper.putBoolean("KEY_PDF_SCROLL", (boolean) newValue);
                    return true;
                }
            });
        }
    }

    /**
     * Inflates the developer diagnostic screen with one switch for KEY_DEV_TESTING_MODE. The
     * switch's starting state comes from AppPreferences, and tapping it asks for confirmation
     * before anything is reset.
     */
    public static class DeveloperDiagnosticFragment extends PreferenceFragment {
        SwitchPreference devTestPref;
        AppPreferences mSharedPrefsHelper;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_dev_diagnostic);
            mSharedPrefsHelper = ApplicationManager.get(getActivity()).getPreferences();
            devTestPref = (SwitchPreference) findPreference("KEY_DEV_TESTING_MODE");
            devTestPref.setChecked(mSharedPrefsHelper.getBoolean("KEY_DEV_TESTING_MODE", false));
            // For a SwitchPreference the framework toggles and saves the new state to its own
            // shared preferences before this click listener runs. The dialog therefore opens with
            // the new value already stored there. The dialog cannot be cancelled, so exactly one
            // of its two buttons decides the outcome.
            devTestPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    new AlertDialog.Builder(DeveloperDiagnosticFragment.this.getActivity())
                            .setCancelable(false).setTitle("Developer Diagnostic")
                            .setMessage("Would you like to delete all files associated with the database and change the API point?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The Yes branch accepts the new state. For example, with the
                                    // switch off, a tap stores true, Yes copies true to
                                    // AppPreferences, and the API service, database tables and app
                                    // data are then reset.
                                    boolean isDevMode = preference.getSharedPreferences()
                                            .getBoolean("KEY_DEV_TESTING_MODE", false);
                                    mSharedPrefsHelper.putBoolean("KEY_DEV_TESTING_MODE", isDevMode);
                                    ((ApplicationManager) getActivity().getApplicationContext()).networkManager().initApiService();
                                    ApplicationManager.get(getActivity()).getDatabaseManager().clearAllTables();
                                    DataResetUtils.resetData(getActivity(), ApplicationManager.get(getActivity()));
                                }
                            }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The Cancel branch negates the freshly stored value to get the old
                            // one back. For example, a tap from off stores true, so the old value
                            // is !true = false. Writing it and calling setChecked(false) turns the
                            // switch off again in both stores.
                            boolean isDevMode = !preference.getSharedPreferences()
                                    .getBoolean("KEY_DEV_TESTING_MODE", false);
                            mSharedPrefsHelper.putBoolean("KEY_DEV_TESTING_MODE", isDevMode);
                            devTestPref.setChecked(isDevMode);
                        }
                    }).show();
                    return false;
                }
            });
        }
    }

    /**
     * Only inflates R.xml.preferences_diagnostics and keeps the screen and the default
     * SharedPreferences. No listeners are attached here.
     */
    public static class DatabasePreference extends PreferenceFragment {

        Button btn_cancel, btn_verify;
        EditText et_pass;

        AlertDialog mAlertDialog;
        Preference liveTracking, loadimages;
        PreferenceScreen preferenceScreen;
        SharedPreferences mPreferences;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences_diagnostics);
            preferenceScreen = getPreferenceScreen();
            mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        }
    }

    /**
     * Only inflates R.xml.preference_manager and keeps the screen and the default
     * SharedPreferences. No listeners are attached here.
     */
    public static class ManagerPreference extends PreferenceFragment {

        Button btn_cancel, btn_verify;
        EditText et_pass;

        AlertDialog mAlertDialog;
        Preference liveTracking, loadimages;
        PreferenceScreen preferenceScreen;
        SharedPreferences mPreferences;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preference_manager);


            preferenceScreen = getPreferenceScreen();

            mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        }
    }

    /**
     * Main settings page. It implements SettingView so SettingPresenter can hand back a chosen
     * update time or download folder. It also runs the update check from the checkForUpdate
     * preference.
     */
    public static class GeneralPreferencesFragment extends PreferenceFragment implements SettingView {
        WifiSwitchPreference prefSwitchWifi;
        DownloadingManager mDownloadingManager;
        /**
         * Guards the stop sequence in the no-update branch: once set, more taps within 5000 ms
         * skip it. A delayed Handler task clears it again. The failure and unsuccessful-response
         * paths do not check it but do schedule the same reset.
         */
        boolean isClick=false;
        Button btn_cancel, btn_verify;
        EditText et_pass;
        Preference changeDepartment;
        AlertDialog mAlertDialog;
        Preference mCheckForUpdate, switch_Wifi;
        Preference mDownloadFolderLocation, setTimeKey;
        PreferenceScreen preferenceScreen;
        SharedPreferences mPreferences;
        StorageUtil mStorageUtil;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);


        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences_general);


            preferenceScreen = getPreferenceScreen();
            mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            mStorageUtil = ((ApplicationManager) getActivity().getApplicationContext()).getStorageUtil();
            mDownloadingManager = ((ApplicationManager) getActivity().getApplicationContext()).getDownloadingManager();
            // Creates the presenter and publishes it through the activity's static field. The
            // folder picker result, which lands in the activity's onActivityResult, is then
            // forwarded to this presenter.
            mSettingPresenter = new SettingPresenter(this, getActivity());
            mCheckForUpdate = findPreference("checkForUpdate");

            mDownloadFolderLocation = findPreference("downloadLocationKey");

            setTimeKey = findPreference("setTimeKey");

            switch_Wifi = findPreference("wifiEnableKey");

            changeDepartment = findPreference("changeDepartment");

            // The stored Wi-Fi flag from StorageUtil is used as the preference's default, and the
            // change listener below writes each new value back to StorageUtil.
            switch_Wifi.setDefaultValue(mStorageUtil.getWifiEnabled());
            mDownloadFolderLocation.setSummary(mStorageUtil.getDownloadLocation());
            // Summaries show the folder and time currently held by StorageUtil.
            // selectDownloadLocation and selectAutomaticallyUpdateTime keep them current
            // afterwards.
            setTimeKey.setSummary(mStorageUtil.getAutoUpdateTime());
            switch_Wifi.setOnPreferenceChangeListener((preference, newValue) -> {
                mStorageUtil.setWifiEnabled((boolean) newValue);
                AppUtils.logMessage("true");
                return true;
            });
            mCheckForUpdate.setOnPreferenceClickListener(preference -> {
                // Without a network, only a toast is shown and no request is made.
                if(!NetworkUtils.isNetworkAvailable(getActivity())){
                    MsgUtils.showToast(getActivity(),1,getString(R.string.networkSettingMessage),MsgUtils.ToastLength.LONG);
                    return false;
                }
                // The progress dialog cannot be cancelled by the user. Each of the two callbacks
                // below dismisses it first.
                ProgressDialog dialog = new CustomProgressDialog(getActivity());

                dialog.setCancelable(false);
                dialog.setTitle("Please wait");
                dialog.setMessage("Check for app update");
                dialog.show();
                // The company value is read from the default SharedPreferences under
                // "user-company", with an empty string as default.
                ApplicationManager.get(getActivity()).networkManager().getLatestAppVersion(mPreferences.getString("user-company", ""), new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable e) {
                        e.printStackTrace();
                        dialog.dismiss();
                       // The toast is posted through runOnUiThread, so it runs on the UI thread
                       // whichever thread delivers the callback.
                       getActivity().runOnUiThread(() -> {
                           MsgUtils.showToast(getActivity(),1,e.getMessage(),MsgUtils.ToastLength.LONG);
                       });
                        ((PreferenceActivity) getActivity()).showUpgradingDialog();
                        Intent stopIntent = new Intent(getActivity(),DownloadJobForegroundService.class);
                        getActivity().stopService(stopIntent);
                        mDownloadingManager.cancelAll();
                        getActivity().runOnUiThread(()->{
                            // The Handler is created inside runOnUiThread, so it binds to the main
                            // looper and the reset runs there after 5000 ms.
                            new Handler().postDelayed(()->{
                                 isClick=false;
                            },5000);
                        });
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        dialog.dismiss();
                        try {
                            if (response.isSuccessful()) {
                                String newVersion=null;
                                try {
                                    newVersion = Objects.requireNonNull(response.body()).string();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // serverVersion starts at 0, so a missing or unreadable version
                                // never counts as newer. appVersion is fixed at 32. For example,
                                // "data":"33" gives 33 > 32 and leads to the updater dialog, while
                                // "32" or a non-numeric value takes the else branch.
                                Integer serverVersion = 0;
                                Integer appVersion = 32;


                                try {
                                    JSONObject jObject = new JSONObject(newVersion);
                                    // getString throws a JSONException when "data" is absent; the
                                    // catch below handles it and leaves serverVersion at 0.
                                    if (jObject.getString("data") != null) {
                                        // A non-numeric "data" leaves serverVersion at 0.
                                        serverVersion = Integer.parseInt(jObject.getString("data"));
                                    }
                                } catch (JSONException | NumberFormatException err) {
                                    err.printStackTrace();
                                }
                                if (newVersion != null) {
                                    // The testing flag is read from the fragment's shared
                                    // preferences under "testingMode". When it is true, no updater
                                    // dialog appears even for a higher server version.
                                    boolean isDevMode = getPreferenceManager().getSharedPreferences().getBoolean("testingMode", false);

                                    if (serverVersion > appVersion && !isDevMode) {
                                        AppUtils.logMessage(newVersion);
                                        // The dialog receives the server version as text plus
                                        // AppPreferences. It cannot be cancelled and is shown
                                        // under DownloadFragment's simple class name as tag.
                                        DialogFragment updaterDialog = AppUpdaterDialog.getInstance(serverVersion.toString()
                                                , ((ApplicationManager) getActivity().getApplicationContext()).getPreferences());
                                        updaterDialog.setCancelable(false);
                                        updaterDialog.show(getActivity().getFragmentManager(), DownloadFragment.class.getSimpleName());


                                    } else {
                                        // No newer version found: the progress dialog is shown,
                                        // the foreground service stopped and every download
                                        // cancelled, at most once per 5 seconds thanks to isClick.
                                        if(!isClick) {
                                            isClick = true;
                                            ((PreferenceActivity) getActivity()).showUpgradingDialog();
                                            Intent stopIntent = new Intent(getActivity(), DownloadJobForegroundService.class);
                                            getActivity().stopService(stopIntent);
                                            mDownloadingManager.cancelAll();
                                            getActivity().runOnUiThread(() -> {
                                                new Handler().postDelayed(() -> {
                                                      isClick = false;
                                                }, 5000);
                                            });
                                        }
                                    }
                                }

                            } else {
                                ((PreferenceActivity) getActivity()).showUpgradingDialog();
                                Intent stopIntent = new Intent(getActivity(), DownloadJobForegroundService.class);
                                getActivity().stopService(stopIntent);
                                mDownloadingManager.cancelAll();
                                getActivity().runOnUiThread(() -> {
                                    new Handler().postDelayed(() -> {
                                        isClick = false;
                                    }, 5000);
                                });
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // Returning false leaves any default handling of the preference click to the
                // framework.
                return false;
            });
            changeDepartment.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // Opens DepartmentDialogActivity. Nothing in this fragment waits for a result
                    // from it.
                    Intent intent = new Intent(getActivity(), DepartmentDialogActivity.class);
                    startActivity(intent);
                    return false;

                }
            });

            mDownloadFolderLocation.setOnPreferenceClickListener(preference -> {
                // The presenter opens the folder picker. Its result comes back through the
                // activity's onActivityResult with SettingPresenter.FILE_CODE.
                mSettingPresenter.openDirectoryDialog();
                return true;
            });

            setTimeKey.setOnPreferenceClickListener(preference -> {
                mSettingPresenter.openTimePickerDialog();
                return true;
            });
        }

        /**
         * SettingView callback for a chosen time: updates the visible summary, then stores the
         * time in StorageUtil.
         */
        @Override
        public void selectAutomaticallyUpdateTime(String time) {
            setTimeKey.setSummary(time);
            mStorageUtil.setAutoUpdateTime(time);
        }

        /**
         * SettingView callback for a chosen folder: stores the path in StorageUtil first, then
         * shows it as the summary.
         */
        @Override
        public void selectDownloadLocation(String path) {
            mStorageUtil.setDownloadLocation(path);
            mDownloadFolderLocation.setSummary(path);
        }

        /**
         * Left empty; the Wi-Fi switch is handled by its own change listener in onCreate instead.
         */
        @Override
        public void downloadOverWifi(boolean set) {
        }

        public void onInternetDisconnected() {

        }
    }
}
