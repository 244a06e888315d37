// Stand-in for the material stepper library (not the real one): a vertical layout made in code with the
// current step's title, a container showing that step's fragment, and Back / Next (Complete) buttons.
// Next verifies the step before moving on; the listener hears of every move, error and completion.
package com.stepstone.stepper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;

/**
 * The layout is built in code with plain buttons and a title, not the library's styled layout with
 * tabs, dots or progress bar. Step fragments are shown and hidden in one container instead of
 * being paged in a ViewPager.
 */
public class StepperLayout extends LinearLayout {
    private static final String TAG_PREFIX = "com.stepstone.stepper:step:";

    public interface StepperListener {
        void onCompleted(View completeButton);

        void onError(VerificationError verificationError);

        void onStepSelected(int newStepPosition);

        void onReturn();
    }

    private final TextView mTitle;
    private final FrameLayout mContainer;
    private final Button mBackButton;
    private final Button mNextButton;
    private AbstractFragmentStepAdapter mAdapter;
    private StepperListener mListener;
    private int mCurrentStepPosition;

    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        mTitle = new TextView(context);
        mTitle.setTextSize(20);
        mTitle.setPadding(padding, padding, padding, padding / 2);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mContainer = new FrameLayout(context);
        mContainer.setId(View.generateViewId());
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        buttons.setPadding(padding / 2, 0, padding / 2, 0);
        mBackButton = new Button(context);
        mBackButton.setText("Back");
        mBackButton.setOnClickListener(v -> onBackClicked());
        buttons.addView(mBackButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mNextButton = new Button(context);
        mNextButton.setText("Next");
        mNextButton.setOnClickListener(v -> proceed());
        buttons.addView(mNextButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(StepperListener listener) {
        mListener = listener;
    }

    /** Shows the adapter's first step. Step fragments left by an earlier instance are dropped. */
    public void setAdapter(AbstractFragmentStepAdapter adapter) {
        mAdapter = adapter;
        FragmentManager fm = adapter.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment.getTag() != null && fragment.getTag().startsWith(TAG_PREFIX)) {
                transaction.remove(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
        showStep(0);
    }

    public int getCurrentStepPosition() {
        return mCurrentStepPosition;
    }

    /** Verifies the current step; goes on to the next one, or completes after the last. */
    public void proceed() {
        Step step = findStep(mCurrentStepPosition);
        VerificationError error = step.verifyStep();
        if (error != null) {
            // Only the listener hears of the refusal, whereas the library also passes the error to
            // the step's own onError.
            if (mListener != null) {
                mListener.onError(error);
            }
            return;
        }
        if (mCurrentStepPosition >= mAdapter.getCount() - 1) {
            if (mListener != null) {
                mListener.onCompleted(mNextButton);
            }
            return;
        }
        showStep(mCurrentStepPosition + 1);
        if (mListener != null) {
            mListener.onStepSelected(mCurrentStepPosition);
        }
    }

    private void onBackClicked() {
        if (mCurrentStepPosition == 0) {
            if (mListener != null) {
                mListener.onReturn();
            }
            return;
        }
        showStep(mCurrentStepPosition - 1);
        if (mListener != null) {
            mListener.onStepSelected(mCurrentStepPosition);
        }
    }

    private String tag(int position) {
        return TAG_PREFIX + mContainer.getId() + ":" + position;
    }

    private Step findStep(int position) {
        return (Step) mAdapter.getFragmentManager().findFragmentByTag(tag(position));
    }

    /** Adds the step's fragment on first use, shows it and hides the others. */
    private void showStep(int position) {
        FragmentManager fm = mAdapter.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Fragment other = fm.findFragmentByTag(tag(i));
            if (other != null && i != position) {
                transaction.hide(other);
            }
        }
        Fragment fragment = fm.findFragmentByTag(tag(position));
        if (fragment == null) {
            fragment = (Fragment) mAdapter.createStep(position);
            transaction.add(mContainer.getId(), fragment, tag(position));
        } else {
            transaction.show(fragment);
        }
        transaction.commitNowAllowingStateLoss();
        mCurrentStepPosition = position;

        boolean last = position == mAdapter.getCount() - 1;
        mTitle.setText(mAdapter.getViewModel(position).getTitle());
        mNextButton.setText(last ? "Complete" : "Next");

        Step step = (Step) fragment;
        if (fragment.getView() != null) {
            step.onSelected();
        } else {
            // the fragment's view is made once the activity starts: select the step after that
            post(step::onSelected);
        }
    }
}
