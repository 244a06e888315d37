/*
 * Gives the alert dialog's five text views, each looked up once when the binding is built.
 */
package com.pelnerel.elearning.bindings;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.pelnerel.elearning.R;

/**
 * Binding of R.layout.dialog_delete: the alert dialog with a title, a message and Cancel/Yes or OK.
 */
public class DialogDeleteBinding extends LayoutBinding {
    public final TextView firstText;
    public final TextView secondText;
    public final TextView cancelText;
    public final TextView yesText;
    public final TextView okText;

    /**
     * All five views, both the Cancel/Yes pair and OK, must exist in the layout; a missing id
     * makes find throw IllegalStateException.
     */
    public DialogDeleteBinding(DataBindingComponent component, View root) {
        super(component, root);
        firstText = find(root, R.id.firstText);
        secondText = find(root, R.id.secondText);
        cancelText = find(root, R.id.cancelText);
        yesText = find(root, R.id.yesText);
        okText = find(root, R.id.okText);
    }
}
