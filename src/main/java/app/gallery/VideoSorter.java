/*
 * Sorts the given list in place, newest modified date first, so the list must be mutable.
 */
package app.gallery;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders device videos newest first by their modified date.
 */
public class VideoSorter {

    public static void sort(List<VideoItem> videos) {
        Collections.sort(videos, new Comparator<VideoItem>() {
            @Override
            public int compare(VideoItem a, VideoItem b) {
                // The arguments are swapped to sort in descending order. Long.compare avoids the
                // overflow that subtracting longs could cause.
                return Long.compare(b.getDateModified(), a.getDateModified());
            }
        });
    }
}
