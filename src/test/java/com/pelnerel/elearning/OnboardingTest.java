/*
 * Robolectric tests of onboarding in StepperActivity and of changing course groups later in
 * DepartmentDialogActivity. Each test starts signed in by the @Before method, with the login
 * preferences stored. The group list loads from the server after the activity is set up, so
 * loadedGroupList waits for both groups before any click. Buttons are found by their visible text
 * through click(). Results are checked in AppPreferences, StorageUtil, the alarm shadow and the
 * toasts.
 */
package com.pelnerel.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nononsenseapps.filepicker.FilePickerActivity;
import com.pelnerel.elearning.activity.CourseActivity;
import com.pelnerel.elearning.activity.prefrence.DepartmentDialogActivity;
import com.pelnerel.elearning.appstepper.StepperActivity;
import com.pelnerel.elearning.downloadexecution.DownloadJobForegroundService;
import com.pelnerel.elearning.util.StorageUtil;
import com.pelnerel.elearning.util.data.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

/** Onboarding (StepperActivity) and changing the course groups later (DepartmentDialogActivity). */
public class OnboardingTest extends ServerTestBase {

    private ApplicationManager mApp;
    /**
     * The app's preferences, read by every test to check what a step or the dialog stored.
     */
    private AppPreferences mPreferences;

