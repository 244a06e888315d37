/*
 * Shows one course as two vertical lists, its lessons and the chapters of the selected lesson, and
 * opens a viewer for whichever chapter the user picks. onCreate reads the course from the
 * launching intent, builds the presenter around the app-wide DownloadingManager, and prepares both
 * recycler views. setLessonGroupAdapter and setLessonSummaryAdapter then fill them, and binding
 * the first lesson row makes the presenter fetch that lesson. Each open method records the lesson
 * and chapter in fields and starts a child activity for KEY_SELECTED_CHAPTER, except Word files,
 * which go through DocumentOpener. The chapter list is redrawn when a child returns, on completed,
 * and on a local stop-service broadcast while the activity is resumed.
 */
package com.pelnerel.elearning.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.R;
import com.pelnerel.elearning.activity.docviewer.PdfViewerActivity;
import com.pelnerel.elearning.activity.docviewer.ppt.PPTViewer;
import com.pelnerel.elearning.activity.interfaceview.CourseSummaryView;
import com.pelnerel.elearning.activity.presenter.CourseSummaryPresenter;
import com.pelnerel.elearning.bindings.CourseSummaryBinding;
import com.pelnerel.elearning.bindings.LessonItemBinding;
import com.pelnerel.elearning.downloadexecution.DownloadingManager;
import com.pelnerel.elearning.exceptionlogger.AppBasedException;
import com.pelnerel.elearning.model.ChapterEmbedData;
import com.pelnerel.elearning.model.CourseViewModel;
import com.pelnerel.elearning.model.DocumentStatus;
import com.pelnerel.elearning.model.LessonDetailViewModel;
import com.pelnerel.elearning.model.StagesData;
import com.pelnerel.elearning.quiz.QuizActivity;
import com.pelnerel.elearning.util.DocumentOpener;
import com.pelnerel.elearning.util.data.AppPreferences;
import com.pelnerel.elearning.util.CompletionListener;
import com.pelnerel.elearning.util.recyclerview.BindingRecyclerAdapter;
import com.pelnerel.elearning.util.recyclerview.ChapterSummaryAdapter;
import com.pelnerel.elearning.util.recyclerview.HorizontalDividerDecoration;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class CourseSummaryActivity extends BaseActivity<CourseSummaryBinding> implements CourseSummaryView, CompletionListener {

    /**
     * Request code for every child activity started here, and also the result code
     * VideoPreviewActivity sets when it finishes; comparing it with an int request code
     * auto-unboxes it, so the numeric value decides the match.
     */
    public static final Integer KEY_SELECTED_CHAPTER = 4534;
    /**
     * Extra key under which the course arrives in onCreate and is forwarded to each child activity
     * and to VideoPreviewActivity.
     */
    public static String KEY_COURSE_DATA = "KEY_COURSE_DATA";

    public CourseViewModel mCourse;
    CourseSummaryPresenter mCourseSummaryPresenter;
    public DownloadingManager mDownloadingManager;
    /**
     * Lesson row view currently highlighted; it stays null until the first lesson row binds, which
     * is what makes that row the default selection.
     */
    TextView mSelectedLesson = null;
    HorizontalDividerDecoration mLessonDividerItem;
    HorizontalDividerDecoration mRecyclerDividerItem;
    /**
     * Lesson id and version of the last chapter opened, set by each open method before launching
     * and forwarded as the KEY_LESSON_ID and KEY_LESSON_VERSION extras.
     */
    public String mLessonID;
    public String mLessonVersion;
    public String mStartDate;
    /**
     * Chapter last handed to one of the open methods.
     */
    ChapterEmbedData selectedChapterModel;
    BindingRecyclerAdapter<LessonDetailViewModel, LessonItemBinding> mLessonBindingRecyclerAdapter;
    ChapterSummaryAdapter mLessonSummaryAdapter;
    LinearLayoutManager linearLayoutManager;
    LinearLayoutManager summaryLayoutManager;
    Intent videoIntent;
    public AppPreferences mSharedPrefsHelper;
    public String status = "";
    List<StagesData> list;

    Disposable disposable;

    @Override
    public void completed(boolean isCompleted) {
        // Ignores the flag and redraws the chapter list, so setLessonSummaryAdapter must already
        // have created the adapter.
        mLessonSummaryAdapter.notifyDataSetChanged();
    }

    /**
     * Registered only between onResume and onPause, so broadcasts sent while a child activity
     * covers this screen are not received; onActivityResult redraws the list when the child
     * returns.
     */
    private BroadcastReceiver mUpdateMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // refresh the chapter list once the service reports it has stopped (none before the
            // first lesson's chapters are listed)
            if (intent.getAction().equals("com.pelnerel.elearning.util.constant.ACTION_STOP_SERVICE") && mLessonSummaryAdapter != null) {
                // AppBasedException must be unchecked, or this catch around notifyDataSetChanged
                // would not compile.
                try {
                    mLessonSummaryAdapter.notifyDataSetChanged();
                } catch (AppBasedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    @Override
    public int setView() {
        return R.layout.activity_course_summary;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code matters: results for chapters opened here and for request 155 both
        // redraw the chapter list, and resultCode and data are not read.
        if (requestCode == KEY_SELECTED_CHAPTER) {
            mLessonSummaryAdapter.notifyDataSetChanged();
        } else if (requestCode == 155) {
            mLessonSummaryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // The course extra is required, because mCourse is dereferenced for the toolbar title
        // below.
        if (mCourse == null && getIntent().getParcelableExtra(KEY_COURSE_DATA) != null)
            mCourse = getIntent().getParcelableExtra(KEY_COURSE_DATA);
        mDownloadingManager = ((ApplicationManager) getApplicationContext()).getDownloadingManager();
        mSharedPrefsHelper = ((ApplicationManager) getApplicationContext()).getPreferences();
        // Built once and reused by openVideoPreview, which overwrites the same four extras on
        // every call.
        videoIntent = new Intent(this, VideoPreviewActivity.class);
        mCourseSummaryPresenter = new CourseSummaryPresenter(mDownloadingManager, this, mCourse, this);
        mRecyclerDividerItem = new HorizontalDividerDecoration(getApplicationContext(), R.drawable.divider_horizontal);
        mLessonDividerItem = new HorizontalDividerDecoration(getApplicationContext(), R.drawable.divider_horizontal);
        // Each RecyclerView gets its own LayoutManager, since one instance cannot be attached to
        // two lists.
        linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        summaryLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        getViewDataBinding().lessonRecyclerView.setLayoutManager(linearLayoutManager);
        getViewDataBinding().lessonRecyclerView.addItemDecoration(mRecyclerDividerItem);
        getViewDataBinding().chapterRecyclerView.setLayoutManager(summaryLayoutManager);
        setSupportActionBar(getViewDataBinding().toolbar);
        getSupportActionBar().setTitle(mCourse.getCourse_Name());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar up arrow acts like the back button.
        getViewDataBinding().toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });
    }

    @Override
    protected void onDestroy() {
        // Presenter cleanup runs before the activity's own teardown.
        mCourseSummaryPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        unRegisterReciever();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReciever();
    }

    public void onInternetDisconnected() {

    }

    /**
     * Starts InstructionActivity with the instruction text plus the same chapter, course and
     * lesson extras the other open methods pass, and asks for a result so the chapter list
     * refreshes on return.
     */
    public void openInstruction(ChapterEmbedData chapterEmbedData, String lessonID, String lessonVersion, final String instructionContent) {
        mLessonID = lessonID;
        mLessonVersion = lessonVersion;
        try {
            selectedChapterModel = chapterEmbedData;
            Intent intent = new Intent(this, InstructionActivity.class);
            intent.putExtra("KEY_INSTRUCTION", instructionContent);
            intent.putExtra("KEY_DATA", chapterEmbedData);
            intent.putExtra(KEY_COURSE_DATA, mCourse);
            intent.putExtra("KEY_LESSON_ID", mLessonID);
            intent.putExtra("KEY_LESSON_VERSION", mLessonVersion);
            this.startActivityForResult(intent, KEY_SELECTED_CHAPTER);
        } catch (AppBasedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same launch pattern with the chapter under the viewer's own PPT key; any exception while
     * building or starting the intent is wrapped and logged, leaving the user on this screen.
     */
    @Override
    public void openPPTDocument(ChapterEmbedData chapterEmbedData, String lessonID, String lessonVersion) {
        mLessonID = lessonID;
        mLessonVersion = lessonVersion;
        try {
            selectedChapterModel = chapterEmbedData;
            Intent intent = new Intent(this, PPTViewer.class);
            intent.putExtra(PPTViewer.KEY_PPT_DATA, chapterEmbedData);
            intent.putExtra(KEY_COURSE_DATA, mCourse);
            intent.putExtra("KEY_LESSON_ID", mLessonID);
            intent.putExtra("KEY_LESSON_VERSION", mLessonVersion);
            this.startActivityForResult(intent, KEY_SELECTED_CHAPTER);
        } catch (AppBasedException ex) {
            new AppBasedException(ex).printStackTrace();
        } catch (Exception ex) {
            new AppBasedException(ex).printStackTrace();
        }
    }

    /**
     * Same launch pattern with the PDF viewer's key; only AppBasedException is caught here.
     */
    @Override
    public void openPdfViewer(ChapterEmbedData chapterEmbedData, String lessonID, String lessonVersion) {
        mLessonID = lessonID;
        mLessonVersion = lessonVersion;
        try {
            selectedChapterModel = chapterEmbedData;
            Intent intent = new Intent(this, PdfViewerActivity.class);
            intent.putExtra(PdfViewerActivity.KEY_PDF_DATA, chapterEmbedData);
            intent.putExtra(KEY_COURSE_DATA, mCourse);
            intent.putExtra("KEY_LESSON_ID", mLessonID);
            intent.putExtra("KEY_LESSON_VERSION", mLessonVersion);
            this.startActivityForResult(intent, KEY_SELECTED_CHAPTER);
        } catch (AppBasedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same launch pattern for the quiz, with the chapter under the quiz's own key.
     */
    @Override
    public void openQuizTest(ChapterEmbedData chapterEmbedData, String lessonID, String lessonVersion) {
        mLessonID = lessonID;
        mLessonVersion = lessonVersion;
        try {
            selectedChapterModel = chapterEmbedData;
            Intent intent = new Intent(this, QuizActivity.class);
            intent.putExtra(KEY_COURSE_DATA, mCourse);
            intent.putExtra(QuizActivity.KEY_QUIZ_DATA, chapterEmbedData);
            intent.putExtra("KEY_LESSON_ID", mLessonID);
            intent.putExtra("KEY_LESSON_VERSION", mLessonVersion);
            this.startActivityForResult(intent, KEY_SELECTED_CHAPTER);
        } catch (AppBasedException ex) {
            new AppBasedException(ex).printStackTrace();
        } catch (Exception ex) {
            new AppBasedException(ex).printStackTrace();
        }
    }

    /**
     * Unlike the other viewers this reuses videoIntent and has no try block, so a launch failure
     * propagates to the caller.
     */
    @Override
    public void openVideoPreview(ChapterEmbedData chapterEmbedData, String lessonID, String lessonVersion) {
        mLessonID = lessonID;
        mLessonVersion = lessonVersion;
        selectedChapterModel = chapterEmbedData;
        videoIntent.putExtra(VideoPreviewActivity.KEY_VIDEO_DATA, chapterEmbedData);
        videoIntent.putExtra(KEY_COURSE_DATA, mCourse);
        videoIntent.putExtra("KEY_LESSON_ID", mLessonID);
        videoIntent.putExtra("KEY_LESSON_VERSION", mLessonVersion);
        this.startActivityForResult(videoIntent, KEY_SELECTED_CHAPTER);
    }

    @Override
    public void openWordDocument(ChapterEmbedData chapterEmbedData, String lessonID, String lessonVersion) {
        mLessonID = lessonID;
        mLessonVersion = lessonVersion;
        try {
            selectedChapterModel = chapterEmbedData;
            // The chapter's storage link is parsed as a Uri and handed to DocumentOpener as a view
            // intent.
            DocumentOpener.openDocument(this, DocumentOpener.buildViewIntent(getApplicationContext(), Uri.parse(chapterEmbedData.getChapter().getStorageLink())));
        } catch (AppBasedException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            // Android raises ActivityNotFoundException when no installed app can handle the
            // intent, so only that case shows the install toast; other failures are only logged.
            if (ex instanceof ActivityNotFoundException) {
                new AppBasedException(ex).printStackTrace();
                Toast.makeText(this, "Please install the application to support this file.", Toast.LENGTH_SHORT).show();
            } else {
                new AppBasedException(ex).printStackTrace();
            }
        }
    }

    /**
     * Subscribes to both service actions, although the receiver reacts only to the stop action;
     * unRegisterReciever undoes this in onPause.
     */
    public void registerReciever() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnerel.elearning.util.constant.ACTION_START_SERVICE");
        intentFilter.addAction("com.pelnerel.elearning.util.constant.ACTION_STOP_SERVICE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateMessageReceiver, intentFilter);
    }

    @Override
    public void setLessonGroupAdapter(LiveData<List<LessonDetailViewModel>> data) {
        // The observer follows this activity's lifecycle, and each new list value replaces the
        // lesson adapter; the list must be an ArrayList or the cast throws.
        data.observe(this, (list) -> {
            mLessonBindingRecyclerAdapter = new BindingRecyclerAdapter<>(getApplicationContext(), (ArrayList<LessonDetailViewModel>) list, R.layout.item_lesson, (itemLessonBinding, lesson, position) -> {
                itemLessonBinding.lessonName.setText(lesson.getLessonName());
                // the first lesson is selected and loaded by default
                if (position == 0 && mSelectedLesson == null) {
                    mSelectedLesson = itemLessonBinding.lessonName;
                    mSelectedLesson.setBackgroundResource(R.drawable.list_shadowed_green_selected_background);
                    // The user number comes from preferences, defaulting to an empty string when
                    // none is stored.
                    mCourseSummaryPresenter.fetchLessonDocument(lesson.getLessonVersion(), lesson.getLessonName(), lesson.getLessonId(), mSharedPrefsHelper.getString("user-pno", ""));
                } else {
                    // Any other row, including row 0 once a selection exists, is drawn unselected
                    // when it binds.
                    itemLessonBinding.lessonName.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
                itemLessonBinding.lessonName.setTag(lesson);
                itemLessonBinding.lessonName.setOnClickListener((view) -> {
                    LessonDetailViewModel viewModel = (LessonDetailViewModel) view.getTag();
                    // Views are compared by hashCode; tapping the row that is already highlighted
                    // skips the reset and simply reloads the same lesson.
                    if (mSelectedLesson != null && mSelectedLesson.hashCode() != view.hashCode()) {
                        mSelectedLesson.setSelected(false);
                        mSelectedLesson.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }
                    mSelectedLesson = (TextView) view;
                    view.setSelected(true);
                    itemLessonBinding.lessonName.setBackgroundResource(R.drawable.list_shadowed_green_selected_background);
                    // The tag holds the same item as lesson, so the id, version and name all
                    // describe the tapped lesson.
                    mCourseSummaryPresenter.fetchLessonDocument(lesson.getLessonVersion(), lesson.getLessonName(), viewModel.getLessonId(), mSharedPrefsHelper.getString("user-pno", ""));
                });
            });
            getViewDataBinding().lessonRecyclerView.setAdapter(mLessonBindingRecyclerAdapter);
        });
    }

    @Override
    public void setLessonSummaryAdapter(String lessonVersion, String lessonID, String lessonName, List<ChapterEmbedData> chapterEmbedDataList) {
        // Receives the chapters of one lesson: its name becomes the title and the chapter adapter
        // is replaced, and later refreshes redraw this newest adapter; the list must be an
        // ArrayList.
        getViewDataBinding().lessonTitle.setText(lessonName);
        mLessonSummaryAdapter = new ChapterSummaryAdapter(this, lessonVersion, lessonID, (ArrayList<ChapterEmbedData>) chapterEmbedDataList);
        getViewDataBinding().chapterRecyclerView.setAdapter(mLessonSummaryAdapter);
    }

    public void unRegisterReciever() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateMessageReceiver);
    }

    public void updateDocumentStatus(DocumentStatus documentStatus, String _status, int lastResume, String statusDate) {
        if (documentStatus == null)
            documentStatus = new DocumentStatus();
        // Only the user id and resume position are written onto the given or freshly created
        // status before it is inserted through the course DAO.
        documentStatus.setUserID(mSharedPrefsHelper.getString("user-pno", ""));
        documentStatus.setLastResume(lastResume);
        mDownloadingManager.getCourseDao().insertDocumentStatus(documentStatus);
    }
}
