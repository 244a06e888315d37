/*
 * Exposes one course tile's card, chip, three text views and progress bar as fields, each found
 * once at construction.
 */
package com.pelnerel.elearning.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.pelnerel.elearning.R;
import com.pelnerel.elearning.bindings.LayoutBinding;

/**
 * Binding of R.layout.item_course: one course tile of the course list.
 */
public class CourseItemBinding extends LayoutBinding {
    public final LinearLayout courseCard;
    public final TextView newArrivedChip;
    public final TextView courseNameText;
    public final TextView downloadStatusText;
    public final TextView versionText;
    public final ProgressBar downloadProgressBar;

    /**
     * The fields point into this one inflated tree. Every id must be present there, or find throws
     * IllegalStateException naming the missing one.
     */
    public CourseItemBinding(DataBindingComponent component, View root) {
        super(component, root);
        courseCard = find(root, R.id.courseCard);
        newArrivedChip = find(root, R.id.newArrivedChip);
        courseNameText = find(root, R.id.courseNameText);
        downloadStatusText = find(root, R.id.downloadStatusText);
        versionText = find(root, R.id.versionText);
        downloadProgressBar = find(root, R.id.downloadProgressBar);
    }
}
