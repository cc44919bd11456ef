package com.BelreFen.VideoShow.VideoMakerFree;

import static com.BelreFen.VideoShow.VideoMakerFree.VideoMakerActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.bytedeco.javacpp.Loader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.music.MusicPlayer;
import host.DeviceMedia;
import utils.FileUtils;

/** Job 6: the Music tab of the slideshow opens MusicActivity; the applied song is looped or muxed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicActivityTest {
    private final MusicPlayer player = MusicPlayer.getInstance();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final String temp = FileUtils.getTempDirectory();

    private String tap(ListView list, String title) {
        int row = 0;
        while (!title.equals(((TextView) list.getChildAt(row).findViewById(R.id.inflate_allsong_textsongname)).getText()
                .toString())) {
            row++;
        }
        list.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return player.getCurrentItem().getTitle() + (player.isPaused() ? " paused" : " playing");
    }

    private String rowText(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.inflate_allsong_textsongArtisName_duration))
                .getText().toString();
    }

    private boolean plays(String path) {
        DataSource file = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(path)));
        for (ShadowMediaPlayer shadow : players) {
            if (shadow.isReallyPlaying() && file.equals(shadow.getDataSource())) return true;
        }
        return false;
    }

    private static double audioSeconds(String path) throws Exception {
        Process probe = new ProcessBuilder(Loader.load(org.bytedeco.ffmpeg.ffprobe.class), "-v", "error",
                "-select_streams", "a", "-show_entries", "stream=duration", "-of", "csv=p=0", path).start();
        return Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim());
    }

    private ActivityController<MusicActivity> openMusic(VideoMakerActivity maker) {
        maker.findViewById(R.id.rlAddMusic).performClick();
        Intent intent = shadowOf(maker).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MusicActivity> music = Robolectric.buildActivity(MusicActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return music;
    }

    private void apply(VideoMakerActivity maker, ActivityController<MusicActivity> music) {
        music.get().findViewById(R.id.btnApply).performClick();
        assertTrue(music.get().isFinishing());
        int result = shadowOf(music.get()).getResultCode();
        assertEquals(Activity.RESULT_OK, result);
        Intent data = shadowOf(music.get()).getResultIntent();
        music.pause().stop().destroy();
        shadowOf(maker).receiveResult(new Intent(maker, MusicActivity.class), result, data);
    }

    @Test
    public void songsPlayPauseSwitchAndTheAppliedOneCoversTheSlideshow() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        DeviceMedia.makeAudio(new File(music, "long.mp3"), 5, "Alpha", "Band A");
        DeviceMedia.makeAudio(new File(music, "short.m4a"), 2, "Beta", "Band B");
        DeviceMedia.install(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            try (FileOutputStream out = new FileOutputStream(FileUtils.getImagesDirectory() + "/." + i + ".jpg")) {
                Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        // 3 photos of 1 s: 3000 ms
        VideoMakerActivity maker = Robolectric.buildActivity(VideoMakerActivity.class, new Intent(RuntimeEnvironment
                .getApplication(), VideoMakerActivity.class).putExtra(SortAndEditActivity.DURATION_EXTRA, 1.0f)).setup().get();
        String slides = temp + "/.slide_video_tmp.mp4", withAudio = temp + "/.temp_video_audio.mp4";
        waitFor(() -> plays(slides));

        ActivityController<MusicActivity> songs = openMusic(maker);
        ListView list = songs.get().findViewById(R.id.recycler_allSongs);
        assertEquals(2, list.getChildCount());
        assertEquals("0:05 | Band A", rowText(list, 0));
        assertEquals("0:02 | Band B", rowText(list, 1));
        assertEquals("Alpha playing", tap(list, "Alpha"));
        assertEquals("Alpha paused", tap(list, "Alpha"));
        assertEquals("Beta playing", tap(list, "Beta"));
        apply(maker, songs);

        // The 2 s song is put twice through the concat list, then muxed.
        waitFor(() -> plays(withAudio));
        assertEquals("Beta", ((TextView) maker.findViewById(R.id.txt_playesongname)).getText().toString());
        assertEquals(4.0, audioSeconds(temp + "/.merge_audio_file.short.m4a"), 0.1);
        assertEquals(3.0, audioSeconds(withAudio), 0.1);

        maker.findViewById(R.id.btnDeleteMusic).performClick();
        waitFor(() -> plays(slides));

        // The 5 s song is muxed directly.
        songs = openMusic(maker);
        tap((ListView) songs.get().findViewById(R.id.recycler_allSongs), "Alpha");
        apply(maker, songs);
        waitFor(() -> plays(withAudio));
        assertEquals("Alpha", ((TextView) maker.findViewById(R.id.txt_playesongname)).getText().toString());
        assertEquals(3.0, audioSeconds(withAudio), 0.1);
        assertFalse(new File(temp, ".merge_audio_file.long.mp3").exists());
    }
}
