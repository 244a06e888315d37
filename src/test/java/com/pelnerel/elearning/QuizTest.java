/*
 * Exercises quiz and test chapters end to end: loading questions, answering through the question
 * pager, the answer and warning dialogs, and scoring against a pass mark. It also covers the rows
 * written to StageTable and the quiz result table, sending progress to the server, and the lesson
 * reset that a failed test triggers. A fresh server on the same port before each test keeps sent
 * progress from reaching the next test. The helpers at the end open a QuizActivity with the extras
 * the summary would pass and wait for its questions. They tap views and idle the main looper so
 * listeners run before reads, and read stage rows and server-held progress back as space-joined
 * strings for single assertions.
 */
package com.pelnerel.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.pelnerel.elearning.activity.CourseSummaryActivity;
import com.pelnerel.elearning.model.ChapterEmbedData;
import com.pelnerel.elearning.model.CourseFailData;
import com.pelnerel.elearning.model.CourseViewModel;
import com.pelnerel.elearning.model.QuizResultData;
import com.pelnerel.elearning.model.StagesData;
import com.pelnerel.elearning.quiz.QuizActivity;
import com.pelnerel.elearning.quiz.QuizQuestionFragment;
import com.pelnerel.elearning.util.CourseFailObserver;
import com.pelnerel.elearning.util.CustomDialogFragment;
import com.pelnerel.elearning.util.IndentedBulletSpan;
import com.pelnerel.elearning.util.ProgressSyncHelper;
import com.pelnerel.elearning.util.dao.StagesDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.util.List;

import stubserver.StandInServer;

/** Quiz and test chapters, pending progress sync, lesson reset after a failed test. */
public class QuizTest extends ServerTestBase {

    /**
     * Text of the warning shown when Next or Submit is tapped on a mandatory question with no
     * option picked.
     */
    static final String NO_OPTION = "You have to select one of the option.";

    // progress sent in one test must not reach the next: the same port, fresh data
    @Before
    public void restartServer() {
        // The port is read before stopping so the new server listens at the same address the app
        // already uses.
        int port = server.port();
        server.stop();
        // The stubs.data system property chooses the data folder, defaulting to stubs/server/data
        // relative to the working directory.
        server = StandInServer.start(port, new File(System.getProperty("stubs.data", "stubs/server/data")));
    }

    @Test
    public void quizAnsweredAndPassedIsSentAndServedBack() {
        ApplicationManager app = SyncedSession.start();
        // left while its questions still load: the loading stops with the screen
        TestScheduler io = new TestScheduler();
        // Only during setup is io work routed to the TestScheduler, so the question load is queued
        // but does not run; the handler is reset right after so later quizzes load normally.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        ActivityController<QuizActivity> left = Robolectric.buildActivity(QuizActivity.class, quizIntent(app, "C-FIRE", "L-FIRE-1", "CH-FIRE-QUIZ")).setup();
        RxJavaPlugins.setIoSchedulerHandler(null);
        left.pause().stop().destroy();
        // Running the queued load after destroy must leave the questions list empty.
        io.triggerActions();
        assertTrue(left.get().getQuestions().isEmpty());

        QuizActivity q = openQuiz(app, "C-FIRE", "L-FIRE-1", "CH-FIRE-QUIZ");
        View c = q.findViewById(R.id.container);
        // texts joins the two views with one space: the quiz name, then "2 Questions".
        assertEquals("Fire Hazards Quiz 2 Questions", texts(c, R.id.tvName, R.id.tvQuestionCount));
        click(c, R.id.startQuiz);
        waitFor(() -> "started".equals(sent("C-FIRE", "CH-FIRE-QUIZ", "Status")));
        assertEquals("Which three things does a fire need?", text(page(q, 0), R.id.tvQuestion));

        // a wrong pick shows the right answer with its explanation; closing it moves on
        click(page(q, 0), R.id.rbTwo);
        View answer = dialog(q).requireView();
        assertEquals("Answer : Heat, fuel and oxygen", text(answer, R.id.tvAnswer));
        assertEquals("Explanation : Take away any one of heat, fuel or oxygen and the fire goes out.", text(answer, R.id.tvExplanation));
        cancelDialog(q);
        assertEquals(1, pager(q).getCurrentItem());
        // rbTwo is right for the second question, so no dialog follows.
        click(page(q, 1), R.id.rbTwo);
        assertNull(dialog(q));
        click(c, R.id.submitButton);

        View r = q.findViewById(R.id.container);
        // One right, one wrong and none unanswered.
        assertEquals("1 1 0", texts(r, R.id.answer, R.id.wrong, R.id.unAnswer));
        click(r, R.id.quizOkButton);
        waitFor(q::isFinishing);
        assertEquals((int) CourseSummaryActivity.KEY_SELECTED_CHAPTER, shadowOf(q).getResultCode());
        // Score 50 is one right out of two, and the answers list every question with the option
        // picked, wrong ones included.
        assertEquals("completed pass 50 Q-FIRE-1:O-FIRE-1B Q-FIRE-2:O-FIRE-2B", sentResult("C-FIRE", "CH-FIRE-QUIZ"));
        // In the stage format status isOpen isWebSend result marks: completed, closed, already
        // sent, pass, 50.
        assertEquals("completed 0 1 pass 50", stage(app, "CH-FIRE-QUIZ"));

        // the next sync serves the sent status back, which opens the chapter of the "order" lesson
        SyncedSession.sync();
        // After the sync the chapter's isOpen becomes 1.
        assertTrue(stage(app, "CH-FIRE-QUIZ").startsWith("completed 1 1"));
    }

