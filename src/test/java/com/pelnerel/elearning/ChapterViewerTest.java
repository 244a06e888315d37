/*
 * Tests the PDF and video chapter viewers along the same path a user takes. session signs in and
 * syncs through SyncedSession and opens CourseSummaryActivity for a course. open makes that
 * summary start a viewer for one chapter and builds the activity from the recorded intent.
 * Progress is then read from two sides: the local StageTable row through stage(), and what the
 * server received through sent(). Every helper uses the ids that session stores, so session must
 * run first in each test. Completion is checked the same way for both viewers by
 * assertCompletedAndReturned.
 */
package com.pelnerel.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelnerel.elearning.activity.CourseSummaryActivity;
import com.pelnerel.elearning.activity.VideoPreviewActivity;
import com.pelnerel.elearning.activity.docviewer.PdfViewerActivity;
import com.pelnerel.elearning.databinding.PdfViewerActivityBinding;
import com.pelnerel.elearning.model.ChapterEmbedData;
import com.pelnerel.elearning.model.CourseViewModel;
import com.pelnerel.elearning.model.StagesData;
import com.pelnerel.elearning.util.bettervideoplayer.BetterVideoPlayer;
import com.pelnerel.elearning.util.bettervideoplayer.PlayerListener;
import com.pelnerel.elearning.util.bettervideoplayer.adapter.PlayerUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * PDF and video chapters, opened with the extras CourseSummaryActivity puts, on
 * chapters synced from the server stand-in. The stand-in's progress lives for the whole class, so
 * each test works on its own chapter.
 */
public class ChapterViewerTest extends ServerTestBase {

    private ApplicationManager mApp;
    private CourseSummaryActivity mSummary;
    private String mCourseId, mLessonId, mChapterId;
    /**
     * Kept so that a later step can register a failure for the exact data source the player opens.
     */
    private Uri mVideoFile;

    @Test
    public void pdfStartsResumesAtSavedPageAndCompletesOnLastPage() {
        session("C-FIRE", "L-FIRE-1", "CH-FIRE-PDF");
        ActivityController<PdfViewerActivity> pdf = open(PdfViewerActivity.class);
        // The START status is sent asynchronously, so the test waits until the server holds it and
        // the local row is marked as sent.
        waitFor(() -> "started".equals(sent("Status")) && stage().isWebSend());
        assertEquals("started", stage().getStatus());
        PdfViewerActivityBinding view = pdf.get().getViewDataBinding();
        assertEquals(3, view.pdfView.getPageCount());
        assertEquals(0, view.pdfView.getCurrentPage());
        // The complete button stays hidden until the last of the three pages is reached.
        assertEquals(View.GONE, view.completeButton.getVisibility());

        // leaving early keeps the page for next time
        swipe(view.pdfView, 0, -300);
        // Closing the viewer saves the current page, which after one upward swipe is page 1.
        pdf.pause().stop().destroy();
        assertEquals(1, stage().getLastResume());

        // The reopened viewer resumes at page 1 and, with KEY_PDF_SCROLL set, is paged with a
        // horizontal swipe from page 1 to page 2.
        mApp.getPreferences().putBoolean("KEY_PDF_SCROLL", true);
        pdf = open(PdfViewerActivity.class);
        view = pdf.get().getViewDataBinding();
        assertEquals(1, view.pdfView.getCurrentPage());
        swipe(view.pdfView, -300, 0);
        assertEquals(2, view.pdfView.getCurrentPage());
        // Page index 2 is the last of three pages, so the complete button shows.
        assertEquals(View.VISIBLE, view.completeButton.getVisibility());

        view.completeButton.performClick();
        assertCompletedAndReturned(pdf.get());
        // Completing the chapter keeps the last page as the resume point.
        assertEquals(2, stage().getLastResume());
    }

