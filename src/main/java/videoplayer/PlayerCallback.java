/*
 * Reports the lifecycle of a BetterVideoPlayer, from preparation through playback to completion or
 * failure; every event except the buffering percentage passes the player, so one listener can tell
 * several players apart.
 */
package videoplayer;

import com.libs.player.BetterVideoPlayer;

/**
 * State changes of a BetterVideoPlayer, delivered on the main thread.
 */
public interface PlayerCallback {

    void onPreparing(BetterVideoPlayer player);

    void onPrepared(BetterVideoPlayer player);

    void onBuffering(int percent);

    void onError(BetterVideoPlayer player, Exception e);

    void onCompletion(BetterVideoPlayer player);

    void onStarted(BetterVideoPlayer player);

    void onStopped(BetterVideoPlayer player);

    void onPlayingChanged(BetterVideoPlayer player, boolean playing);
}
