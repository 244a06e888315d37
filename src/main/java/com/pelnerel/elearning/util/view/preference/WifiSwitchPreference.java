/*
 * A SwitchPreference subclass with no behaviour of its own: its three constructors pass their
 * arguments straight to the superclass, so it can be inflated from XML with or without a default
 * style.
 */
package com.pelnerel.elearning.util.view.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * The "download over Wi-Fi only" switch. It keeps its state under the key StorageUtil reads, in the
 * same default SharedPreferences, so it shows the stored choice.
 */
public class WifiSwitchPreference extends SwitchPreference {

    public WifiSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WifiSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WifiSwitchPreference(Context context) {
        super(context);
    }
}
