/*
 * Exposes the course summary screen's toolbar, its two lists and the lesson title as fields, each
 * found once at construction.
 */
package com.pelnerel.elearning.bindings;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnerel.elearning.R;

/**
 * Binding of R.layout.activity_course_summary: a course's lessons and the chapters of the chosen lesson.
 */
public class CourseSummaryBinding extends LayoutBinding {
    public final Toolbar toolbar;
    public final RecyclerView lessonRecyclerView;
    public final RecyclerView chapterRecyclerView;
    public final TextView lessonTitle;

    /**
     * The two RecyclerViews are only located here; setting their adapters and layout managers is
     * left to the caller. A missing id makes find throw IllegalStateException.
     */
    public CourseSummaryBinding(DataBindingComponent component, View root) {
        super(component, root);
        toolbar = find(root, R.id.toolbar);
        lessonRecyclerView = find(root, R.id.lessonRecyclerView);
        chapterRecyclerView = find(root, R.id.chapterRecyclerView);
        lessonTitle = find(root, R.id.lessonTitle);
    }
}
