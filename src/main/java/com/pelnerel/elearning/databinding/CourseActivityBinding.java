/*
 * Exposes the course list screen's views as fields, each looked up once when the binding is built:
 * the toolbar, the loading indicator, the error block with its button and message, and the course
 * list.
 */
package com.pelnerel.elearning.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnerel.elearning.R;
import com.pelnerel.elearning.bindings.LayoutBinding;

/**
 * Binding of R.layout.activity_course: the course list.
 */
public class CourseActivityBinding extends LayoutBinding {
    public final Toolbar toolbar;
    public final ProgressBar loadingProgress;
    public final LinearLayout errorLayout;
    public final Button downloadButton;
    public final TextView errorMessageText;
    public final RecyclerView courseRecyclerView;

    /**
     * Every lookup searches from the root, so where a view sits in the layout does not matter
     * here. All six ids are required, and a missing one makes find throw IllegalStateException.
     */
    public CourseActivityBinding(DataBindingComponent component, View root) {
        super(component, root);
        toolbar = find(root, R.id.toolbar);
        loadingProgress = find(root, R.id.loadingProgress);
        errorLayout = find(root, R.id.errorLayout);
        downloadButton = find(root, R.id.downloadButton);
        errorMessageText = find(root, R.id.errorMessageText);
        courseRecyclerView = find(root, R.id.courseRecyclerView);
    }
}
