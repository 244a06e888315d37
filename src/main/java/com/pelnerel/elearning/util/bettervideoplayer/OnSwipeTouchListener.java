/*
 * Turns raw touch events on a view into swipe and tap callbacks for subclasses. Each gesture
 * starts at ACTION_DOWN. Once horizontal or vertical travel passes 100 pixels, the gesture locks
 * to that axis: onSwipeStart fires once, onSwiping fires on every later move, and onSwipeEnd fires
 * on release. A release with no locked axis counts as a tap. With double taps enabled, the
 * single-tap callback is posted 150 ms later through a Handler and cancelled if a second tap
 * arrives in time.
 */
package com.pelnerel.elearning.util.bettervideoplayer;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

abstract class OnSwipeTouchListener implements View.OnTouchListener {
    enum Direction {
        LEFT, RIGHT, UP, DOWN
    }
    /**
     * Coordinates of the ACTION_DOWN that began the current gesture; protected so subclasses can
     * read them.
     */
    protected float startX;
    protected float startY;
    /**
     * Point where the swipe locked to an axis; after the locking move, onSwiping distances are
     * measured from here rather than from the down point.
     */
    private float lastX;
    private float lastY;
    /**
     * 0 while no axis is locked, 1 for a horizontal swipe, 2 for a vertical one; reset on every
     * ACTION_DOWN and after onSwipeEnd.
     */
    private int swipeState;
    /**
     * Held in one field so that a second tap can remove exactly the instance posted by the first
     * release.
     */
    private Runnable delayedTapAction = new Runnable() {
        @Override
        public void run() {
            onSingleTap();
        }
    };
    /**
     * Created in the constructor, so it binds to the looper of the thread that builds the
     * listener.
     */
    private final Handler handler;
    /**
     * Time of the last release counted as a first tap; 0 means none yet, which the double-tap test
     * excludes.
     */
    private long lastTapTime = 0;
    private final boolean doubleTapEnabled;
    public OnSwipeTouchListener(boolean doubleTapsEnabled) {
        doubleTapEnabled = doubleTapsEnabled;
        handler = new Handler();
    }
    @Override public boolean onTouch(final View v, final MotionEvent event) {
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN: {
                startX = event.getX();
                startY = event.getY();
                // Every press starts unlocked, so a swipe never carries over into the next
                // gesture.
                swipeState = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float diffX;
                float diffY;
                if (swipeState == 0){
                    diffX = event.getX() - startX;
                    diffY = event.getY() - startY;
                }else {
                    diffX = event.getX() - lastX;
                    diffY = event.getY() - lastY;
                }
                // Horizontal is tested first, so a move past 100 on both axes locks horizontal;
                // down at (0,0) then a move to (120,130) gives diffX 120, swipeState 1 and a RIGHT
                // start.
                if (swipeState == 0 && Math.abs(diffX) > 100){
                    swipeState = 1;
                    lastX = event.getX();
                    lastY = event.getY();
                    if (diffX > 0) {
                        onSwipeStart(Direction.RIGHT);
                    } else {
                        onSwipeStart(Direction.LEFT);
                    }
                }else if (swipeState == 0 && Math.abs(diffY) > 100){
                    // Reached only while horizontal travel is within 100; a move of (30,-150)
                    // locks vertical and starts UP, since screen Y grows downward.
                    swipeState = 2;
                    lastX = event.getX();
                    lastY = event.getY();
                    if (diffY > 0) {
                        onSwipeStart(Direction.DOWN);
                    } else {
                        onSwipeStart(Direction.UP);
                    }
                }
                // Also runs on the move that just locked the axis, so onSwiping follows
                // onSwipeStart at once, with that first distance still taken from the down point;
                // distance is always positive, its sign folded into the direction.
                if (swipeState == 1){
                    if (diffX > 0) {
                        onSwiping(Direction.RIGHT, diffX);
                    } else {
                        onSwiping(Direction.LEFT, -diffX);
                    }
                }else if (swipeState == 2){
                    if (diffY > 0) {
                        onSwiping(Direction.DOWN, diffY);
                    } else {
                        onSwiping(Direction.UP, -diffY);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (swipeState == 0){
                    // Releases at 1000 ms and 1120 ms differ by 120, within 150, so the second is
                    // a double tap and the pending single tap is removed before it can fire.
                    if (doubleTapEnabled && (System.currentTimeMillis() - lastTapTime <= 150) && lastTapTime != 0){
                        handler.removeCallbacks(delayedTapAction);
                        onDoubleTap(event);
                    }else {
                        lastTapTime = System.currentTimeMillis();
                        if (doubleTapEnabled) {
                            handler.postDelayed(delayedTapAction, 150);
                        }else {
                            // Even without double taps the tap goes through the handler rather
                            // than being called inside onTouch.
                            handler.post(delayedTapAction);
                        }
                    }
                }else {
                    // Any locked swipe ends on release, whatever distance it covered.
                    onSwipeEnd();
                    swipeState = 0;
                }
                break;
            }
        }
        // Consuming every event, including ACTION_DOWN, keeps the gesture's later MOVE and UP
        // events coming to this listener.
        return true;
    }
    /**
     * Swipe ended.
     */
    public abstract void onSwipeEnd();
    /**
     * Single tap was performed. When double taps are enabled it will be fired after a 150ms delay
     * to check if another tap is fired, in that case {@link #onDoubleTap(MotionEvent)} will be
     * called instead.
     */
    public abstract void onSingleTap();
    /**
     * Double tap was performed
     *
     * @param e Up event of the second tap.
     */
    public abstract void onDoubleTap(MotionEvent e);
    /**
     * Swipe gesture was started.
     *
     * @param direction Swipe direction.
     */
    public abstract void onSwipeStart(Direction direction);
    /**
     * Currently swiping.
     *
     * @param direction Swipe direction.
     * @param distance  distance since swipe start.
     */
    public abstract void onSwiping(Direction direction, float distance);
}
