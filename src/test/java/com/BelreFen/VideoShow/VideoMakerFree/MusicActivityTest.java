/*
 * Checks the music flow of the slideshow editor end to end. The test makes two songs and three
 * photos, opens VideoMakerActivity with one second per photo, and waits until the rendered
 * slideshow plays. It records every ShadowMediaPlayer so that plays() can tell which file is
 * really playing. openMusic and apply go from the Music tab to MusicActivity and back, passing the
 * result to the maker. Three songs are applied in turn: the 5 s song is muxed directly, the 2 s
 * song is first doubled through a concat, and a song with a stored length of 0 is muxed as it is
 * and saved.
 */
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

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

import app.music.MusicItem;
import app.music.MusicPlayer;
import host.DeviceMedia;
import host.SampleMedia;
import utils.FileUtils;

/** The Music tab of the slideshow opens MusicActivity; the applied song is looped or muxed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicActivityTest {
    /**
     * The shared singleton; tap reads the current item and the pause state from it.
     */
    private final MusicPlayer player = MusicPlayer.getInstance();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final String temp = FileUtils.getTempDirectory();

    private String tap(ListView list, String title) {
        int row = 0;
        // Walks the rows until the title matches.
        while (!title.equals(((TextView) list.getChildAt(row).findViewById(R.id.inflate_allsong_textsongname)).getText()
                .toString())) {
            row++;
        }
        list.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView icon = list.getRootView().findViewById(R.id.bottombar_play);
        // The bottom bar shows the play icon while paused and the pause icon while playing,
        // identified by the drawable's resource id.
        assertEquals(player.isPaused() ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause,
                shadowOf(icon.getDrawable()).getCreatedFromResId());
        return player.getCurrentItem().getTitle() + (player.isPaused() ? " paused" : " playing");
    }

    private String rowText(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.inflate_allsong_textsongArtisName_duration))
                .getText().toString();
    }

    private boolean plays(String path) {
        // The file is compared as the Uri data source that the players are given.
        DataSource file = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(path)));
        for (ShadowMediaPlayer shadow : players) {
            // isReallyPlaying is false for a player that is only prepared or paused.
            if (shadow.isReallyPlaying() && file.equals(shadow.getDataSource())) return true;
        }
        return false;
    }

    private static double audioSeconds(String path) throws Exception {
        // Measures only the audio stream, so the video length does not affect the result.
        Process probe = new ProcessBuilder(Loader.load(org.bytedeco.ffmpeg.ffprobe.class), "-v", "error",
                "-select_streams", "a", "-show_entries", "stream=duration", "-of", "csv=p=0", path).start();
        return Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim());
    }

    /** The panel of the tab area that is drawn last, so on top: the highest z, then the last child. */
    private static int topPanel(VideoMakerActivity maker) {
        ViewGroup panels = (ViewGroup) maker.findViewById(R.id.llVideoMusic).getParent();
        View top = null;
        for (int i = 0; i < panels.getChildCount(); i++) {
            View panel = panels.getChildAt(i);
            // Using >= lets a later child with equal z win, which matches the drawing order.
            if (panel.getVisibility() == View.VISIBLE && (top == null || panel.getZ() >= top.getZ())) top = panel;
        }
        return top.getId();
    }

    private ActivityController<MusicActivity> openMusic(VideoMakerActivity maker) {
        // The add-music button starts MusicActivity; the test builds that activity from the
        // recorded intent.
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
        // The music screen is torn down before its result reaches the maker, as it is when the
        // user goes back.
        music.pause().stop().destroy();
        // Passes the result to the maker's activity result handling.
        shadowOf(maker).receiveResult(new Intent(maker, MusicActivity.class), result, data);
    }

    @Test
    public void songsPlayPauseSwitchAndTheAppliedOneCoversTheSlideshow() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // A 5 s song titled Alpha and a 2 s song titled Beta.
        SampleMedia.makeAudio(new File(music, "long.mp3"), 5, "Alpha", "Band A");
        SampleMedia.makeAudio(new File(music, "short song.m4a"), 2, "Beta", "Band B");
        DeviceMedia.install(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            // Dot-named images in the images directory are the slideshow's input.
            try (FileOutputStream out = new FileOutputStream(FileUtils.getImagesDirectory() + "/." + i + ".jpg")) {
                Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        // 3 photos of 1 s: 3000 ms
        VideoMakerActivity maker = Robolectric.buildActivity(VideoMakerActivity.class, new Intent(RuntimeEnvironment
                .getApplication(), VideoMakerActivity.class).putExtra(SortAndEditActivity.DURATION_EXTRA, 1.0f)).setup().get();
        String slides = temp + "/.slide_video_tmp.mp4", withAudio = temp + "/.temp_video_audio.mp4";
        // The rendered slideshow must be playing before music is added.
        waitFor(() -> plays(slides));

        ((TabLayout) maker.findViewById(R.id.tabsToolsMenu)).getTabAt(1).select();
        // Tab 1 brings the music panel to the top.
        assertEquals(R.id.llVideoMusic, topPanel(maker));

        ActivityController<MusicActivity> songs = openMusic(maker);
        ListView list = songs.get().findViewById(R.id.recycler_allSongs);
        assertEquals(2, list.getChildCount());
        // Each row shows the length as m:ss, then the artist.
        assertEquals("0:05 | Band A", rowText(list, 0));
        assertEquals("0:02 | Band B", rowText(list, 1));
        // Tapping another song switches to it and plays it; tapping the current song toggles
        // pause.
        assertEquals("Beta playing", tap(list, "Beta"));
        assertEquals("Alpha playing", tap(list, "Alpha"));
        assertEquals("Alpha paused", tap(list, "Alpha"));
        assertEquals("Alpha playing", tap(list, "Alpha"));
        apply(maker, songs);

        // The 5 s song is muxed directly.
        waitFor(() -> plays(withAudio));
        assertEquals("Alpha", ((TextView) maker.findViewById(R.id.txt_playesongname)).getText().toString());
        // The audio is cut to the video's 3.0 s.
        assertEquals(3.0, audioSeconds(withAudio), 0.1);
        // The longer song needs no concat, so no merged audio file is written.
        assertFalse(new File(temp, ".merge_audio_file.long.mp3").exists());

        maker.findViewById(R.id.btnDeleteMusic).performClick();
        waitFor(() -> plays(slides));

        // The 2 s song is put twice through the concat list, then muxed, and saved with the video.
        songs = openMusic(maker);
        tap((ListView) songs.get().findViewById(R.id.recycler_allSongs), "Beta");
        apply(maker, songs);
        waitFor(() -> plays(withAudio));
        assertEquals(R.id.llVideoMusic, topPanel(maker));
        assertEquals("Beta", ((TextView) maker.findViewById(R.id.txt_playesongname)).getText().toString());
        // Twice 2 s gives 4 s, which covers the 3 s video. The merged file carries the song's file
        // name, and the mux again cuts it to 3 s.
        assertEquals(4.0, audioSeconds(temp + "/.merge_audio_file.short song.m4a"), 0.1);
        assertEquals(3.0, audioSeconds(withAudio), 0.1);

        // A song whose stored length is 0 is muxed as it is.
        maker.findViewById(R.id.btnDeleteMusic).performClick();
        waitFor(() -> plays(slides));
        songs = openMusic(maker);
        // A stored length of "0" for the 5 s file.
        MusicItem unknown = new MusicItem(7, "Gamma", "Band C", "0", music + "/long.mp3");
        // Playing it through the player makes it the current item, which apply then returns.
        player.playFromList(new ArrayList<>(List.of(unknown)), unknown, 0, -1);
        apply(maker, songs);
        waitFor(() -> plays(withAudio));
        assertEquals("Gamma", ((TextView) maker.findViewById(R.id.txt_playesongname)).getText().toString());
        maker.findViewById(R.id.toolbar_done).performClick();
        // Names the saved video; the preview's file must still have 3 s of audio.
        VideoMakerActivityTest.answer("with song");
        assertEquals(3.0, audioSeconds(VideoMakerActivityTest.waitForPreview(maker).getStringExtra(AppConstants.pathNewKey)), 0.1);
    }
}
