/*
 * Runs the login screen. It collects company, user ID, optional first and last name and password,
 * sends login or set-password requests through NetworkCallManager, and handles each reply on
 * loginLiveData in onChanged. Replies reveal further fields (names, password, confirm password)
 * until the credentials are accepted. checkForAppUpdate then fetches the latest version and either
 * offers an update dialog or calls proceedToNextScreen, which stores the login details and opens
 * CourseActivity or StepperActivity. A filePath extra instead makes onCreate only try to install
 * that file, and onResume keeps requesting storage permissions until they are granted.
 */
package com.pelnerel.elearning;

import android.Manifest;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.pelnerel.elearning.activity.CourseActivity;
import com.pelnerel.elearning.activity.dialog.AboutDialogFragment;
import com.pelnerel.elearning.activity.dialog.AppUpdaterDialog;
import com.pelnerel.elearning.appstepper.StepperActivity;
import com.pelnerel.elearning.bindings.ActivityMainBinding;
import com.pelnerel.elearning.downloadexecution.DownloadFragment;
import com.pelnerel.elearning.exceptionlogger.AppBasedException;
import com.pelnerel.elearning.network.NetworkCallManager;
import com.pelnerel.elearning.util.AppUtils;
import com.pelnerel.elearning.util.CustomProgressDialog;
import com.pelnerel.elearning.util.DataResetUtils;
import com.pelnerel.elearning.util.MsgUtils;
import com.pelnerel.elearning.util.NetworkUtils;
import com.pelnerel.elearning.util.PermissionHelper;
import com.pelnerel.elearning.util.ResultCode;
import com.pelnerel.elearning.util.data.AppPreferences;

import java.io.File;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements PermissionHelper.PermissionCallbacks, Observer<Object> {
    ActivityMainBinding binding;
    AppPreferences preferences;
    /**
     * Last token_Key read from a successful reply, also persisted as user-token.
     */
    String token;
    /**
     * Read and write storage are requested together, and hasStoragePermissions requires both of
     * them.
     */
    private static String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Shared result channel for login and set-password calls; onChanged acts on String and
     * Throwable values and ignores any other type.
     */
    MutableLiveData<Object> loginLiveData;
    NetworkCallManager networkManager;
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only logs; the screen keeps working, and onResume asks again the next time the activity
        // resumes.
        if (!hasStoragePermissions()) {
            AppUtils.logMessage("PermissonFalse");
        }
    }
/**
 * True only when both read and write external storage are granted; if either is missing the result
 * is false.
 */
