/*
 * Text view that shows the caption matching a MediaPlayer's current position. Once attached, it
 * runs itself as a Runnable after 300 ms and then every 50 ms, looking up the covering cue each
 * time and setting it as HTML text. Text is set only while both a player and a cue map are
 * present. Polling stops when the view is detached.
 */
package com.pelnerel.elearning.util.bettervideoplayer.subtitle;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.Html;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Map;
import java.util.TreeMap;

public class CaptionsView extends AppCompatTextView implements Runnable {

    /**
     * Cues keyed by start time in the millisecond units MediaPlayer positions use; TreeMap
     * iterates in ascending start order, which lets getCaptionAt stop early.
     */
    private TreeMap<Long, Cue> captionsMap;
    private MediaPlayer mediaPlayer;

    public static class Cue {
        long endTime;
        String text;
    }

    public interface CaptionsLoadListener {
    }

    public CaptionsView(Context context) {
        super(context);
    }

    public CaptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCaptionsViewLoadListener(CaptionsLoadListener mCaptionsLoadListener) {

    }

    /**
     * Walks cues in start order until one starts after the position; among earlier cues, the last
     * still running wins. With cues 0–2000 and 1500–4000 at position 1800, both match and the
     * second's text is returned.
     */
    private String getCaptionAt(long position) {
        String text = "";
        for (Map.Entry<Long, Cue> entry : captionsMap.entrySet()) {
            if (position < entry.getKey())
                break;
            if (position < entry.getValue().endTime)
                text = entry.getValue().text;
        }
        return text;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.postDelayed(this, 300);
        // Black shadow offset 6 px right and down with blur radius 6 behind the text.
        setShadowLayer(6, 6, 6, Color.BLACK);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending poll so the loop stops for a detached view.
        this.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (mediaPlayer != null && captionsMap != null) {
            String text = getCaptionAt(mediaPlayer.getCurrentPosition());
            setText(Html.fromHtml(text + ""));
        }
        // Reposts even when nothing was set, so captions appear once a player is supplied later.
        this.postDelayed(this, 50);
    }

    public void setPlayer(MediaPlayer newMediaPlayer) {
        mediaPlayer = newMediaPlayer;
    }
}
