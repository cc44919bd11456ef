/*
 * Adds a fixed gap after every item: horizontal pixels on the right, vertical pixels below, and
 * nothing on the left or top.
 */
package adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Fixed gap after each item of a list: horizontal to the right, vertical below.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int horizontal;
    private int vertical;

    public SpacingDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the gap, the last one included, so the list ends with a trailing gap.
        outRect.set(0, 0, horizontal, vertical);
    }
}
