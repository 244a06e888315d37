/*
 * Drives MainActivity's sign-in flow against the HTTP server. Company and user id are sent first,
 * and the server's answer decides which fields follow: a password, first and last name, or setting
 * a new password. A successful sign-in stores the token and content-store keys, offers an app
 * update and opens StepperActivity. Static helpers type into fields, click and idle the main
 * looper, wait for network answers through waitFor, and drain Robolectric's queue of started
 * activities. SyncedSession reuses signIn and skipUpdate, so changes to them affect its tests too.
 */
package com.pelnerel.elearning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.pelnerel.elearning.activity.CourseActivity;
import com.pelnerel.elearning.appstepper.StepperActivity;
import com.pelnerel.elearning.util.data.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Sign in, first-login password, storage permission, all from MainActivity. */
public class SignInTest extends ServerTestBase {

    /**
     * The order matters: assertArrayEquals compares it element by element, and the denied and
     * granted result arrays line up with it index by index.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void signInWithPasswordOpensOnboarding() {
        // User 1001 has a password, so the password field follows without the name fields.
        MainActivity a = signIn("DemoCorp", "1001", "Welcome@1");
        assertFalse(shown(a, R.id.firstNameLayout));
        assertEquals("LOGIN", ((Button) a.findViewById(R.id.loginButton)).getText().toString());
        skipUpdate();
        AppPreferences p = prefs();
        // The token only has to be present, while the keys must be the exact values the server
        // returns; the company is stored upper-cased, so "DemoCorp" becomes "DEMOCORP".
        assertFalse(p.getString("user-token", "").isEmpty());
        assertEquals("DEMOCORPSTOREKEY0001", p.getString("user-aws-key", ""));
        assertEquals("demo-corp-store-secret-0001", p.getString("user-aws-token", ""));
        assertTrue(p.getBoolean("USER_IS_LOGIN", false));
        assertEquals("DEMOCORP", p.getString("user-company", ""));
        assertEquals("1001", p.getString("user-pno", ""));
        assertEquals(StepperActivity.class.getName(), lastStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void firstLoginSetsPassword() {
        // started() grants storage before the activity is built, so no permission dialog gets in
        // the way of the flow.
        ActivityController<MainActivity> c = started();
        MainActivity a = c.get();
        type(a, R.id.companyEditText, "DemoCorp");
        type(a, R.id.userIdEditText, "1002");
        click(a, R.id.loginButton);
        // User 1002 is answered with the name fields, and after the names are sent, with the
        // set-password fields.
        waitFor(() -> shown(a, R.id.firstNameLayout) && shown(a, R.id.lastNameLayout));
        type(a, R.id.firstNameEditText, "Ben");
        type(a, R.id.lastNameEditText, "Okafor");
        click(a, R.id.loginButton);
        waitFor(() -> shown(a, R.id.setPasswordLayout));
        assertTrue(shown(a, R.id.passwordLayout) && shown(a, R.id.confirmPasswordLayout));
        assertFalse(shown(a, R.id.loginButton) || shown(a, R.id.firstNameLayout));

        // A request shows a dialog, so an unchanged count of shown dialogs after the three failed
        // clicks proves that empty and mismatched passwords are rejected before anything is sent.
        int sent = ShadowDialog.getShownDialogs().size();
        click(a, R.id.setPasswordButton);
        assertTrue(ShadowToast.showedCustomToast("Please enter new password", R.id.toast_text));
        type(a, R.id.passwordEditText, "Secret#2");
        click(a, R.id.setPasswordButton);
        assertTrue(ShadowToast.showedCustomToast("Please enter confirm password", R.id.toast_text));
        type(a, R.id.confirmPasswordEditText, "Secret#3");
        click(a, R.id.setPasswordButton);
        assertTrue(ShadowToast.showedCustomToast("Passwords mismatch", R.id.toast_text));
        assertEquals(sent, ShadowDialog.getShownDialogs().size());

        type(a, R.id.confirmPasswordEditText, "Secret#2");
        // the answer that comes while the screen is stopped shows once it is back
        int toasts = ShadowToast.shownToastCount();
        // Clicking without idling starts the request but lets no answer be handled before the
        // pause and stop.
        a.findViewById(R.id.setPasswordButton).performClick();
        c.pause().stop();
        // Once the progress dialog has closed the answer has arrived, yet no toast was shown while
        // the screen was stopped.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Resuming delivers the held answer: the success toast and then the update offer.
        c.start().resume();
        skipUpdate();
        assertTrue(ShadowToast.showedCustomToast("Password updated successfully.", R.id.toast_text));
        // the content-store keys come only with a signed-in token
        assertEquals("DEMOCORPSTOREKEY0001", prefs().getString("user-aws-key", ""));
        assertEquals(StepperActivity.class.getName(), lastStarted(a).getComponent().getClassName());
    }

    @Test
    public void storagePermissionAskedOnResume() {
        // No permission is granted here, so the first resume requests the storage pair with
        // request code 1.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        ShadowActivity.PermissionsRequest first = shadowOf(a).getLastRequestedPermission();
        assertEquals(1, first.requestCode);
        assertArrayEquals(STORAGE, first.requestedPermissions);

        // declined once: the next resume explains first and asks after OK
        for (String perm : STORAGE) {
            shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        }
        // A pause and resume runs the resume check again, now with the rationale flag set.
        c.pause().resume();
        android.app.AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.rationale_location_contacts), shadowOf(rationale).getMessage().toString());
        rationale.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Pressing OK on the rationale makes a new request, not a repeat of the first one.
        assertNotSame(first, shadowOf(a).getLastRequestedPermission());

        // denied for good: the settings dialog leads to the app's settings page
        for (String perm : STORAGE) {
            shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(perm, false);
        }
        // Both permissions denied while the rationale flag is false means denied for good, which
        // brings up the ask-again dialog.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        a.onRequestPermissionsResult(1, STORAGE, denied);
        android.app.AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(rationale, settings);
        // startsWith allows the message to carry more text after the ask-again string.
        assertTrue(shadowOf(settings).getMessage().toString().startsWith(a.getString(R.string.rationale_ask_again)));
        settings.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent page = lastStarted(a);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("package:" + a.getPackageName(), page.getDataString());

        // granted: the @ResultCode(1) method runs and finds the permissions held
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        a.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Exactly one line is logged under the tag "log>>" when the result handler runs with both
        // permissions granted.
        assertEquals(1, ShadowLog.getLogsForTag("log>>").size());
    }

    @Test
    public void laterLaunchGoesStraightOn() {
        AppPreferences p = prefs();
        // Signed in but onboarding not finished leads to StepperActivity.
        p.putBoolean("USER_IS_LOGIN", true);
        assertEquals(StepperActivity.class.getName(), lastStarted(start()).getComponent().getClassName());

        p.putBoolean("PREF_KEY_STEPPER_COMPLETED", true);
        p.putString("user-aws-token", "secret");
        // Onboarding finished and a content-store secret present leads to CourseActivity, and
        // MainActivity finishes.
        MainActivity a = start();
        assertEquals(CourseActivity.class.getName(), lastStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());

        // signed in but without the content-store keys: the user is cleared and signs in again
        p.putString("user-aws-token", "");
        // An empty content-store secret restarts MainActivity and clears the login flag.
        assertEquals(MainActivity.class.getName(), lastStarted(start()).getComponent().getClassName());
        assertFalse(p.getBoolean("USER_IS_LOGIN", false));
    }

    @Test
    public void nextFieldsFollowServer() {
        // no password and none to set: first and last name, then signed in at once
        ActivityController<MainActivity> c = started();
        MainActivity a = c.get();
        type(a, R.id.companyEditText, "DemoCorp");
        type(a, R.id.userIdEditText, "1003");
        // the answer that comes while the screen is stopped shows once it is back
        int toasts = ShadowToast.shownToastCount();
        // The same stopped-screen check as in firstLoginSetsPassword, here for the first answer of
        // user 1003.
        a.findViewById(R.id.loginButton).performClick();
        c.pause().stop();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
        c.start().resume();
        waitFor(() -> shown(a, R.id.firstNameLayout));
        assertTrue(shown(a, R.id.lastNameLayout));
        assertFalse(shown(a, R.id.passwordLayout));
        // After the server has answered, the company and user id fields stay disabled while the
        // name fields are shown.
        assertFalse(a.findViewById(R.id.companyLayout).isEnabled() || a.findViewById(R.id.userIdLayout).isEnabled());
        int sent = ShadowDialog.getShownDialogs().size();
        click(a, R.id.loginButton);
        assertTrue(ShadowToast.showedCustomToast("Please enter first name", R.id.toast_text));
        type(a, R.id.firstNameEditText, "Chen");
        click(a, R.id.loginButton);
        assertTrue(ShadowToast.showedCustomToast("Please enter last name", R.id.toast_text));
        // Missing names are rejected on the device: no dialog was shown, so nothing was sent.
        assertEquals(sent, ShadowDialog.getShownDialogs().size());
        type(a, R.id.lastNameEditText, "Li");
        click(a, R.id.loginButton);
        skipUpdate();
        assertEquals("DEMOCORPSTOREKEY0001", prefs().getString("user-aws-key", ""));
        assertEquals(StepperActivity.class.getName(), lastStarted(a).getComponent().getClassName());
    }

    @Test
    public void mistakesShowTheirMessages() {
        // Checks run in order, company and then username, and neither failure shows a dialog, so
        // neither sends a request.
        MainActivity a = start();
        click(a, R.id.loginButton);
        assertTrue(ShadowToast.showedCustomToast("Please enter company name", R.id.toast_text));
        type(a, R.id.companyEditText, "DemoCorp");
        click(a, R.id.loginButton);
        assertTrue(ShadowToast.showedCustomToast("Please enter username", R.id.toast_text));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // An unknown company and then an unknown user each get their own message back from the
        // server.
        type(a, R.id.companyEditText, "NoSuchCorp");
        type(a, R.id.userIdEditText, "1001");
        click(a, R.id.loginButton);
        waitFor(() -> ShadowToast.showedCustomToast("Company not found.", R.id.toast_text));
        type(a, R.id.companyEditText, "DemoCorp");
        type(a, R.id.userIdEditText, "9999");
        click(a, R.id.loginButton);
        waitFor(() -> ShadowToast.showedCustomToast("User not found.", R.id.toast_text));

        type(a, R.id.userIdEditText, "1001");
        click(a, R.id.loginButton);
        waitFor(() -> shown(a, R.id.passwordLayout));
        int sent = ShadowDialog.getShownDialogs().size();
        click(a, R.id.loginButton);
        assertTrue(ShadowToast.showedCustomToast("Please enter password", R.id.toast_text));
        assertEquals(sent, ShadowDialog.getShownDialogs().size());
        type(a, R.id.passwordEditText, "wrong");
        click(a, R.id.loginButton);
        waitFor(() -> ShadowToast.showedCustomToast("Invalid password.", R.id.toast_text));
        // None of the failed attempts stored content-store keys.
        assertTrue(prefs().getString("user-aws-key", "").isEmpty());
    }

    /**
     * Company, user id, then password on the sign-in screen (storage already granted); returns once
     * the app update that follows the sign-in is offered.
     */
    static MainActivity signIn(String company, String user, String password) {
        MainActivity a = start();
        type(a, R.id.companyEditText, company);
        type(a, R.id.userIdEditText, user);
        click(a, R.id.loginButton);
        waitFor(() -> shown(a, R.id.passwordLayout));
        type(a, R.id.passwordEditText, password);
        // Remembering the latest dialog means only a new, showing androidx AlertDialog counts as
        // the update offer, not an earlier dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        click(a, R.id.loginButton);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    /** MainActivity with the storage permissions already held, as a user who granted them. */
    static MainActivity start() {
        return started().get();
    }

    /**
     * Permissions are granted before setup runs create, start and resume, so onResume finds them
     * held and requests nothing.
     */
    static ActivityController<MainActivity> started() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static AppPreferences prefs() {
        return ((ApplicationManager) RuntimeEnvironment.getApplication()).getPreferences();
    }

    /**
     * Sets the text directly; nothing is sent until a click.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Idling runs work posted on the main looper; answers from the server still need waitFor.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Only VISIBLE counts, so both INVISIBLE and GONE read as hidden.
     */
    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits for the update offer that follows a sign-in (the server has a newer version) and skips it. */
    static void skipUpdate() {
        // The neutral button is the one that skips the update.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The activity started last (Robolectric hands them out newest first); the older ones are dropped. */
    static Intent lastStarted(Activity a) {
        Intent last = shadowOf(a).getNextStartedActivity();
        // Each call takes one intent off the queue; the loop empties it so that later calls see
        // only new starts.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // older starts
        }
        return last;
    }
}
