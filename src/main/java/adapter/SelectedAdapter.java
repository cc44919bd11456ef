/*
 * Shows the picked images in a strip, with the delete icon given at construction on each cell. A
 * delete tap only passes the image to PickImageActivity.removeSelectedImage. The strip itself
 * changes only when setImages is called with a list, and that call rebinds all cells.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.BelreFen.VideoShow.VideoMakerFree.PickImageActivity;
import com.BelreFen.VideoShow.VideoMakerFree.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import model.ImageInfo;

/**
 * The strip of picked images; the delete icon takes one out through
 * PickImageActivity.removeSelectedImage.
 */
public class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.SelectedHolder> {

    private PickImageActivity activity;
    private int deleteIcon;
    /**
     * Empty until setImages is called. The caller's list is kept, not copied.
     */
    private List<ImageInfo> images = new ArrayList<>();

    public SelectedAdapter(PickImageActivity activity, int deleteIcon) {
        this.activity = activity;
        this.deleteIcon = deleteIcon;
    }

    public void setImages(List<ImageInfo> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public SelectedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedHolder(LayoutInflater.from(activity).inflate(R.layout.item_pick_selected, parent, false));
    }

    @Override
    public void onBindViewHolder(final SelectedHolder holder, int position) {
        Glide.with(activity).load(images.get(position).getPath()).into(holder.image);
        // deleteIcon is a drawable resource id, set again on every bind.
        holder.delete.setImageResource(deleteIcon);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is looked up by the cell's position at click time, not captured at
                // bind time.
                activity.removeSelectedImage(images.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class SelectedHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView delete;

        SelectedHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivSelectedImage);
            delete = itemView.findViewById(R.id.ivSelectedDelete);
        }
    }
}
