/*
 * Supplies a three-step stepper with a title and a fresh fragment for each position. getViewModel
 * takes the title from stepTitles, createStep builds the step fragment, and getCount fixes the
 * length at three. The array, the switch and the count must be changed together when a step is
 * added or removed.
 */
package com.pelnerel.elearning.appstepper;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

public class StepPagerAdapter extends AbstractFragmentStepAdapter {

    /**
     * Indexed by step position, so entry 0 is the title for the fragment built for case 0, and so
     * on.
     */
    String[] stepTitles = {"Course Group Selection","Time Selection","Browse Storage"};


    public StepPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Context context) {
        super(fragmentManager, context);
    }

    @NonNull
    @Override
    public StepViewModel getViewModel(@IntRange(from = 0) int position) {
        final StepViewModel.Builder builder = new StepViewModel.Builder(context);
        // The position indexes the array directly, so any position of 3 or more would throw;
        // getCount keeps the stepper within 0 to 2.
        builder.setTitle(stepTitles[position]);

        return builder.create();
    }


    @Override
    public Step createStep(int position) {
        switch (position) {
            case 0:
                return new DepartmentSelectorFragment(); // This is Step 1


            case 1:
                return new TimeSelectionFragment(); // This is Step 2

            case 2:
                return new StorageBrowserFragment(); // This is Step 3
        }
        // Any position outside 0 to 2 falls back to the first step instead of returning null.
        return new DepartmentSelectorFragment(); // This is Step 1
    }

    @Override
    public int getCount() {
        return 3;
    }
}
