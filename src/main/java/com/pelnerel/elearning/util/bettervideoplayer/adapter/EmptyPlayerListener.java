/*
 * Implements every PlayerListener callback with an empty body. Callers can subclass it and
 * override only the events they care about. It can also be passed wherever a listener is required
 * but no reaction is wanted.
 */
package com.pelnerel.elearning.util.bettervideoplayer.adapter;

import com.pelnerel.elearning.util.bettervideoplayer.BetterVideoPlayer;
import com.pelnerel.elearning.util.bettervideoplayer.PlayerListener;

public class EmptyPlayerListener implements PlayerListener {
    @Override
    public void onStarted(BetterVideoPlayer player) {

    }

    @Override
    public void onPaused(BetterVideoPlayer player) {

    }

    @Override
    public void onPreparing(BetterVideoPlayer player) {

    }

    @Override
    public void onPrepared(BetterVideoPlayer player) {

    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onError(BetterVideoPlayer player, Exception e) {

    }

    @Override
    public void onCompletion(BetterVideoPlayer player) {

    }

    @Override
    public void onToggleControls(BetterVideoPlayer player, boolean isShowing) {

    }
}
