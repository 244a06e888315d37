/*
 * Shows toasts in the app's custom layout, picking the text by a type code and hiding the layout's
 * image.
 */
package com.pelnerel.elearning.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnerel.elearning.R;

public class MsgUtils {

    public static void showToast(final Activity mActivity, int type, String msg, ToastLength length) {

        // A null activity, as in observers that have none, shows nothing instead of failing.
        if (mActivity == null) return;

        LayoutInflater inflater = mActivity.getLayoutInflater();
        // The root may be absent from the current screen; either way the inflated view tree
        // contains the text and image views found below.
        ViewGroup rootView = mActivity.findViewById(R.id.toast_layout_root);
        View layout = inflater.inflate(R.layout.toast_custom, rootView);
        TextView toastText = layout.findViewById(R.id.toast_text);
        ImageView toastImage = layout.findViewById(R.id.toast_image);
        Toast toast = new Toast(mActivity);

        // ToastLength has only SHORT and LONG, so every value sets a duration.
        switch (length) {
            case SHORT:
                toast.setDuration(Toast.LENGTH_SHORT);
                break;
            case LONG:
                toast.setDuration(Toast.LENGTH_LONG);
        }

        // type 1 shows the given text, 2 and 3 fixed error texts, any other type an empty text
        switch (type) {
            case 1:
                break;
            case 2:
                msg = mActivity.getString(R.string.Internal_error);
                break;
            case 3:
                msg = mActivity.getString(R.string.No_network_connection);
                break;
            default:
                msg = "";
                break;
        }

        toastText.setText(msg);
        toastImage.setVisibility(View.GONE);
        toast.setView(layout);
        toast.show();
    }

    public enum ToastLength {SHORT, LONG}
}
