/*
 * Gives the instruction fragment's two buttons and three text views, each looked up once.
 */
package com.pelnerel.elearning.bindings;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.pelnerel.elearning.R;

/**
 * Binding of R.layout.fragment_instruction: the quiz or test instructions.
 */
public class FragmentInstructionBinding extends LayoutBinding {
    public final Button backButton;
    public final Button startQuiz;
    public final TextView tvName;
    public final TextView tvQuestionCount;
    public final TextView tvInstructionText;

    /**
     * The fields are filled after the superclass has tagged the root. Any id absent from the
     * layout makes find throw IllegalStateException.
     */
    public FragmentInstructionBinding(DataBindingComponent component, View root) {
        super(component, root);
        backButton = find(root, R.id.backButton);
        startQuiz = find(root, R.id.startQuiz);
        tvName = find(root, R.id.tvName);
        tvQuestionCount = find(root, R.id.tvQuestionCount);
        tvInstructionText = find(root, R.id.tvInstructionText);
    }
}
