/*
 * Shows one album's images in a grid and keeps the list of picked images that decides which cells
 * are dimmed. A click only reports the view and adapter position to the listener, which decides
 * whether to call addSelected or removeSelected. addSelected also pushes the image on to
 * PickImageActivity. Every change to the picked list redraws the whole grid.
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

import listener.OnImageClickListener;
import model.ImageInfo;

/**
 * The images of one album. A picked image is dimmed; every pick also goes to the screen's strip
 * (PickImageActivity.addSelectedImage). The same image may be picked more than once.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {

    private PickImageActivity activity;
    private List<ImageInfo> images;
    private OnImageClickListener listener;
    /**
     * May hold the same image several times. An image stays dimmed while at least one copy is in
     * this list.
     */
    private List<ImageInfo> selectedImages = new ArrayList<>();

    public ImageAdapter(PickImageActivity activity, List<ImageInfo> images, OnImageClickListener listener) {
        this.activity = activity;
        this.images = images;
        this.listener = listener;
    }

    public void setImages(List<ImageInfo> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    public ImageInfo getImage(int position) {
        return images.get(position);
    }

    public void addSelected(ImageInfo image) {
        selectedImages.add(image);
        // Every pick is forwarded, repeats included, so the activity gets one entry per pick.
        activity.addSelectedImage(image);
        notifyDataSetChanged();
    }

    public void removeSelected(ImageInfo image) {
        // List.remove drops only the first equal entry, so an image picked twice stays dimmed
        // after one removal. The activity is not told here.
        selectedImages.remove(image);
        notifyDataSetChanged();
    }

    public void clearSelected() {
        selectedImages.clear();
        notifyDataSetChanged();
    }

    public List<ImageInfo> getSelectedImages() {
        // Returns the live list, not a copy; changes made through it skip the redraw.
        return selectedImages;
    }

    public int getSelectedCount() {
        return selectedImages.size();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(activity).inflate(R.layout.item_pick_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, int position) {
        ImageInfo image = images.get(position);
        // Half transparency marks a picked image. The match uses ImageInfo's equals.
        holder.image.setAlpha(selectedImages.contains(image) ? 0.5f : 1f);
        Glide.with(activity).load(image.getPath()).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than at bind time, so it follows the
                // cell's current place.
                listener.onImageClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivPickImage);
        }
    }
}
