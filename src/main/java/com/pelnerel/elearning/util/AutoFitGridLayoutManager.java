/*
 * Grid layout manager that sets its span count from a fixed column width, once, when the
 * RecyclerView first lays out.
 */
package com.pelnerel.elearning.util;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoFitGridLayoutManager extends GridLayoutManager {
    /**
     * Width of one column in pixels across the scroll direction; zero or less disables fitting and
     * keeps one span.
     */
    private int columnWidth;
    /**
     * Cleared after the first fitting, so later layouts keep that span count even if the size
     * changes.
     */
    private boolean needsRecalculation;

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        //Auto Calculate SpanCount
        if (needsRecalculation && columnWidth > 0) {

            int size;
            int padding;
            if (getOrientation() == RecyclerView.VERTICAL) {
                size = getWidth() - getPaddingRight();
                padding = getPaddingLeft();
            } else {
                size = getHeight() - getPaddingTop();
                padding = getPaddingBottom();
            }

            // E.g. a width of 1080 with 20 padding on each side and columnWidth 300 gives 1040 /
            // 300 = 3 spans; Math.max keeps one span when a column is wider than the space.
            int totalSpace = size - padding;
            int spanCount = Math.max(1, totalSpace / columnWidth);
            setSpanCount(spanCount);
            needsRecalculation = false;
        }

        super.onLayoutChildren(recycler, state);
    }

    /**
     * Starts with one span; the first layout pass fits the count to columnWidth.
     */
    protected AutoFitGridLayoutManager(int columnWidth) {
        super(null, 1);
        this.columnWidth = columnWidth;
        needsRecalculation = true;
    }

}
