/*
 * Adds a gap below every list row except the adapter's last one and paints the divider drawable
 * into that gap. getItemOffsets reserves mHeight pixels at the bottom of each row, and onDraw,
 * which runs before the rows are drawn, fills the same strip between the list's left and right
 * padding. Both go through isLast, so the reserved space and the painted strip always cover the
 * same rows.
 */
package com.pelnerel.elearning.util.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable as a full-width line under every row of a vertical list except the
 * last one.
 */
public class HorizontalDividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;
    /**
     * Shared by getItemOffsets and onDraw, so the space that is reserved and the strip that is
     * drawn have the same height.
     */
    private final int mHeight;

    public HorizontalDividerDecoration(Context context, int drawableRes) {
        mDivider = ContextCompat.getDrawable(context, drawableRes);
        // A drawable without its own height (a plain colour) is drawn one pixel tall.
        mHeight = Math.max(1, mDivider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (isLast(view, parent, state)) {
            // The adapter's last row gets no bottom gap, so the list ends without a trailing line.
            outRect.setEmpty();
        } else {
            outRect.set(0, 0, 0, mHeight);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the child's bottom margin and follows its translationY, so it
            // moves with rows that are being animated. For example, bottom 200, margin 8 and
            // translation -4.6 (rounded to -5) give top 203.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            mDivider.setBounds(left, top, right, top + mHeight);
            mDivider.draw(canvas);
        }
    }

    private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        // This compares against the adapter's item count held in State, not the number of visible
        // children. The last visible row therefore still gets a divider unless it is the adapter's
        // final item. A view with no adapter position gives -1, which counts as last only when the
        // count is 0.
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }
}
