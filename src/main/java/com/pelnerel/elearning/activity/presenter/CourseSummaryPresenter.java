/*
 * Loads a course's lesson groups and the chapters of a chosen lesson from the downloading manager
 * and hands each result to the summary view. The constructor fetches the lesson details for the
 * course right away. Each fetchLessonDocument call keeps the previous chapter list, loads the new
 * one and passes it to the view, then has onDestroy dispose the subscriptions held by the previous
 * list's chapters on an io thread.
 */
package com.pelnerel.elearning.activity.presenter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;

import com.pelnerel.elearning.activity.interfaceview.CourseSummaryView;
import com.pelnerel.elearning.downloadexecution.DownloadingManager;
import com.pelnerel.elearning.model.ChapterEmbedData;
import com.pelnerel.elearning.model.CourseViewModel;
import com.pelnerel.elearning.model.LessonDetailViewModel;
import com.pelnerel.elearning.util.mvp.BasePresenter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CourseSummaryPresenter extends BasePresenter<CourseSummaryView> {
    DownloadingManager mDownloadingManager;
    CourseViewModel mCourse;
    /**
     * The chapter list from the previous fetchLessonDocument call; onDestroy disposes its
     * chapters' subscriptions.
     */
    List<ChapterEmbedData> mOldChapterData;
    LiveData<List<LessonDetailViewModel>> mLessonDetailViewModelData;
    List<ChapterEmbedData> mChapterData;
    public CourseSummaryPresenter(DownloadingManager pDownloadingManager, CourseSummaryView pCourseSummaryView, CourseViewModel pCourseViewModel, AppCompatActivity pAppCompatActivity) {
        super(pCourseSummaryView, pAppCompatActivity);
        mCourse = pCourseViewModel;
        mDownloadingManager = pDownloadingManager;
        fetchGroupLessonFromDB();
    }

    public void fetchGroupLessonFromDB(){
        // The LiveData itself goes to the view, which observes it; the presenter keeps only the
        // reference.
        mLessonDetailViewModelData = mDownloadingManager.getLessonDetails(mCourse.getCourseId());
        mView.setLessonGroupAdapter(mLessonDetailViewModelData);
    }

    public void fetchLessonDocument(String pLessonVersion,String pLessonName, String pLessonId,String pUserId) {
        // On the first call mChapterData is still null, so mOldChapterData stays null and
        // onDestroy does nothing.
        if(mChapterData != null){
            mOldChapterData = mChapterData;
        }
        mChapterData = mDownloadingManager.getChapters(pUserId, mCourse.getCourse_ID(),pLessonId);
        mView.setLessonSummaryAdapter(pLessonVersion, pLessonId,pLessonName, mChapterData);
        // Runs after the view has the new list, so only the replaced chapters lose their
        // subscriptions.
        onDestroy();
    }


    public void onDestroy(){

        if(mOldChapterData != null){
            // Both subscribeOn and observeOn use io, so the disposals happen off the main thread
            // and after this method returns.
            Observable.fromIterable(mOldChapterData).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io()).subscribe(new Observer<ChapterEmbedData>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ChapterEmbedData pChapterEmbedData) {
                    // Chapters that have no subscription are skipped.
                    if(pChapterEmbedData.getChapter().getDisposable() != null){
                        pChapterEmbedData.getChapter().getDisposable().dispose();
                    }

                }
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }
}
