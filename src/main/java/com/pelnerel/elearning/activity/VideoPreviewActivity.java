/*
 * Plays one downloaded chapter video and records the viewer's progress on it. onCreate reads the
 * chapter, course and lesson extras set by CourseSummaryActivity and loads the chapter's stage
 * rows for the current user. When the first row's status is null or new, it saves a start status
 * before playback begins. The player callbacks seek to the saved resume position once the video is
 * prepared, and show the complete button only after playback ends; that button saves a completion
 * status through ProgressSyncHelper. onDestroy writes the current position back, and completed
 * sets a result and finishes.
 */
package com.pelnerel.elearning.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.R;
import com.pelnerel.elearning.bindings.VideoPreviewBinding;
import com.pelnerel.elearning.downloadexecution.DownloadingManager;
import com.pelnerel.elearning.model.ChapterEmbedData;
import com.pelnerel.elearning.model.CourseViewModel;
import com.pelnerel.elearning.model.DocumentStatus;
import com.pelnerel.elearning.model.StagesData;
import com.pelnerel.elearning.util.AppUtils;
import com.pelnerel.elearning.util.DocumentOpener;
import com.pelnerel.elearning.util.MsgUtils;
import com.pelnerel.elearning.util.ProgressSyncHelper;
import com.pelnerel.elearning.util.Status;
import com.pelnerel.elearning.util.bettervideoplayer.BetterVideoPlayer;
import com.pelnerel.elearning.util.bettervideoplayer.PlayerListener;
import com.pelnerel.elearning.util.data.AppPreferences;
import com.pelnerel.elearning.util.CompletionListener;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class VideoPreviewActivity extends BaseActivity<VideoPreviewBinding> implements CompletionListener {

    /**
     * Extra key for the chapter, filled by CourseSummaryActivity.openVideoPreview.
     */
    public static final String KEY_VIDEO_DATA = "KEY_VIDEO_DATA";
    ChapterEmbedData mChapterEmbedData;
    public CourseViewModel mCourse;
    public String mLessonID;
    public String mLessonVersion;
    private DownloadingManager mDownloadingManager;
    private AppPreferences mSharedPrefsHelper;
    public String mStartDate = "";

    /**
     * True only between a playback completion and the next start; decides what the complete button
     * does.
     */
    boolean isCompleted = false;
    /**
     * Stage status read once in onCreate and not refreshed after the start save, so a chapter
     * opened for the first time still reads new when the button is pressed.
     */
    String status = "";

    @Override
    public int setView() {
        return R.layout.activity_video_preview;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPrefsHelper = ApplicationManager.get(getApplicationContext()).getPreferences();
        mDownloadingManager = ApplicationManager.get(getApplicationContext()).getDownloadingManager();
        mChapterEmbedData = getIntent().getParcelableExtra(KEY_VIDEO_DATA);
        mCourse = getIntent().getParcelableExtra(CourseSummaryActivity.KEY_COURSE_DATA);
        mLessonID = getIntent().getStringExtra("KEY_LESSON_ID");
        mLessonVersion = getIntent().getStringExtra("KEY_LESSON_VERSION");
        // Stage rows for this chapter, user, course and lesson; only the first is used, so at
        // least one row must exist or get(0) throws.
        list = mDownloadingManager.stagesDao().getStagesForChapter(mChapterEmbedData.getChapter().getChapterId(),
                mChapterEmbedData.getChapter().getVersion(),
                mSharedPrefsHelper.getString("user-pno", ""), mCourse.getCourseId(), mCourse.getCourseVersion(),
                mLessonID, mLessonVersion);
        status = list.get(0).getStatus();
        // a chapter opened for the first time records its start
        if (status == null || status.equalsIgnoreCase("new")) {
            mStartDate = AppUtils.getTodayDateString();
            ProgressSyncHelper.INSTANCE.saveAndSendQuizStatus(this, mDownloadingManager, disposable, mStartDate, "", Status.START.getStatus(), 0, mCourse.getCourse_ID(), mCourse.getCourseVersion(),
                    mLessonID, mLessonVersion, mChapterEmbedData.getChapter().getChapterId(), mChapterEmbedData.getChapter().getVersion(), mChapterEmbedData.getChapter().getDocType().toLowerCase(), mSharedPrefsHelper.getString("user-pno", ""), null, null, null, "", "", null, list.get(0).getLessonOrderSequence(), list.get(0).getChapterSequence());
        } else {
            // Otherwise the row's creation time is kept as the start date, so the completion save
            // sends that same start date.
            mStartDate = list.get(0).getCreatedOn();
        }
        // Playback uses the local copy that matches the chapter's storage link.
        getViewDataBinding().videoPlayer.setSource(Uri.fromFile(DocumentOpener.getLocalFile(getApplicationContext(), mChapterEmbedData.getChapter().getStorageLink())));
        getViewDataBinding().videoPlayer.setCallback(new PlayerListener() {

            @Override
            public void onStarted(BetterVideoPlayer player) {
                // A replay hides the button again and clears the flag.
                isCompleted = false;
                getViewDataBinding().completeButton.setVisibility(View.GONE);
            }

            @Override
            public void onPaused(BetterVideoPlayer player) {

            }

            @Override
            public void onPreparing(BetterVideoPlayer player) {
                getViewDataBinding().completeButton.setVisibility(View.GONE);
            }

            @Override
            public void onPrepared(BetterVideoPlayer player) {
                getViewDataBinding().videoPlayer.setVolume(1.0f, 1.0f);
                // resume from the last saved position
                Integer lastResume = mDownloadingManager.stagesDao().getLastResume(mChapterEmbedData.getChapter().getChapterId(),
                        mChapterEmbedData.getChapter().getVersion(),
                        mSharedPrefsHelper.getString("user-pno", ""), mCourse.getCourseId(), mCourse.getCourseVersion(), mLessonID, mLessonVersion);
                // A null resume value, as for a chapter never closed before, starts at 0;
                // otherwise this is the position stored by onDestroy.
                player.seekTo(lastResume == null ? 0 : lastResume);
            }

            @Override
            public void onBuffering(int percent) {

            }

            @Override
            public void onError(BetterVideoPlayer player, Exception e) {
                e.printStackTrace();
                MsgUtils.showToast(VideoPreviewActivity.this, 1, e.getMessage(), MsgUtils.ToastLength.LONG);
            }

            @Override
            public void onCompletion(BetterVideoPlayer player) {
                isCompleted = true;
                getViewDataBinding().completeButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onToggleControls(BetterVideoPlayer player, boolean isShowing) {

            }
        });
        setSupportActionBar(getViewDataBinding().toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getViewDataBinding().toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });
        getViewDataBinding().videoPlayer.setAutoPlay(true);
        // Autoplay is enabled before start.
        getViewDataBinding().videoPlayer.start();
        getViewDataBinding().completeButton.setOnClickListener(view -> {
            // Example: status new at launch saves START in onCreate, then on this tap the
            // unchanged new routes to saveAndSendQuizStatus with the current position; any other
            // status goes to saveAndSendStatus only when the row is not yet web-sent, and
            // otherwise the tap does nothing.
            if (isCompleted) {
                if (status == null || status.equalsIgnoreCase("new") || status.equalsIgnoreCase("started")) {
                    ProgressSyncHelper.INSTANCE.saveAndSendQuizStatus(this, mDownloadingManager, disposable, mStartDate,
                            AppUtils.getTodayDateString(),
                            Status.COMPLETE.getStatus(), getViewDataBinding().videoPlayer.getCurrentPosition(), mCourse.getCourse_ID(), mCourse.getCourseVersion(),
                            mLessonID, mLessonVersion, mChapterEmbedData.getChapter().getChapterId(), mChapterEmbedData.getChapter().getVersion(), mChapterEmbedData.getChapter().getDocType().toLowerCase(),
                            mSharedPrefsHelper.getString("user-pno", ""), this, null, null, "", "", null,
                            list.get(0).getLessonOrderSequence(), list.get(0).getChapterSequence());
                } else if (!list.get(0).isWebSend()) {
                    ProgressSyncHelper.INSTANCE.saveAndSendStatus(this, mDownloadingManager, disposable, mStartDate,
                            AppUtils.getTodayDateString(),
                            Status.COMPLETE.getStatus(), getViewDataBinding().videoPlayer.getCurrentPosition(),
                            mCourse.getCourse_ID(), mCourse.getCourseVersion(),
                            mLessonID, mLessonVersion, mChapterEmbedData.getChapter().getChapterId(), mChapterEmbedData.getChapter().getVersion(), mChapterEmbedData.getChapter().getDocType().toLowerCase(), mSharedPrefsHelper.getString("user-pno", ""),
                            true, this, null, null, null, list.get(0).getLessonOrderSequence(), list.get(0).getChapterSequence());
                }
            } else {
                // Without a finished playback the button saves nothing and goes straight to the
                // completion toast, result and finish.
                completed(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The position is read before the player is stopped and released, and onPrepared seeks to
        // it on the next opening.
        mDownloadingManager.stagesDao().updateLastResume(getViewDataBinding().videoPlayer.getCurrentPosition(), mChapterEmbedData.getChapter().getChapterId(),
                mChapterEmbedData.getChapter().getVersion(), mSharedPrefsHelper.getString("user-pno", ""),
                mCourse.getCourseId(), mCourse.getCourseVersion(),
                mLessonID, mLessonVersion);
        getViewDataBinding().videoPlayer.stop();
        getViewDataBinding().videoPlayer.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pausing keeps the player's position; it is persisted only in onDestroy.
        getViewDataBinding().videoPlayer.pause();
        super.onPause();
    }

    @Override
    public void completed(boolean loaded) {
        MsgUtils.showToast(VideoPreviewActivity.this, 1, getString(R.string.completePdf),
                MsgUtils.ToastLength.LONG);
        Intent intent = new Intent();
        setResult(CourseSummaryActivity.KEY_SELECTED_CHAPTER, intent);
        finish();
    }

    public void updateDocumentStatus(DocumentStatus documentStatus, String _status, int lastResume, String statusDate, boolean webSend) {
        if (documentStatus == null)
            documentStatus = new DocumentStatus();
        // Only the user id and resume position are set on the given or fresh status before the
        // insert.
        documentStatus.setUserID(mSharedPrefsHelper.getString("user-pno", ""));
        documentStatus.setLastResume(lastResume);
        mDownloadingManager.getCourseDao().insertDocumentStatus(documentStatus);
    }

    /**
     * Passed unchanged to every ProgressSyncHelper call.
     */
    Disposable disposable;
    /**
     * Stage rows loaded in onCreate; the first one supplies the status, start date, web-send flag
     * and sequence numbers.
     */
    List<StagesData> list;
}