    @Test
    public void failedTestClearsLessonAndShowsResetAlert() {
        ApplicationManager app = SyncedSession.start();
        QuizActivity q = openFromSummary(app, "C-WELCOME", 1);
        assertEquals("Start Test", text(q.findViewById(R.id.container), R.id.startQuiz));
        // Both picks are wrong, giving 0% and a fail.
        take(q, R.id.rbTwo, R.id.rbOne);
        View r = q.findViewById(R.id.container);
        // The double space after the percentage comes from the views' own text, since texts adds
        // only one space.
        assertEquals("Policy Check Score 0%  Fail 0 Correct 2 Incorrect 0 Unanswered",
                texts(r, R.id.tvTitle, R.id.tvScore, R.id.tvResult, R.id.tvCorrect, R.id.tvICorrect, R.id.tvUCorrect));

        // This first OK sends the result and shows the reset alert instead of closing the screen.
        click(r, R.id.okButton);
        waitFor(() -> dialog(q) != null);
        View alert = dialog(q).requireView();
        assertEquals("Lesson Progress is cleared for re-attempt the test.", text(alert, R.id.secondText));
        // The failed test's stage is back to new and open, marked as sent and still fail 0.
        assertEquals("new 1 1 fail 0", stage(app, "CH-POLICY-TEST"));
        assertEquals("completed fail 0 Q-POLICY-1:O-POLICY-1B Q-POLICY-2:O-POLICY-2A", sentResult("C-WELCOME", "CH-POLICY-TEST"));
        click(alert, R.id.okText);
        assertNull(dialog(q));
        // Dismissing the alert keeps the quiz open; only the second OK closes it.
        assertFalse(q.isFinishing());
        click(r, R.id.okButton);
        assertTrue(q.isFinishing());
    }

