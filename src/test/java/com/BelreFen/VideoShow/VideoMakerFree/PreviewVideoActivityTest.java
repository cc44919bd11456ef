/*
 * A 2 s 320 x 320 sample video is written to the videos folder, and PreviewVideoActivity is opened
 * with its path under AppConstants.pathNewKey. After VideoMakerActivityTest.waitFor sees the
 * player running, each share button is clicked in turn and the ACTION_SEND Intent it starts is
 * checked. The three app buttons must set their app's package, and the last must wrap the send in
 * a chooser. A second test opens the screen with no extra.
 */
package com.BelreFen.VideoShow.VideoMakerFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.libs.player.BetterVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import host.DeviceMedia;
import host.SampleMedia;
import utils.FileUtils;

/** The saved video plays, and each share button hands it to its app or the chooser. */
@RunWith(RobolectricTestRunner.class)
public class PreviewVideoActivityTest {

    @Test
    public void playsTheSavedVideoAndSharesIt() throws Exception {
        File video = SampleMedia.makeVideo(new File(FileUtils.getVideosDirectory(), "show.mp4"), 320, 320, 2, 0);
        DeviceMedia.install(RuntimeEnvironment.getApplication());
        // As VideoMakerActivity opens it after saving
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewVideoActivity.class)
                .putExtra(AppConstants.pathNewKey, video.getPath());
        final PreviewVideoActivity activity = Robolectric.buildActivity(PreviewVideoActivity.class, intent).setup().get();
        VideoMakerActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((BetterVideoPlayer) activity.findViewById(R.id.videoView)).isPlaying();
            }
        });

        int[] buttons = {R.id.btnShareFace, R.id.btnShareInsta, R.id.btnShareYoutube, R.id.btnShareMore};
        // null marks the button expected to go through the system chooser with no package set.
        String[] packages = {AppConstants.facebookPackage, AppConstants.instagramPackage, AppConstants.youtubePackage, null};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(activity).getNextStartedActivity();
            if (packages[i] == null) {
                assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
                // The chooser carries the real send Intent in EXTRA_INTENT; unwrapping it lets the
                // same checks below apply to every button.
                sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(packages[i], sent.getPackage());
            Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertTrue(stream.toString().startsWith("content://") && stream.getPath().endsWith("/show.mp4"));
        }
    }

    @Test
    public void withoutAPathItOpensAndSharesNothing() {
        // Without pathNewKey the screen still sets up without throwing, and the More button then
        // starts nothing.
        PreviewVideoActivity activity = Robolectric.buildActivity(PreviewVideoActivity.class).setup().get();
        activity.findViewById(R.id.btnShareMore).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
