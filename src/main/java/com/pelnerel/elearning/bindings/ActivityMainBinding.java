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
 * Binding of R.layout.activity_main: the sign-in screen. The field names are the code's own
 * single letters.
 */
public class ActivityMainBinding extends LayoutBinding {
    /** About. */
    public final TextView c;
    /** Check for an app update. */
    public final TextView d;
    /** Sets the first password. */
    public final Button e;
    /** Company name. */
    public final EditText f;
    /** Row of the confirm-password field. */
    public final LinearLayout g;
    /** Confirm password. */
    public final EditText h;
    /** The root, anchor of the permission prompts. */
    public final ScrollView i;
    /** First name. */
    public final EditText j;
    /** Row of the first-name field. */
    public final LinearLayout k;
    /** Last name. */
    public final EditText l;
    /** Row of the last-name field. */
    public final LinearLayout m;
    /** Next / login. */
    public final Button n;
    /** Row of the set-password button. */
    public final LinearLayout o;
    /** Row of the password field. */
    public final LinearLayout p;
    /** Password (also the new password). */
    public final EditText q;
    /** Row of the company field. */
    public final LinearLayout r;
    /** Row of the user-id field. */
    public final LinearLayout s;
    /** User id. */
    public final EditText t;

    public ActivityMainBinding(DataBindingComponent component, View root) {
        super(component, root);
        c = find(root, R.id.aboutButton);
        d = find(root, R.id.checkUpdateButton);
        e = find(root, R.id.setPasswordButton);
        f = find(root, R.id.companyEditText);
        g = find(root, R.id.confirmPasswordLayout);
        h = find(root, R.id.confirmPasswordEditText);
        i = find(root, R.id.mainLayout);
        j = find(root, R.id.firstNameEditText);
        k = find(root, R.id.firstNameLayout);
        l = find(root, R.id.lastNameEditText);
        m = find(root, R.id.lastNameLayout);
        n = find(root, R.id.loginButton);
        o = find(root, R.id.setPasswordLayout);
        p = find(root, R.id.passwordLayout);
        q = find(root, R.id.passwordEditText);
        r = find(root, R.id.companyLayout);
        s = find(root, R.id.userIdLayout);
        t = find(root, R.id.userIdEditText);
    }
}