    @Test
    public void pendingRowsAreSentMarkedSyncedAndFailedTestReset() {
        ApplicationManager app = SyncedSession.start();
        StagesDao stages = app.getDownloadingManager().stagesDao();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be restored once both results have been
        // stored offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        QuizActivity quiz = openQuiz(app, "C-FIRE", "L-FIRE-1", "CH-FIRE-QUIZ");
        take(quiz, R.id.rbOne, R.id.rbTwo);
        click(quiz.findViewById(R.id.container), R.id.quizOkButton);
        QuizActivity test = openQuiz(app, "C-WELCOME", "L-WELCOME-1", "CH-POLICY-TEST");
        take(test, R.id.rbTwo, R.id.rbOne);
        click(test.findViewById(R.id.container), R.id.okButton);
        assertTrue(quiz.isFinishing() && test.isFinishing());
        // Offline, both rows stay unsent (isWebSend 0) and the failed test is not reset yet.
        assertEquals("completed 0 0 pass 100", stage(app, "CH-FIRE-QUIZ"));
        assertEquals("completed 1 0 fail 0", stage(app, "CH-POLICY-TEST"));
        assertNull(sent("C-WELCOME", "CH-POLICY-TEST", "Status"));

        shadowOf(cm).setActiveNetworkInfo(online);
        // refused (expired token): said so, and the rows wait for the next sync
        String token = app.getPreferences().getString("user-token", "");
        // With an invalid token the server refuses, a toast says so, and both pending rows stay
        // unsent.
        app.getPreferences().putString("user-token", "expired");
        ProgressSyncHelper.INSTANCE.syncPendingStatus(app);
        waitFor(() -> "Please login again.Token has expired.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, stages.getStagesBySyncStatus(false).size());

        app.getPreferences().putString("user-token", token);
        ProgressSyncHelper.INSTANCE.syncPendingStatus(app);
        // The syncing toast shows at once, before the request finishes.
        assertEquals("Syncing Data...", ShadowToast.getTextOfLatestToast());
        // progress recorded while the request is on its way waits for the next sync
        stages.saveQuizStatus("pdf", "started", "2024-03-01", "2024-03-01", "CH-AID-PDF", "1", "1001", "C-FIRSTAID", "1",
                "L-AID-1", "1", 2, false, null, null);
        // The row saved while the request is on its way must stay unsent; the sync is over once
        // the failed test's stage is reset to new.
        waitFor(() -> stage(app, "CH-POLICY-TEST").startsWith("new"));
        assertTrue(ShadowToast.showedToast("Clear Progress..."));
        // The quiz row is now sent (isWebSend 1) but stays closed.
        assertEquals("completed 0 1 pass 100", stage(app, "CH-FIRE-QUIZ"));
        assertEquals("new 1 1 fail 0", stage(app, "CH-POLICY-TEST"));
        List<StagesData> unsent = stages.getStagesBySyncStatus(false);
        assertEquals(1, unsent.size());
        assertEquals("CH-AID-PDF", unsent.get(0).getLibraryID());
        // The pending sync sends no answers, so the result ends with a space before an empty
        // answer list.
        assertEquals("completed pass 100 ", sentResult("C-FIRE", "CH-FIRE-QUIZ"));
        assertEquals("completed fail 0 Q-POLICY-1:O-POLICY-1B Q-POLICY-2:O-POLICY-2A", sentResult("C-WELCOME", "CH-POLICY-TEST"));
    }

    @Test
    public void scoreAgainstPassMarkAndOneAnswerPerQuestion() {
        ApplicationManager app = SyncedSession.start();
        // 3 questions, pass mark 60: the share answered right, rounded down
        QuizActivity q = openQuiz(app, "C-FIRE", "L-FIRE-2", "CH-EVAC-TEST");
        TextView instructions = q.findViewById(R.id.tvInstructionText);
        assertEquals("Answer all three questions. You pass with 60%. A failed test clears the lesson.",
                instructions.getText().toString().trim().replaceAll("\\s+", " "));
        // Two bullet spans mark the list items; whitespace is collapsed before the text is
        // compared.
        assertEquals(2, ((Spanned) instructions.getText()).getSpans(0, instructions.length(), IndentedBulletSpan.class).length);
        take(q, R.id.rbTwo, R.id.rbOne, R.id.rbOne);
        // One right of three is 33%, below the pass mark of 60.
        assertEquals("33%  Fail", score(q));
        assertEquals("completed 0 0 fail 33", stage(app, "CH-EVAC-TEST"));
        take(openQuiz(app, "C-FIRE", "L-FIRE-2", "CH-EVAC-TEST"), R.id.rbTwo, R.id.rbThree, R.id.rbOne);
        // Two right of three is 66 after rounding down, which passes the 60 mark.
        assertEquals("completed 0 0 pass 66", stage(app, "CH-EVAC-TEST"));
        // After two attempts at a three-question test there are three result rows, one per
        // question, so a retake replaces answers rather than adding rows.
        assertEquals(3, results(app).size());
        q = openQuiz(app, "C-FIRE", "L-FIRE-2", "CH-EVAC-TEST");
        take(q, R.id.rbTwo, R.id.rbThree, R.id.rbTwo);
        assertEquals("100%  Pass", score(q));
        assertEquals("completed 0 0 pass 100", stage(app, "CH-EVAC-TEST"));
        // 2 questions at 50 each, pass mark 50: the pass mark itself passes
        q = openQuiz(app, "C-WELCOME", "L-WELCOME-1", "CH-POLICY-TEST");
        take(q, R.id.rbOne, R.id.rbOne);
        // One right of two gives 50, equal to the pass mark, which counts as a pass.
        assertEquals("50%  Pass", score(q));
    }

    @Test
    public void mandatoryQuestionBlocksNextAndSubmitUntilAnswered() {
        ApplicationManager app = SyncedSession.start();
        QuizActivity q = openQuiz(app, "C-FIRE", "L-FIRE-1", "CH-FIRE-QUIZ");
        View c = q.findViewById(R.id.container);
        click(c, R.id.startQuiz);
        // Next with nothing picked shows NO_OPTION and keeps the pager on page 0.
        click(c, R.id.nextQuestion);
        assertEquals(NO_OPTION, text(dialog(q).requireView(), R.id.secondText));
        click(dialog(q).requireView(), R.id.okText);
        assertNull(dialog(q));
        assertEquals(0, pager(q).getCurrentItem());
        click(page(q, 0), R.id.rbOne);
        click(c, R.id.nextQuestion);
        click(c, R.id.prevQuestion);
        // Next then Prev returns to page 0; the following Next moves to the second question.
        assertEquals(0, pager(q).getCurrentItem());
        click(c, R.id.nextQuestion);
        // the second question is optional: submitted unanswered
        click(c, R.id.submitButton);
        View r = q.findViewById(R.id.container);
        // One right, none wrong and one unanswered.
        assertEquals("1 0 1", texts(r, R.id.answer, R.id.wrong, R.id.unAnswer));

        // a mandatory last question blocks Submit: nothing is scored or stored
        QuizActivity t = openQuiz(app, "C-FIRE", "L-FIRE-2", "CH-EVAC-TEST");
        View tc = t.findViewById(R.id.container);
        click(tc, R.id.startQuiz);
        click(page(t, 0), R.id.rbTwo);
        click(tc, R.id.nextQuestion);
        click(page(t, 1), R.id.rbThree);
        click(tc, R.id.nextQuestion);
        click(tc, R.id.submitButton);
        // Submit on the unanswered mandatory third question shows the warning, stays on page 2 and
        // stores no results.
        assertEquals(NO_OPTION, text(dialog(t).requireView(), R.id.secondText));
        assertEquals(2, pager(t).getCurrentItem());
        assertTrue(results(app).isEmpty());
    }

    /**
     * Lesson reset after a failed test by the lesson's rule ("order", "test_restricted", none; one chapter)
     * and retake method ("start" or not), in both places that apply it: CourseFailObserver (pending sync)
     * and ProgressSyncHelper.clearLessonProgress (status sent from the quiz).
     */
    @Test
    public void resetRulesOfOrderTestRestrictedAndStart() {
        ApplicationManager app = SyncedSession.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each expectation lists the lesson's chapters in stored order as "isOpen status". With
        // start, every chapter returns to new; with resume, the other chapters stay completed and
        // closed and one chapter becomes new and open.
        String[][] cases = {
                // course, lesson, failed chapter, retake method: isOpen and status of the lesson's chapters after
                {"C-FIRE", "L-FIRE-1", "CH-FIRE-QUIZ", "start", "1 new, 0 new, 0 new"},
                {"C-FIRE", "L-FIRE-2", "CH-EVAC-TEST", "start", "1 new, 0 new"},
                {"C-FIRSTAID", "L-AID-1", "CH-AID-PDF", "start", "1 new"},
                {"C-WELCOME", "L-WELCOME-1", "CH-POLICY-TEST", "start", "1 new, 1 new"},
                {"C-FIRE", "L-FIRE-1", "CH-FIRE-QUIZ", "resume", "0 completed, 0 completed, 1 new"},
        };
        for (String[] c : cases) {
            for (int way = 0; way < 2; way++) {
                // Before each run every stage row is set to completed and closed and given the
                // case's retake method, so every case starts from the same state.
                app.getDatabaseManager().getOpenHelper().getWritableDatabase().execSQL(
                        "UPDATE StageTable SET status = 'completed', isOpen = 0, testAction = ?", new Object[]{c[3]});
                // Way 0 feeds a failure record through CourseFailObserver and way 1 calls
                // clearLessonProgress directly; both must leave the same rows.
                if (way == 0) {
                    CourseFailData fail = new CourseFailData();
                    fail.setMCourseId(c[0]);
                    fail.setMLessonId(c[1]);
                    fail.setMContentId(c[2]);
                    fail.setMCourseVersion("1");
                    fail.setMLessonVersion("1");
                    fail.setMContentVersion("1");
                    // Observable.just emits on the subscribing thread, so onNext runs before
                    // subscribe returns.
                    Observable.just(fail).subscribe(new CourseFailObserver(app, app.getDownloadingManager()));
                } else {
                    ProgressSyncHelper.INSTANCE.clearLessonProgress(activity, app.getDownloadingManager(), c[2], "1", c[0], "1", c[1], "1");
                }
                StringBuilder got = new StringBuilder();
                for (StagesData s : app.getDownloadingManager().stagesDao().getLessonStages(c[0], "1", c[1], "1")) {
                    got.append(got.length() == 0 ? "" : ", ").append(s.getIsOpen()).append(' ').append(s.getStatus());
                }
                // The message names lesson, retake method and way so a failing case can be
                // identified.
                assertEquals(c[1] + " " + c[3] + " way " + way, c[4], got.toString());
            }
        }
    }

    // ================ HELPERS ================

    /** Opens the chapter's quiz with the extras CourseSummaryActivity.openQuizTest gives. */
    static QuizActivity openQuiz(ApplicationManager app, String courseId, String lessonId, String chapterId) {
        return loaded(Robolectric.buildActivity(QuizActivity.class, quizIntent(app, courseId, lessonId, chapterId)).setup().get());
    }

    static Intent quizIntent(ApplicationManager app, String courseId, String lessonId, String chapterId) {
        // If no chapter of the lesson matches chapterId, KEY_QUIZ_DATA is simply left out; lesson
        // version is fixed at "1".
        Intent intent = new Intent(app, QuizActivity.class).putExtra(CourseSummaryActivity.KEY_COURSE_DATA, course(app, courseId));
        for (ChapterEmbedData chapter : app.getDownloadingManager().getCourseDao().getChaptersForLesson(courseId, lessonId)) {
            if (chapter.getChapter().getChapterId().equals(chapterId)) {
                intent.putExtra("KEY_QUIZ_DATA", chapter);
            }
        }
        return intent.putExtra("KEY_LESSON_ID", lessonId).putExtra("KEY_LESSON_VERSION", "1");
    }

    /** Taps a chapter of the first lesson in the course summary and starts the screen it asks for. */
    static QuizActivity openFromSummary(ApplicationManager app, String courseId, int chapter) {
        CourseSummaryActivity summary = Robolectric.buildActivity(CourseSummaryActivity.class,
                new Intent(app, CourseSummaryActivity.class).putExtra(CourseSummaryActivity.KEY_COURSE_DATA, course(app, courseId))).setup().get();
        RecyclerView chapters = summary.findViewById(R.id.chapterRecyclerView);
        // Waits until the adapter has more rows than the chapter index, then measures and lays out
        // the list at 1000x2000 so child views exist for getChildAt.
        waitFor(() -> chapters.getAdapter() != null && chapters.getAdapter().getItemCount() > chapter);
        chapters.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        chapters.layout(0, 0, 1000, 2000);
        chapters.getChildAt(chapter).performClick();
        return loaded(Robolectric.buildActivity(QuizActivity.class, shadowOf(summary).getNextStartedActivity()).setup().get());
    }

    static CourseViewModel course(ApplicationManager app, String courseId) {
        // Only active courses are searched, and an unknown id fails with the id as the message.
        for (CourseViewModel course : app.getDownloadingManager().getCourseDao().getActiveCourses(true)) {
            if (course.getCourseId().equals(courseId)) {
                return course;
            }
        }
        throw new AssertionError(courseId);
    }

    // questions are read on an io thread while the instructions show
    static QuizActivity loaded(QuizActivity q) {
        // Loading is over when the questions list is as long as the quiz data.
        waitFor(() -> q.getQuestions().size() == q.getMQuizData().size());
        return q;
    }

    /** Starts, picks the given option on each page (moving on as the user does) and submits. */
    static void take(QuizActivity q, int... options) {
        View c = q.findViewById(R.id.container);
        click(c, R.id.startQuiz);
        for (int i = 0; i < options.length; i++) {
            click(page(q, i), options[i]);
            // A dialog after a pick means a wrong answer whose closing already moves to the next
            // page, so Next is tapped only when no dialog shows, and never on the last page.
            if (dialog(q) != null) {
                cancelDialog(q);
            } else if (i < options.length - 1) {
                click(c, R.id.nextQuestion);
            }
        }
        click(c, R.id.submitButton);
    }

    static String score(QuizActivity q) {
        return texts(q.findViewById(R.id.container), R.id.tvScore, R.id.tvResult);
    }

    static ViewPager pager(QuizActivity q) {
        return q.findViewById(R.id.questionPager);
    }

    static View page(QuizActivity q, int index) {
        for (Fragment f : q.getSupportFragmentManager().getFragments()) {
            // Pages are found by question index because the fragment manager's order need not
            // follow page order; a page not currently attached fails the lookup.
            if (f instanceof QuizQuestionFragment && ((QuizQuestionFragment) f).getQuestionIndex() == index) {
                return f.requireView();
            }
        }
        throw new AssertionError("no page " + index);
    }

    static DialogFragment dialog(QuizActivity q) {
        // Returns the first CustomDialogFragment, or null when none is attached, which tests use
        // to check that no dialog shows.
        for (Fragment f : q.getSupportFragmentManager().getFragments()) {
            if (f instanceof CustomDialogFragment) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    // a tap outside the dialog
    static void cancelDialog(QuizActivity q) {
        // cancel() fires the dialog's cancel path rather than any of its buttons.
        dialog(q).requireDialog().cancel();
        ShadowLooper.idleMainLooper();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String texts(View root, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(b.length() == 0 ? "" : " ").append(text(root, id));
        }
        return b.toString();
    }

    static List<QuizResultData> results(ApplicationManager app) {
        return app.getDownloadingManager().quizResultDao().getQuizResults("CH-EVAC-TEST", "1", "1001", "C-FIRE", "1", "L-FIRE-2", "1");
    }

    static String sent(String courseId, String chapterId, String field) {
        // Company and user are fixed to the signed-in account; a missing entry or field gives
        // null.
        JsonObject entry = server.storedProgress("DEMOCORP", "1001", courseId, chapterId);
        return entry == null || !entry.has(field) ? null : entry.get(field).getAsString();
    }

    /** Status, result, score and answers (question:option) the server holds for the chapter. */
    static String sentResult(String courseId, String chapterId) {
        StringBuilder answers = new StringBuilder();
        // Quiz entries are joined as QuestionId:OptionId with single spaces, and an empty array
        // gives an empty string.
        server.storedProgress("DEMOCORP", "1001", courseId, chapterId).getAsJsonArray("Quiz").forEach(a -> answers.append(answers.length() == 0 ? "" : " ")
                .append(a.getAsJsonObject().get("QuestionId").getAsString()).append(':').append(a.getAsJsonObject().get("OptionId").getAsString()));
        return sent(courseId, chapterId, "Status") + " " + sent(courseId, chapterId, "QuizResult") + " "
                + sent(courseId, chapterId, "QuizScore") + " " + answers;
    }

    /** status, isOpen, isWebSend, result, marks of the chapter's stage row. */
    static String stage(ApplicationManager app, String chapterId) {
        // Reads the stage row straight from the database with SQL, so the test sees exactly what
        // was written, e.g. "completed 0 1 pass 50". The cursor is closed by try-with-resources,
        // and a chapter with no row fails on getString.
        try (Cursor c = app.getDatabaseManager().getOpenHelper().getReadableDatabase().query(
                "SELECT status, isOpen, isWebSend, result, marks FROM StageTable WHERE libraryID = ?", new Object[]{chapterId})) {
            c.moveToFirst();
            return c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " " + c.getString(4);
        }
    }
}
