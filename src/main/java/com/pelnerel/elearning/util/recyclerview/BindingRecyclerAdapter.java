/*
 * A RecyclerView adapter generic over the item type T and the binding type B. onCreateViewHolder
 * inflates mLayoutId into a B kept in a BindingHolder, and onBindViewHolder passes that binding,
 * the item and its position to the caller's Binder. The list is kept by reference, so a caller
 * that changes it must notify the adapter itself. A null list counts as empty.
 */
package com.pelnerel.elearning.util.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * One row per item: the row layout is inflated through data binding and the binder fills the
 * binding for the item at its position.
 */
public class BindingRecyclerAdapter<T, B extends ViewDataBinding> extends RecyclerView.Adapter<BindingRecyclerAdapter.BindingHolder<B>> {

    /**
     * Fills one row's binding with its item.
     */
    public interface Binder<B, T> {
        /**
         * The position is passed along so the binder can act on an item's place in the list, not
         * only on the item.
         */
        void bind(B binding, T item, int position);
    }

    /**
     * The caller's own list, not a copy; changes to it show up after a notify call.
     */
    private final ArrayList<T> mItems;
    private final int mLayoutId;
    private final Binder<B, T> mBinder;

    /**
     * Rows are inflated with the RecyclerView's own context, so they get the activity theme even
     * when the caller passes the application context.
     */
    public BindingRecyclerAdapter(Context context, ArrayList<T> items, int layoutId, Binder<B, T> binder) {
        mItems = items;
        mLayoutId = layoutId;
        mBinder = binder;
    }

    @NonNull
    @Override
    public BindingHolder<B> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row view to itself.
        B binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), mLayoutId, parent, false);
        return new BindingHolder<>(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull BindingHolder<B> holder, int position) {
        // Needs mItems to be non-null and to cover position. That holds while every change to the
        // list is followed by a notify call, since a null list makes getItemCount zero.
        mBinder.bind(holder.binding, mItems.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Keeps the binding so each bind reuses the row's already inflated views.
     */
    public static class BindingHolder<B extends ViewDataBinding> extends RecyclerView.ViewHolder {
        public final B binding;

        public BindingHolder(B binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
