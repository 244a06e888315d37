/*
 * Shows the stored daily update time during onboarding and lets the user change it through the
 * presenter's time picker. A picked time comes back through selectAutomaticallyUpdateTime, which
 * flags it, stores it and shows it. If the user moves on without picking, verifyStep writes back
 * the current hour, minute, am/pm and text, then asks the downloading manager to refresh its
 * schedule. mTimeChosen limits that write-back to once per fragment instance.
 */
package com.pelnerel.elearning.appstepper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.R;
import com.pelnerel.elearning.activity.interfaceview.SettingView;
import com.pelnerel.elearning.activity.presenter.SettingPresenter;
import com.pelnerel.elearning.downloadexecution.DownloadingManager;
import com.pelnerel.elearning.util.StorageUtil;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

/**
 * Step 2 of onboarding: the daily update time. The time picker and the rescheduling are
 * SettingPresenter's, as in Preferences; this step shows the chosen time.
 */
public class TimeSelectionFragment extends Fragment implements Step, SettingView {
    SettingPresenter mSettingPresenter;
    StorageUtil mStorageUtil;
    DownloadingManager mDownloadingManager;
    TextView mTimeText;
    // true once the picker has stored (and scheduled) a time in this step
    boolean mTimeChosen;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationManager applicationManager = ApplicationManager.get(requireContext());
        mStorageUtil = applicationManager.getStorageUtil();
        // Held only for the refreshSchedule call in verifyStep.
        mDownloadingManager = applicationManager.getDownloadingManager();
        mSettingPresenter = new SettingPresenter(this, requireActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_step_time, container, false);
        mTimeText = view.findViewById(R.id.stepTimeText);
        view.findViewById(R.id.stepTimeButton).setOnClickListener(v -> mSettingPresenter.openTimePickerDialog());
        // Tapping the time itself opens the same picker as the button.
        mTimeText.setOnClickListener(v -> mSettingPresenter.openTimePickerDialog());
        showTime();
        return view;
    }

    @Override
    public void onDestroyView() {
        // From here on, showTime does nothing until a new view is made.
        mTimeText = null;
        super.onDestroyView();
    }

    void showTime() {
        if (mTimeText == null) return;
        // The text always comes from StorageUtil, so it shows what is stored.
        mTimeText.setText(mStorageUtil.getAutoUpdateTime());
    }

    @Override
    public void selectAutomaticallyUpdateTime(String time) {
        // Set first, so verifyStep does not write back and reschedule again after a pick.
        mTimeChosen = true;
        mStorageUtil.setAutoUpdateTime(time);
        showTime();
    }

    @Override
    public void selectDownloadLocation(String path) {
        mStorageUtil.setDownloadLocation(path);
    }

    @Override
    public void downloadOverWifi(boolean set) {
        mStorageUtil.setWifiEnabled(set);
    }

    /**
     * Going on without using the picker keeps the shown time: it is stored with its text and the
     * daily update is scheduled for it.
     */
    @Nullable
    @Override
    public VerificationError verifyStep() {
        if (!mTimeChosen) {
            // Each getter's result is written back unchanged, so the values the step displayed
            // become the ones stored before scheduling.
            mStorageUtil.setHour(mStorageUtil.getHour());
            mStorageUtil.setMinute(mStorageUtil.getMinute());
            mStorageUtil.setAmPm(mStorageUtil.getAmPm());
            mStorageUtil.setAutoUpdateTime(mStorageUtil.getAutoUpdateTime());
            // Runs after the four writes, so a step the user never touched still gets a schedule.
            mDownloadingManager.refreshSchedule();
            // Later calls, such as going back and then forward again, return null at once.
            mTimeChosen = true;
        }
        // This step never blocks the stepper.
        return null;
    }

    @Override
    public void onSelected() {
        showTime();
    }
}
