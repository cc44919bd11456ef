package com.BelreFen.VideoShow.VideoMakerFree;

import android.util.Log;

import java.util.concurrent.Callable;

/**
 * Routes a finished ffmpeg run on the main thread. Only a return code of 0 forwards the step code
 * to the activity's handler.
 */
class EncodeResultTask implements Callable<Object> {

    final EncodeCallback callback;
    final int returnCode;

    EncodeResultTask(EncodeCallback callback, int returnCode) {
        this.callback = callback;
        this.returnCode = returnCode;
    }

    @Override
    public Object call() {
        // A return code of 0 means ffmpeg finished successfully
        if (returnCode == 0) {

            Log.e(VideoMakerActivity.TAG, "Encode completed successfully; playing video.");

            switch (callback.what) {
                case EncodeCallback.WHAT_DO_ADD_AUDIO:
                    callback.activity.messageHandler.sendEmptyMessage(EncodeCallback.WHAT_DO_ADD_AUDIO);
                    break;

                case EncodeCallback.WHAT_PLAY_SLIDESHOW:
                    callback.activity.messageHandler.sendEmptyMessage(EncodeCallback.WHAT_PLAY_SLIDESHOW);
                    break;

                case EncodeCallback.WHAT_PLAY_MUSIC:
                    callback.activity.messageHandler.sendEmptyMessage(EncodeCallback.WHAT_PLAY_MUSIC);
                    break;

                case EncodeCallback.WHAT_PLAY_BORDER:
                    callback.activity.messageHandler.sendEmptyMessage(EncodeCallback.WHAT_PLAY_BORDER);
                    break;
                default:
                    break;
            }
        } else {
            // A failure is only logged. No message is sent, so the chain of steps stops here, and
            // the progress is already hidden.
            Log.e(VideoMakerActivity.TAG, String.format("Encode failed with rc=%d", returnCode));
        }

        return null;
    }
}
