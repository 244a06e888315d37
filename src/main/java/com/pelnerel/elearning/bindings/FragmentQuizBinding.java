/*
 * Exposes the quiz fragment's pager, its four buttons and its two text views as fields found at
 * construction.
 */
package com.pelnerel.elearning.bindings;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.viewpager.widget.ViewPager;

import com.pelnerel.elearning.R;

/**
 * Binding of R.layout.fragment_quiz: the quiz question pager.
 */
public class FragmentQuizBinding extends LayoutBinding {
    public final ViewPager questionPager;
    public final Button submitButton;
    public final Button nextQuestion;
    public final Button prevQuestion;
    public final Button closeButton;
    public final TextView quizTitle;
    public final TextView quizQuestion;

    /**
     * The pager is only located here; setting its adapter is left to the caller. Every id must
     * exist in R.layout.fragment_quiz, or find throws IllegalStateException naming the missing
     * one.
     */
    public FragmentQuizBinding(DataBindingComponent component, View root) {
        super(component, root);
        questionPager = find(root, R.id.questionPager);
        submitButton = find(root, R.id.submitButton);
        nextQuestion = find(root, R.id.nextQuestion);
        prevQuestion = find(root, R.id.prevQuestion);
        closeButton = find(root, R.id.closeButton);
        quizTitle = find(root, R.id.quizTitle);
        quizQuestion = find(root, R.id.quizQuestion);
    }
}
