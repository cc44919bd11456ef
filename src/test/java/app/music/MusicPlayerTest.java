/*
 * Drives the shared MusicPlayer singleton through Robolectric's ShadowMediaPlayer to check what
 * plays after each song ends. setUp resets the global state a previous test may leave behind: the
 * player, the library's current item and playlist, and the repeat mode. It also registers media
 * info for the three fake song paths, and keeps the most recently created shadow player in `last`.
 * complete() fires that shadow's completion listener as if the song had ended, then names the item
 * the player moved to and whether it is paused. The tests cover playing on to the end, repeat one,
 * repeat all, a one-song list and songs that cannot be played.
 */
package app.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.BelreFen.VideoShow.VideoMakerFree.music.MusicLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    /**
     * The same instance serves every test, so setUp has to stop and reset it first.
     */
    private final MusicPlayer player = MusicPlayer.getInstance();
    private final ArrayList<MusicItem> songs = new ArrayList<>();
    private ShadowMediaPlayer last;

    @Before
    public void setUp() {
        player.stop(false, false);
        MusicLibrary.currentItem = null;
        MusicLibrary.playlist.clear();
        MusicPlayer.repeatMode = 0;
        // Every MediaPlayer created while a test runs replaces `last`, so after a song change it
        // points at the new song's player.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> last = shadow);
        for (int i = 0; i < 3; i++) {
            songs.add(new MusicItem(i, "song" + i, "artist", "1000", "/music/song" + i + ".mp3"));
            // A path with no registered MediaInfo fails to prepare under Robolectric; each song is
            // given 1000 ms of duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/song" + i + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /** Ends the current song as the player would and names what plays next. */
    private String complete() {
        last.invokeCompletionListener();
        return player.getCurrentItem().getTitle() + (player.isPaused() ? " stopped" : " playing");
    }

    @Test
    public void playsOnThroughTheListAndStopsAfterTheLast() {
        // Starting at song1, the first completion moves on to song2. The second completion passes
        // the end with repeat off, so song2 stays current but paused and currentIndex falls back
        // to 0.
        assertTrue(player.playFromList(songs, songs.get(1), 0, -1));
        assertEquals("song2 playing", complete());
        assertEquals("song2 stopped", complete());
        assertFalse(player.isPlaying(songs.get(2)));
        assertEquals(0, player.currentIndex);
    }

    @Test
    public void repeatOneReplaysTheSongAndRepeatAllWraps() {
        MusicPlayer.repeatMode = 1;
        player.playFromList(songs, songs.get(2), 0, -1);
        ShadowMediaPlayer first = last;
        assertEquals("song2 playing", complete());
        // Repeat one replays song2 on a newly created MediaPlayer, not the one that just finished.
        assertNotSame(first, last);
        MusicPlayer.repeatMode = 2;
        // With repeat all, completing the last song wraps round to song0.
        assertEquals("song0 playing", complete());
    }

    @Test
    public void aSingleSongStopsAtItsEnd() {
        ArrayList<MusicItem> one = new ArrayList<>(songs.subList(0, 1));
        player.playFromList(one, one.get(0), 0, -1);
        assertEquals("song0 stopped", complete());
    }

    @Test
    public void aSongOutsideTheListOrUnreadableIsNotPlayed() {
        MusicItem stray = new MusicItem(9, "stray", "artist", "1000", "/music/missing.mp3");
        // stray is not in songs, so it is refused and the playlist stays empty. In a list of its
        // own it is found, but its path has no media info, so it is refused as well and no current
        // item is set.
        assertFalse(player.playFromList(songs, stray, 0, -1));
        assertTrue(MusicLibrary.playlist.isEmpty());
        assertFalse(player.playFromList(new ArrayList<>(Collections.singletonList(stray)), stray, 0, -1));
        assertNull(player.getCurrentItem());
    }
}
