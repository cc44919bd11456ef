/*
 * Two parallel arrays that pair a colour with its name by index, so both must keep the same length
 * and order.
 */
package colors;

/**
 * Pad colours for MergeActivity: COLORS[i] is the colour ffmpeg knows as NAMES[i].
 */
public class ColorPalette {

    /**
     * Opaque ARGB values, one per entry of NAMES.
     */
    public static final int[] COLORS = {
            0xFF000000, 0xFFFF0000, 0xFF008000, 0xFF0000FF, 0xFFFFFF00, 0xFFFFA500, 0xFF800080,
            0xFFFFC0CB, 0xFF808080, 0xFFA52A2A, 0xFF00FFFF, 0xFFFF00FF, 0xFFFFFFFF, 0xFF000080};

    public static final String[] NAMES = {
            "Black", "Red", "Green", "Blue", "Yellow", "Orange", "Purple",
            "Pink", "Gray", "Brown", "Cyan", "Magenta", "White", "Navy"};
}
