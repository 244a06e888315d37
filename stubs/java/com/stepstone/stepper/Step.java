// Stand-in for the material stepper library (not the real one): a page of a StepperLayout, implemented
// by an androidx Fragment.
package com.stepstone.stepper;

/**
 * The library's Step also declares onError(VerificationError), and this one lacks it.
 */
public interface Step {
    /** Null when the step may be left forwards, else the reason it may not. */
    VerificationError verifyStep();

    void onSelected();
}
