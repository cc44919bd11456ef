/*
 * Shows thumbnails of the chosen videos, each with a close button that removes its entry. The
 * adapter keeps the list reference passed to its constructor, so removals change the caller's list
 * too. After each removal, every row is redrawn. The row count always follows that list's current
 * size.
 */
package app.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.BelreFen.VideoShow.VideoMakerFree.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class SelectVideoAdapter extends RecyclerView.Adapter<SelectVideoAdapter.SelectVideoViewHolder> {
    private Context context;
    /**
     * This is the caller's list object, not a copy. Both the close buttons and the caller can
     * change it.
     */
    List<VideoItem> items;

    public SelectVideoAdapter(Context ctx, List<VideoItem> items) {
        this.context = ctx;
        this.items = items;
    }

    @Override
    public SelectVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item_select, parent, false);
        return new SelectVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SelectVideoViewHolder holder, final int position) {
        VideoItem item = items.get(position);
        // Glide loads the thumbnail from the video's file path.
        Glide.with(context).load(item.getPath()).into(holder.thumbnail);

        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the row's current entry from the caller's list; a second tap before
                // the list is laid out again finds no position and does nothing.
                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION) {
                    items.remove(current);
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Looks up the thumbnail and close-button views once per inflated row, so binding does not
     * search the layout again.
     */
    public static class SelectVideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView closeButton;

        SelectVideoViewHolder(View view) {
            super(view);

            thumbnail = (ImageView) view.findViewById(R.id.iv_video_select);
            closeButton = (ImageView) view.findViewById(R.id.iv_video_close);
        }
    }

    @Override
    public void onViewRecycled(SelectVideoViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size on each call, so entries added by the caller show up after
        // the caller notifies the adapter.
        return items.size();
    }
}
