/*
 * Shows a progress dialog that the user cannot dismiss while the course sync service runs;
 * newInstance turns off cancelling and onCreateDialog builds the dialog itself.
 */
package com.pelnerel.elearning.downloadexecution;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.pelnerel.elearning.R;
import com.pelnerel.elearning.util.CustomProgressDialog;

/**
 * Blocking progress dialog shown while the course sync service runs. Callers dismiss it when the
 * service reports that it has stopped.
 */
public class DownloadFragment extends DialogFragment {

    public static DownloadFragment newInstance() {
        DownloadFragment fragment = new DownloadFragment();
        // Turning off cancelling means neither the back key nor a touch outside closes the dialog,
        // so it stays until code calls dismiss.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity() is only non-null while the fragment is attached, which holds when
        // onCreateDialog is called.
        CustomProgressDialog dialog = new CustomProgressDialog(getActivity());
        dialog.setTitle(getString(R.string.download_fragment_title));
        dialog.setMessage(getString(R.string.download_fragment_message));
        return dialog;
    }
}
