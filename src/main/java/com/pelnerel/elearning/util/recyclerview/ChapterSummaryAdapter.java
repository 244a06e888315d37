/*
 * On each bind, looks up the chapter's stage row for the current user, course and lesson. From it,
 * derives a Kind from docType or stage type and a State from the open flag, download status and
 * stored status, then fills three labels. A tap works these out again from the database at that
 * moment, then opens the chapter through CourseSummaryActivity or shows a toast. Every lookup
 * reads mActivity's mDownloadingManager, mSharedPrefsHelper and mCourse.
 */
package com.pelnerel.elearning.util.recyclerview;

import android.app.DownloadManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnerel.elearning.R;
import com.pelnerel.elearning.activity.CourseSummaryActivity;
import com.pelnerel.elearning.model.ChapterEmbedData;
import com.pelnerel.elearning.model.ChapterViewModel;
import com.pelnerel.elearning.model.StagesData;
import com.pelnerel.elearning.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Chapters of one lesson with their name, type and state. The state is read again from the
 * database on every bind, so notifyDataSetChanged shows progress made in a viewer or by the
 * download service. A tap on an open, downloaded chapter opens it through the activity's own
 * open… method for its type; any other chapter only says why it cannot be opened.
 */
public class ChapterSummaryAdapter extends RecyclerView.Adapter<ChapterSummaryAdapter.ChapterHolder> {
    /**
     * Kind decides both the type label and which open… method runs; DOCUMENT is the fallback for
     * any type not recognised.
     */
    public enum Kind {PDF, VIDEO, PRESENTATION, DOCUMENT, QUIZ, TEST}

    /**
     * Only NEW, STARTED and COMPLETED are openable; every other state makes the row faded and the
     * tap a toast.
     */
    private enum State {NOT_AVAILABLE, LOCKED, DOWNLOADING, NOT_DOWNLOADED, NEW, STARTED, COMPLETED}

    /**
     * Used for string resources, toasts, the open… calls and the DAO, preference and course fields
     * every lookup reads.
     */
    private final CourseSummaryActivity mActivity;
    private final String mLessonID;
    private final String mLessonVersion;
    /**
     * Kept by reference; a null list gives zero rows.
     */
    private final ArrayList<ChapterEmbedData> mChapters;

    /**
     * The lesson comes as (version, id): the order in which CourseSummaryPresenter hands it to
     * setLessonSummaryAdapter.
     */
    public ChapterSummaryAdapter(CourseSummaryActivity activity, String lessonVersion, String lessonID, ArrayList<ChapterEmbedData> chapters) {
        mActivity = activity;
        mLessonVersion = lessonVersion;
        mLessonID = lessonID;
        mChapters = chapters;
    }

