/*
 * Receives the end of one asynchronous FFmpeg run, writes that run's output to the error log, and
 * hands the return code to the main thread as an EncodeResultTask.
 */
package com.BelreFen.VideoShow.VideoMakerFree;

import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;

import base.AppActivity;

class EncodeCallback implements ExecuteCallback {
    final MergeActivity activity;
    /**
     * Segment position for a per-clip encode, or MergeActivity.CONCAT_SEGMENT_CONVENTION for the
     * final join; EncodeResultTask uses it to pick a message.
     */
    final int index;

    EncodeCallback(MergeActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void apply(long executionId, int returnCode) {
        Log.e(MergeActivity.TAG, "FFmpeg process output:");
        Config.printLastCommandOutput(Log.ERROR);
        AppActivity.runOnMainThread(new EncodeResultTask(this, returnCode));
    }
}
