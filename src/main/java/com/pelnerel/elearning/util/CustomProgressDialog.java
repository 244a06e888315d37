/*
 * Preconfigures the platform ProgressDialog as a spinner, so callers only set a message and show
 * it.
 */
package com.pelnerel.elearning.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's spinner dialog: indeterminate and not closed by a touch outside it.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The back key can still cancel it; only outside touches are ignored.
        setCanceledOnTouchOutside(false);
    }
}
