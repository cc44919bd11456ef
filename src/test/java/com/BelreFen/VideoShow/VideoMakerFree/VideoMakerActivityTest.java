/*
 * Tests the slideshow screen from the numbered photos it is given through to the saved file. start
 * writes blue 400 x 300 JPEGs named .0.jpg onward into the images folder and opens the activity
 * with a duration. waitFor polls a condition while idling the main looper, so background encodes
 * can post their results. durationMs reads a file's length from its metadata, answer fills the
 * name dialog that Done opens, and waitForPreview returns the preview Intent whose pathNewKey
 * extra names the saved file.
 */
package com.BelreFen.VideoShow.VideoMakerFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.libs.player.BetterVideoPlayer;

import org.bytedeco.javacpp.Loader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import host.DeviceMedia;
import utils.FileUtils;

/** The slideshow of SortAndEditActivity's numbered photos, a frame, saving; and its rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoMakerActivityTest {

    /**
     * Checks the condition before each round, so a condition that is already true returns at once;
     * it fails with "timed out" after 60 s of wall-clock time, sleeping 50 ms between idles.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Writes the photos as SortAndEditActivity does and opens the slideshow with its duration. */
    private VideoMakerActivity start(int photos, float duration) throws Exception {
        DeviceMedia.install(RuntimeEnvironment.getApplication());
        for (int i = 0; i < photos; i++) {
            Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.BLUE);
            // 0 photos writes no file at all, which the failure test relies on.
            try (FileOutputStream out = new FileOutputStream(FileUtils.getImagesDirectory() + "/." + i + ".jpg")) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMakerActivity.class)
                .putExtra(SortAndEditActivity.DURATION_EXTRA, duration);
        return Robolectric.buildActivity(VideoMakerActivity.class, intent).setup().get();
    }

    private static BetterVideoPlayer player(VideoMakerActivity activity) {
        return activity.findViewById(R.id.videoView);
    }

    private static String slideshow() {
        // Where the activity is expected to write the unframed slideshow that it plays.
        return FileUtils.getTempDirectory() + "/.slide_video_tmp.mp4";
    }

    /**
     * Length in ms from the container metadata; if the key is missing, parseLong gets null and
     * throws NumberFormatException.
     */
    private static long durationMs(String path) {
        DeviceMedia.install(RuntimeEnvironment.getApplication());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    /** Types the name into the latest name dialog (Done opens it). */
    static MaterialDialog answer(String name) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    static Intent waitForPreview(final VideoMakerActivity activity) throws Exception {
        // A one-element array lets the anonymous Callable hand back the Intent;
        // getNextStartedActivity removes it, so it must be kept on the call that finds it.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
            }
        });
        assertEquals(PreviewVideoActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void threePhotosWithAFrameAreSavedUnderTheNewNameAndPreviewed() throws Exception {
        final VideoMakerActivity activity = start(3, 2.0f);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return player(activity).isPlaying();
            }
        });
        // 3 x 2.0 s, plus 0.1 s per photo for a duration other than 1.0
        assertEquals(6300, durationMs(slideshow()), 80);

        RecyclerView frames = activity.findViewById(R.id.recycler_frame_video);
        // Chooses the frame at adapter position 1 before Done, so the save must burn that frame
        // in.
        frames.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.toolbar_done).performClick();
        answer("my show");

        String saved = waitForPreview(activity).getStringExtra(AppConstants.pathNewKey);
        // "my show" is saved with its space removed, as myshow.mp4 in the videos folder.
        assertEquals(FileUtils.getVideosDirectory() + "/myshow.mp4", saved);
        assertEquals(6300, durationMs(saved), 80);
        // The frame's white edge is burned into the blue slideshow.
        File still = new File(FileUtils.getTempDirectory(), "still.png");
        // Extracts the first frame of the saved video as a PNG with the bundled ffmpeg program,
        // passing its output through; waitFor blocks until it exits.
        new ProcessBuilder(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class), "-v", "error", "-y", "-i", saved,
                "-frames:v", "1", still.getPath()).inheritIO().start().waitFor();
        int corner = BitmapFactory.decodeFile(still.getPath()).getPixel(4, 4);
        // Pixel (4, 4) lies on the frame's edge: plain blue would have low red and green, so both
        // above 200 show that the white edge covers it.
        assertTrue(Color.red(corner) > 200 && Color.green(corner) > 200);
    }

    @Test
    public void onePhotoIsCopiedWithoutAFrameAndAnExistingNameIsAskedAgain() throws Exception {
        final VideoMakerActivity activity = start(1, 1.0f);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return player(activity).isPlaying();
            }
        });
        // One photo at 1.0 s gets no extra 0.1 s: 1000 ms.
        assertEquals(1000, durationMs(slideshow()), 80);

        // An empty file already takes the name "taken".
        new File(FileUtils.getVideosDirectory(), "taken.mp4").createNewFile();
        activity.findViewById(R.id.toolbar_done).performClick();
        MaterialDialog first = answer("taken");
        assertEquals(activity.getString(R.string.type_name_exited), ShadowToast.getTextOfLatestToast());
        // Instead of saving, the first dialog is replaced by a new one that is showing.
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        answer("fresh");

        String saved = waitForPreview(activity).getStringExtra(AppConstants.pathNewKey);
        // Equal byte lengths show that the saved file is the slideshow copied as it is, with no
        // frame encode.
        assertEquals(new File(slideshow()).length(), new File(saved).length());
        assertTrue(saved.endsWith("/MyVideos/fresh.mp4"));
    }

    @Test
    public void aFailedEncodeStopsTheChain() throws Exception {
        // No photo: ffmpeg finds no ".0.jpg" and fails.
        final VideoMakerActivity activity = start(0, 1.0f);
        // Waits until the latest dialog has closed; with no dialog shown at all, getLatestDialog()
        // gives null and this throws.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // After the failed encode there is no slideshow file, nothing plays and no preview starts.
        assertFalse(new File(slideshow()).exists());
        assertFalse(player(activity).isPlaying());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
