package com.BelreFen.VideoShow.VideoMakerFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.BelreFen.VideoShow.VideoMakerFree.music.MusicLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.music.MusicPlayer;
import host.DeviceMedia;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {
    private final MusicPlayer player = MusicPlayer.getInstance();

    @Before
    public void setUp() {
        player.stop(false, false);
        MusicLibrary.currentItem = null;
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        DeviceMedia.makeAudio(new File(music, "long.mp3"), 5, "Alpha", "Band A");
        DeviceMedia.makeAudio(new File(music, "short.m4a"), 2, "Beta", "Band B");
        DeviceMedia.install(RuntimeEnvironment.getApplication());
    }

    private String tapRow(ListView list, int row) {
        list.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return player.getCurrentItem().getTitle() + (player.isPaused() ? " paused" : " playing");
    }

    @Test
    public void listsSongsPlaysPausesSwitchesAndApplies() {
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.recycler_allSongs);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        TextView first = list.getChildAt(0).findViewById(R.id.inflate_allsong_textsongArtisName_duration);
        TextView second = list.getChildAt(1).findViewById(R.id.inflate_allsong_textsongArtisName_duration);
        assertEquals("0:05 | Band A", first.getText().toString());
        assertEquals("0:02 | Band B", second.getText().toString());

        assertEquals("Alpha playing", tapRow(list, 0));
        assertEquals("Alpha paused", tapRow(list, 0));
        assertEquals("Beta playing", tapRow(list, 1));
        assertTrue(player.isPlaying(player.getCurrentItem()));
        assertEquals("Beta", ((TextView) activity.findViewById(R.id.txt_playesongname)).getText().toString());

        activity.findViewById(R.id.btnApply).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(player.getCurrentItem() == null);
    }
}
