/*
 * Gives the lesson row's one text view, found at construction; a missing lessonName id makes find
 * throw.
 */
package com.pelnerel.elearning.bindings;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.pelnerel.elearning.R;

/**
 * Binding of R.layout.item_lesson: one lesson row of the course summary.
 */
public class LessonItemBinding extends LayoutBinding {
    public final TextView lessonName;

    public LessonItemBinding(DataBindingComponent component, View root) {
        super(component, root);
        lessonName = find(root, R.id.lessonName);
    }
}
