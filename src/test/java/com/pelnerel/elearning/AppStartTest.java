/*
 * Checks that MainActivity opens on the sign-in screen with the company, user id and login views
 * visible. It also checks that the about button shows AboutDialogFragment with the expected app
 * version and database version lines.
 */
package com.pelnerel.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void signInScreenShowsFieldsAndAboutDialog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.companyEditText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.userIdEditText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginButton).getVisibility());

        activity.findViewById(R.id.aboutButton).performClick();
        // Runs the pending main-thread work from the click so that the dialog fragment is in the
        // fragment manager before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        DialogFragment about = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AboutDialogFragment");
        View root = about.requireView();
        // The texts are checked with startsWith, so anything that follows the version numbers is
        // allowed.
        assertTrue(((TextView) root.findViewById(R.id.versionText)).getText().toString().startsWith("Version 32"));
        assertTrue(((TextView) root.findViewById(R.id.databaseText)).getText().toString().startsWith("Database Version 4"));
    }
}
