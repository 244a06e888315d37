/*
 * Robolectric tests of CourseSummaryActivity on a database filled by SyncedSession.start(),
 * reading the chapter list back as "name | type | state" strings. Each test opens the summary
 * through open(). open() finds the course in the course DAO, starts the activity with it, waits
 * for the chapter adapter and lets the main looper run. It then clears the activity starts
 * recorded during setup, so getNextStartedActivity later sees only what a tap started. tapChapter
 * and chooseLesson click a row and then call frames(), so the click's effect is in the views
 * before the asserts. Chapter state is changed directly in the DAOs and reaches the screen either
 * through the stop-service broadcast or through a result delivered to the summary.
 */
package com.pelnerel.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnerel.elearning.activity.CourseSummaryActivity;
import com.pelnerel.elearning.activity.VideoPreviewActivity;
import com.pelnerel.elearning.activity.docviewer.PdfViewerActivity;
import com.pelnerel.elearning.model.ChapterEmbedData;
import com.pelnerel.elearning.model.CourseViewModel;
import com.pelnerel.elearning.quiz.QuizActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Course summary on data saved by a real sync: lessons and chapters with their state, each chapter
 * opened by its type, documents handed to another app; the state and open rules.
 */
@Config(qualifiers = "w400dp-h900dp")
public class CourseSummaryTest extends ServerTestBase {

    /**
     * Set anew by each test from SyncedSession.start(); its shadow records the activities the
     * summary starts.
     */
    private ApplicationManager mApp;

