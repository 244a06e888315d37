package com.pelnerel.elearning.activity.prefrence;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pelnerel.elearning.R;
import com.pelnerel.elearning.appstepper.DepartmentSelectorFragment;
import com.pelnerel.elearning.util.MsgUtils;
import com.stepstone.stepper.VerificationError;

/**
 * Opened from Preferences ("changeDepartment"): the onboarding course-group list again. Save keeps
 * the new choice in KEY_COURSE_GROUPS, which the next course sync asks master data for.
 */
public class DepartmentDialogActivity extends AppCompatActivity {
    private static final String TAG_SELECTOR = "DepartmentSelectorFragment";

    DepartmentSelectorFragment mSelectorFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department_dialog);
        mSelectorFragment = (DepartmentSelectorFragment) getSupportFragmentManager().findFragmentByTag(TAG_SELECTOR);
        if (mSelectorFragment == null) {
            mSelectorFragment = new DepartmentSelectorFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.departmentContainer, mSelectorFragment, TAG_SELECTOR)
                    .commit();
        }
        findViewById(R.id.departmentCancelButton).setOnClickListener(v -> finish());
        findViewById(R.id.departmentSaveButton).setOnClickListener(v -> saveSelection());
    }

    void saveSelection() {
        VerificationError error = mSelectorFragment.verifyStep();
        if (error != null) {
            MsgUtils.showToast(this, 1, error.getErrorMessage(), MsgUtils.ToastLength.LONG);
            return;
        }
        MsgUtils.showToast(this, 1, getString(R.string.department_saved), MsgUtils.ToastLength.LONG);
        setResult(RESULT_OK);
        finish();
    }
}
