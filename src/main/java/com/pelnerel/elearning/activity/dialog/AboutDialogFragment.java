/*
 * Shows a dialog with the installed app's version name and code and the local database's schema
 * version and page size. These values are read fresh each time the view is created, and a close
 * button dismisses the dialog.
 */
package com.pelnerel.elearning.activity.dialog;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.R;
import com.pelnerel.elearning.databinding.AboutDialogBinding;
import com.pelnerel.elearning.util.DocumentOpener;

public class AboutDialogFragment extends DialogFragment {
    AboutDialogBinding mAboutDialogBinding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mAboutDialogBinding = DataBindingUtil
                .inflate(inflater, R.layout.about_dialog, container, false);
        // Both version lookups query PackageManager for this package. If it cannot be found, the
        // NameNotFoundException skips all the text setup, so both text views keep their layout
        // defaults, but the close listener below is still attached.
        try {
            String versionName = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            Integer versionCode = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionCode;
            mAboutDialogBinding.versionText.setText("Version " + versionName + " release (" + versionCode.toString() + ")");
            // The readable database is opened through ApplicationManager's database manager twice:
            // once for the schema version and once for the page size in bytes.
            // DocumentOpener.formatSize turns that page size into the shown text.
            mAboutDialogBinding.databaseText.setText("Database Version " + ApplicationManager.get(getContext()).getDatabaseManager().getOpenHelper().getReadableDatabase().getVersion() + " " +
                    "(" + DocumentOpener.formatSize(ApplicationManager.get(getContext()).getDatabaseManager().getOpenHelper().getReadableDatabase().getPageSize()) + ")");
            // ScrollingMovementMethod lets these single text views scroll their text when it is
            // longer than the view.
            mAboutDialogBinding.versionText.setMovementMethod(new ScrollingMovementMethod());
            mAboutDialogBinding.databaseText.setMovementMethod(new ScrollingMovementMethod());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mAboutDialogBinding.closeButton.setOnClickListener(v -> dismiss());
        return mAboutDialogBinding.getRoot();
    }
}
