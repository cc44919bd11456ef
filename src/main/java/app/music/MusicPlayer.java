/*
 * Plays music items one at a time through a process-wide singleton that creates a MediaPlayer for
 * each new track. When a track finishes, it moves through MusicLibrary's playlist, or its shuffled
 * copy, according to repeatMode. The current track lives in MusicLibrary.currentItem, whose
 * progress is used to seek when a track starts and is reset when it finishes. playFromList
 * replaces the playlist and starts the given item. play either starts a new track or resumes a
 * paused one, and pause and stop act on the player that exists. saveStateAndStop writes the list
 * position fields through MusicLibrary before stopping.
 */
package app.music;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;

import com.BelreFen.VideoShow.VideoMakerFree.music.MusicLibrary;

public class MusicPlayer implements SensorEventListener {
    /**
     * Chooses the voice-call audio stream instead of the music stream when play creates a player.
     */
    private boolean useVoiceStream;

    /**
     * Starts true and becomes true again after pause or stop. A successful start or resume sets it
     * to false.
     */
    private boolean paused = true;

    private MediaPlayer mediaPlayer = null;

    private AudioTrack audioTrack = null;

    /**
     * Makes sure only one thread at a time pauses, flushes and releases the AudioTrack.
     */
    private final Object audioLock = new Object();

    /**
     * Set when moving to another track. play passes its negation to stop as startPlaying, then
     * clears it.
     */
    private boolean resetPending = false;

    private final Object timerLock = new Object();
    /**
     * Accessed only under timerLock; cancelTimer cancels it and sets it to null.
     */
    private Timer progressTimer = null;

    /**
     * Index into playlist, or into shuffledPlaylist when shuffleEnabled is true.
     */
    public int currentIndex;

    /**
     * Recorded by playFromList and persisted by saveStateAndStop; nothing else in this class reads
     * it.
     */
    public int listPosition = 0;

    public int listIndex = -1;

    public String tag = "";

    public static boolean shuffleEnabled = false;

    /**
     * 0 plays to the end of the list and stops, and 1 repeats the current track when it finishes.
     * Any other value wraps from the last track back to the first.
     */
    public static int repeatMode = 0;

    private static volatile MusicPlayer instance = null;

    /**
     * Double-checked locking on a volatile field. The local copy means that, once created, the
     * fast path reads the field only once.
     */
    public static MusicPlayer getInstance() {
        MusicPlayer localInstance = instance;

        if (localInstance == null) {
            synchronized (MusicPlayer.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new MusicPlayer();
                }
            }
        }

