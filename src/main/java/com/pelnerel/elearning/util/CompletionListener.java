/*
 * One-method callback that hands a single completion flag back to the caller.
 */
package com.pelnerel.elearning.util;

/**
 * Called once a status send (or its offline fallback) has finished.
 */
public interface CompletionListener {
    void completed(boolean isCompleted);
}
