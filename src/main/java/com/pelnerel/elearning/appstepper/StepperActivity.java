package com.pelnerel.elearning.appstepper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.R;
import com.pelnerel.elearning.activity.CourseActivity;
import com.pelnerel.elearning.activity.presenter.SettingPresenter;
import com.pelnerel.elearning.util.MsgUtils;
import com.pelnerel.elearning.util.data.AppPreferences;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

/**
 * Onboarding after the first sign-in: course groups, daily update time, download folder (the
 * steps of StepPagerAdapter). Completing it marks PREF_KEY_STEPPER_COMPLETED and opens the
 * course list.
 */
public class StepperActivity extends AppCompatActivity implements StepperLayout.StepperListener {
    public static final String PREF_KEY_STEPPER_COMPLETED = "PREF_KEY_STEPPER_COMPLETED";

    Toolbar mToolbar;
    StepperLayout mStepperLayout;
    StepPagerAdapter mStepPagerAdapter;
    AppPreferences mPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stepper);
        mPreferences = ApplicationManager.get(this).getPreferences();
        mToolbar = findViewById(R.id.stepperToolbar);
        mToolbar.setTitle(R.string.stepper_title);
        mStepperLayout = findViewById(R.id.stepperLayout);
        mStepPagerAdapter = new StepPagerAdapter(getSupportFragmentManager(), this);
        mStepperLayout.setAdapter(mStepPagerAdapter);
        mStepperLayout.setListener(this);
        showStepNumber(mStepperLayout.getCurrentStepPosition());
    }

    void showStepNumber(int position) {
        mToolbar.setSubtitle(getString(R.string.stepper_subtitle, position + 1, mStepPagerAdapter.getCount()));
    }

    @Override
    public void onCompleted(View completeButton) {
        mPreferences.putBoolean(PREF_KEY_STEPPER_COMPLETED, true);
        startActivity(new Intent(this, CourseActivity.class));
        finish();
    }

    @Override
    public void onError(VerificationError verificationError) {
        MsgUtils.showToast(this, 1, verificationError.getErrorMessage(), MsgUtils.ToastLength.LONG);
    }

    @Override
    public void onStepSelected(int newStepPosition) {
        showStepNumber(newStepPosition);
    }

    // Back on the first step leaves onboarding; it starts again at the next launch
    @Override
    public void onReturn() {
        finish();
    }

    /**
     * The folder picker is started by the storage step's SettingPresenter on this activity, so
     * its answer is handed to that step here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SettingPresenter.FILE_CODE) return;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StorageBrowserFragment) {
                ((StorageBrowserFragment) fragment).onDirectoryPicked(resultCode, data);
            }
        }
    }
}
