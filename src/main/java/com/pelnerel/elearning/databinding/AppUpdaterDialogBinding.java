/*
 * Gives the app update dialog's progress bar and its two text-view buttons, each found once at
 * construction.
 */
package com.pelnerel.elearning.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.pelnerel.elearning.R;
import com.pelnerel.elearning.bindings.LayoutBinding;

/**
 * Binding of R.layout.dialog_app_updater: the app update download dialog.
 */
public class AppUpdaterDialogBinding extends LayoutBinding {
    public final ProgressBar progressBar;
    public final TextView updateButton;
    public final TextView cancelButton;

    /**
     * The progress bar is only located; setting its range and value is left to the caller. Any
     * missing id makes find throw IllegalStateException.
     */
    public AppUpdaterDialogBinding(DataBindingComponent component, View root) {
        super(component, root);
        progressBar = find(root, R.id.progressBar);
        updateButton = find(root, R.id.updateButton);
        cancelButton = find(root, R.id.cancelButton);
    }
}
