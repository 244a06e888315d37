/*
 * Gives the quiz answer dialog's two text views, each found once in the constructor.
 */
package com.pelnerel.elearning.bindings;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.pelnerel.elearning.R;

/**
 * Binding of R.layout.dialog_quiz_answer: the quiz answer dialog.
 */
public class AnswerDialogBinding extends LayoutBinding {
    public final TextView tvAnswer;
    public final TextView tvExplanation;

    /**
     * Both lookups must succeed, or construction throws IllegalStateException.
     */
    public AnswerDialogBinding(DataBindingComponent component, View root) {
        super(component, root);
        tvAnswer = find(root, R.id.tvAnswer);
        tvExplanation = find(root, R.id.tvExplanation);
    }
}
