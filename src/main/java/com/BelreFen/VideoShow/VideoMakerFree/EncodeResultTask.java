/*
 * Runs on the main thread after an FFmpeg job ends and turns the job's return code and index into
 * one message for MergeActivity's handler.
 */
package com.BelreFen.VideoShow.VideoMakerFree;

import android.util.Log;

import com.arthenica.mobileffmpeg.Config;

import java.util.concurrent.Callable;

class EncodeResultTask implements Callable<Object> {
    final EncodeCallback callback;
    final int returnCode;

    EncodeResultTask(EncodeCallback callback,int returnCode){this.callback = callback; this.returnCode = returnCode;}

    @Override
    public Object call() {
        if (returnCode == Config.RETURN_CODE_SUCCESS) {
            Log.e(MergeActivity.TAG, "Encode completed successfully");
            // A successful job whose index is a valid segment position counts as one finished clip
            // encode; the handler starts the join after the last of these.
            if (callback.index < callback.activity.segments.size()) {
                callback.activity.messageHandler.sendEmptyMessage(MergeActivity.CREATEING_VIDEO_MESSAGE);
            } else if (callback.index == MergeActivity.CONCAT_SEGMENT_CONVENTION) {
                callback.activity.messageHandler.sendEmptyMessage(MergeActivity.COMPLETED_VIDEO_MESSAGE);
            }else {
                callback.activity.messageHandler.sendEmptyMessage(MergeActivity.ENCODE_FAILED_MESSAGE);
                Log.e(MergeActivity.TAG, "Error:"+ callback.index);
            }
        } else {
            // Any non-success code is reported the same way, whatever the index, so a failed clip
            // encode never adds to the handler's count.
            Log.e(MergeActivity.TAG, String.format("Encode failed with rc=%d", returnCode));
            callback.activity.messageHandler.sendEmptyMessage(MergeActivity.ENCODE_FAILED_MESSAGE);
        }
        return null;
    }
}
