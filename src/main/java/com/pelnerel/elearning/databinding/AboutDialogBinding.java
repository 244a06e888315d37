/*
 * Gives the About dialog's three text views as fields, each found once when the binding is built.
 */
package com.pelnerel.elearning.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.pelnerel.elearning.R;
import com.pelnerel.elearning.bindings.LayoutBinding;

/**
 * Binding of R.layout.about_dialog: the About dialog.
 */
public class AboutDialogBinding extends LayoutBinding {
    public final TextView versionText;
    public final TextView databaseText;
    public final TextView closeButton;

    /**
     * closeButton is typed as TextView. If the view with an id is of another type, the assignment
     * throws ClassCastException; a missing id makes find throw.
     */
    public AboutDialogBinding(DataBindingComponent component, View root) {
        super(component, root);
        versionText = find(root, R.id.versionText);
        databaseText = find(root, R.id.databaseText);
        closeButton = find(root, R.id.closeButton);
    }
}
