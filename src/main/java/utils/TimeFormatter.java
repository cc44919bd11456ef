/*
 * Turns millisecond counts into text for the screen and for ffmpeg's time options.
 */
package utils;

import java.util.Locale;

public class TimeFormatter {

    /** Milliseconds as "mm:ss", e.g. 65000 gives "01:05". */
    public static String formatDuration(long durationMs) {
        // Minutes do not wrap at 60: 3725000 ms gives "62:05".
        long seconds = durationMs / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Milliseconds as ffmpeg's "HH:mm:ss.SSS" for -ss and -to. */
    public static String formatTime(int timeMs) {
        // Example: 3723004 ms gives "01:02:03.004".
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", timeMs / 3600000, (timeMs / 60000) % 60,
                (timeMs / 1000) % 60, timeMs % 1000);
    }
}
