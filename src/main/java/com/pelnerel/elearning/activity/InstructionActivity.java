package com.pelnerel.elearning.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelnerel.elearning.R;
import com.pelnerel.elearning.activity.docviewer.PdfViewerActivity;
import com.pelnerel.elearning.activity.docviewer.ppt.PPTViewer;
import com.pelnerel.elearning.exceptionlogger.AppBasedException;
import com.pelnerel.elearning.model.ChapterEmbedData;
import com.pelnerel.elearning.model.CourseViewModel;
import com.pelnerel.elearning.util.DocumentOpener;
import com.pelnerel.elearning.util.LiTagHandler;
import com.pelnerel.elearning.util.MsgUtils;
import com.pelnerel.elearning.util.recyclerview.ChapterSummaryAdapter;

/**
 * Shows a chapter's instructions before the chapter. Continue opens the chapter in the viewer
 * for its type, with the extras CourseSummaryActivity would give it, and that viewer's result is
 * handed back to CourseSummaryActivity.
 */
public class InstructionActivity extends AppCompatActivity {
    ChapterEmbedData mChapterEmbedData;
    CourseViewModel mCourse;
    String mLessonID;
    String mLessonVersion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        mChapterEmbedData = getIntent().getParcelableExtra("KEY_DATA");
        mCourse = getIntent().getParcelableExtra(CourseSummaryActivity.KEY_COURSE_DATA);
        mLessonID = getIntent().getStringExtra("KEY_LESSON_ID");
        mLessonVersion = getIntent().getStringExtra("KEY_LESSON_VERSION");
        String instruction = getIntent().getStringExtra("KEY_INSTRUCTION");
        ((Toolbar) findViewById(R.id.instructionToolbar)).setNavigationOnClickListener(v -> onBackPressed());

        ((TextView) findViewById(R.id.instructionTitle)).setText(mChapterEmbedData.getChapter().getChapterName());
        TextView text = findViewById(R.id.instructionText);
        if (instruction == null || instruction.trim().isEmpty()) {
            text.setText(R.string.instruction_empty);
        } else {
            text.setText(fromHtml(instruction));
        }
        findViewById(R.id.instructionContinue).setOnClickListener(v -> openChapter());
    }

    private static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html, null, new LiTagHandler());
    }

    /**
     * Opens the chapter as CourseSummaryActivity's open… methods do, chosen by its kind (the
     * chapter list's mapping): pdf, presentation, video; anything else goes to an installed app.
     * Quizzes and tests are opened by the chapter list itself.
     */
    void openChapter() {
        Intent intent;
        switch (ChapterSummaryAdapter.kindOf(mChapterEmbedData.getChapter(), null)) {
            case PDF:
                intent = new Intent(this, PdfViewerActivity.class).putExtra(PdfViewerActivity.KEY_PDF_DATA, mChapterEmbedData);
                break;
            case PRESENTATION:
                intent = new Intent(this, PPTViewer.class).putExtra(PPTViewer.KEY_PPT_DATA, mChapterEmbedData);
                break;
            case VIDEO:
                intent = new Intent(this, VideoPreviewActivity.class).putExtra(VideoPreviewActivity.KEY_VIDEO_DATA, mChapterEmbedData);
                break;
            default:
                openDocument();
                return;
        }
        intent.putExtra(CourseSummaryActivity.KEY_COURSE_DATA, mCourse);
        intent.putExtra("KEY_LESSON_ID", mLessonID);
        intent.putExtra("KEY_LESSON_VERSION", mLessonVersion);
        startActivityForResult(intent, CourseSummaryActivity.KEY_SELECTED_CHAPTER);
    }

    // documents have no viewer here: handed to another app, then back to the chapter list
    void openDocument() {
        String link = mChapterEmbedData.getChapter().getStorageLink();
        if (link == null || link.isEmpty() || !DocumentOpener.getLocalFile(getApplicationContext(), link).exists()) {
            MsgUtils.showToast(this, 1, getString(R.string.document_not_downloaded), MsgUtils.ToastLength.LONG);
            return;
        }
        try {
            DocumentOpener.openDocument(this, DocumentOpener.buildViewIntent(getApplicationContext(), Uri.parse(link)));
            setResult(CourseSummaryActivity.KEY_SELECTED_CHAPTER, new Intent());
            finish();
        } catch (ActivityNotFoundException ex) {
            new AppBasedException(ex).printStackTrace();
            MsgUtils.showToast(this, 1, getString(R.string.document_no_viewer), MsgUtils.ToastLength.LONG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CourseSummaryActivity.KEY_SELECTED_CHAPTER) {
            setResult(resultCode, data);
            finish();
        }
    }
}
