package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceMediaTest {

    @Test
    public void answersFromTheRealFiles() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        File clip = DeviceMedia.makeVideo(new File(root, "DCIM/Camera/clip.mp4"), 320, 240, 2.0, 90);
        DeviceMedia.makeAudio(new File(root, "Music/song.mp3"), 1.5, "Tune", "Band");
        DeviceMedia.install(ctx);

        Cursor c = ctx.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, "nothing"},
                null, null, "datetaken DESC");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(clip.getPath(), c.getString(0));
        assertTrue(Math.abs(c.getLong(1) - 2000) < 100);
        assertTrue(c.isNull(2));
        c.close();

        Cursor a = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.TITLE + " LIKE ?",
                new String[]{"%un%"}, null);
        a.moveToFirst();
        assertEquals("Tune Band", a.getString(0) + " " + a.getString(1));
        a.close();

        MediaMetadataRetriever r = new MediaMetadataRetriever();
        r.setDataSource(ctx, Uri.fromFile(clip));
        assertEquals("320x240 90", r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + "x"
                + r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) + " "
                + r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

        // A file added after install is found when MediaPlayer asks for it.
        File later = DeviceMedia.makeVideo(new File(root, "Movies/later.mp4"), 160, 120, 1.0, null);
        MediaPlayer p = new MediaPlayer();
        p.setDataSource(later.getPath());
        p.prepare();
        assertTrue(Math.abs(p.getDuration() - 1000) < 100);
    }
}
