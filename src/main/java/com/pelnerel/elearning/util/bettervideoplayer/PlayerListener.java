/*
 * Callback contract for playback events; every method except onBuffering receives the player,
 * while onBuffering receives only the buffered percentage.
 */
package com.pelnerel.elearning.util.bettervideoplayer;

/**
 * Player Interface to listened player events.
 */
public interface PlayerListener {
  void onStarted(BetterVideoPlayer player);
  void onPaused(BetterVideoPlayer player);
  void onPreparing(BetterVideoPlayer player);
  void onPrepared(BetterVideoPlayer player);
  void onBuffering(int percent);
  void onError(BetterVideoPlayer player, Exception e);
  void onCompletion(BetterVideoPlayer player);
  void onToggleControls(BetterVideoPlayer player, boolean isShowing);
}
