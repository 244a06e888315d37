/*
 * Runs one Rx interval per course on an IO thread. Each tick turns the course's chapter rows into
 * a percentage and a completion flag, and changed values are pushed to the course's list-item
 * views on the main thread. mWatches maps each course id to its running subscription: schedule
 * replaces an entry, cancel and cancelAll dispose entries, and finished entries are pruned lazily.
 * On completion, the course row is written as downloaded from the IO thread before the last value
 * reaches the views, and the interval then stops.
 */
package com.pelnerel.elearning.download;

import android.app.DownloadManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.downloadexecution.DownloadJobForegroundService;
import com.pelnerel.elearning.model.ChapterViewModel;
import com.pelnerel.elearning.model.CourseViewModel;
import com.pelnerel.elearning.util.dao.ChapterDao;
import com.pelnerel.elearning.util.dao.CourseDao;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows each course's download progress on the views its list item bound to the course. The
 * chapter rows the sync service updates are read once a second until every chapter of the course
 * is downloaded; the course is then stored as downloaded.
 */
public class DownloadScheduler {

    /**
     * Polling period in seconds; the first read happens at once, with no initial delay.
     */
    private static final long POLL_INTERVAL_SECONDS = 1L;

    private static DownloadScheduler sInstance;

    private final ApplicationManager mApplication;

    // One progress watch per course id.
    private final Map<String, Disposable> mWatches = new ConcurrentHashMap<>();

    private DownloadScheduler(ApplicationManager application) {
        mApplication = application;
    }