        return localInstance;
    }

    /**
     * @param auto Whether this is automatic playback from completion
     */
    private void playNext(boolean auto) {

        // Example with a 3-track list, currentIndex 2 and a finished track: the index becomes 3,
        // which wraps to 0. With repeatMode 0 the player is released, progress is reset and
        // nothing plays. With any other mode the first track starts. A manual call, where auto is
        // false, always advances and wraps.
        ArrayList<MusicItem> list =
                shuffleEnabled ? MusicLibrary.shuffledPlaylist : MusicLibrary.playlist;

        if (auto && repeatMode == 1) { // Repeat one
            // The player is stopped and released here, so the play call below finds no player and
            // starts the same track again from the start.
            stop(false, false);
        } else { // Repeat all or play once until end
            currentIndex++;

            if (currentIndex >= list.size()) {
                currentIndex = 0;

                // Play to end and stop
                if (auto && repeatMode == 0) {

                    // Stop the player
                    if (mediaPlayer != null || audioTrack != null) {
                        if (mediaPlayer != null) {
                            try {
                                mediaPlayer.stop();
                            } catch (Exception e) {
                            }
                            try {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            } catch (Exception e) {
                            }
                        } else if (audioTrack != null) {
                            synchronized (audioLock) {
                                try {
                                    audioTrack.pause();
                                    audioTrack.flush();
                                } catch (Exception e) {
                                }
                                try {
                                    audioTrack.release();
                                    audioTrack = null;
                                } catch (Exception e) {
                                }
                            }
                        }

                        cancelTimer();
                        paused = true;

                        MusicLibrary.currentItem.progress = 0;
                        MusicLibrary.currentItem.position = 0;
                    }

                    return;
                }
            }

            // Play next
            if (currentIndex >= 0 && currentIndex < list.size()) {
                resetPending = true;
                MusicLibrary.currentItem.progress = 0;
                MusicLibrary.currentItem.position = 0;
            } else {
                // Reached only for an empty list, since after wrapping the index is 0 and 0 is not
                // below a size of 0.
                return;
            }
        }

        play(list.get(currentIndex));
    }

    /**
     * Cancelling and clearing happen under timerLock, so no other thread can swap the timer
     * between the two steps. A failure is logged rather than thrown.
     */
    private void cancelTimer() {
        synchronized (timerLock) {
            if (progressTimer != null) {
                try {
                    progressTimer.cancel();
                    progressTimer = null;
                } catch (Exception e) {
                    Log.e("tmessages", e.toString());
                }
            }
        }
    }

    /**
     * Saves the current item, list position, list index, currentIndex and tag through
     * MusicLibrary, then stops playback.
     */
    public void saveStateAndStop(Context context, boolean startPlaying, boolean startPaused) {
        // Save state

        MusicLibrary.saveCurrentItem(context, getCurrentItem());

        MusicLibrary.saveListPosition(context, listPosition);
        MusicLibrary.saveListIndex(context, listIndex);
        MusicLibrary.saveCurrentIndex(context, currentIndex);
        MusicLibrary.saveTag(context, tag);

        stop(startPlaying, startPaused);
    }

    public void stop(boolean startPlaying, boolean startPaused) {
        // Pauses first, which also cancels the timer. Each teardown call then has its own try, so
        // a failure in one does not skip the rest. The player field is set to null only if release
        // succeeds.
        pause(getCurrentItem());

        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
            } catch (Exception e) {
            }
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
            }
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
            }
        } else if (audioTrack != null) {
            synchronized (audioLock) {
                try {
                    audioTrack.pause();
                    audioTrack.flush();
                } catch (Exception e) {
                }
                try {
                    audioTrack.release();
                    audioTrack = null;
                } catch (Exception e) {
                }
            }
        }

        cancelTimer();
        paused = true;
    }

    public MusicItem getCurrentItem() {
        return MusicLibrary.currentItem;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * True when a player exists and the ids match, even if playback is paused. Use isPaused to
     * tell the two apart.
     */
    public boolean isPlaying(MusicItem so) {
        return (audioTrack != null || mediaPlayer != null) && so != null && MusicLibrary.currentItem != null && MusicLibrary.currentItem.getId() == so.getId();
    }

    public boolean pause(MusicItem obj) {
        // Acts only for the current item and only when a player exists. It returns true only when
        // the pause call succeeds; on an exception it still marks the player paused but returns
        // false.
        if ((audioTrack != null || mediaPlayer != null) && obj != null && MusicLibrary.currentItem != null && (MusicLibrary.currentItem == null || MusicLibrary.currentItem.getId() == obj.getId())) {
            cancelTimer();

            try {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                } else if (audioTrack != null) {
                    audioTrack.pause();
                }

                paused = true;
                return true;
            } catch (Exception e) {
                Log.e("tmessages", e.toString());
            }

            paused = true;
        }

        return false;
    }

    public boolean play(MusicItem item) {
        if (item == null)
            return false;

        // A new player is built when none exists, when there is no current item, or when the id
        // differs. If the same item is paused it is resumed, and if it is already playing nothing
        // changes but true is returned.
        if ((audioTrack == null && mediaPlayer == null) || MusicLibrary.currentItem == null || item.getId() != MusicLibrary.currentItem.getId()) {
            stop(!resetPending, false);
            resetPending = false;

            try {
                mediaPlayer = new MediaPlayer();

                mediaPlayer.setAudioStreamType(useVoiceStream ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(item.getPath());
                mediaPlayer.setOnCompletionListener(
                        new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Reset progress
                                MusicLibrary.currentItem.progress = 0;
                                MusicLibrary.currentItem.position = 0;

                                // Advances only when the playlist has more than one entry, even
                                // while the shuffled list is in use. Otherwise playback stops.
                                if (!MusicLibrary.playlist.isEmpty() && MusicLibrary.playlist.size() > 1) {
                                    playNext(true);
                                } else
                                    stop(true, true);
                            }
                        }
                );

                // prepare blocks until the source is ready, so start can follow directly.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                // On any setup failure, the half-built player is released, the current item is
                // cleared and false is returned.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    paused = false;
                    MusicLibrary.currentItem = null;
                }

                return false;
            }

            paused = false;
            MusicLibrary.currentItem = item;

            if (mediaPlayer != null) {
                try {
                    // Restore saved state
                    if (item.progress != 0) {
                        // Progress is used as a fraction of the duration. For example, a 200000 ms
                        // track with progress 0.25 seeks to 50000 ms.
                        int seekTo = (int) (mediaPlayer.getDuration() * MusicLibrary.currentItem.progress);
                        mediaPlayer.seekTo(seekTo);
                    }
                } catch (Exception e) {
                    // Reset saved state
                    MusicLibrary.currentItem.progress = 0;
                    MusicLibrary.currentItem.position = 0;
                }
            } else if (audioTrack != null) {
                if (item.progress == 1)
                    item.progress = 0;
            }

        } else if (paused) {
            resume(item);
        }

        return true;
    }

    /**
     * Uses the same guard as pause. On an exception it returns false and leaves paused unchanged.
     */
    public boolean resume(MusicItem obj) {
        if ((audioTrack != null || mediaPlayer != null) && obj != null && MusicLibrary.currentItem != null && (MusicLibrary.currentItem == null || MusicLibrary.currentItem.getId() == obj.getId())) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                } else if (audioTrack != null) {
                    audioTrack.play();
                }

                paused = false;
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    public boolean playFromList(ArrayList<MusicItem> list, MusicItem item, int position, int index) {
        listPosition = position;
        listIndex = index;

        // Checks for the same object, not an equal one. If the item is already current, the
        // playlist is kept and play resumes or keeps playing it.
        if (MusicLibrary.currentItem == item)
            return play(item);

        // Signals a track switch to play when a previous playlist existed, so the stop inside play
        // passes false for startPlaying.
        resetPending = !MusicLibrary.playlist.isEmpty();

        MusicLibrary.playlist.clear();
        if (list != null && list.size() >= 1)
            MusicLibrary.playlist.addAll(list);

        // indexOf matches items with equals. If the item is missing, both lists are cleared and
        // false is returned without playing.
        currentIndex = MusicLibrary.playlist.indexOf(item);
        if (currentIndex == -1) {
            MusicLibrary.playlist.clear();
            MusicLibrary.shuffledPlaylist.clear();
            return false;
        }

        if (shuffleEnabled)
            currentIndex = 0;

        return play(item);
    }

    /**
     * Sensor readings are received but ignored.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
