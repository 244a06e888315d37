package com.pelnerel.elearning.activity.interfaceview;

import androidx.lifecycle.LiveData;

import com.pelnerel.elearning.model.ChapterEmbedData;
import com.pelnerel.elearning.model.LessonDetailViewModel;

import java.util.List;

/**
 * The course summary screen as its presenter and chapter list see it: lessons, chapters, and one
 * opener per chapter type.
 */
public interface CourseSummaryView {
    void setLessonGroupAdapter(LiveData<List<LessonDetailViewModel>> data);

    void setLessonSummaryAdapter(String lessonVersion, String lessonID, String lessonName, List<ChapterEmbedData> chapterEmbedDataList);

    void openPPTDocument(ChapterEmbedData chapterEmbedData, String lessonID, String lessonVersion);

    void openPdfViewer(ChapterEmbedData chapterEmbedData, String lessonID, String lessonVersion);

    void openQuizTest(ChapterEmbedData chapterEmbedData, String lessonID, String lessonVersion);

    void openVideoPreview(ChapterEmbedData chapterEmbedData, String lessonID, String lessonVersion);

    void openWordDocument(ChapterEmbedData chapterEmbedData, String lessonID, String lessonVersion);
}
