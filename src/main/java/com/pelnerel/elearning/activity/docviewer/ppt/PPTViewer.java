package com.pelnerel.elearning.activity.docviewer.ppt;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.R;
import com.pelnerel.elearning.activity.CourseSummaryActivity;
import com.pelnerel.elearning.downloadexecution.DownloadingManager;
import com.pelnerel.elearning.exceptionlogger.AppBasedException;
import com.pelnerel.elearning.model.ChapterEmbedData;
import com.pelnerel.elearning.model.CourseViewModel;
import com.pelnerel.elearning.model.StagesData;
import com.pelnerel.elearning.util.AppUtils;
import com.pelnerel.elearning.util.CompletionListener;
import com.pelnerel.elearning.util.DocumentOpener;
import com.pelnerel.elearning.util.MsgUtils;
import com.pelnerel.elearning.util.ProgressSyncHelper;
import com.pelnerel.elearning.util.Status;
import com.pelnerel.elearning.util.data.AppPreferences;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

/**
 * Presentation chapter. The downloaded file is shown by an installed presentation app; this
 * screen records the chapter's START on its first open and, through its complete button, its
 * COMPLETE, as the PDF and video chapters do, then returns KEY_SELECTED_CHAPTER.
 */
public class PPTViewer extends AppCompatActivity implements CompletionListener {
    public static final String KEY_PPT_DATA = "KEY_PPT_DATA";
    private static final String STATE_OPENED = "STATE_OPENED";