    @Test
    public void videoStartsResumesAtSavedPositionAndCompletesAfterTheEnd() {
        session("C-FIRE", "L-FIRE-1", "CH-FIRE-VIDEO");
        ActivityController<VideoPreviewActivity> video = open(VideoPreviewActivity.class);
        waitFor(() -> "started".equals(sent("Status")) && stage().isWebSend());
        assertEquals("started", stage().getStatus());
        // Advances the looper 4 s of playback, so the position saved on close must lie between
        // 4000 and 4999 ms.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.GONE, video.get().getViewDataBinding().completeButton.getVisibility());
        video.pause().stop().destroy();
        int saved = stage().getLastResume();
        assertTrue("position saved: " + saved, saved >= 4000 && saved < 5000);

        video = open(VideoPreviewActivity.class);
        // Runs the player's preparation and the seek to the saved position before the position is
        // read.
        ShadowLooper.idleMainLooper();
        int resumed = video.get().getViewDataBinding().videoPlayer.getCurrentPosition();
        // The resumed position may be up to 500 ms past the saved one.
        assertTrue("resumed at " + resumed, resumed >= saved && resumed < saved + 500);
        // 7 s more from a resume point of at least 4 s passes the 10 s end, so the complete button
        // shows.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        View complete = video.get().getViewDataBinding().completeButton;
        assertEquals(View.VISIBLE, complete.getVisibility());

        complete.performClick();
        assertCompletedAndReturned(video.get());

        // a file the player cannot open is reported
        ShadowMediaPlayer.addException(DataSource.toDataSource(mApp, mVideoFile), new IOException("Unsupported video"));
        // The count is taken before reopening, so the failed open must add exactly one toast, the
        // error.
        int toasts = ShadowToast.shownToastCount();
        open(VideoPreviewActivity.class);
        // The IOException's message is the text the user sees.
        assertEquals("Unsupported video", toastText());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void videoTapShowsControlsAndHorizontalSwipeSeeks() throws Exception {
        session("C-FIRE", "L-FIRE-1", "CH-FIRE-VIDEO");
        BetterVideoPlayer player = open(VideoPreviewActivity.class).get().getViewDataBinding().videoPlayer;
        ShadowLooper.idleMainLooper();
        // the activity's listener, with its onToggleControls calls noted on the way
        Field callback = BetterVideoPlayer.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        PlayerListener listener = (PlayerListener) callback.get(player);
        List<Object> toggles = new ArrayList<>();
        player.setCallback((PlayerListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{PlayerListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onToggleControls")) {
                        toggles.add(args[1]);
                    }
                    return method.invoke(listener, args);
                }));
        View controls = (View) player.findViewById(R.id.videoSeekBar).getParent();
        // The controls row, the seek bar's parent, starts hidden.
        assertEquals(View.GONE, controls.getVisibility());

        touch(player, MotionEvent.ACTION_DOWN, 10);
        touch(player, MotionEvent.ACTION_UP, 10);
        // Lets delayed work from the tap run before the controls are checked.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // One tap produced exactly one toggle, with the value true.
        assertEquals(Collections.singletonList(true), toggles);
        // The duration label shows the 10 000 ms length registered in open.
        assertEquals("00:10", ((TextView) player.findViewById(R.id.videoDuration)).getText().toString());

        // half the player's width to the right, from where the swipe locks: half the video on
        int from = player.getCurrentPosition();
        TextView position = player.findViewById(R.id.videoPosition);
        touch(player, MotionEvent.ACTION_DOWN, 10);
        // This first move of 110 px is where the horizontal swipe locks.
        touch(player, MotionEvent.ACTION_MOVE, 120);
        // A further move of half the player's width maps to half of the 10 000 ms length, which is
        // 5000 ms, and the position label shows it before release.
        touch(player, MotionEvent.ACTION_MOVE, 120 + player.getWidth() / 2f);
        assertEquals(PlayerUtils.formatTime(from + 5000, false), position.getText().toString());
        touch(player, MotionEvent.ACTION_UP, 120 + player.getWidth() / 2f);
        ShadowLooper.idleMainLooper();
        // The seek is applied on release, once the looper has run.
        assertEquals(from + 5000, player.getCurrentPosition());
        assertEquals(PlayerUtils.formatTime(from + 5000, false), position.getText().toString());
    }

    @Test
    public void offlineKeepsStatusLocallyAndItIsSentLaterUnlessTheServerRefuses() {
        session("C-FIRSTAID", "L-AID-1", "CH-AID-PDF");
        ConnectivityManager connectivity = mApp.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With a null active network the app works offline. The real network info is kept so it
        // can be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // offline: START is stored unsent
        ActivityController<PdfViewerActivity> pdf = open(PdfViewerActivity.class);
        assertEquals("started", stage().getStatus());
        assertFalse(stage().isWebSend());
        swipe(pdf.get().getViewDataBinding().pdfView, 0, -300);
        // Two upward swipes go from page 0 to page 2, the last page.
        swipe(pdf.get().getViewDataBinding().pdfView, 0, -300);
        pdf.pause().stop().destroy();

        // already started (on an earlier day): no new START; COMPLETE is stored unsent and the
        // screen returns at once
        mApp.getDatabaseManager().getOpenHelper().getWritableDatabase().execSQL(
                "UPDATE StageTable SET createdOn = '2020-01-01' WHERE libraryID = ?", new Object[]{mChapterId});
        // The row's createdOn is backdated, so reopening counts as a chapter started on an earlier
        // day. createdOn must keep that value through completion.
        pdf = open(PdfViewerActivity.class);
        // The viewer resumes at the last page saved while offline.
        assertEquals(2, pdf.get().getViewDataBinding().pdfView.getCurrentPage());
        pdf.get().getViewDataBinding().completeButton.performClick();
        assertTrue(pdf.get().isFinishing());
        pdf.pause().stop().destroy();
        assertEquals("completed", stage().getStatus());
        assertEquals("2020-01-01", stage().getCreatedOn());
        assertFalse(stage().isWebSend());
        // Nothing reached the server while offline.
        assertNull(server.storedProgress(SyncedSession.COMPANY, SyncedSession.USER, mCourseId, mChapterId));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        String token = mApp.getPreferences().getString("user-token", "");
        // An invalid token makes the server refuse the COMPLETE upload. The real token is saved so
        // it can be restored afterwards.
        mApp.getPreferences().putString("user-token", "expired");
        pdf = open(PdfViewerActivity.class);

        // completed but not sent: the server's refusal is shown and the status stays unsent
        pdf.get().getViewDataBinding().completeButton.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null
                && "Please login again.Token has expired.".equals(toastText()));
        // While the upload is refused, the viewer stays open.
        assertFalse(pdf.get().isFinishing());
        assertFalse(stage().isWebSend());

