/*
 * Callback that receives the chosen colour as an int when a cell is picked.
 */
package listener;

/**
 * Told the colour a LineColorPicker cell holds when the user picks it.
 */
public interface ColorChangeListener {
    void onColorChanged(int color);
}