boolean hasStoragePermissions(){
    return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) ==  PackageManager.PERMISSION_GRANTED;
}
    /**
     * Shows a non-cancelable progress dialog while the version request runs, sending the trimmed
     * company name. Both callbacks post their work through runOnUiThread before they dismiss the
     * dialog or touch views.
     */
    void checkForAppUpdate() {
        ProgressDialog progressDialog = new CustomProgressDialog(MainActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Please wait");
        progressDialog.setMessage("Check for app update");
        progressDialog.show();
        networkManager.getLatestAppVersion(binding.companyEditText.getText().toString().trim(),new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // A successful reply whose body or version can't be read still moves on:
                        // bodyString stays null, or latestVersion stays 0, and both paths reach
                        // proceedToNextScreen.
                        if(response.isSuccessful()){
                            String bodyString = null;
                            int latestVersion=0;
                            try {
                                bodyString = Objects.requireNonNull(response.body()).string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONObject responseJson=new JSONObject(bodyString);
                                if(responseJson.getString("data")!=null){
                                    latestVersion=Integer.parseInt(responseJson.getString("data"));
                                }
                            } catch (JSONException | NumberFormatException | NullPointerException e) {
                                e.printStackTrace();
                            }
                            if (bodyString != null) {
                                Boolean testingMode = preferences.getBoolean("testingMode", false);
                                // The update dialog appears only when the server's version is
                                // above 32 and testingMode is off. For example, data "33" with
                                // testingMode false shows the dialog, while "32", or testingMode
                                // true, goes straight to proceedToNextScreen.
                                if (latestVersion > 32 && !testingMode) {
                                    AppUtils.logMessage(latestVersion+"");
                                    showUpdateDialog(latestVersion+"");
                                } else {
                                    proceedToNextScreen();
                                }
                            }else{
                                proceedToNextScreen();
                            }
                        }else{
                            // Error statuses keep the user on this screen: 404 is reported as a
                            // wrong company name, 500 as a server error, and any other code is
                            // shown as the bare number.
                            switch (response.code()) {
                                case 404:
                                    networkManager.showNetworkMessage(MainActivity.this, "Please enter correct company name.");
                                    break;
                                case 500:
                                    networkManager.showNetworkMessage(MainActivity.this, "Internal server error");
                                    break;
                                default:
                                    networkManager.showNetworkMessage(MainActivity.this, response.code() + "");
                                    break;
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // A network failure still lets the user through after the error toast,
                        // unlike an error status code.
                        MsgUtils.showToast(MainActivity.this,1, t.getMessage() , MsgUtils.ToastLength.LONG);

                        proceedToNextScreen();
                    }
                });
            }
        });
    }

    /**
     * Second step for users without a password: the company and user ID layouts are disabled and
     * the name fields appear, with focus on first name. Because both name layouts are now visible,
     * the login button's checks require both names.
     */
    void showLoginFields(){
        binding.companyLayout.setEnabled(false);
        binding.userIdLayout.setEnabled(false);
        binding.firstNameLayout.setVisibility(View.VISIBLE);
        binding.firstNameEditText.requestFocus();
        binding.lastNameLayout.setVisibility(View.VISIBLE);
        binding.loginButton.setText("LOGIN");
    }

    /**
     * Uses request code 1, the same value as the ResultCode annotation, with this activity as the
     * receiver for the result.
     */
    @ResultCode(1)
    public  void requestStoragePermissions() {
        if (PermissionHelper.hasPermissions(this, MainActivity.permissions)) {
            // Permissions already granted.
            Log.i("log>>", "Log");
        } else {
            // Ask for the storage permissions.
            PermissionHelper.requestPermissions(this, binding.mainLayout,
                    getString(R.string.rationale_location_contacts), 1,MainActivity.permissions);
        }
    }

    /**
     * Saves the login flag, base URL and current field values before navigating, so the next
     * launch skips this screen in onCreate. The base URL starts from the elearning.host system
     * property when it is set, followed by /ApiDev/ in dev testing mode and /Api/ otherwise.
     */
    void proceedToNextScreen(){
        preferences.putBoolean("USER_IS_LOGIN", true);
        String baseUrl="";
        if(preferences.getBoolean("KEY_DEV_TESTING_MODE",false)){
            baseUrl=System.getProperty("elearning.host", "https://www.elearning-api.example") + "/ApiDev/";
        }else{
            baseUrl=System.getProperty("elearning.host", "https://www.elearning-api.example") + "/Api/";
        }
            preferences.putString("USER_BASE_URL", baseUrl);
        // The company is stored in upper case; onCreate reads it back to prefill and hide the
        // company field.
        preferences.putString("user-company", binding.companyEditText.getText().toString().trim().toUpperCase());
        preferences.putString("user-pno", binding.userIdEditText.getText().toString().trim());
        preferences.putString("user-password", binding.passwordEditText.getText().toString().trim());
      if( preferences.getBoolean("USER_IS_LOGIN", false)){
            // Users who finished the stepper go straight to courses, otherwise the stepper runs
            // first. In both cases this activity finishes, so Back doesn't return to the login
            // screen.
            if(preferences.getBoolean("PREF_KEY_STEPPER_COMPLETED",false)){
                    startActivity(new Intent(this, CourseActivity.class));
                    finish();
            }else{
                startActivity(new Intent(this, StepperActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onChanged(@Nullable Object s) {
        if(s!=null){
            try {
                if(s instanceof String){
                    JSONObject response=new JSONObject((String) s);
                    boolean success = NetworkCallManager.toResponseType(response.getInt("responseType")) == NetworkCallManager.ResponseType.SUCCESS;
                    if (success) {
                        String message = response.getString("message");
                        // A set-password reply is recognised by this message text and starts the
                        // update check; the data block below still runs afterwards.
                        if (message.contains("Password updated successfully.")) {
                            networkManager.showNetworkMessage(MainActivity.this, message);
                            checkForAppUpdate();
                        }
                        JSONObject obj = response.optJSONObject("data");
                        // Without a data object only the message check above applies, and no token
                        // is stored.
                        if (obj != null) {
                            token = obj.optString("token_Key");
                            preferences.putString("user-token", token);
                            if (obj.has("awsCredentials")) {
                                JSONObject credentials = obj.optJSONObject("awsCredentials");
                                if (credentials != null) {
                                    preferences.putString("user-aws-token", credentials.optString("secretKey"));
                                    preferences.putString("user-aws-key", credentials.optString("accessKey"));
                                }
                            }

                            // Replies without canSetPassword store only the token and leave the
                            // layout unchanged.
                            if (obj.has("canSetPassword")) {
                                if (obj.getBoolean("canSetPassword")) {
                                    if (obj.getBoolean("isPasswordSet")) {

                                        // The first reply with a password already set only reveals
                                        // the password field. The next login click, with the
                                        // password now visible, reaches checkForAppUpdate.
                                        if (binding.passwordLayout.getVisibility() == View.GONE) {
                                            binding.passwordLayout.setVisibility(View.VISIBLE);
                                            binding.loginButton.setText("LOGIN");
                                        } else {
                                            checkForAppUpdate();
                                        }
                                    } else {
                                        showLoginFields();
                                    }

                                    // Runs after the branch above, so the name fields that
                                    // showLoginFields just revealed are hidden again in favour of
                                    // the password, confirm and set-password fields whenever a
                                    // token is present.
                                    if (obj.has("token_Key")) {
                                        if (!obj.getBoolean("isPasswordSet")) {
                                            binding.userIdLayout.setEnabled(false);
                                            binding.firstNameLayout.setVisibility(View.GONE);
                                            binding.lastNameLayout.setVisibility(View.GONE);
                                            binding.passwordLayout.setVisibility(View.VISIBLE);
                                            binding.confirmPasswordLayout.setVisibility(View.VISIBLE);
                                            binding.setPasswordLayout.setVisibility(View.VISIBLE);
                                            binding.loginButton.setVisibility(View.GONE);
                                        }
                                    }
                                } else {

                                    if (obj.getBoolean("isPasswordSet")) {
                                        if (binding.passwordLayout.getVisibility() == View.GONE) {
                                            binding.passwordLayout.setVisibility(View.VISIBLE);
                                            binding.loginButton.setText("LOGIN");
                                        } else {
                                            checkForAppUpdate();
                                        }
                                    } else {
                                        // Without canSetPassword and without a password, the first
                                        // reply reveals the name fields. Logging in again once the
                                        // names are filled moves on to the update check.
                                        if (binding.firstNameLayout.getVisibility() == View.GONE) {
                                            showLoginFields();
                                        } else {
                                            checkForAppUpdate();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        String message = response.getString("message");
                        networkManager.showNetworkMessage(MainActivity.this, message);
                    }
                }else if(s instanceof Throwable){
                    Throwable throwable= (Throwable) s;
                    networkManager.showNetworkMessage(MainActivity.this,throwable.getMessage());
                }
            }catch (AppBasedException e) {
                e.printStackTrace();
            }catch (JSONException ex){
                new AppBasedException(ex).printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both collaborators come from the application object, so the app must run with
        // ApplicationManager as its application class or these casts throw.
        networkManager=((ApplicationManager) getApplicationContext()).networkManager();
        preferences = ((ApplicationManager) getApplicationContext()).getPreferences();
        // When started with a filePath extra, the activity only tries to install that file and
        // never inflates the layout or registers listeners.
        if (getIntent().getStringExtra("filePath") !=null) {
            installUpdate(new File(getIntent().getStringExtra("filePath")));
        }else{

            binding = DataBindingUtil.setContentView(this,R.layout.activity_main);
            loginLiveData= new MutableLiveData<>();
            // Observes with this activity as lifecycle owner, so replies are delivered only while
            // it is at least started.
            loginLiveData.observe(this,this::onChanged);
            binding.aboutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutDialogFragment aboutDialogFragment = new AboutDialogFragment();
                    aboutDialogFragment.show(MainActivity.this.getSupportFragmentManager(), "AboutDialogFragment");
                }
            });
            // A stored login skips this screen. With the stepper completed, an AWS token opens
            // courses and a missing token resets the user data; an unfinished stepper opens the
            // stepper. finish runs in every case.
            if (preferences.getBoolean("USER_IS_LOGIN", false)) {
                if(preferences.getBoolean("PREF_KEY_STEPPER_COMPLETED",false))
                {
                        if (preferences.getString("user-aws-token", "").isEmpty()) {
                            DataResetUtils.resetUserData(this,preferences);
                        } else {
                            startActivity(new Intent(this, CourseActivity.class));
                        }

                }
                else {
                    startActivity(new Intent(this, StepperActivity.class));

            }
                finish();
            }

            // A remembered company is prefilled and its field hidden, so only the remaining fields
            // are asked again.
            if (preferences.getString("user-company", "").length()!=0) {
                binding.companyEditText.setText(preferences.getString("user-company", ""));
                binding.companyLayout.setVisibility(View.GONE);
            } else {
                binding.companyLayout.setVisibility(View.VISIBLE);
            }
            // Checks run in order and stop at the first failure: connectivity, company, user ID,
            // then first name, last name and password only while their layouts are visible. Hidden
            // fields are still sent, trimmed, with the request.
            binding.loginButton.setOnClickListener(view -> {
                if(!NetworkUtils.isNetworkConnection(this)){
                    networkManager.showNetworkMessage(MainActivity.this,getString(R.string.networkSettingMessage));
                }else if (binding.companyEditText.getText().toString().trim().length() == 0) {
                    networkManager.showNetworkMessage(MainActivity.this,"Please enter company name");
                } else if (binding.userIdEditText.getText().toString().trim().length() == 0) {
                    networkManager.showNetworkMessage(MainActivity.this,"Please enter username");
                } else if (binding.firstNameLayout.getVisibility()==View.VISIBLE&& binding.firstNameEditText.getText().toString().isEmpty()) {
                    networkManager.showNetworkMessage(MainActivity.this,"Please enter first name");
                } else if (binding.lastNameLayout.getVisibility()==View.VISIBLE&& binding.lastNameEditText.getText().toString().isEmpty()) {
                    networkManager.showNetworkMessage(MainActivity.this,"Please enter last name");
                }else if (binding.passwordLayout.getVisibility()==View.VISIBLE&& binding.passwordEditText.getText().toString().trim().length() == 0) {
                    networkManager.showNetworkMessage(MainActivity.this,"Please enter password");
                }else {

                    AppUtils.setOrientationLock(true,this);
                    networkManager.loginEmployee(binding.companyEditText.getText().toString().trim(),
                            binding.userIdEditText.getText().toString().trim(), binding.firstNameEditText.getText().toString().trim(), binding.lastNameEditText.getText().toString().trim(),
                            binding.passwordEditText.getText().toString().trim(),loginLiveData,MainActivity.this);
                }
            });
            // Both password fields must be non-empty and equal after trimming; for example "abc "
            // and "abc" match. The reply arrives on loginLiveData and goes through onChanged like
            // a login reply.
            binding.setPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (binding.passwordEditText.getText().toString().trim().length() == 0) {
                        networkManager.showNetworkMessage(MainActivity.this,"Please enter new password");
                    } else if (binding.confirmPasswordEditText.getText().toString().trim().length() == 0) {
                        networkManager.showNetworkMessage(MainActivity.this,"Please enter confirm password");
                    }else if (!binding.passwordEditText.getText().toString().trim().equals(binding.confirmPasswordEditText.getText().toString().trim())) {
                        networkManager.showNetworkMessage(MainActivity.this,"Passwords mismatch");
                    } else {
                        networkManager.setEmployeePassword( binding.companyEditText.getText().toString().trim(),
                                binding.userIdEditText.getText().toString().trim(), binding.passwordEditText.getText().toString().trim(),loginLiveData,MainActivity.this);

                    }
                }
            });
            binding.checkUpdateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkForAppUpdate();
                }
            });
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This activity is passed as the callbacks receiver, so results can reach
        // onPermissionsDenied and onPermissionsPermanentlyDenied.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions,grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ask for storage permission.
        if (!hasStoragePermissions()) {
            requestStoragePermissions();
        }
    }
    /**
     * Only a non-empty file whose archive declares this app's package name goes to the system
     * installer. Anything else shows an update-failed toast and leaves the activity open.
     */
    private void installUpdate(File file) {
        try {
            if (file.length()> 0 && isOwnPackageArchive(file)) {
                Uri packageUri = Uri.parse(getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, packageUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(MainActivity.this, "com.pelnerel.elearning.provider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(intent);
                finish();

            } else {
                Toast toast = Toast.makeText(this,R.string.updateFailedPleaseTryAgain, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch ( AppBasedException ex) {
            ex.printStackTrace();

        }

    }
    /**
     * getPackageArchiveInfo returns null for a file that can't be parsed as a package, which makes
     * the check false.
     */
    private boolean isOwnPackageArchive(File file) {
        PackageInfo info = getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
        return info != null && getPackageName().equals(info.packageName);
    }
    @Override
    public void onPermissionsPermanentlyDenied(int requestCode, List<String> perms) {
        PermissionHelper.showSettingsDialog(this, binding.mainLayout,
                getString(R.string.rationale_ask_again), R.string.setting,
                R.string.cancel, null, perms);
    }
    /**
     * Offers three choices. Yes stores the company and opens a non-cancelable AppUpdaterDialog for
     * this version. Cancel only closes the dialog, leaving the user on this screen. Skip and login
     * continues as if there were no update.
     */
    public void showUpdateDialog(String version){
        @StyleRes int appCompatTheme = R.style.MyProgressDialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, appCompatTheme))
                .setTitle(getString(R.string.appUpdateAvail))
                .setMessage(getString(R.string.appUpdateMessage))
                .setPositiveButton("yes", (dialog, which) ->{
                    dialog.dismiss();
                    preferences.putString("user-company", binding.companyEditText.getText().toString().trim().toUpperCase());
                    DialogFragment dialogFragment = AppUpdaterDialog.getInstance(version, preferences);
                    dialogFragment.setCancelable(false);
                    // Uses the platform fragment manager because AppUpdaterDialog is handled as an
                    // android.app.DialogFragment here, unlike the support manager used for the
                    // about dialog.
                    dialogFragment.show(getFragmentManager() , DownloadFragment.class.getSimpleName());

                })
                .setNegativeButton("cancel", (dialog, which) ->{
                    dialog.dismiss();
                })
                .setNeutralButton("Skip and login", (dialog, which) ->{
                    dialog.dismiss();
                    proceedToNextScreen();
                });

        AlertDialog alert = builder.create();
        // The margins are set in the show listener because the dialog's buttons exist only once it
        // is shown; the 10-pixel side margins apply to the cancel button alone.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 0, 10, 0);
                button.setLayoutParams(layoutParams);
            }
        });


        alert.show();
    }
}
