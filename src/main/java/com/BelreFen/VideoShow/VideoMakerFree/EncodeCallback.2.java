package com.BelreFen.VideoShow.VideoMakerFree;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.b_2;

import t1.AppActivity;

/**
 * Carries which step was encoded so the result can be routed to the matching handler message.
 */
class EncodeCallback implements b_2 {

    static final int WHAT_PLAY_SLIDESHOW = 111;
    static final int WHAT_PLAY_MUSIC = 112;
    static final int WHAT_PLAY_BORDER = 113;
    static final int WHAT_DO_ADD_AUDIO = 110;


    final int what;
    final VideoMakerActivity activity;

    EncodeCallback(VideoMakerActivity activity, int what) {
        this.activity = activity;
        this.what = what;
    }

    @Override
    public void a(long executionId, final int returnCode) {
        // Progress is hidden before the result is posted, so it closes on failure too.
        Config.l(6);

        activity.hideProgress();

        AppActivity.runOnMainThread(new EncodeResultTask(this, returnCode));
    }
}
