/*
 * Writes sample files by running ffmpeg through DeviceMedia.run with lavfi sources, a blue colour
 * and a sine tone. With rotation 0, makeVideo encodes straight into out. Otherwise it encodes to
 * raw.<name> beside out, copies the streams into out with a display rotation, and deletes raw.
 */
package host;

import java.io.File;

/** Sample media files for the tests, written with the ffmpeg of org.bytedeco:ffmpeg. */
public class SampleMedia {
    static final Class<?> FFMPEG = org.bytedeco.ffmpeg.ffmpeg.class;

    /** A blue video with a tone (mpeg4/aac), w x h, of the given length; rotation in clockwise degrees as a phone records it. */
    public static File makeVideo(File out, int w, int h, double seconds, int rotation) {
        out.getParentFile().mkdirs();
        File raw = rotation == 0 ? out : new File(out.getParent(), "raw." + out.getName());
        DeviceMedia.run(FFMPEG, "-y", "-f", "lavfi", "-i", "color=c=blue:r=25:d=" + seconds + ":s=" + w + "x" + h,
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:v", "mpeg4", "-c:a", "aac", "-shortest", raw.getPath());
        if (rotation != 0) {
            // ffmpeg's -display_rotation counts counterclockwise, so the clockwise rotation is
            // negated: 90 is written as -90.
            DeviceMedia.run(FFMPEG, "-y", "-display_rotation", "" + (-rotation), "-i", raw.getPath(), "-c", "copy", out.getPath());
            raw.delete();
        }
        return out;
    }

    /** A tone of the given length with title and artist tags (format by the file's extension). */
    public static File makeAudio(File out, double seconds, String title, String artist) {
        out.getParentFile().mkdirs();
        DeviceMedia.run(FFMPEG, "-y", "-f", "lavfi", "-i", "sine=duration=" + seconds, "-metadata", "title=" + title,
                "-metadata", "artist=" + artist, out.getPath());
        return out;
    }
}
