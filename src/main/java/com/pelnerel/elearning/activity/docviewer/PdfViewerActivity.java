/*
 * Displays a downloaded PDF chapter and records the user's progress on it. onCreate reads the
 * chapter, course and lesson from the intent and loads the chapter's stage rows for the current
 * user. It records a start if the stage is new and opens the PDF at the last saved page. The
 * complete button sends completion through ProgressSyncHelper, which calls back completed to close
 * the screen, and onDestroy saves the current page as the resume point. The status field, first
 * read from the stage row, decides both whether completion is sent and whether the page is saved.
 */
package com.pelnerel.elearning.activity.docviewer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.DefaultLinkHandler;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.R;
import com.pelnerel.elearning.activity.BaseActivity;
import com.pelnerel.elearning.activity.CourseSummaryActivity;
import com.pelnerel.elearning.databinding.PdfViewerActivityBinding;
import com.pelnerel.elearning.downloadexecution.DownloadingManager;
import com.pelnerel.elearning.model.ChapterEmbedData;
import com.pelnerel.elearning.model.CourseViewModel;
import com.pelnerel.elearning.model.DocumentStatus;
import com.pelnerel.elearning.model.StagesData;
import com.pelnerel.elearning.util.AppUtils;
import com.pelnerel.elearning.util.MsgUtils;
import com.pelnerel.elearning.util.ProgressSyncHelper;
import com.pelnerel.elearning.util.Status;
import com.pelnerel.elearning.util.data.AppPreferences;
import com.pelnerel.elearning.util.CompletionListener;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

/**
 * Implements CompletionListener so ProgressSyncHelper can report back after it handles a
 * completion.
 */
public class PdfViewerActivity extends BaseActivity<PdfViewerActivityBinding> implements CompletionListener {
    public static final String KEY_PDF_DATA = "KEY_PDF_DATA";
    public String mStartDate, mLessonID, mLessonVersion;
    public CourseViewModel mCourse;
    private DownloadingManager mDownloadingManager;
    List<StagesData> list;
    private AppPreferences mSharedPrefsHelper;
    ChapterEmbedData mChapterEmbedData;
    /**
     * mLastResume keeps the page stored when the screen opened, while lastResume follows the
     * current page through onPageChange.
     */
    private Integer lastResume, mLastResume;
    /**
     * Compared case-insensitively against new, started and completed. It is set to completed
     * locally once the button sends completion, which later stops onDestroy from overwriting the
     * resume page.
     */
    public String status = "";
    Disposable disposable;

