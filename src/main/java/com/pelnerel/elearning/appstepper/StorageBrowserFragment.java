/*
 * Lets the user keep or change the download folder during onboarding, shows it, and checks it
 * before the stepper moves on. The presenter opens the picker, and onDirectoryPicked passes a
 * usable folder back to the presenter. As a SettingView, the fragment receives
 * selectDownloadLocation, which stores and shows a path. The shown text is always read from
 * StorageUtil. mPathText exists only between onCreateView and onDestroyView, so every write to it
 * checks for null first.
 */
package com.pelnerel.elearning.appstepper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nononsenseapps.filepicker.Utils;
import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.R;
import com.pelnerel.elearning.activity.interfaceview.SettingView;
import com.pelnerel.elearning.activity.presenter.SettingPresenter;
import com.pelnerel.elearning.util.AppUtils;
import com.pelnerel.elearning.util.StorageUtil;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.io.File;
import java.util.List;

/**
 * Step 3 of onboarding: the download folder. It starts at StorageUtil's writable default; the
 * folder picker is SettingPresenter's, and its result reaches onDirectoryPicked through the
 * hosting activity.
 */
public class StorageBrowserFragment extends Fragment implements Step, SettingView {
    SettingPresenter mSettingPresenter;
    StorageUtil mStorageUtil;
    TextView mPathText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached fragment, because requireContext throws otherwise.
        mStorageUtil = ApplicationManager.get(requireContext()).getStorageUtil();
        // Made before the view exists; the button listener set in onCreateView calls into it.
        mSettingPresenter = new SettingPresenter(this, requireActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_step_storage, container, false);
        mPathText = view.findViewById(R.id.stepStoragePath);
        view.findViewById(R.id.stepStorageButton).setOnClickListener(v -> mSettingPresenter.openDirectoryDialog());
        // The first view shows whatever location StorageUtil already holds, before any picking.
        mPathText.setText(mStorageUtil.getDownloadLocation());
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference lets the old view go, and makes later callbacks and onSelected
        // skip the text update.
        mPathText = null;
        super.onDestroyView();
    }

    /**
     * The picker's answer, checked as Preferences checks it: one writable directory is taken,
     * anything else gets the toast.
     */
    public void onDirectoryPicked(int resultCode, @Nullable Intent data) {
        // A cancelled picker, or a result without data, changes nothing and shows no toast.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        List<Uri> files = Utils.getSelectedFilesFromResult(data);
        // Selections are joined with newlines, so only a single selection gives one plain path to
        // check.
        StringBuilder sb = new StringBuilder();
        for (Uri uri : files) {
            if (sb.length() > 0) sb.append("\n");
            sb.append(Utils.getFileForUri(uri).toString());
        }
        File fl = new File(sb.toString());
        // The picked folder must already exist and be writable; unlike verifyStep, nothing is
        // created here.
        if (fl.isDirectory() && fl.canWrite()) {
            mSettingPresenter.sendSelectedDirectoryPath(fl.getPath());
        } else {
            AppUtils.showShortToast(requireContext().getApplicationContext(), getString(R.string.step_storage_not_writable));
        }
    }

    @Override
    public void selectDownloadLocation(String path) {
        // The path is stored even when the view is gone; onSelected reads it back from StorageUtil
        // when the step is shown again.
        mStorageUtil.setDownloadLocation(path);
        if (mPathText != null) mPathText.setText(path);
    }

    @Override
    public void selectAutomaticallyUpdateTime(String time) {
        // The other SettingView callbacks only store their values; this step shows nothing for
        // them.
        mStorageUtil.setAutoUpdateTime(time);
    }

    @Override
    public void downloadOverWifi(boolean set) {
        mStorageUtil.setWifiEnabled(set);
    }

    /**
     * The shown folder must exist (it is created if missing) and be writable; it is then stored.
     */
    @Nullable
    @Override
    public VerificationError verifyStep() {
        // The stored location is checked, which is also what the text shows.
        String location = mStorageUtil.getDownloadLocation();
        File folder = new File(location);
        // Fails when the path is not a directory and mkdirs cannot create it (for example an
        // existing plain file, or an unwritable parent), or when the directory exists but is not
        // writable.
        if ((!folder.isDirectory() && !folder.mkdirs()) || !folder.canWrite()) {
            return new VerificationError(getString(R.string.step_storage_not_writable));
        }
        // Stores the path in File's normalised form, so "/sdcard/Learn/" is written back as
        // "/sdcard/Learn".
        mStorageUtil.setDownloadLocation(folder.getPath());
        return null;
    }

    @Override
    public void onSelected() {
        // Re-read on every arrival at the step, in case the location changed while another step
        // was shown.
        if (mPathText != null) mPathText.setText(mStorageUtil.getDownloadLocation());
    }
}
