/*
 * Extends the shared binding adapter only to set the height of newly created rows; binding and
 * item handling stay in the superclass. Rows created before the list has a height keep their
 * layout's height. Existing rows are not resized when the list later changes size.
 */
package com.pelnerel.elearning.util.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;

/**
 * Grid variant of the binding adapter: with fitToScreen set, every row is sized so that
 * rowsPerScreen rows fill the visible height of the list. The column width comes from the grid
 * layout manager, whose span count the caller passes as columnCount.
 */
public class BindingRecyclerAdapter<T, B extends ViewDataBinding> extends com.pelnerel.elearning.util.recyclerview.BindingRecyclerAdapter<T, B> {
    private final boolean mFitToScreen;
    /**
     * The constructor's columnCount is not kept; only rowsPerScreen affects the size.
     */
    private final int mRowsPerScreen;

    public BindingRecyclerAdapter(Context context, ArrayList<T> items, int layoutId, Binder<B, T> binder,
                                  boolean fitToScreen, int columnCount, int rowsPerScreen) {
        super(context, items, layoutId, binder);
        mFitToScreen = fitToScreen;
        mRowsPerScreen = rowsPerScreen;
    }

    @NonNull
    @Override
    public BindingHolder<B> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BindingHolder<B> holder = super.onCreateViewHolder(parent, viewType);
        // Before the list has a size (first measure pass) the row keeps its layout's own size.
        int height = parent.getHeight() > 0 ? parent.getHeight() : parent.getMeasuredHeight();
        // Padding is taken off so rows fill only the content area: a 1000 px list with 50 px
        // padding top and bottom and rowsPerScreen 3 gives rows of 900 / 3 = 300 px, integer
        // division dropping any remainder.
        height -= parent.getPaddingTop() + parent.getPaddingBottom();
        // mRowsPerScreen > 0 guards the division, and height > 0 skips lists that are not laid out
        // yet.
        if (mFitToScreen && mRowsPerScreen > 0 && height > 0) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.height = height / mRowsPerScreen;
            holder.itemView.setLayoutParams(params);
        }
        return holder;
    }
}