    @Test
    public void summaryListsLessonsAndChaptersAndOpensAnOpenChapter() {
        mApp = SyncedSession.start();
        CourseSummaryActivity summary = open(mApp, "C-FIRE");
        // The texts helpers read only child views that are laid out, so every expected row must
        // fit on the screen size set by @Config.
        assertEquals(List.of("Fire Hazards", "Evacuation"), texts(summary.findViewById(R.id.lessonRecyclerView), R.id.lessonName));
        assertEquals("Fire Hazards", ((TextView) summary.findViewById(R.id.lessonTitle)).getText().toString());
        assertEquals(List.of("Fire Hazards Handbook | PDF | New", "Using an Extinguisher | Video | Locked",
                "Fire Hazards Quiz | Quiz | Locked"), rows(summary));

        // Row 1 is the locked video: the tap must only toast. The null check works because open()
        // cleared the earlier starts.
        tapChapter(summary, 1);
        assertEquals("This chapter opens after the previous chapters are completed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mApp).getNextStartedActivity());

        tapChapter(summary, 0);
        // The PDF chapter goes to PdfViewerActivity with three extras: the chapter embed under
        // KEY_PDF_DATA, the course under KEY_COURSE_DATA, and the lesson id as a plain string.
        Intent pdf = shadowOf(mApp).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("CH-FIRE-PDF", ((ChapterEmbedData) pdf.getParcelableExtra(PdfViewerActivity.KEY_PDF_DATA)).getChapter().getChapterId());
        assertEquals("C-FIRE", ((CourseViewModel) pdf.getParcelableExtra(CourseSummaryActivity.KEY_COURSE_DATA)).getCourseId());
        assertEquals("L-FIRE-1", pdf.getStringExtra("KEY_LESSON_ID"));

        // The click goes to the lessonName view inside row 1, and it switches both the lesson
        // title and the chapter list to the second lesson.
        chooseLesson(summary, 1);
        assertEquals("Evacuation", ((TextView) summary.findViewById(R.id.lessonTitle)).getText().toString());
        assertEquals(List.of("Evacuation Routes | Presentation | New", "Evacuation Test | Test | Locked"), rows(summary));
    }

    @Test
    public void documentChapterIsHandedToAnInstalledAppAndTestOpensTheQuiz() {
        mApp = SyncedSession.start();
        CourseSummaryActivity summary = open(mApp, "C-WELCOME");
        assertEquals(List.of("Employee Handbook | Document | New", "Policy Check | Test | New"), rows(summary));

        // C-WELCOME's handbook is a Word file, so it is not shown in-app but sent out as an
        // ACTION_VIEW intent with the file's MIME type.
        tapChapter(summary, 0);
        Intent view = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", view.getType());
        // The stored path is read back from the chapter DAO for user 1001, lesson L-WELCOME-1,
        // first chapter, so it can be compared with what the shared URI resolves to.
        String stored = mApp.getDownloadingManager().getChapters("1001", "C-WELCOME", "L-WELCOME-1")
                .get(0).getChapter().getStorageLink();
        // the provider resolves the shared address to the stored file
        try (Cursor shared = mApp.getContentResolver().query(view.getData(), null, null, null, null)) {
            // With a null projection the provider's cursor has the OpenableColumns. Display name
            // and size must both match the file on disk, so the URI points at that stored file.
            shared.moveToFirst();
            assertEquals(new File(stored).getName(), shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(stored).length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }

        // A Test chapter opens QuizActivity, with the embed under the literal key "KEY_QUIZ_DATA".
        tapChapter(summary, 1);
        Intent quiz = shadowOf(mApp).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("CH-POLICY-TEST", ((ChapterEmbedData) quiz.getParcelableExtra("KEY_QUIZ_DATA")).getChapter().getChapterId());

        // no app for the file: the code's toast, nothing started
        shadowOf(mApp).checkActivities(true);
        // With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
        // for an intent nothing resolves, so this tap exercises the summary's handling of that
        // failure.
        tapChapter(summary, 0);
        assertEquals("Please install the application to support this file.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void chapterStateFollowsStageAndDownloadAndListRefreshes() {
        mApp = SyncedSession.start();
        CourseSummaryActivity summary = open(mApp, "C-FIRE");
        // These are lesson L-FIRE-1's chapters in list order; index 0 is the PDF, whose downloadID
        // the status updates below target.
        List<ChapterEmbedData> chapters = mApp.getDownloadingManager().getChapters("1001", "C-FIRE", "L-FIRE-1");
        // the PDF's file fails, the video is opened and started, the quiz stays closed
        mApp.getDownloadingManager().getChapterDao().updateDownloadStatus(chapters.get(0).getChapter().getDownloadID(), 16);
        // Sets the stage of CH-FIRE-VIDEO in C-FIRE / L-FIRE-1 to "started", with the other
        // arguments passed as they are.
        mApp.getDownloadingManager().stagesDao().resetContentStatus(1, "started", "CH-FIRE-VIDEO", "1", "C-FIRE", "1", "L-FIRE-1", "1");
        // The DAO writes alone do not redraw the list; the test relies on this broadcast to make
        // the summary reload, and frames() lets the reload reach the views.
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent("com.pelnerel.elearning.util.constant.ACTION_STOP_SERVICE"));
        frames();
        assertEquals(List.of("Fire Hazards Handbook | PDF | Not downloaded", "Using an Extinguisher | Video | Started",
                "Fire Hazards Quiz | Quiz | Locked"), rows(summary));

        // A chapter whose file failed is refused with a toast instead of being opened.
        tapChapter(summary, 0);
        assertEquals("This chapter is not downloaded yet.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mApp).getNextStartedActivity());
        // A started chapter is open, and a video opens VideoPreviewActivity.
        tapChapter(summary, 1);
        Intent video = shadowOf(mApp).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), video.getComponent().getClassName());

        // Status 2 on the same download is expected to show as "Downloading" after the refresh
        // below.
        mApp.getDownloadingManager().getChapterDao().updateDownloadStatus(chapters.get(0).getChapter().getDownloadID(), 2);
        mApp.getDownloadingManager().stagesDao().resetContentStatus(1, "completed", "CH-FIRE-VIDEO", "1", "C-FIRE", "1", "L-FIRE-1", "1");
        // The second refresh path: a result for the video intent under request code
        // KEY_SELECTED_CHAPTER makes the summary reload. The quiz stays Locked although the video
        // is completed, because the PDF before it is not.
        shadowOf(summary).receiveResult(video, CourseSummaryActivity.KEY_SELECTED_CHAPTER, new Intent());
        frames();
        assertEquals(List.of("Fire Hazards Handbook | PDF | Downloading", "Using an Extinguisher | Video | Completed",
                "Fire Hazards Quiz | Quiz | Locked"), rows(summary));
        tapChapter(summary, 0);
        // A chapter still downloading is refused with its own toast, and nothing is started.
        assertEquals("This chapter is still downloading.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    /** The summary of a synced course, started as the course list starts it, with its first lesson laid out. */
    static CourseSummaryActivity open(ApplicationManager app, String courseId) {
        // If no active course has the id, course stays null and is put in the intent as it is.
        CourseViewModel course = null;
        for (CourseViewModel c : app.getDownloadingManager().getCourseDao().getActiveCourses(true)) {
            // No break, so if the id appeared twice the last match would be used.
            if (c.getCourseId().equals(courseId)) course = c;
        }
        CourseSummaryActivity activity = Robolectric.buildActivity(CourseSummaryActivity.class,
                new Intent(app, CourseSummaryActivity.class).putExtra(CourseSummaryActivity.KEY_COURSE_DATA, course)).setup().get();
        // The chapter adapter is not set by the time setup() returns, so waitFor polls until it
        // exists before the rows are read.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.chapterRecyclerView)).getAdapter() != null);
        frames();
        // Starts made while the activity was set up are dropped, so each later
        // getNextStartedActivity reflects one tap.
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    static void frames() {
        // Runs main-looper tasks posted within the next 100 ms of virtual time, enough for a
        // click's posted work and the layout that follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void chooseLesson(Activity activity, int row) {
        ((RecyclerView) activity.findViewById(R.id.lessonRecyclerView)).getChildAt(row).findViewById(R.id.lessonName).performClick();
        frames();
    }

    static void tapChapter(Activity activity, int row) {
        ((RecyclerView) activity.findViewById(R.id.chapterRecyclerView)).getChildAt(row).performClick();
        frames();
    }

    static List<String> rows(Activity activity) {
        // The three columns are zipped by index; each list has one entry per laid-out child, so
        // they are the same length as long as every row has all three views.
        List<String> names = texts(activity.findViewById(R.id.chapterRecyclerView), R.id.chapter_name);
        List<String> types = texts(activity.findViewById(R.id.chapterRecyclerView), R.id.chapter_type);
        List<String> states = texts(activity.findViewById(R.id.chapterRecyclerView), R.id.chapter_state);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) rows.add(names.get(i) + " | " + types.get(i) + " | " + states.get(i));
        return rows;
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only attached children, in layout order; a row scrolled off screen would be missing from
        // the result.
        for (int i = 0; i < list.getChildCount(); i++) texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }
}
