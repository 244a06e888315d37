/*
 * Follows a presentation chapter from the course summary through its instruction screen into the
 * presentation viewer and back. Along the way it checks the file-sharing intent the viewer sends
 * and the started and completed statuses the server stores. Each screen is built by hand from the
 * intent the previous one started. Results are then passed back with receiveResult in reverse
 * order: viewer to instruction, then instruction to summary.
 */
package com.pelnerel.elearning;

import static com.pelnerel.elearning.CourseSummaryTest.chooseLesson;
import static com.pelnerel.elearning.CourseSummaryTest.frames;
import static com.pelnerel.elearning.CourseSummaryTest.open;
import static com.pelnerel.elearning.CourseSummaryTest.rows;
import static com.pelnerel.elearning.CourseSummaryTest.tapChapter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelnerel.elearning.activity.CourseSummaryActivity;
import com.pelnerel.elearning.activity.InstructionActivity;
import com.pelnerel.elearning.activity.docviewer.ppt.PPTViewer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Presentation chapter with instructions, from the course summary on data saved by a real sync. Its own
 * class, so its server stand-in keeps the progress it sends from the other summary tests.
 */
@Config(qualifiers = "w400dp-h900dp")
public class PresentationChapterTest extends ServerTestBase {

    private ApplicationManager mApp;

    @Test
    public void presentationChapterShowsItsInstructionsThenRecordsStartAndCompletion() {
        // start() returns the app after a sync, so the course, lesson and chapter data used below
        // come from stored rows.
        mApp = SyncedSession.start();
        CourseSummaryActivity summary = open(mApp, "C-FIRE");
        chooseLesson(summary, 1);
        tapChapter(summary, 0);
        // The start request is read from the application's shadow, where the summary's launch is
        // recorded.
        Intent toInstruction = shadowOf(mApp).getNextStartedActivity();
        InstructionActivity instruction = Robolectric.buildActivity(InstructionActivity.class, toInstruction).setup().get();
        assertTrue(((TextView) instruction.findViewById(R.id.instructionText)).getText().toString().startsWith("Go through every slide"));

        instruction.findViewById(R.id.instructionContinue).performClick();
        Intent toViewer = shadowOf(mApp).getNextStartedActivity();
        assertEquals(PPTViewer.class.getName(), toViewer.getComponent().getClassName());
        PPTViewer viewer = Robolectric.buildActivity(PPTViewer.class, toViewer).setup().get();
        // the file goes to an installed presentation app, shared through the file provider
        Intent view = shadowOf(mApp).getNextStartedActivity();
        // Building the viewer starts the viewing intent at once, with no tap, so it is the next
        // started activity.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.pelnerel.elearning.provider", view.getData().getAuthority());
        assertEquals("application/vnd.openxmlformats-officedocument.presentationml.presentation", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The started status is sent in the background, so the test polls the server's stored
        // progress.
        waitFor(() -> "started".equals(sentStatus("C-FIRE", "CH-EVAC-PPT")));

        viewer.findViewById(R.id.pptCompleteButton).performClick();
        waitFor(viewer::isFinishing);
        // The completed status must already be stored by the time the viewer finishes, so no wait
        // is needed here.
        assertEquals("completed", sentStatus("C-FIRE", "CH-EVAC-PPT"));
        shadowOf(instruction).receiveResult(toViewer, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        // The instruction screen finishes as soon as it gets the viewer's result, passing its own
        // result on to the summary.
        assertTrue(instruction.isFinishing());
        shadowOf(summary).receiveResult(toInstruction, shadowOf(instruction).getResultCode(), shadowOf(instruction).getResultIntent());
        frames();
        // The first summary row joins name, type and status with " | ".
        assertEquals("Evacuation Routes | Presentation | Completed", rows(summary).get(0));
    }

    /**
     * Returns null while the server holds nothing for the chapter, so waitFor can poll it before
     * the first send arrives.
     */
    private String sentStatus(String courseId, String chapterId) {
        JsonObject sent = server.storedProgress(SyncedSession.COMPANY, SyncedSession.USER, courseId, chapterId);
        return sent == null ? null : sent.get("Status").getAsString();
    }
}