        mApp.getPreferences().putString("user-token", token);
        // With the real token restored, the same click sends COMPLETE and the viewer returns.
        pdf.get().getViewDataBinding().completeButton.performClick();
        assertCompletedAndReturned(pdf.get());
    }

    /** Signs in, syncs and opens the course summary the chapter is opened from. */
    private void session(String courseId, String lessonId, String chapterId) {
        mApp = SyncedSession.start();
        mCourseId = courseId;
        mLessonId = lessonId;
        mChapterId = chapterId;
        CourseViewModel course = null;
        for (CourseViewModel item : mApp.getDownloadingManager().getCourseDao().getActiveCourses(true)) {
            // The loop keeps the last matching course; if none matches, null is passed as the
            // extra.
            if (item.getCourseId().equals(courseId)) {
                course = item;
            }
        }
        mSummary = Robolectric.buildActivity(CourseSummaryActivity.class, new Intent(mApp, CourseSummaryActivity.class)
                .putExtra(CourseSummaryActivity.KEY_COURSE_DATA, course)).setup().get();
    }

    /** The viewer started as CourseSummaryActivity starts it for the chapter. */
    private <T extends Activity> ActivityController<T> open(Class<T> viewer) {
        ChapterEmbedData chapter = null;
        for (ChapterEmbedData item : mApp.getDownloadingManager().getChapters(SyncedSession.USER, mCourseId, mLessonId)) {
            if (item.getChapter().getChapterId().equals(mChapterId)) {
                chapter = item;
            }
        }
        if (viewer == VideoPreviewActivity.class) {
            // the simulated media player's length of the chapter's file: 10 s
            mVideoFile = Uri.fromFile(new File(chapter.getChapter().getStorageLink()));
            // A preparation delay of 0 lets the player become prepared as soon as the looper runs.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mApp, mVideoFile), new ShadowMediaPlayer.MediaInfo(10000, 0));
            mSummary.openVideoPreview(chapter, mLessonId, "1");
        } else {
            mSummary.openPdfViewer(chapter, mLessonId, "1");
        }
        // The summary's startActivity is only recorded, so the viewer is built here from that
        // intent.
        Intent intent = shadowOf(mSummary).getNextStartedActivity();
        assertEquals(viewer.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(viewer, intent).setup();
    }

    private void assertCompletedAndReturned(Activity viewer) {
        waitFor(() -> viewer.isFinishing() && "completed".equals(sent("Status")));
        // The viewer returns KEY_SELECTED_CHAPTER as its result code.
        assertEquals((int) CourseSummaryActivity.KEY_SELECTED_CHAPTER, shadowOf(viewer).getResultCode());
        assertEquals("Chapter completed.", toastText());
        assertEquals("completed", stage().getStatus());
        assertTrue(stage().isWebSend());
    }

    private StagesData stage() {
        // Takes the first stage row for the chapter, user, course and lesson; the call throws if
        // there is no row.
        return mApp.getDownloadingManager().stagesDao().getStagesForChapter(mChapterId, "1", SyncedSession.USER,
                mCourseId, "1", mLessonId, "1").get(0);
    }

    private String sent(String key) {
        JsonObject entry = server.storedProgress(SyncedSession.COMPANY, SyncedSession.USER, mCourseId, mChapterId);
        // Returns null when the server has no entry for the chapter or the entry lacks the key.
        return entry == null || !entry.has(key) ? null : entry.get(key).getAsString();
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // y is fixed at 100 and only x varies, so the player sees purely horizontal motion.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 100, 0));
    }

    private static void swipe(View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 400, 0));
        // Only a down and an up, 50 ms apart and with no moves between them, starting from (400,
        // 400).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 400 + dx, 400 + dy, 0));
    }
}
