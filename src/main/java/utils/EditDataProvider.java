/*
 * Builds fresh lists of ItemGroup from resource ids on every call; Arrays.asList makes those lists
 * fixed in size.
 */
package utils;

import com.BelreFen.VideoShow.VideoMakerFree.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.ItemGroup;

/**
 * The fixed item groups of the photo editor and the slideshow.
 */
public class EditDataProvider {

    /** Raw pattern tiles; EditPhotoActivity opens them with openRawResource. */
    public static List<ItemGroup> getPatternGroups() {
        return Arrays.asList(
                new ItemGroup("dots", R.drawable.ic_pattern_dots, new int[]{R.raw.pattern_dots1, R.raw.pattern_dots2}),
                new ItemGroup("squares", R.drawable.ic_pattern_squares, new int[]{R.raw.pattern_squares1, R.raw.pattern_squares2}));
    }

    /**
     * The items are the grid thumbnails. The sticker itself is the asset "ecoticon/" + name + (position + 1).
     */
    public static List<ItemGroup> getStickerGroups() {
        // Example: position 0 in the smile group maps to the asset ecoticon/smile1.
        return Arrays.asList(
                new ItemGroup("smile", R.drawable.ic_sticker_smile, new int[]{R.drawable.sticker_smile1, R.drawable.sticker_smile2}),
                new ItemGroup("star", R.drawable.ic_sticker_star, new int[]{R.drawable.sticker_star1, R.drawable.sticker_star2}));
    }

    /**
     * Group 0 holds the slideshow's frames, group 1 its effects. The first item of each is the
     * "none" choice that removes the overlay.
     */
    public static List<ItemGroup> getItemGroups() {
        // Because item 0 is the "none" choice, ThumbnailAdapter treats position 0 as removing the
        // border.
        return Arrays.asList(
                new ItemGroup("frames", R.drawable.frame1, new int[]{R.drawable.item_none, R.drawable.frame1, R.drawable.frame2}),
                new ItemGroup("effects", R.drawable.effect1, new int[]{R.drawable.item_none, R.drawable.effect1, R.drawable.effect2}));
    }

    /**
     * Boxes the ids into a new ArrayList in the same order, for adapters that take a
     * List<Integer>; unlike the group's array, it can grow.
     */
    public static List<Integer> getResourceIds(int[] items) {
        List<Integer> ids = new ArrayList<>();
        for (int item : items) {
            ids.add(item);
        }
        return ids;
    }
}
