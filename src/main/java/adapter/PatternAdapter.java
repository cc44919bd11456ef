/*
 * Lists pattern tiles as square ImageViews of the given pixel size, each showing the resource at
 * its position. The views are built in code, not inflated. setItems swaps the array without
 * notifying the adapter, so the caller has to do that.
 */
package adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Square thumbnails of the pattern tiles (raw resource ids) of one group.
 */
public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.PatternHolder> {
    private final Context context;
    private int[] items;
    private final int size;

    public PatternAdapter(Context context, int[] items, int size) {
        this.context = context;
        this.items = items;
        this.size = size;
    }

    public void setItems(int[] items) {
        this.items = items;
    }

    @Override
    public PatternHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // Uses RecyclerView.LayoutParams because the view is a direct child of the RecyclerView.
        // The size is in pixels.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        // CENTER_CROP fills the square, cutting off the overflowing sides of non-square tiles.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PatternHolder(imageView);
    }

    @Override
    public void onBindViewHolder(PatternHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(items[position]);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    static class PatternHolder extends RecyclerView.ViewHolder {
        PatternHolder(ImageView itemView) {
            super(itemView);
        }
    }
}
