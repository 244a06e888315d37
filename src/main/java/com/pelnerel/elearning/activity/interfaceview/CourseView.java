package com.pelnerel.elearning.activity.interfaceview;

import android.view.View;

import androidx.lifecycle.LiveData;

import com.pelnerel.elearning.downloadexecution.DownloadJobForegroundService;
import com.pelnerel.elearning.model.CourseViewModel;

import java.util.List;

/**
 * The course list screen as its presenter sees it.
 */
public interface CourseView {
    void fetchingData();

    void onErrorWhileFetchData(String message);

    void noCourseAvail(String message);

    void setCourseAdapter(List<CourseViewModel> list);

    void getCourseLiveData(LiveData<List<CourseViewModel>> courseViewModelLiveData);

    void onServiceBind(DownloadJobForegroundService downloadService);

    void navigateToCourseSummary(CourseViewModel model, View view);
}
