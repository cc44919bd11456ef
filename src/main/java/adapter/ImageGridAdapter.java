/*
 * Shows the images to sort as square cells whose height equals the given column width. Each image
 * is loaded through Glide, keyed by the file's modified time. Taps on the image or on the delete
 * icon go to the ImageActionListener. moveItem reorders the shared list in place and animates the
 * move, so the list from getImages keeps the order seen on screen. setItemListener must be called
 * before any cell is tapped.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.BelreFen.VideoShow.VideoMakerFree.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.ArrayList;

import model.ImageInfo;

/**
 * Square cells of the images to sort. Tapping an image edits it, the delete icon removes it; the
 * list itself is the order the slideshow gets.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.GridHolder> {

    private Context context;
    /**
     * The caller's list, kept and changed in place by moveItem.
     */
    private ArrayList<ImageInfo> images;
    private int columnWidth;
    private ImageActionListener<ImageInfo> itemListener;

    public ImageGridAdapter(Context context, ArrayList<ImageInfo> images, int columnWidth) {
        this.context = context;
        this.images = images;
        this.columnWidth = columnWidth;
    }

    public void setItemListener(ImageActionListener<ImageInfo> itemListener) {
        this.itemListener = itemListener;
    }

    public ArrayList<ImageInfo> getImages() {
        return images;
    }

    public void moveItem(int from, int to) {
        // Removing and then inserting shifts the items in between. Moving 0 to 2 in [A,B,C,D]:
        // remove(0) gives [B,C,D], then add(2,A) gives [B,C,A,D].
        images.add(to, images.remove(from));
        notifyItemMoved(from, to);
    }

    @Override
    public GridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sort_image, parent, false);
        // The height is set to the column width, so cells come out square when the layout gives
        // each cell that width.
        view.getLayoutParams().height = columnWidth;
        return new GridHolder(view);
    }

    @Override
    public void onBindViewHolder(final GridHolder holder, int position) {
        String path = images.get(position).getPath();
        // Keyed by the file's time so a photo saved again by EditPhotoActivity is not shown from cache.
        Glide.with(context).load(path).signature(new ObjectKey(new File(path).lastModified())).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up by the cell's current position, so it stays right after
                // moves.
                itemListener.onEdit(v, images.get(holder.getAdapterPosition()));
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onRemove(images.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class GridHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView delete;

        GridHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivSortImage);
            delete = itemView.findViewById(R.id.ivSortDelete);
        }
    }
}
