/*
 * Reports the playback position against the total duration.
 */
package videoplayer;

/**
 * Playback position of a BetterVideoPlayer, in milliseconds, while it plays.
 */
public interface ProgressCallback {

    void onProgress(int currentTime, int duration);
}
