/*
 * Holds the sign-in screen's views as final fields, so callers need no lookups of their own. Every
 * view is found once, in the constructor, through LayoutBinding.find. The binding has no variables
 * or expressions, so nothing changes after construction.
 */
package com.pelnerel.elearning.bindings;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.pelnerel.elearning.R;

/**
 * Binding of R.layout.activity_main: the sign-in screen. The fields are named after the view ids.
 */
public class ActivityMainBinding extends LayoutBinding {
    /** About. */
    public final TextView aboutButton;
    /** Check for an app update. */
    public final TextView checkUpdateButton;
    /** Sets the first password. */
    public final Button setPasswordButton;
    /** Company name. */
    public final EditText companyEditText;
    /** Row of the confirm-password field. */
    public final LinearLayout confirmPasswordLayout;
    /** Confirm password. */
    public final EditText confirmPasswordEditText;
    /** The root, anchor of the permission prompts. */
    public final ScrollView mainLayout;
    /** First name. */
    public final EditText firstNameEditText;
    /** Row of the first-name field. */
    public final LinearLayout firstNameLayout;
    /** Last name. */
    public final EditText lastNameEditText;
    /** Row of the last-name field. */
    public final LinearLayout lastNameLayout;
    /** Next / login. */
    public final Button loginButton;
    /** Row of the set-password button. */
    public final LinearLayout setPasswordLayout;
    /** Row of the password field. */
    public final LinearLayout passwordLayout;
    /** Password (also the new password). */
    public final EditText passwordEditText;
    /** Row of the company field. */
    public final LinearLayout companyLayout;
    /** Row of the user-id field. */
    public final LinearLayout userIdLayout;
    /** User id. */
    public final EditText userIdEditText;

    /**
     * The superclass constructor runs first and tags the root with this binding. Each lookup then
     * searches the whole inflated tree by id, and the order of the lookups carries no meaning. If
     * the layout lacks any of the eighteen ids, find throws IllegalStateException naming it, and
     * no binding is made. Adding a field here therefore needs the matching id in
     * R.layout.activity_main. If the view with an id is not of the field's declared type, the
     * assignment throws ClassCastException instead.
     */
    public ActivityMainBinding(DataBindingComponent component, View root) {
        super(component, root);
        aboutButton = find(root, R.id.aboutButton);
        checkUpdateButton = find(root, R.id.checkUpdateButton);
        setPasswordButton = find(root, R.id.setPasswordButton);
        companyEditText = find(root, R.id.companyEditText);
        confirmPasswordLayout = find(root, R.id.confirmPasswordLayout);
        confirmPasswordEditText = find(root, R.id.confirmPasswordEditText);
        mainLayout = find(root, R.id.mainLayout);
        firstNameEditText = find(root, R.id.firstNameEditText);
        firstNameLayout = find(root, R.id.firstNameLayout);
        lastNameEditText = find(root, R.id.lastNameEditText);
        lastNameLayout = find(root, R.id.lastNameLayout);
        loginButton = find(root, R.id.loginButton);
        setPasswordLayout = find(root, R.id.setPasswordLayout);
        passwordLayout = find(root, R.id.passwordLayout);
        passwordEditText = find(root, R.id.passwordEditText);
        companyLayout = find(root, R.id.companyLayout);
        userIdLayout = find(root, R.id.userIdLayout);
        userIdEditText = find(root, R.id.userIdEditText);
    }
}
