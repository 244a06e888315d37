/*
 * Dialog fragment that inflates a chosen layout in a borderless, transparent dialog and hands the
 * dialog and its view to a listener for wiring. Callers configure it through Builder and create it
 * with newInstance, which copies the builder's values into the fragment. Dismissing hides the soft
 * keyboard, and closing it inside QuizActivity may move the quiz on.
 */
package com.pelnerel.elearning.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnerel.elearning.quiz.QuizActivity;
import com.pelnerel.elearning.quiz.QuizPagerFragment;

public class CustomDialogFragment extends DialogFragment {
    /**
     * Created in onCreateDialog and passed to the listener in onCreateView, which DialogFragment
     * calls after the dialog exists.
     */
    Dialog dialog;
    private int layoutResId;

    private boolean canceledOnTouchOutside;
    private ViewCreatedListener listener;

    /**
     * Copies the builder's values into fields; layoutResId must be set and listener must be
     * non-null, since onCreateView uses both.
     */
    public static CustomDialogFragment newInstance(Builder builder) {
        CustomDialogFragment fragment = new CustomDialogFragment();
        fragment.layoutResId = builder.layoutResId;
        fragment.listener = builder.listener;
        fragment.canceledOnTouchOutside = builder.canceledOnTouchOutside;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateDialog, so getTheme() there returns this dialog theme with no title
        // bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inside this anonymous Dialog, getActivity and getView resolve to the fragment's methods,
        // since Dialog has neither.
        dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void dismiss() {
                if (getActivity() != null && getView() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before super.dismiss, while the fragment's view still
                    // has a window token; with no activity or view this step is skipped.
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
                super.dismiss();
            }
        };
        // The transparent window background lets the inflated layout's own background and corners
        // show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(layoutResId, container, false);
        // The listener gets both the dialog and the inflated view before the view is returned and
        // shown.
        listener.onDialogViewCreated(dialog, dialogView);
        return dialogView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity fragmentActivity = getActivity();
        // In QuizActivity with quiz mode 0, closing calls goToNextIfAnswered on the current
        // fragment. currentFragment must be a QuizPagerFragment there, or the cast throws.
        if (fragmentActivity instanceof QuizActivity) {
            QuizActivity activity = (QuizActivity) fragmentActivity;
            if (activity.getQuizMode() == 0) {
                ((QuizPagerFragment) activity.currentFragment).goToNextIfAnswered();
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Callback listener for the host activity (or fragment)
     */
    public interface ViewCreatedListener {
        void onDialogViewCreated(Dialog dialog, View v);
    }

    /**
     * A Builder to help you create the DialogFragment
     */
    public static class Builder {

        private int layoutResId;
        /**
         * Defaults to false, so touches outside do not close the dialog unless this is set.
         */
        private boolean canceledOnTouchOutside;
        private ViewCreatedListener listener;

        /**
         * @param context       a context to create the Builder
         * @param viewCreatedListener callback to host activity
         */
        public Builder(Context context, ViewCreatedListener viewCreatedListener) {
            this.listener = viewCreatedListener;
        }


        /**
         * Sets the layout to be inflated
         *
         * @param layoutResId the layout to be inflated
         * @return this, so you can call it in a fluent manner
         */
        public Builder setLayoutResId(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }
    }
}