    /**
     * Given to ProgressSyncHelper as the listener and also called directly with false when
     * completion was already sent. With false it shows a toast, sets result code
     * CourseSummaryActivity.KEY_SELECTED_CHAPTER for the caller and finishes; true does nothing.
     */
    @Override
    public void completed(boolean isComplete) {
        if (!isComplete) {
            MsgUtils.showToast(PdfViewerActivity.this, 1, getString(R.string.completePdf), MsgUtils.ToastLength.LONG);
            Intent returnIntent = new Intent();
            setResult(CourseSummaryActivity.KEY_SELECTED_CHAPTER, returnIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPrefsHelper = getSharedPrefsHelper();
        mDownloadingManager = ApplicationManager.get(getApplicationContext()).getDownloadingManager();
        mChapterEmbedData = getIntent().getParcelableExtra(KEY_PDF_DATA);

        mCourse = getIntent().getParcelableExtra(CourseSummaryActivity.KEY_COURSE_DATA);
        mLessonID = getIntent().getStringExtra("KEY_LESSON_ID");
        mLessonVersion = getIntent().getStringExtra("KEY_LESSON_VERSION");
        // Stage rows are keyed by chapter and version, the stored user-pno value, course and
        // lesson. Only the first row is used afterwards, so the query must return at least one
        // row.
        list = mDownloadingManager.stagesDao().getStagesForChapter(mChapterEmbedData.getChapter().getChapterId(),
                mChapterEmbedData.getChapter().getVersion(), mSharedPrefsHelper.getString("user-pno", ""), mCourse.getCourseId(), mCourse.getCourseVersion(), mLessonID, mLessonVersion);
        status = list.get(0).getStatus();
        // A stage that is not new keeps the start date from its row. A new or null stage starts
        // today and immediately records a START status with page 0 and no listener.
        if (status != null && !status.equalsIgnoreCase("new")) {
            mStartDate = list.get(0).getCreatedOn();
        } else {
            mStartDate = AppUtils.getTodayDateString();
            ProgressSyncHelper.INSTANCE.saveAndSendQuizStatus(PdfViewerActivity.this, mDownloadingManager, disposable, mStartDate, "", Status.START.getStatus(), 0, mCourse.getCourse_ID(), mCourse.getCourseVersion(), mLessonID, mLessonVersion, mChapterEmbedData.getChapter().getChapterId(), mChapterEmbedData.getChapter().getVersion(), mChapterEmbedData.getChapter().getDocType().toLowerCase(), mSharedPrefsHelper.getString("user-pno", ""), null, null, null, "", "", null, list.get(0).getLessonOrderSequence(), list.get(0).getChapterSequence());
        }
        // Resume page saved by an earlier onDestroy. It is null when none was stored, and then the
        // PDF opens at page 0.
        mLastResume = mDownloadingManager.stagesDao().getLastResume(mChapterEmbedData.getChapter().getChapterId(),
                mChapterEmbedData.getChapter().getVersion(), mSharedPrefsHelper.getString("user-pno", ""), mCourse.getCourseId(), mCourse.getCourseVersion(), mLessonID, mLessonVersion);
        lastResume = mLastResume;

        // The chapter's storage link is used as a local file path for the PDF.
        PDFView.Configurator configurator = getViewDataBinding().pdfView.fromFile(new File(mChapterEmbedData.getChapter().getStorageLink()));
        configurator.defaultPage(lastResume == null ? 0 : lastResume);
        configurator.enableSwipe(true);
        // the complete button is shown only on the last page
        configurator.onPageChange((page, pageCount) -> {
            lastResume = page;
            // Pages are zero-based, so a 10-page file shows the button only on page 9.
            if (page == pageCount - 1) {
                getViewDataBinding().completeButton.setVisibility(View.VISIBLE);
            } else {
                getViewDataBinding().completeButton.setVisibility(View.GONE);
            }
        });
        configurator.scrollHandle(new DefaultScrollHandle(this));
        configurator.spacing(2);
        configurator.onPageError((page, t) -> t.printStackTrace());
        configurator.autoSpacing(true);
        configurator.linkHandler(new DefaultLinkHandler(getViewDataBinding().pdfView));
        configurator.fitEachPage(false);
        configurator.pageSnap(true);
        configurator.pageFling(true);
        // Night mode and horizontal swiping come from app preferences and default to off.
        configurator.nightMode(ApplicationManager.get(getApplicationContext()).getPreferences().getBoolean("KEY_NIGHT_MODE", false));
        configurator.swipeHorizontal(ApplicationManager.get(getApplicationContext()).getPreferences().getBoolean("KEY_PDF_SCROLL", false));
        configurator.load();

        getViewDataBinding().toolbar.setTitle(mChapterEmbedData.getChapter().getChapterName());
        getViewDataBinding().toolbar.setNavigationOnClickListener(v -> onBackPressed());
        getViewDataBinding().completeButton.setOnClickListener(v -> {

            // A chapter not yet completed sends COMPLETE with the current page and this activity
            // as listener, then marks status completed locally. An already completed chapter
            // resends only if its stage row was not sent to the web; otherwise completed(false)
            // closes the screen directly.
            if (status == null || status.equalsIgnoreCase("new") || status.equalsIgnoreCase("started")) {
                status = "completed";
                ProgressSyncHelper.INSTANCE.saveAndSendQuizStatus(PdfViewerActivity.this, mDownloadingManager, disposable, mStartDate, AppUtils.getTodayDateString(), Status.COMPLETE.getStatus(), getViewDataBinding().pdfView.getCurrentPage(), mCourse.getCourse_ID(), mCourse.getCourseVersion(), mLessonID, mLessonVersion, mChapterEmbedData.getChapter().getChapterId(), mChapterEmbedData.getChapter().getVersion(), mChapterEmbedData.getChapter().getDocType().toLowerCase(), mSharedPrefsHelper.getString("user-pno", ""), PdfViewerActivity.this, null, null, "", "", null, list.get(0).getLessonOrderSequence(), list.get(0).getChapterSequence());
            } else {
                if (!list.get(0).isWebSend()) {
                    ProgressSyncHelper.INSTANCE.saveAndSendStatus(PdfViewerActivity.this, mDownloadingManager, disposable, mStartDate, AppUtils.getTodayDateString(), Status.COMPLETE.getStatus(), getViewDataBinding().pdfView.getCurrentPage(), mCourse.getCourse_ID(), mCourse.getCourseVersion(), mLessonID, mLessonVersion, mChapterEmbedData.getChapter().getChapterId(), mChapterEmbedData.getChapter().getVersion(), mChapterEmbedData.getChapter().getDocType().toLowerCase(), mSharedPrefsHelper.getString("user-pno", ""), true, PdfViewerActivity.this, null, null, null, list.get(0).getLessonOrderSequence(), list.get(0).getChapterSequence());
                } else {
                    completed(false);
                }
            }
        });
    }


    @Override
    public int setView() {
        return R.layout.activity_pdf_viewer;
    }

    @Override
    protected void onDestroy() {
        // The current page is saved as the resume point unless the chapter is completed. A
        // completed chapter still gets its page saved when no resume point existed at open (null
        // or 0). A null status takes the first branch, so the second condition never sees null.
        if (!"completed".equalsIgnoreCase(status)) {
            mDownloadingManager.stagesDao().updateLastResume(getViewDataBinding().pdfView.getCurrentPage(), mChapterEmbedData.getChapter().getChapterId(),
                    mChapterEmbedData.getChapter().getVersion(), mSharedPrefsHelper.getString("user-pno", ""), mCourse.getCourseId(), mCourse.getCourseVersion(), mLessonID, mLessonVersion);
        } else if (((mLastResume == null || mLastResume == 0) && status.equalsIgnoreCase("completed"))) {
            mDownloadingManager.stagesDao().updateLastResume(getViewDataBinding().pdfView.getCurrentPage(), mChapterEmbedData.getChapter().getChapterId(),
                    mChapterEmbedData.getChapter().getVersion(), mSharedPrefsHelper.getString("user-pno", ""), mCourse.getCourseId(), mCourse.getCourseVersion(), mLessonID, mLessonVersion);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Fills a DocumentStatus, creating one when null is passed, with the user id and resume page,
     * and inserts it through the course DAO.
     */
    public void updateDocumentStatus(DocumentStatus documentStatus, String status, int lastResume, String lastSynced, boolean completedStat) {
        if (documentStatus == null) {
            documentStatus = new DocumentStatus();
        }
        documentStatus.setUserID(mSharedPrefsHelper.getString("user-pno", ""));
        documentStatus.setLastResume(lastResume);
        mDownloadingManager.getCourseDao().insertDocumentStatus(documentStatus);
    }
}
