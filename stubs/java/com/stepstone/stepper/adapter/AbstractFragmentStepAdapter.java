// Stand-in for the material stepper library (not the real one): supplies a StepperLayout with its
// step fragments, their count and titles; the fragments live in the given FragmentManager.
package com.stepstone.stepper.adapter;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.viewmodel.StepViewModel;

/**
 * This is not a FragmentPagerAdapter as in the library, and StepperLayout adds and hides the
 * created fragments itself through getFragmentManager.
 */
public abstract class AbstractFragmentStepAdapter {
    protected final Context context;
    private final FragmentManager mFragmentManager;

    public AbstractFragmentStepAdapter(FragmentManager fragmentManager, Context context) {
        this.mFragmentManager = fragmentManager;
        this.context = context;
    }

    /** Makes the step shown at position; it must be an androidx Fragment. */
    public abstract Step createStep(int position);

    public abstract int getCount();

    public abstract StepViewModel getViewModel(int position);

    public FragmentManager getFragmentManager() {
        return mFragmentManager;
    }
}
