/*
 * Supplies a grid with square ImageViews of the given pixel size, one per drawable resource in
 * items. A recycled view is reused when the grid passes one. setItems swaps the array without
 * calling notifyDataSetChanged, so the caller has to.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Square thumbnails of one sticker group for the sticker grid.
 */
public class StickerAdapter extends BaseAdapter {
    private final Context context;
    private int[] items;
    private final int size;

    public StickerAdapter(Context context, int[] items, int size) {
        this.context = context;
        this.items = items;
        this.size = size;
    }

    public void setItems(int[] items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the resource id boxed as an Integer, and the item id is just the position.
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        // A new view is built only when none is recycled. A recycled view already has its size, so
        // only the image is set.
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        imageView.setImageResource(items[position]);
        return imageView;
    }
}
