/*
 * Drives the settings screens under Robolectric against a signed-in session, checking that menu
 * navigation reaches each header screen and that taps on preferences end up as stored values,
 * started activities or dialog fragments. Each test builds a PreferenceActivity, opens one header
 * with openHeader, then taps rows through click. Both helpers idle the main looper after the tap,
 * so the fragment transaction or listener has run before the test reads any state. The signIn
 * setup runs before every test and keeps the application in mApp for later reads of storage,
 * preferences, database and network.
 */
package com.pelnerel.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nononsenseapps.filepicker.FilePickerActivity;
import com.pelnerel.elearning.activity.CourseActivity;
import com.pelnerel.elearning.activity.dialog.AppUpdaterDialog;
import com.pelnerel.elearning.activity.prefrence.DepartmentDialogActivity;
import com.pelnerel.elearning.activity.prefrence.PreferenceActivity;
import com.pelnerel.elearning.downloadexecution.DownloadFragment;
import com.pelnerel.elearning.downloadexecution.DownloadJobForegroundService;
import com.pelnerel.elearning.util.data.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreferencesTest extends ServerTestBase {

    // header order of res/xml/preference_headers.xml
    static final int GENERAL = 0, PDF = 1, DEVELOPER = 4;

    ApplicationManager mApp;

    @Before
    public void signIn() throws Exception {
        // The Robolectric application is cast to ApplicationManager so tests can reach its
        // storage, preferences, downloading and network managers directly.
        mApp = (ApplicationManager) RuntimeEnvironment.getApplication();
        // Signing in runs before any screen is built; the developer test later relies on the
        // user-token this leaves in preferences.
        StoredLogin.signIn(mApp, server.url(), "DemoCorp", "1001", "Welcome@1");
        SyncedSession.chooseCourseGroups("CG-SAFETY");
    }

    @Test
    public void courseMenuOpensEachHeaderScreenAndChangesAreStored() {
        // setup() takes the activity through create, start and resume, so its options menu exists
        // before clickMenuItem.
        CourseActivity courses = Robolectric.buildActivity(CourseActivity.class).setup().get();
        assertTrue(shadowOf(courses).clickMenuItem(R.id.menuPrefrence));
        // Robolectric only records the started intent, and the test replays it into fresh
        // PreferenceActivity instances below.
        Intent intent = shadowOf(courses).getNextStartedActivity();
        assertEquals(PreferenceActivity.class.getName(), intent.getComponent().getClassName());

        String[] screens = {"GeneralPreferencesFragment", "PdfRenderingPreferences", "ManagerPreference",
                "DatabasePreference", "DeveloperDiagnosticFragment"};
        assertEquals(screens.length, Robolectric.buildActivity(PreferenceActivity.class, intent).setup().get()
                .getListView().getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // A fresh activity is built per header so that each tap starts from the header list
            // rather than from a screen already opened in place.
            PreferenceFragment screen = openHeader(Robolectric.buildActivity(PreferenceActivity.class, intent).setup().get(), i);
            // The screens are inner classes of PreferenceActivity, so their runtime names join
            // with '$', e.g. PreferenceActivity$PdfRenderingPreferences.
            assertEquals(PreferenceActivity.class.getName() + "$" + screens[i], screen.getClass().getName());
            assertTrue(screen.getPreferenceScreen().getPreferenceCount() > 0);
            if (i == GENERAL) {
                // One tap must leave wifi-only downloading on, so this relies on the setting
                // starting off.
                click(screen, "wifiEnableKey");
                assertTrue(mApp.getStorageUtil().isWifiOnlyDownload());
            } else if (i == PDF) {
                click(screen, "KEY_NIGHT_MODE");
                click(screen, "KEY_PDF_SCROLL");
                // Both switches are toggled once and must then read back true from the app's
                // preferences under the same keys.
                assertTrue(mApp.getPreferences().getBoolean("KEY_NIGHT_MODE", false));
                assertTrue(mApp.getPreferences().getBoolean("KEY_PDF_SCROLL", false));
            }
        }
    }

    @Test
    public void generalScreenPicksFolderChecksForUpdateAndChangesGroups() {
        PreferenceActivity prefs = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        PreferenceFragment general = openHeader(prefs, GENERAL);

        // mkdirs must return true, so the folder must not already exist; it is created inside the
        // download path so the picker can list it.
        File chosen = new File(mApp.getStorageUtil().getDownloadPath(), "chosen");
        assertTrue(chosen.mkdirs());
        click(general, "downloadLocationKey");
        // The recorded request intent is used twice: to build the picker and to deliver the
        // picker's result back to the same request.
        ShadowActivity.IntentForResult pick = shadowOf(prefs).getNextStartedActivityForResult();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
        // Views are reached by child position: index 1 of the picker's root is the Select button
        // and index 2 is the folder list, so a layout change in the picker breaks these lookups.
        ViewGroup pickerRoot = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView folders = (ListView) pickerRoot.getChildAt(2);
        folders.performItemClick(null, 1, 1); // ".." comes first
        pickerRoot.getChildAt(1).performClick(); // Select
        // receiveResult hands the picker's result code and data to the onActivityResult of prefs.
        shadowOf(prefs).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(chosen.getPath(), mApp.getStorageUtil().getDownloadLocation());
        // The summary must show the new path right after the result, not only when the screen is
        // reopened.
        assertEquals(chosen.getPath(), general.findPreference("downloadLocationKey").getSummary());

        // the stand-in's company has version 33, the app is 32
        click(general, "checkForUpdate");
        // The update check goes over the network, so the test polls; the tag is DownloadFragment
        // even though the fragment must be an AppUpdaterDialog.
        waitFor(() -> prefs.getFragmentManager().findFragmentByTag("DownloadFragment") != null);
        assertTrue(prefs.getFragmentManager().findFragmentByTag("DownloadFragment") instanceof AppUpdaterDialog);

        // saving a new choice there: OnboardingTest
        click(general, "changeDepartment");
        assertEquals(DepartmentDialogActivity.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void progressDialogShowsWhileSyncServiceRuns() {
        PreferenceActivity prefs = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        // The service is only created, never started with an intent; that alone must make prefs
        // show the progress fragment once the main looper runs.
        ServiceController<DownloadJobForegroundService> service = Robolectric.buildService(DownloadJobForegroundService.class).create();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getFragmentManager().findFragmentByTag("UpgradingDialogFragment") instanceof DownloadFragment);
        service.destroy();
        ShadowLooper.idleMainLooper();
        assertNull(prefs.getFragmentManager().findFragmentByTag("UpgradingDialogFragment"));
    }

    @Test
    public void developerSwitchCancelKeepsModeAndConfirmResetsApiAndData() {
        PreferenceActivity prefs = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        PreferenceFragment developer = openHeader(prefs, DEVELOPER);
        SwitchPreference devSwitch = (SwitchPreference) developer.findPreference("KEY_DEV_TESTING_MODE");
        AppPreferences preferences = mApp.getPreferences();

        // Reading the flag with default true proves Cancel wrote false rather than leaving it
        // absent, and the token must survive the cancel.
        click(developer, "KEY_DEV_TESTING_MODE");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(devSwitch.isChecked());
        assertFalse(preferences.getBoolean("KEY_DEV_TESTING_MODE", true));
        assertNotNull(preferences.getString("user-token", null));

        // Confirming turns the mode on, clears user-token, empties the course table and starts
        // MainActivity.
        click(developer, "KEY_DEV_TESTING_MODE");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(preferences.getBoolean("KEY_DEV_TESTING_MODE", false));
        assertNull(preferences.getString("user-token", null));
        assertEquals(0, mApp.getDownloadingManager().getCourseDao().countCourses());
        assertEquals(MainActivity.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
        // the API service now talks to the developer API
        String[] path = new String[1];
        // The one-element array lets the anonymous callback store a result the test thread can
        // poll; a failure stores the exception text so the wait still ends and the assertion
        // message shows it.
        mApp.networkManager().getLatestAppVersion("DemoCorp", new Callback<ResponseBody>() {
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                path[0] = call.request().url().encodedPath();
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                path[0] = t.toString();
            }
        });
        waitFor(() -> path[0] != null);
        // Retrofit calls onResponse for error statuses too, so only the request path prefix is
        // checked.
        assertTrue(path[0], path[0].startsWith("/ApiDev/"));
    }

    /** Taps a header of the settings list; the screen opens in place (single pane). */
    static PreferenceFragment openHeader(PreferenceActivity prefs, int position) {
        // The position doubles as the id; the list's item click listener opens the header.
        prefs.getListView().performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        // Relies on the opened screen being the first fragment in the activity's fragment manager.
        return (PreferenceFragment) prefs.getFragmentManager().getFragments().get(0);
    }

    /** Taps the preference's row in the screen's list. */
    static void click(PreferenceFragment screen, String key) {
        ListView list = screen.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compared by identity: the adapter's items are the Preference objects, so the keyed
            // preference's row is the item that is the same instance.
            if (list.getAdapter().getItem(i) == screen.findPreference(key)) {
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // A missing key, or a preference not shown as a row, fails the test instead of passing
        // silently.
        throw new AssertionError("no row " + key);
    }
}
