/*
 * Builds its children in code (texture view, captions, inflated control bar) and drives one
 * MediaPlayer at a time. prepare() creates and prepares it asynchronously, and onPrepared marks it
 * ready and replays any start or seek asked for earlier. dropPlayer() frees it and clears those
 * pending requests. setSource and setCallback may come in either order, and preparation begins
 * once both are present. The drawing surface arrives separately from the TextureView and is
 * attached to whichever player exists, and the progress runnable polls the player every 200 ms
 * while it plays.
 */
package com.pelnerel.elearning.util.bettervideoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelnerel.elearning.R;
import com.pelnerel.elearning.util.bettervideoplayer.adapter.PlayerUtils;
import com.pelnerel.elearning.util.bettervideoplayer.subtitle.CaptionsView;

/**
 * The app's video view: a TextureView showing an android.media.MediaPlayer. Preparation starts
 * once both the source and the callback are set (or on start()), so the callback sees every
 * event: preparing, prepared, started, paused, completion and error. A single tap shows or hides
 * the controls (play/pause, position, seek bar, duration), a double tap plays or pauses, and a
 * horizontal swipe seeks. Captions lie over the video.
 */
public class BetterVideoPlayer extends FrameLayout implements PlayerControls, TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {

    private TextureView mTextureView;
    private Surface mSurface;
    private MediaPlayer mPlayer;
    private PlayerListener mCallback;
    private Uri mSource;
    private boolean mAutoPlay;
    /**
     * True between onPrepared and the next dropPlayer; every call that needs a prepared mPlayer
     * checks it first.
     */
    private boolean mPrepared;
    /** start() was called before the player was prepared. */
    private boolean mStartRequested;
    /** seekTo() was called before the player was prepared; -1 for none. */
    private int mPendingSeek = -1;
    /**
     * The last size the player reported; it stays 0 until known, which keeps fitVideo from
     * scaling.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private View mControls;
    private ImageButton mPlayPause;
    private TextView mPosition;
    private TextView mDuration;
    private SeekBar mSeekBar;
    private CaptionsView mCaptions;
    /** Where a horizontal swipe started and the position it points at; -1 while none runs. */
    private int mSwipeStart;
    /**
     * showPosition also reads this and leaves the controls alone while it is >= 0.
     */
    private int mSwipeTarget = -1;
    /** While playing, moves the seek bar and the position text along. */
    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            // Stops by itself once the player is dropped; start() posts it again.
            if (mPrepared) {
                showPosition(mPlayer.getCurrentPosition());
                if (mPlayer.isPlaying()) {
                    // Posted again only while playing, so a pause or the end of the video stops
                    // the loop after one last update.
                    postDelayed(this, 200);
                }
            }
        }
    };

    public BetterVideoPlayer(Context context) {
        super(context);
        init();
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTextureView = new TextureView(getContext());
        mTextureView.setSurfaceTextureListener(this);
        // Child order matters: video at the bottom, captions above it, controls on top, because
        // FrameLayout draws later children over earlier ones.
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mCaptions = new CaptionsView(getContext());
        addView(mCaptions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Inflated with attachToRoot false and then added, so it keeps the layout's own params as
        // a child of this view.
        mControls = LayoutInflater.from(getContext()).inflate(R.layout.video_player_controls, this, false);
        addView(mControls);
        mPlayPause = mControls.findViewById(R.id.videoPlayPause);
        mPosition = mControls.findViewById(R.id.videoPosition);
        mDuration = mControls.findViewById(R.id.videoDuration);
        mSeekBar = mControls.findViewById(R.id.videoSeekBar);
        mPlayPause.setOnClickListener(view -> togglePlayback());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; setProgress calls from showPosition land here too, with
                // fromUser false, and must not loop back into seekTo.
                if (fromUser) {
                    seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // the position follows onProgressChanged
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // the player was sought while dragging
            }
        });
        setOnTouchListener(new OnSwipeTouchListener(true) {
            @Override
            public void onSingleTap() {
                // The controls switch between VISIBLE and GONE; showing is the new state passed to
                // the callback.
                boolean showing = mControls.getVisibility() != VISIBLE;
                mControls.setVisibility(showing ? VISIBLE : GONE);
                if (mCallback != null) {
                    mCallback.onToggleControls(BetterVideoPlayer.this, showing);
                }
            }

            @Override
            public void onDoubleTap(MotionEvent e) {
                togglePlayback();
            }

            @Override
            public void onSwipeStart(Direction direction) {
                // Vertical swipes and swipes before preparation leave mSwipeTarget at -1, so
                // onSwiping and onSwipeEnd ignore them.
                if (mPrepared && (direction == Direction.LEFT || direction == Direction.RIGHT)) {
                    mSwipeStart = getCurrentPosition();
                    mSwipeTarget = mSwipeStart;
                }
            }

            @Override
            public void onSwiping(Direction direction, float distance) {
                if (mSwipeTarget < 0 || (direction != Direction.LEFT && direction != Direction.RIGHT)) {
                    return;
                }
                // the view's width spans the whole video
                int offset = (int) (distance * mPlayer.getDuration() / Math.max(getWidth(), 1));
                // Right moves forward, left back, clamped to 0..duration: from 500000 ms, a 150000
                // ms swipe to the right gives 600000, not 650000.
                mSwipeTarget = Math.max(0, Math.min(mPlayer.getDuration(), mSwipeStart + (direction == Direction.RIGHT ? offset : -offset)));
                // Only the text changes while swiping; the player seeks once the finger lifts.
                mPosition.setText(PlayerUtils.formatTime(mSwipeTarget, false));
            }

            @Override
            public void onSwipeEnd() {
                if (mSwipeTarget >= 0) {
                    int target = mSwipeTarget;
                    // Cleared before seekTo so that showPosition inside it updates the controls
                    // again.
                    mSwipeTarget = -1;
                    seekTo(target);
                }
            }
        });
    }

    private void togglePlayback() {
        // Before preparation this calls start(), which records the request and may begin
        // preparing.
        if (mPrepared && mPlayer.isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    /** Shows the position in the controls, unless a swipe is showing its target there. */
    private void showPosition(int position) {
        if (mSwipeTarget < 0) {
            mSeekBar.setProgress(position);
            mPosition.setText(PlayerUtils.formatTime(position, false));
        }
    }

    private void showPlaying(boolean playing) {
        mPlayPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void setSource(Uri source) {
        // The old player is freed first, so a new source always gets a fresh MediaPlayer and drops
        // any pending start or seek.
        dropPlayer();
        mSource = source;
        if (mCallback != null) {
            prepare();
        }
    }

    public void setCallback(PlayerListener callback) {
        mCallback = callback;
        // mPlayer == null keeps a second setCallback from preparing the same source twice.
        if (mSource != null && mPlayer == null) {
            prepare();
        }
    }

    /**
     * With auto-play the video starts as soon as it is prepared.
     */
    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    private void prepare() {
        // Every caller makes sure mPlayer is null first, so no earlier player is left running.
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
        // If the TextureView is not ready yet, onSurfaceTextureAvailable attaches the surface
        // later.
        if (mSurface != null) {
            mPlayer.setSurface(mSurface);
        }
        if (mCallback != null) {
            mCallback.onPreparing(this);
        }
        try {
            mPlayer.setDataSource(getContext(), mSource);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // An unreadable source throws from setDataSource; release() also clears mSource, so
            // only a new setSource tries again.
            release();
            if (mCallback != null) {
                mCallback.onError(this, e);
            }
        }
    }

    /**
     * Plays from the current position; before preparation it only asks for playback once
     * prepared.
     */
    public void start() {
        if (mPrepared) {
            mPlayer.start();
            showPlaying(true);
            // Removing it first keeps repeated start() calls from running several update loops at
            // once.
            removeCallbacks(mProgressUpdater);
            post(mProgressUpdater);
            if (mCallback != null) {
                mCallback.onStarted(this);
            }
        } else {
            // Acted on in onPrepared; if no player exists yet, this also starts preparing.
            mStartRequested = true;
            if (mPlayer == null && mSource != null) {
                prepare();
            }
        }
    }

    public void pause() {
        // Cleared even before preparation, so pause() cancels a pending start.
        mStartRequested = false;
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
            showPlaying(false);
            if (mCallback != null) {
                mCallback.onPaused(this);
            }
        }
    }

    /**
     * Stops playback and frees the decoder; a later start() prepares the source again from the
     * beginning.
     */
    public void stop() {
        // Read before dropPlayer resets mPrepared; the callback hears onPaused only if playback
        // was actually running.
        boolean playing = mPrepared && mPlayer.isPlaying();
        dropPlayer();
        if (playing && mCallback != null) {
            mCallback.onPaused(this);
        }
    }

    /**
     * Frees the player and forgets the source, so nothing plays until setSource is called again.
     */
    public void release() {
        dropPlayer();
        mSource = null;
    }

    private void dropPlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // The captions lose the player so they stop following a freed MediaPlayer.
        mCaptions.setPlayer(null);
        showPlaying(false);
        mPrepared = false;
        mStartRequested = false;
        // Pending requests belong to the dropped player and must not carry over to the next
        // source.
        mPendingSeek = -1;
    }

    /**
     * Moves to the given millisecond; before preparation the position is applied once prepared.
     */
    public void seekTo(int position) {
        if (mPrepared) {
            mPlayer.seekTo(position);
            // Updates the controls at once instead of waiting for the progress loop, which only
            // runs while playing.
            showPosition(position);
        } else {
            // Only the last value is kept: seekTo(1000) then seekTo(5000) before preparation
            // begins at 5000.
            mPendingSeek = position;
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        // Ignored without a player; the volume is not remembered for a player created later.
        if (mPlayer != null) {
            mPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * The playback position in milliseconds; before preparation the position asked for by seekTo,
     * else 0.
     */
    public int getCurrentPosition() {
        if (mPrepared) {
            return mPlayer.getCurrentPosition();
        }
        // mPendingSeek is -1 when nothing is pending, which max turns into 0.
        return Math.max(mPendingSeek, 0);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mPrepared = true;
        mCaptions.setPlayer(mediaPlayer);
        // The seek bar counts in milliseconds, the same unit as getCurrentPosition and seekTo.
        mSeekBar.setMax(mediaPlayer.getDuration());
        mDuration.setText(PlayerUtils.formatTime(mediaPlayer.getDuration(), false));
        if (mCallback != null) {
            mCallback.onPrepared(this);
        }
        // The callback may have released the player or asked for a position meanwhile.
        if (mPlayer == null) {
            return;
        }
        if (mPendingSeek >= 0) {
            // mPrepared is already true, so seekTo seeks directly; resetting afterwards applies
            // the position only once.
            seekTo(mPendingSeek);
            mPendingSeek = -1;
        }
        if (mAutoPlay || mStartRequested) {
            // Cleared before start() so the request is used once; with auto-play every
            // preparation, including the one after stop(), starts playback.
            mStartRequested = false;
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The progress loop ends by itself because isPlaying is false after completion.
        showPlaying(false);
        if (mCallback != null) {
            mCallback.onCompletion(this);
        }
    }

    /**
     * Reports the error and keeps MediaPlayer from also calling onCompletion. A failed source is
     * forgotten, so only a new setSource tries again.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        release();
        if (mCallback != null) {
            // The callback gets MediaPlayer's what and extra codes only inside the message text,
            // after the player has already been freed.
            mCallback.onError(this, new Exception("Cannot play this video (error " + what + ", " + extra + ")"));
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        if (mCallback != null) {
            // percent is MediaPlayer's buffering percentage, passed on unchanged.
            mCallback.onBuffering(percent);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        fitVideo();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Not inside the layout pass that reported the size.
        post(this::fitVideo);
    }

    /**
     * Scales the picture to fit this view, keeping the video's aspect ratio.
     */
    private void fitVideo() {
        if (mVideoWidth <= 0 || mVideoHeight <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The smaller ratio makes both sides fit: a 1920x1080 video in a 1000x1000 view scales by
        // min(0.52, 0.93) = 0.52, giving 1000x563, centred by the CENTER gravity set in init().
        float scale = Math.min(getWidth() / (float) mVideoWidth, getHeight() / (float) mVideoHeight);
        LayoutParams params = (LayoutParams) mTextureView.getLayoutParams();
        params.width = Math.round(mVideoWidth * scale);
        params.height = Math.round(mVideoHeight * scale);
        mTextureView.setLayoutParams(params);
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        // Kept in a field so that a player created later gets it in prepare().
        mSurface = new Surface(surfaceTexture);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        fitVideo();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        if (mPlayer != null) {
            // The player is detached before the Surface is released, so it never draws into a
            // freed surface.
            mPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
        // Every new frame is drawn by the TextureView itself.
    }
}
