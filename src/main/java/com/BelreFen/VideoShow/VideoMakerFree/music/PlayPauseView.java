/*
 * An ImageView that switches between the platform's play and pause icons. Callers pick the icon
 * with showPlaying or showPaused, and the view keeps no state of its own.
 */
package com.BelreFen.VideoShow.VideoMakerFree.music;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The bottom bar's play button: shows the pause icon while a song plays and the play icon
 * otherwise.
 */
public class PlayPauseView extends ImageView {

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts with the play icon, so nothing needs calling before playback begins.
        showPaused();
    }

    public void showPlaying() {
        setImageResource(android.R.drawable.ic_media_pause);
    }

    public void showPaused() {
        setImageResource(android.R.drawable.ic_media_play);
    }
}
