/*
 * Exposes the result screen's views as fields, each found once at construction: the two containers
 * llQuiz and llTest, nine text views and three buttons.
 */
package com.pelnerel.elearning.bindings;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.pelnerel.elearning.R;

/**
 * Binding of R.layout.fragment_quiz_result: the quiz or test result.
 */
public class FragmentQuizResultBinding extends LayoutBinding {
    public final LinearLayout llQuiz;
    public final LinearLayout llTest;
    public final TextView unAnswer;
    public final TextView answer;
    public final TextView wrong;
    public final TextView tvUCorrect;
    public final TextView tvCorrect;
    public final TextView tvICorrect;
    public final TextView tvScore;
    public final TextView tvResult;
    public final TextView tvQTitle;
    public final TextView tvTitle;
    public final Button backFbButton;
    public final Button quizOkButton;
    public final Button okButton;

    /**
     * All fifteen lookups are required. A layout missing any one of these ids makes find throw
     * IllegalStateException with the resource name, so renaming an id in
     * R.layout.fragment_quiz_result needs the matching change here. Lookups search the whole tree,
     * so views nested inside llQuiz or llTest are found directly.
     */
    public FragmentQuizResultBinding(DataBindingComponent component, View root) {
        super(component, root);
        llQuiz = find(root, R.id.llQuiz);
        llTest = find(root, R.id.llTest);
        unAnswer = find(root, R.id.unAnswer);
        answer = find(root, R.id.answer);
        wrong = find(root, R.id.wrong);
        tvUCorrect = find(root, R.id.tvUCorrect);
        tvCorrect = find(root, R.id.tvCorrect);
        tvICorrect = find(root, R.id.tvICorrect);
        tvScore = find(root, R.id.tvScore);
        tvResult = find(root, R.id.tvResult);
        tvQTitle = find(root, R.id.tvQTitle);
        tvTitle = find(root, R.id.tvTitle);
        backFbButton = find(root, R.id.backFbButton);
        quizOkButton = find(root, R.id.quizOkButton);
        okButton = find(root, R.id.okButton);
    }
}
