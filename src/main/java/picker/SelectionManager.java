/*
 * Holds the picker's settings: folder mode, single (1) or multiple (2) selection, and the image
 * limit. The context passed in is not kept.
 */
package picker;

import android.content.Context;

/**
 * How the picker selects: albums first (folder mode), many images (mode 2) or one (mode 1), and
 * the most images mode 2 takes.
 */
public class SelectionManager {

    private boolean folderMode;
    /**
     * Starts in single mode; limit starts at 0 until setLimit is called.
     */
    private int mode = 1;
    private int limit;
    /**
     * Single mode finishes at the first pick.
     */
    private boolean returnAfterFirst = true;

    public SelectionManager(Context context) {
    }

    public boolean isFolderMode() {
        return folderMode;
    }

    public void setFolderMode(boolean folderMode) {
        this.folderMode = folderMode;
    }

    public void setMultipleMode(boolean multiple) {
        mode = multiple ? 2 : 1;
    }

    public int getMode() {
        return mode;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * No setter exists, so this always returns true.
     */
    public boolean isReturnAfterFirst() {
        return returnAfterFirst;
    }
}