    @NonNull
    @Override
    public ChapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter_summary, parent, false);
        return new ChapterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterHolder holder, int position) {
        // Costs one stage query per bind, plus a download status query for any kind except quiz or
        // test.
        ChapterViewModel chapter = mChapters.get(position).getChapter();
        StagesData stage = findStage(chapter);
        Kind kind = kindOf(chapter, stage);
        State state = stateOf(chapter, stage, kind);
        holder.name.setText(chapter.getChapterName());
        holder.type.setText(typeLabel(kind));
        holder.state.setText(stateLabel(state));
        // Chapters that cannot be opened yet are drawn faded.
        holder.itemView.setAlpha(isOpenable(state) ? 1.0f : 0.5f);
        // The position is read at click time because the row may have moved since it was bound.
        // NO_POSITION, for a removed row or a pending layout, makes the tap do nothing.
        holder.itemView.setOnClickListener(view -> {
            int current = holder.getBindingAdapterPosition();
            if (current != RecyclerView.NO_POSITION) {
                openChapter(mChapters.get(current));
            }
        });
    }

    /**
     * The first lesson's list is set while the lesson list lays out its first row; a layout
     * request made then is dropped, so it is made again once that pass is over.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.post(recyclerView::requestLayout);
    }

    @Override
    public int getItemCount() {
        // A null chapter list shows an empty lesson instead of failing.
        return mChapters == null ? 0 : mChapters.size();
    }

    /**
     * Opens the chapter by its type, or tells why it stays closed. A quiz or test shows its own
     * instructions; any other chapter with instructions shows them first.
     */
    private void openChapter(ChapterEmbedData data) {
        // Worked out again rather than taken from the bind, so a download that finished after the
        // row was drawn lets the chapter open.
        ChapterViewModel chapter = data.getChapter();
        StagesData stage = findStage(chapter);
        Kind kind = kindOf(chapter, stage);
        State state = stateOf(chapter, stage, kind);
        // isOpenable is false when the stage is null (NOT_AVAILABLE), so the stage calls below
        // never see null.
        if (!isOpenable(state)) {
            AppUtils.showShortToast(mActivity, refusalMessage(state));
            return;
        }
        // Quizzes and tests are checked before instructions, so openQuizTest handles their
        // instructions itself.
        if (kind == Kind.QUIZ || kind == Kind.TEST) {
            mActivity.openQuizTest(data, mLessonID, mLessonVersion);
        } else if (stage.getInstruction() != null && !stage.getInstruction().trim().isEmpty()) {
            mActivity.openInstruction(data, mLessonID, mLessonVersion, stage.getInstruction());
        } else if (kind == Kind.PDF) {
            mActivity.openPdfViewer(data, mLessonID, mLessonVersion);
        } else if (kind == Kind.VIDEO) {
            mActivity.openVideoPreview(data, mLessonID, mLessonVersion);
        } else if (kind == Kind.PRESENTATION) {
            mActivity.openPPTDocument(data, mLessonID, mLessonVersion);
        } else {
            mActivity.openWordDocument(data, mLessonID, mLessonVersion);
        }
    }

    /**
     * The user's stage row of this chapter in this course and lesson, or null when the last sync
     * made none.
     */
    private StagesData findStage(ChapterViewModel chapter) {
        // The user comes from the "user-pno" preference; the version arguments also match NULL
        // versions, because the DAO compares them with IS.
        List<StagesData> stages = mActivity.mDownloadingManager.stagesDao().getStagesForChapter(chapter.getChapterId(),
                chapter.getVersion(), mActivity.mSharedPrefsHelper.getString("user-pno", ""),
                mActivity.mCourse.getCourseId(), mActivity.mCourse.getCourseVersion(), mLessonID, mLessonVersion);
        // Several rows are possible; the first has the lowest id, since the query orders by id.
        return stages == null || stages.isEmpty() ? null : stages.get(0);
    }

    /**
     * The chapter's docType decides (also the file suffix: pdf, mp4, pptx, docx ...); a quiz or
     * test is also recognised by its stage type (stage may be null). InstructionActivity uses it too.
     */
    public static Kind kindOf(ChapterViewModel chapter, StagesData stage) {
        // lower trims and lowercases with Locale.ROOT, so "PDF " and "pdf" match whatever the
        // device language.
        String docType = lower(chapter.getDocType());
        String stageType = stage == null ? "" : lower(stage.getType());
        // docType wins: docType "pdf" with stage type "quiz" gives PDF. Stage type counts only
        // when docType is empty, so "" with "Test" gives TEST.
        if (docType.equals("test") || (docType.isEmpty() && stageType.equals("test"))) {
            return Kind.TEST;
        }
        if (docType.equals("quiz") || (docType.isEmpty() && stageType.equals("quiz"))) {
            return Kind.QUIZ;
        }
        // From here, the stage type stands in for an empty docType; with both empty, the switch
        // falls to DOCUMENT.
        if (docType.isEmpty()) {
            docType = stageType;
        }
        switch (docType) {
            case "pdf":
                return Kind.PDF;
            case "video":
            case "mp4":
                return Kind.VIDEO;
            case "presentation":
            case "ppt":
            case "pptx":
                return Kind.PRESENTATION;
            // For example, "docx", "doc" or an empty type all give DOCUMENT.
            default:
                return Kind.DOCUMENT;
        }
    }

    /**
     * Closed by the stage's open rule first, then the download of the chapter's file (a quiz or
     * test has none), then the user's status.
     */
    private State stateOf(ChapterViewModel chapter, StagesData stage, Kind kind) {
        // With no stage row there is no open flag or status to read, so no download lookup is
        // made.
        if (stage == null) {
            return State.NOT_AVAILABLE;
        }
        Integer isOpen = stage.getIsOpen();
        // A null open flag counts as open; only exactly 0 locks the chapter.
        if (isOpen != null && isOpen == 0) {
            return State.LOCKED;
        }
        // Quizzes and tests have no file, so they skip the download check.
        if (kind != Kind.QUIZ && kind != Kind.TEST) {
            // Compared with the DownloadManager status constants.
            int download = mActivity.mDownloadingManager.getCourseDao().getDownloadingStatus(chapter.getChapterId());
            if (download == DownloadManager.STATUS_PENDING || download == DownloadManager.STATUS_RUNNING) {
                return State.DOWNLOADING;
            }
            // Any other value, such as STATUS_FAILED or STATUS_PAUSED, counts as not downloaded.
            if (download != DownloadManager.STATUS_SUCCESSFUL) {
                return State.NOT_DOWNLOADED;
            }
        }
        // "Completed" gives COMPLETED and "STARTED" gives STARTED; null or any other text gives
        // NEW.
        String status = lower(stage.getStatus());
        if (status.equals("completed")) {
            return State.COMPLETED;
        }
        if (status.equals("started")) {
            return State.STARTED;
        }
        return State.NEW;
    }

    /**
     * Both the fading in onBindViewHolder and the gate in openChapter use this, so what looks
     * openable is what opens.
     */
    private static boolean isOpenable(State state) {
        return state == State.NEW || state == State.STARTED || state == State.COMPLETED;
    }

    private static String lower(String text) {
        return text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
    }

    private String typeLabel(Kind kind) {
        switch (kind) {
            case PDF:
                return mActivity.getString(R.string.chapter_type_pdf);
            case VIDEO:
                return mActivity.getString(R.string.chapter_type_video);
            case PRESENTATION:
                return mActivity.getString(R.string.chapter_type_presentation);
            case QUIZ:
                return mActivity.getString(R.string.chapter_type_quiz);
            case TEST:
                return mActivity.getString(R.string.chapter_type_test);
            default:
                return mActivity.getString(R.string.chapter_type_document);
        }
    }

    private String stateLabel(State state) {
        switch (state) {
            case NOT_AVAILABLE:
                return mActivity.getString(R.string.chapter_state_not_available);
            case LOCKED:
                return mActivity.getString(R.string.chapter_state_locked);
            case DOWNLOADING:
                return mActivity.getString(R.string.chapter_state_downloading);
            case NOT_DOWNLOADED:
                return mActivity.getString(R.string.chapter_state_not_downloaded);
            case STARTED:
                return mActivity.getString(R.string.chapter_state_started);
            case COMPLETED:
                return mActivity.getString(R.string.chapter_state_completed);
            default:
                return mActivity.getString(R.string.chapter_state_new);
        }
    }

    /**
     * Called only for states that cannot be opened, so the default in practice covers
     * NOT_AVAILABLE.
     */
    private String refusalMessage(State state) {
        switch (state) {
            case LOCKED:
                return mActivity.getString(R.string.chapter_msg_locked);
            case DOWNLOADING:
                return mActivity.getString(R.string.chapter_msg_downloading);
            case NOT_DOWNLOADED:
                return mActivity.getString(R.string.chapter_msg_not_downloaded);
            default:
                return mActivity.getString(R.string.chapter_msg_not_available);
        }
    }

    /**
     * Finds the three text views once per holder, so binds only set their text.
     */
    static class ChapterHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView type;
        final TextView state;

        ChapterHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.chapter_name);
            type = itemView.findViewById(R.id.chapter_type);
            state = itemView.findViewById(R.id.chapter_state);
        }
    }
}
