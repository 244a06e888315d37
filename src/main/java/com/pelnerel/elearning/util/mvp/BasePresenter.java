/*
 * Being generic over the view type V lets a subclass call its own view's methods on mView without
 * casting. Both references are set once at construction, and the two empty hooks are for
 * subclasses to override.
 */
package com.pelnerel.elearning.util.mvp;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screen presenters: holds the view the presenter drives and the activity it works in.
 */
public abstract class BasePresenter<V> {
    /**
     * Held for the presenter's whole life; nothing here clears it.
     */
    protected V mView;
    protected AppCompatActivity mAppCompatActivity;

    public BasePresenter(V pView, AppCompatActivity pAppCompatActivity) {
        mView = pView;
        mAppCompatActivity = pAppCompatActivity;
    }

    /**
     * Hook for presenters that follow the download service; the base has nothing to update.
     */
    public void downloadComplete() {
    }

    /**
     * Hook for presenters that follow the download service; the base has nothing to cancel.
     */
    public void cancelManually() {
    }
}
