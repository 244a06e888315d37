/*
 * Single callback reporting new dimensions, taking height before width.
 */
package com.pelnerel.elearning.util.bettervideoplayer;

public interface SizeChangeListener {
    void onSizeChanged(int height, int width);
}
