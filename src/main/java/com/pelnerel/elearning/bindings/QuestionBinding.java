/*
 * Exposes one question's views as fields, each found once at construction: its text, its radio
 * group with four radio buttons, and a container.
 */
package com.pelnerel.elearning.bindings;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.pelnerel.elearning.R;

/**
 * Binding of R.layout.fragment_question: one quiz question and its options.
 */
public class QuestionBinding extends LayoutBinding {
    public final TextView tvQuestion;
    public final RadioGroup rgOptions;
    public final RadioButton rbOne;
    public final RadioButton rbTwo;
    public final RadioButton rbThree;
    public final RadioButton rbFour;
    public final LinearLayout llScrollView;

    /**
     * Exactly four option buttons are bound, so a layout without all four of these ids makes find
     * throw IllegalStateException. The buttons are found by id across the whole tree, not through
     * rgOptions.
     */
    public QuestionBinding(DataBindingComponent component, View root) {
        super(component, root);
        tvQuestion = find(root, R.id.tvQuestion);
        rgOptions = find(root, R.id.rgOptions);
        rbOne = find(root, R.id.rbOne);
        rbTwo = find(root, R.id.rbTwo);
        rbThree = find(root, R.id.rbThree);
        rbFour = find(root, R.id.rbFour);
        llScrollView = find(root, R.id.llScrollView);
    }
}
