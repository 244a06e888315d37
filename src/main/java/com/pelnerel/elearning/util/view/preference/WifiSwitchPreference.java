package com.pelnerel.elearning.util.view.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * The "download over Wi-Fi only" switch. Its state lives in StorageUtil, so the screen hands it
 * over with setDefaultValue(Boolean) and the switch shows it at once.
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

    @Override
    public void setDefaultValue(Object defaultValue) {
        super.setDefaultValue(defaultValue);
        if (defaultValue instanceof Boolean) {
            setChecked((Boolean) defaultValue);
        }
    }
}