    public static synchronized DownloadScheduler getInstance(ApplicationManager application) {
        // Passing a different application object gets a fresh instance with an empty watch map;
        // the old instance's watches are not carried over.
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new DownloadScheduler(application);
        }
        return sInstance;
    }

    /**
     * Starts watching the course's progress, replacing an earlier watch of the same course. The
     * watch is kept on the course so its owner can dispose it.
     */
    public void schedule(final CourseViewModel course) {
        final String courseId = course.getCourseId();
        // Disposing the old watch first means only the newest watch of a course keeps updating its
        // views.
        stopWatch(courseId);
        // distinctUntilChanged compares with CourseProgress.equals, so the views change only when
        // the percent or the flag changes; for example, ticks reading 40, 40 and 55 deliver only
        // 40 and 55. takeUntil passes the complete value on and then ends the stream, which runs
        // removeFinishedWatches on the main thread. storeDownloaded runs in doOnNext, before
        // observeOn, so the database write stays on the IO thread.
        Disposable watch = Observable.interval(0L, POLL_INTERVAL_SECONDS, TimeUnit.SECONDS, Schedulers.io())
                .map(tick -> readProgress(courseId))
                .distinctUntilChanged()
                .doOnNext(progress -> {
                    if (progress.complete) {
                        storeDownloaded(courseId);
                    }
                })
                .takeUntil(progress -> progress.complete)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(progress -> showProgress(course, progress),
                        Throwable::printStackTrace,
                        this::removeFinishedWatches);
        // The map and the course hold the same disposable. Disposing it through the course ends
        // the watch, and removeFinishedWatches drops the entry later.
        mWatches.put(courseId, watch);
        course.setmDisposable(watch);
    }

    /**
     * True while the progress of some course is still being followed.
     */
    public boolean isDownloading() {
        // Prunes first, so completed or disposed watches do not count as downloads.
        removeFinishedWatches();
        return !mWatches.isEmpty();
    }

    /**
     * Stops following one course and lets go of the views of its list item.
     */
    public void cancel(CourseViewModel course) {
        stopWatch(course.getCourseId());
        // Clearing the views stops this course object from holding on to its item's views once the
        // watch is gone.
        course.setProgressBar(null);
        course.setDownloadingFileStatusTextView(null);
        course.setFormNameTextView(null);
    }

    public void cancelAll() {
        // Disposes every watch but, unlike cancel, leaves each course's view references in place.
        for (Disposable watch : mWatches.values()) {
            watch.dispose();
        }
        mWatches.clear();
    }

    // A watch that completed or was disposed by its course's owner is over.
    private void removeFinishedWatches() {
        // ConcurrentHashMap allows removal while iterating. remove(key, value) removes the entry
        // only if it still maps to this disposable, so a newer watch that schedule put in
        // meanwhile for the same course survives.
        for (Map.Entry<String, Disposable> entry : mWatches.entrySet()) {
            if (entry.getValue().isDisposed()) {
                mWatches.remove(entry.getKey(), entry.getValue());
            }
        }
    }

    private void stopWatch(String courseId) {
        // After this the id maps to no watch, whether or not one existed before.
        Disposable previous = mWatches.remove(courseId);
        if (previous != null) {
            previous.dispose();
        }
    }

    /**
     * Share of the course's chapters downloaded; a chapter still downloading counts with its own
     * percentage. The course is complete once every chapter is downloaded and the sync service,
     * which may still add chapters, has stopped.
     */
    private CourseProgress readProgress(String courseId) {
        ChapterDao chapterDao = mApplication.getDownloadingManager().getChapterDao();
        List<ChapterViewModel> chapters = chapterDao.getChaptersByCourseId(courseId);
        boolean allDownloaded = true;
        int total = 0;
        for (ChapterViewModel chapter : chapters) {
            // A downloaded chapter adds 100. Any other chapter adds its own percentage, clamped to
            // the range 0 to 100.
            if (isDownloaded(chapter)) {
                total += 100;
            } else {
                allDownloaded = false;
                total += Math.max(0, Math.min(100, chapter.getDownloadingPercentage()));
            }
        }
        boolean complete = allDownloaded && !DownloadJobForegroundService.isRunning();
        // Worked example: three chapters, with one downloaded, one at 50 and one reporting 130
        // (clamped to 100), give 250 / 3 = 83 by integer division. With no chapter rows,
        // allDownloaded stays true, so the result is 0 while the service runs and 100 and complete
        // once it has stopped.
        int percent = complete ? 100 : chapters.isEmpty() ? 0 : total / chapters.size();
        return new CourseProgress(percent, complete);
    }

    /**
     * The stored status text is compared with the success code turned into a string, so a null
     * status counts as not downloaded.
     */
    private static boolean isDownloaded(ChapterViewModel chapter) {
        // The sync service keeps the download manager's status codes; 8 is a finished file.
        return String.valueOf(DownloadManager.STATUS_SUCCESSFUL).equals(chapter.getDownloadingStatus());
    }

    /**
     * Marks the stored course row as downloaded, read fresh so a newer row from the sync is not
     * overwritten with older values.
     */
    private void storeDownloaded(String courseId) {
        CourseDao courseDao = mApplication.getDownloadingManager().getCourseDao();
        for (CourseViewModel stored : courseDao.getActiveCourses(true)) {
            // Only rows not yet marked downloaded are written, so a repeated completion writes
            // nothing. Every stored row with the id is updated.
            if (courseId.equals(stored.getCourseId()) && !stored.isDownload()) {
                stored.setDownload(true);
                stored.setDownloadPercentage(100);
                courseDao.updateCourse(stored);
            }
        }
    }

    /**
     * Runs on the main thread, after observeOn.
     */
    private void showProgress(CourseViewModel course, CourseProgress progress) {
        ProgressBar progressBar = course.getProgressBar();
        // A recycled list item carries another course's id as its tag; it is left alone.
        if (progressBar == null || !course.getCourseId().equals(progressBar.getTag())) {
            return;
        }
        // The status text may be null after cancel, so each use checks it.
        TextView statusText = course.getDownloadingFileStatusTextView();
        // Reached only while the bar still carries this course's id, so the course's percentage
        // changes only while its views belong to it.
        course.setDownloadPercentage(progress.percent);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress(progress.percent);
        if (progress.complete) {
            course.setDownload(true);
            // INVISIBLE rather than GONE keeps the bar's space, so the tile's layout does not
            // shift.
            progressBar.setVisibility(View.INVISIBLE);
            if (statusText != null) {
                statusText.setText("");
            }
            if (course.getFormNameTextView() != null) {
                course.getFormNameTextView().setAlpha(1.0f);
            }
        } else if (statusText != null) {
            // A percent of 83, for example, shows as "83%".
            statusText.setText(progress.percent + "%");
        }
    }

    /**
     * Value compared by distinctUntilChanged; equals and hashCode both cover the two fields.
     */
    private static final class CourseProgress {
        final int percent;
        final boolean complete;

        CourseProgress(int percent, boolean complete) {
            this.percent = percent;
            this.complete = complete;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof CourseProgress)) {
                return false;
            }
            CourseProgress that = (CourseProgress) other;
            return percent == that.percent && complete == that.complete;
        }

        @Override
        public int hashCode() {
            // For percent values 0 to 100, twice the percent plus the flag bit differs for every
            // pair; for example, (83, false) gives 166 and (100, true) gives 201.
            return percent * 2 + (complete ? 1 : 0);
        }
    }
}