    ChapterEmbedData mChapterEmbedData;
    CourseViewModel mCourse;
    String mLessonID;
    String mLessonVersion;
    String mStartDate;
    String mStatus;
    List<StagesData> mStages;
    DownloadingManager mDownloadingManager;
    AppPreferences mSharedPrefsHelper;
    Disposable mDisposable;
    File mFile;
    View mCompleteButton;
    // true once the file has been handed to a viewer
    boolean mOpened;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppt_viewer);
        mSharedPrefsHelper = ApplicationManager.get(getApplicationContext()).getPreferences();
        mDownloadingManager = ApplicationManager.get(getApplicationContext()).getDownloadingManager();
        mChapterEmbedData = getIntent().getParcelableExtra(KEY_PPT_DATA);
        mCourse = getIntent().getParcelableExtra(CourseSummaryActivity.KEY_COURSE_DATA);
        mLessonID = getIntent().getStringExtra("KEY_LESSON_ID");
        mLessonVersion = getIntent().getStringExtra("KEY_LESSON_VERSION");

        mStages = mDownloadingManager.stagesDao().getStagesForChapter(mChapterEmbedData.getChapter().getChapterId(),
                mChapterEmbedData.getChapter().getVersion(), userId(), mCourse.getCourseId(), mCourse.getCourseVersion(), mLessonID, mLessonVersion);
        mStatus = mStages.get(0).getStatus();
        // a chapter opened for the first time records its start
        if (mStatus == null || mStatus.equalsIgnoreCase("new")) {
            mStartDate = AppUtils.getTodayDateString();
            ProgressSyncHelper.INSTANCE.saveAndSendQuizStatus(this, mDownloadingManager, mDisposable, mStartDate, "", Status.START.getStatus(), 0,
                    mCourse.getCourse_ID(), mCourse.getCourseVersion(), mLessonID, mLessonVersion, mChapterEmbedData.getChapter().getChapterId(),
                    mChapterEmbedData.getChapter().getVersion(), docType(), userId(), null, null, null, "", "", null,
                    orZero(mStages.get(0).getLessonOrderSequence()), orZero(mStages.get(0).getChapterSequence()));
        } else {
            mStartDate = mStages.get(0).getCreatedOn();
        }

        String link = mChapterEmbedData.getChapter().getStorageLink();
        mFile = link == null || link.isEmpty() ? null : DocumentOpener.getLocalFile(getApplicationContext(), link);
        Toolbar toolbar = findViewById(R.id.pptToolbar);
        toolbar.setTitle(mChapterEmbedData.getChapter().getChapterName());
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.pptTitle)).setText(mChapterEmbedData.getChapter().getChapterName());
        TextView info = findViewById(R.id.pptFileInfo);
        if (mFile != null && mFile.exists()) {
            info.setText(getString(R.string.ppt_file_info, mFile.getName(), DocumentOpener.formatSize(mFile.length())));
        } else {
            info.setText(R.string.document_not_downloaded);
        }
        mCompleteButton = findViewById(R.id.pptCompleteButton);
        findViewById(R.id.pptOpenButton).setOnClickListener(v -> openPresentation());
        mCompleteButton.setOnClickListener(v -> completeChapter());

        mOpened = savedInstanceState != null && savedInstanceState.getBoolean(STATE_OPENED);
        mCompleteButton.setVisibility(mOpened ? View.VISIBLE : View.GONE);
        if (savedInstanceState == null) {
            openPresentation();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_OPENED, mOpened);
    }

    private String userId() {
        return mSharedPrefsHelper.getString("user-pno", "");
    }

    private static int orZero(Integer value) {
        return value == null ? 0 : value;
    }

    private String docType() {
        return mChapterEmbedData.getChapter().getDocType().toLowerCase();
    }

    void openPresentation() {
        if (mFile == null || !mFile.exists()) {
            MsgUtils.showToast(this, 1, getString(R.string.document_not_downloaded), MsgUtils.ToastLength.LONG);
            return;
        }
        try {
            DocumentOpener.openDocument(this, DocumentOpener.buildViewIntent(getApplicationContext(), Uri.fromFile(mFile)));
            mOpened = true;
            // the chapter can be completed once it has been shown
            mCompleteButton.setVisibility(View.VISIBLE);
        } catch (ActivityNotFoundException ex) {
            new AppBasedException(ex).printStackTrace();
            MsgUtils.showToast(this, 1, getString(R.string.document_no_viewer), MsgUtils.ToastLength.LONG);
        }
    }

    /**
     * A new or started chapter is saved and sent as COMPLETE; one already complete but not yet
     * sent is sent again. completed() then closes the screen; a failed send leaves it open and the
     * saved row is sent by the next pending-progress sync.
     */
    void completeChapter() {
        if (mStatus == null || mStatus.equalsIgnoreCase("new") || mStatus.equalsIgnoreCase("started")) {
            ProgressSyncHelper.INSTANCE.saveAndSendQuizStatus(this, mDownloadingManager, mDisposable, mStartDate, AppUtils.getTodayDateString(),
                    Status.COMPLETE.getStatus(), 0, mCourse.getCourse_ID(), mCourse.getCourseVersion(), mLessonID, mLessonVersion,
                    mChapterEmbedData.getChapter().getChapterId(), mChapterEmbedData.getChapter().getVersion(), docType(), userId(),
                    this, null, null, "", "", null, orZero(mStages.get(0).getLessonOrderSequence()), orZero(mStages.get(0).getChapterSequence()));
        } else if (!mStages.get(0).isWebSend()) {
            ProgressSyncHelper.INSTANCE.saveAndSendStatus(this, mDownloadingManager, mDisposable, mStartDate, AppUtils.getTodayDateString(),
                    Status.COMPLETE.getStatus(), 0, mCourse.getCourse_ID(), mCourse.getCourseVersion(), mLessonID, mLessonVersion,
                    mChapterEmbedData.getChapter().getChapterId(), mChapterEmbedData.getChapter().getVersion(), docType(), userId(),
                    true, this, null, null, null, orZero(mStages.get(0).getLessonOrderSequence()), orZero(mStages.get(0).getChapterSequence()));
        } else {
            completed(false);
        }
    }

    @Override
    public void completed(boolean isCompleted) {
        MsgUtils.showToast(this, 1, getString(R.string.completePdf), MsgUtils.ToastLength.LONG);
        setResult(CourseSummaryActivity.KEY_SELECTED_CHAPTER, new Intent());
        finish();
    }
}
