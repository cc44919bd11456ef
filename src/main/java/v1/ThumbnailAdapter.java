/*
 * Shows one resource id per cell as a square ImageView and, on a tap, hands VideoMakerActivity
 * either null or the path of an image file it just wrote from that resource. The adapter keeps the
 * activity, ids and cell size it was given; isEffect only picks the target folder.
 */
package v1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.BelreFen.VideoShow.VideoMakerFree.AppConstants;
import com.BelreFen.VideoShow.VideoMakerFree.VideoMakerActivity;

import java.util.List;

import utils.BitmapUtils;
import utils.FileUtils;

/**
 * Square thumbnails of the frames or effects under the slideshow. The first item removes the
 * border; any other is copied into the frames (or effects) folder and shown over the video.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {

    private final VideoMakerActivity activity;
    private final List<Integer> items;
    private final int itemSize;
    private final boolean isEffect;

    public ThumbnailAdapter(VideoMakerActivity activity, List<Integer> items, int itemSize, boolean isEffect) {
        this.activity = activity;
        this.items = items;
        this.itemSize = itemSize;
        this.isEffect = isEffect;
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(activity);
        // Cells are built in code, itemSize by itemSize pixels, with CENTER_CROP filling each
        // square.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int padding = activity.dpToPx(4);
        imageView.setPadding(padding, padding, padding, padding);
        return new ThumbnailHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ThumbnailHolder(View itemView) {
            super(itemView);
            // The holder listens to its own view, so each cell's click listener is set once, when
            // the cell is made.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the tapped item's current index in items.
            int position = getAdapterPosition();
            // Index 0 matches the "none" item that EditDataProvider puts first in each group.
            if (position == 0) {
                activity.setBorder(null);
            } else {
                String folder = isEffect ? FileUtils.getEffectsDirectory() : FileUtils.getFramesDirectory();
                // Every pick writes to the same file name in its folder, replacing the previous
                // pick's image before setBorder gets the path.
                String path = folder + "/" + AppConstants.imageFileName;
                Bitmap image = BitmapFactory.decodeResource(activity.getResources(), items.get(position));
                // Decoding and saving run here, on the main thread, before setBorder is called.
                BitmapUtils.saveBitmap(path, image);
                activity.setBorder(path);
            }
        }
    }
}
