/*
 * Builds ffmpeg argument strings by concatenation only; nothing here runs ffmpeg or checks paths.
 * Slideshow commands turn images into a silent square video, and buildAddAudio and buildAddBorder
 * then add sound and an overlay. Merge commands bring each clip to the same square format with
 * buildSimple or buildTrim and join them through a concat list.
 */
package utils;

import java.util.Locale;

/**
 * ffmpeg command strings for the slideshow (VideoMakerActivity) and for merging and trimming
 * (MergeActivity). They use only what every ffmpeg build has: mpeg4 video, aac audio, -y to
 * overwrite. Videos are size x size squares (size is AppConstants.videoSize, an even number),
 * each picture fitted inside and the rest filled. Paths with spaces come quoted from the callers,
 * except buildMergeCommand's output path, which is quoted here.
 */
public class FfmpegCommands {

    /**
     * How MergeActivity sees a clip as displayed: wider, taller, or equal sides.
     */
    public static final int MODE_LANDSCAPE = 0;
    public static final int MODE_PORTRAIT = 1;
    public static final int MODE_SQUARE = 2;

    /**
     * Video settings for every re-encode: 25 frames per second, mpeg4 at fixed quality -q:v 3,
     * yuv420p pixels.
     */
    private static final String ENCODE = " -r 25 -c:v mpeg4 -q:v 3 -pix_fmt yuv420p";

    private static final String AUDIO = " -c:a aac -ar 44100 -ac 2";

    /**
     * Seconds each image stays on screen, in step with VideoMakerActivity's totalDurationMs: half
     * the transition is added to every image unless the duration is 1.0.
     */
    private static String slideSeconds(float duration, float transition) {
        // Example: duration 2.0 and transition 0.4 give "2.20"; duration 1.0 stays "1.00" whatever
        // the transition.
        float seconds = duration == 1.0f ? duration : duration + transition / 2;
        return String.format(Locale.US, "%.2f", seconds);
    }

    private static String fitSquare(int size, String color) {
        // force_original_aspect_ratio=decrease fits the picture inside the square and pad centres
        // it. Example: a 1000x500 image at size 640 becomes 640x320 with 160 rows of color above
        // and below.
        return "scale=" + size + ":" + size + ":force_original_aspect_ratio=decrease,pad="
                + size + ":" + size + ":(ow-iw)/2:(oh-ih)/2:" + color + ",setsar=1";
    }

    public static String buildSingleImageVideo(String imagePath, String outputPath, float duration, int size) {
        // The fixed 0.2 transition makes a 2.0-second image last 2.10 seconds.
        return "-y -loop 1 -i " + imagePath + " -t " + slideSeconds(duration, 0.2f)
                + " -vf " + fitSquare(size, "black") + ENCODE + " -an " + outputPath;
    }

    /**
     * imagePattern numbers the images from 0 (".%d.jpg"); each is shown for its duration.
     */
    public static String buildSlideshow(float duration, float transition, String imagePattern, String outputPath, int size) {
        // An input rate of 1 over the slide time makes each image one frame lasting that long,
        // e.g. 1/2.20 shows each for 2.2 seconds; the 25 fps output repeats it.
        return "-y -framerate 1/" + slideSeconds(duration, transition) + " -i " + imagePattern
                + " -vf " + fitSquare(size, "black") + ENCODE + " -an " + outputPath;
    }

    /**
     * Keeps the video stream and takes the sound of the audio file; ends with the shorter one.
     */
    public static String buildAddAudio(String videoPath, String audioPath, String outputPath) {
        // -c:v copy keeps the video stream as it is, so only the audio is encoded.
        return "-y -i " + videoPath + " -i " + audioPath
                + " -map 0:v:0 -map 1:a:0 -c:v copy" + AUDIO + " -shortest " + outputPath;
    }

    /**
     * Joins the files of an ffmpeg concat list (same format, e.g. one song repeated) without
     * encoding.
     */
    public static String buildMergeCommand(String listPath, String outputPath) {
        // -safe 0 lets the list name absolute paths; -c copy joins the streams without
        // re-encoding.
        return "-y -f concat -safe 0 -i " + listPath + " -c copy \"" + outputPath + "\"";
    }

    /**
     * Draws the PNG, scaled to the video's size, over every frame; the sound is kept. The one PNG
     * frame is repeated inside the filter graph, so every video frame gets it.
     */
    public static String buildAddBorder(String videoPath, String borderPath, String outputPath) {
        // scale2ref resizes the border to the video's frame size; shortest=1 ends the output with
        // the video, since the looped PNG never ends.
        return "-y -i " + videoPath + " -i " + borderPath + " -filter_complex [1:v]loop=loop=-1:size=1[png];"
                + "[png][0:v]scale2ref[border][video];[video][border]overlay=0:0:shortest=1"
                + ENCODE + " -c:a copy " + outputPath;
    }

    private static String fitMode(int mode, int size, String color) {
        // -2 keeps the aspect ratio and rounds that side to an even number. Example: a 1920x1080
        // clip in landscape mode at size 640 scales to 640x360, and pad then adds 140 rows above
        // and below.
        String scale = mode == MODE_LANDSCAPE ? size + ":-2" : mode == MODE_PORTRAIT ? "-2:" + size : size + ":" + size;
        return "scale=" + scale + ",pad=" + size + ":" + size + ":(ow-iw)/2:(oh-ih)/2:" + color + ",setsar=1";
    }

    /**
     * Re-encodes a whole clip into the common square format so the clips can be concatenated.
     */
    public static String buildSimple(int mode, String inputPath, String outputPath, int size, String color) {
        return "-y -i " + inputPath + " -vf " + fitMode(mode, size, color) + ENCODE + AUDIO + " " + outputPath;
    }

    /**
     * As buildSimple, keeping only startTime to endTime ("HH:mm:ss.SSS").
     */
    public static String buildTrim(int mode, String startTime, String inputPath, String endTime, String outputPath, int size, String color) {
        // With -ss and -to after -i, ffmpeg decodes from the start and drops output outside the
        // range.
        return "-y -i " + inputPath + " -ss " + startTime + " -to " + endTime
                + " -vf " + fitMode(mode, size, color) + ENCODE + AUDIO + " " + outputPath;
    }

    public static String buildConcat(String listPath, String outputPath) {
        return buildMergeCommand(listPath, outputPath);
    }
}
