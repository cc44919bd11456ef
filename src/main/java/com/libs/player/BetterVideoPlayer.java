/*
 * Wraps one lazily created MediaPlayer. setSource resets it and starts an asynchronous prepare,
 * and onPrepared marks it ready and starts playback when autoPlay is set; until then start, pause
 * and seekTo do nothing. The preparing and prepared flags gate these calls and are cleared by
 * reset and by errors. The drawing surface comes from the TextureView and is attached once both it
 * and the player exist, whichever comes first. While the video plays, a Runnable posted on this
 * view reports position and duration every 100 ms.
 */
package com.libs.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import videoplayer.PlayerCallback;
import videoplayer.ProgressCallback;

/**
 * A video view over MediaPlayer: the video is drawn in a TextureView fitted to its aspect ratio
 * (the view's background shows around it) and a border image is drawn over it. The player is
 * prepared as soon as a source is set; the picture appears once the surface exists.
 */
public class BetterVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * The delay, in milliseconds, between progress reports.
     */
    private static final int PROGRESS_INTERVAL = 100;

    private final TextureView textureView;
    private final ImageView borderView;
    private MediaPlayer player;
    /**
     * Non-null only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed.
     */
    private Surface surface;
    private Uri source;
    private boolean autoPlay;
    /**
     * True from the start of prepareAsync until onPrepared or an error. startOrPrepare checks it
     * so a second prepare is not started.
     */
    private boolean preparing;
    private boolean prepared;
    private int videoWidth;
    private int videoHeight;
    private PlayerCallback callback;
    private ProgressCallback progressCallback;

    /**
     * Reschedules itself only while isPlaying holds, so it ends on its own after a pause,
     * completion or error even if it is never removed.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                if (progressCallback != null) {
                    progressCallback.onProgress(player.getCurrentPosition(), player.getDuration());
                }
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public BetterVideoPlayer(Context context) {
        // Gives players created in code the same child views as ones inflated from XML.
        this(context, null);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        // Fills the view until fitVideo sets the real size; CENTER keeps the fitted video centred,
        // with the background showing around it.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        borderView = new ImageView(context);
        borderView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Added after the TextureView, so it is drawn on top. FIT_XY stretches the border over the
        // whole view, not only over the fitted video.
        addView(borderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setSource(Uri source) {
        this.source = source;
        // Every new source resets the player, which drops the previous source's prepared state.
        prepare();
    }

    public void setBorder(int resId) {
        borderView.setImageResource(resId);
    }

    public void setBorder(Bitmap border) {
        borderView.setImageBitmap(border);
    }

    private void prepare() {
        if (source == null) {
            return;
        }
        // The player is built on first use and again after release, and its listeners are set only
        // here. A surface that already exists is attached now; otherwise onSurfaceTextureAvailable
        // attaches it later.
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnVideoSizeChangedListener(this);
            if (surface != null) {
                player.setSurface(surface);
            }
        }
        // reset returns the player to the idle state that setDataSource requires, and prepared is
        // cleared because the old source will no longer play.
        player.reset();
        prepared = false;
        try {
            player.setDataSource(getContext(), source);
            preparing = true;
            if (callback != null) {
                // onPreparing is sent only after setDataSource has succeeded.
                callback.onPreparing(this);
            }
            player.prepareAsync();
        } catch (Exception e) {
            preparing = false;
            if (callback != null) {
                callback.onError(this, e);
            }
        }
    }

    public boolean isPlaying() {
        // prepared is checked first, so player.isPlaying is called only on a ready player.
        return player != null && prepared && player.isPlaying();
    }

    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public void start() {
        if (player == null || !prepared) {
            return;
        }
        player.start();
        // Removing the updater before posting it keeps a single updater running, even if start is
        // called while the video is already playing.
        removeCallbacks(progressUpdater);
        post(progressUpdater);
        if (callback != null) {
            callback.onStarted(this);
            callback.onPlayingChanged(this, true);
        }
    }

    /**
     * Starts a prepared video; otherwise prepares the source, which starts it when autoPlay is set.
     */
    public void startOrPrepare() {
        if (prepared) {
            start();
        } else if (!preparing) {
            prepare();
        }
    }

    public void pause() {
        // isPlaying already rules out a null or unprepared player, so pausing an idle player sends
        // no callbacks.
        if (player == null || !isPlaying()) {
            return;
        }
        player.pause();
        removeCallbacks(progressUpdater);
        if (callback != null) {
            callback.onStopped(this);
            callback.onPlayingChanged(this, false);
        }
    }

    public void seekTo(int position) {
        if (player != null && prepared) {
            player.seekTo(position);
        }
    }

    /**
     * Stops playback and forgets the loaded source; setSource loads the next one.
     */
    public void reset() {
        // Keeps the player object and its listeners so a later setSource can reuse them; only
        // release frees the player.
        removeCallbacks(progressUpdater);
        preparing = false;
        prepared = false;
        if (player != null) {
            player.reset();
        }
    }

    public void release() {
        // reset first stops the progress reports and clears the flags, so no later call reaches
        // the released player.
        reset();
        if (player != null) {
            player.release();
            // Clearing the field lets prepare build a new player if a source is set again.
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        preparing = false;
        prepared = true;
        if (callback != null) {
            callback.onPrepared(this);
        }
        // autoPlay is read only when preparation ends, so setting it after setSource but before
        // onPrepared still takes effect.
        if (autoPlay) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // prepared stays true, so start can play the completed video again without preparing it.
        removeCallbacks(progressUpdater);
        if (callback != null) {
            callback.onCompletion(this);
            callback.onPlayingChanged(this, false);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        preparing = false;
        prepared = false;
        if (callback != null) {
            // Wraps the what and extra codes in an Exception, so onError receives the same type as
            // for setDataSource failures.
            callback.onError(this, new Exception("MediaPlayer error " + what + ", " + extra));
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        if (callback != null) {
            callback.onBuffering(percent);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // Stored so that fitVideo can run again when the view itself is resized.
        videoWidth = width;
        videoHeight = height;
        fitVideo();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitVideo();
    }

    /**
     * Sizes the TextureView to the largest rectangle of the video's aspect ratio inside this view.
     */
    private void fitVideo() {
        // Returns until both the video size and this view's size are known. It is called from both
        // onVideoSizeChanged and onSizeChanged, so the later of the two does the fitting.
        if (videoWidth == 0 || videoHeight == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        LayoutParams params = (LayoutParams) textureView.getLayoutParams();
        // Compares aspect ratios by cross-multiplying: a view wider than the video keeps the full
        // height and narrows the width. For example, with a 1080x1080 view and a 1920x1080 video,
        // 1080 * 1080 > 1080 * 1920 is false, so the width is 1080 and the height 1080 * 1080 /
        // 1920 = 607, leaving bands above and below.
        if (getWidth() * videoHeight > getHeight() * videoWidth) {
            params.height = getHeight();
            params.width = getHeight() * videoWidth / videoHeight;
        } else {
            params.width = getWidth();
            params.height = getWidth() * videoHeight / videoWidth;
        }
        textureView.setLayoutParams(params);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Kept in a field so that a player created later by prepare can take the surface.
        surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (player != null) {
            // Detached first, so the player stops drawing into a surface that is about to be
            // released.
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