    /** Signs user 1001 in at the stand-in and stores what MainActivity's login stores. */
    @Before
    public void signIn() throws Exception {
        mApp = ApplicationManager.get(RuntimeEnvironment.getApplication());
        mPreferences = mApp.getPreferences();
        // Signs in against the test server's URL with the company, user and password, and stores
        // the login result in the app.
        StoredLogin.signIn(mApp, server.url(), "DemoCorp", "1001", "Welcome@1");
    }

    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the given text, ignoring case.
        // The first match is clicked, and none found throws.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static String stepTitle(Activity activity) {
        // The step title is the first child of stepperLayout.
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.stepperLayout)).getChildAt(0)).getText().toString();
    }

    /** The text of the latest toast, plain or MsgUtils' custom one. */
    private static String latestToast() {
        // A plain toast has no custom view, so its own text is used.
        View custom = ShadowToast.getLatestToast().getView();
        return custom == null ? ShadowToast.getTextOfLatestToast() : ((TextView) custom.findViewById(R.id.toast_text)).getText().toString();
    }

    private static ListView loadedGroupList(Activity activity) {
        ListView list = activity.findViewById(R.id.departmentList);
        // Exactly two groups must be in the adapter, so the wait also proves the whole list has
        // arrived.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return list;
    }

    @Test
    public void onboardingStoresGroupsTimeAndFolderThenOpensCourses() throws Exception {
        StepperActivity stepper = Robolectric.buildActivity(StepperActivity.class).setup().get();
        View stepperLayout = stepper.findViewById(R.id.stepperLayout);
        assertEquals("Course Group Selection", stepTitle(stepper));
        ListView groups = loadedGroupList(stepper);
        assertEquals("New Joiner Onboarding", groups.getAdapter().getItem(1));
        shadowOf(groups).performItemClick(1);
        click(stepperLayout, "Next");
        // Only the clicked group is stored, by its id rather than its shown name.
        assertEquals("CG-ONBOARD", mPreferences.getString("KEY_COURSE_GROUPS", ""));

        // step 2: 14:05 from the picker is kept as 2, 5, PM and rescheduled
        assertEquals("Time Selection", stepTitle(stepper));
        stepper.findViewById(R.id.stepTimeButton).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(14, 5);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time is shown in 12-hour form with no space before PM.
        assertEquals("2:05PM", ((TextView) stepper.findViewById(R.id.stepTimeText)).getText().toString());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) stepper.getSystemService(Context.ALARM_SERVICE));
        Calendar alarm = Calendar.getInstance();
        // The next alarm must fall at 14:05 local time, the time as picked.
        alarm.setTimeInMillis(alarms.getNextScheduledAlarm().triggerAtTime);
        assertEquals(14, alarm.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, alarm.get(Calendar.MINUTE));
        click(stepperLayout, "Next");

        // step 3: a writable default; a picked file is refused, a picked folder taken
        assertEquals("Browse Storage", stepTitle(stepper));
        StorageUtil storage = mApp.getStorageUtil();
        String shown = ((TextView) stepper.findViewById(R.id.stepStoragePath)).getText().toString();
        assertEquals(storage.getDownloadLocation(), shown);
        stepper.findViewById(R.id.stepStorageButton).performClick();
        Intent pick = shadowOf(stepper).getNextStartedActivityForResult().intent;
        // A real regular file is created so the picked URI names an existing file that is not a
        // folder; it is refused and the location stays the same.
        File aFile = new File(stepper.getFilesDir(), "note.txt");
        assertTrue(aFile.createNewFile());
        shadowOf(stepper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(aFile)));
        assertEquals("Please choose another directory.", latestToast());
        assertEquals(shown, storage.getDownloadLocation());
        // The picker is built from the intent the stepper sent, so its result matches a real
        // return.
        Activity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        View pickerRoot = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Row 0 is ".." and moves the picker up one level, so Select returns the parent of the
        // shown path.
        shadowOf((ListView) ((ViewGroup) pickerRoot).getChildAt(2)).performItemClick(0); // ".."
        click(pickerRoot, "Select");
        shadowOf(stepper).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String chosen = new File(shown).getParent();
        assertEquals(chosen, ((TextView) stepper.findViewById(R.id.stepStoragePath)).getText().toString());

        click(stepperLayout, "Complete");
        assertEquals(CourseActivity.class.getName(), shadowOf(stepper).getNextStartedActivity().getComponent().getClassName());
        assertTrue(stepper.isFinishing());
        assertTrue(mPreferences.getBoolean("PREF_KEY_STEPPER_COMPLETED", false));
        assertEquals(chosen, storage.getDownloadLocation());
        // 14:05 is kept as hour 2, minute 5 and AM/PM flag 1 for PM, with the text "2:05PM".
        assertEquals(Arrays.asList(2, 5, 1, "2:05PM"), Arrays.asList(storage.getHour(), storage.getMinute(), storage.getAmPm(), storage.getAutoUpdateTime()));
    }

    @Test
    public void changedGroupsAreKeptAndTheNextSyncFetchesTheirCourses() {
        // Stored beforehand so the dialog opens with item 0 checked.
        mPreferences.putString("KEY_COURSE_GROUPS", "CG-SAFETY");
        Activity dialog = Robolectric.buildActivity(DepartmentDialogActivity.class).setup().get();
        ListView groups = loadedGroupList(dialog);
        assertTrue(groups.isItemChecked(0));
        shadowOf(groups).performItemClick(0);
        // The first click unchecks item 0 and the second checks item 1, so only CG-ONBOARD is
        // saved.
        shadowOf(groups).performItemClick(1);
        dialog.findViewById(R.id.departmentSaveButton).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals("CG-ONBOARD", mPreferences.getString("KEY_COURSE_GROUPS", ""));

        // the sync asks master data for the new group; its chapter file lands in the download folder
        Robolectric.buildService(DownloadJobForegroundService.class, new Intent().putExtra("KEY_API_REQUEST", true)).create().startCommand(0, 1);
        waitFor(() -> mApp.getDownloadingManager().getCourseDao().countCourses() > 0);
        // Only C-WELCOME is stored, since the sync asked only for the new group.
        assertEquals(Collections.singletonList("C-WELCOME"), mApp.getDownloadingManager().getCourseDao().getCourseIdsByGroup(Arrays.asList("CG-SAFETY", "CG-ONBOARD")));
        File folder = new File(mApp.getStorageUtil().getDownloadLocation());
        // list() is null while the folder does not exist, so the wait checks that first.
        waitFor(() -> folder.list() != null && Arrays.stream(folder.list()).anyMatch(name -> name.endsWith(".docx")));
    }

    @Test
    public void goingOnWithNoGroupChosenIsRefused() {
        StepperActivity stepper = Robolectric.buildActivity(StepperActivity.class).setup().get();
        loadedGroupList(stepper);
        // Next with no group checked is refused: the title stays on step one and the key is never
        // written.
        click(stepper.findViewById(R.id.stepperLayout), "Next");
        assertEquals("Please choose at least one course group.", latestToast());
        assertEquals("Course Group Selection", stepTitle(stepper));
        assertFalse(mPreferences.getPreferences().contains("KEY_COURSE_GROUPS"));

        mPreferences.putString("KEY_COURSE_GROUPS", "CG-SAFETY");
        Activity dialog = Robolectric.buildActivity(DepartmentDialogActivity.class).setup().get();
        ListView groups = loadedGroupList(dialog);
        // Unchecking the only checked group and saving is refused too. The dialog stays open and
        // the old group is kept.
        shadowOf(groups).performItemClick(0);
        dialog.findViewById(R.id.departmentSaveButton).performClick();
        assertEquals("Please choose at least one course group.", latestToast());
        assertFalse(dialog.isFinishing());
        assertEquals("CG-SAFETY", mPreferences.getString("KEY_COURSE_GROUPS", ""));
    }
}
