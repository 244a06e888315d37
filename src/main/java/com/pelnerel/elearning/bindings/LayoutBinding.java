/*
 * Supplies the ViewDataBinding hooks for bindings that only look up views, plus the checked lookup
 * their constructors use. Rebinding comes down to a dirty flag: invalidateAll sets it and
 * executeBindings clears it.
 */
package com.pelnerel.elearning.bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Base of the app's hand-written bindings. Their layouts hold views only (no variables and no
 * binding expressions), so a binding looks its views up once and has nothing to rebind.
 */
public abstract class LayoutBinding extends ViewDataBinding {
    // Set by invalidateAll until the next executeBindings; the views need no first binding pass.
    private long mDirtyFlags = 0L;

    protected LayoutBinding(DataBindingComponent component, View root) {
        // Passes zero observed local fields, which matches onFieldChange never handling one.
        super(component, root, 0);
        // Tags the root with this binding so the binding can be found again from the view.
        setRootTag(root);
    }

    /**
     * The view with this id in the bound layout (the root itself when it carries the id).
     */
    protected static <T extends View> T find(View root, int id) {
        T view = root.findViewById(id);
        if (view == null) {
            // Failing here, with the id's resource name, stops a layout mismatch from showing up
            // later as a NullPointerException on a final field.
            throw new IllegalStateException("Layout has no view with id "
                    + root.getResources().getResourceName(id));
        }
        return view;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // The layouts declare no variables.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Marks a pending rebind, so hasPendingBindings answers true until executeBindings
            // runs.
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }
}
