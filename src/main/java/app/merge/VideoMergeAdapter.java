/*
 * Lists the videos to be merged, in order, with a 1-based number, a duration and a thumbnail, and
 * highlights the selected row. A row tap goes to the MergeItemClickListener given to the
 * constructor, along with the row's position. Callers change the selection through
 * setSelectedPosition, which flags one item and redraws every row. The selection flag is stored on
 * the MergeVideoItem objects, so it survives rebinding and scrolling.
 */
package app.merge;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.BelreFen.VideoShow.VideoMakerFree.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.List;

import utils.TimeFormatter;

public class VideoMergeAdapter extends RecyclerView.Adapter<VideoMergeAdapter.MergeViewHolder> {
    private MergeItemClickListener itemClickListener;
    /**
     * The caller's list, kept by reference.
     */
    List<MergeVideoItem> items;
    private RequestManager requestManager;
    private Context context;

    public VideoMergeAdapter(Context ctx, List<MergeVideoItem> items,
                             MergeItemClickListener clickListener) {
        this.context = ctx;
        this.items = items;
        this.itemClickListener = clickListener;
        this.requestManager = Glide.with(context);
    }

    @Override
    public MergeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_merge_item,
                parent, false);
        return new MergeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MergeViewHolder holder, final int position) {
        MergeVideoItem item = items.get(position);
        // The number shown is 1-based, so the item at index 0 is labelled "1".
        holder.positionText.setText("" + (position + 1));

        // Both branches set the background and the marker visibility, because a reused holder may
        // still show the previous item's state.
        if (item.isSelected()) {
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorTextButton));
            holder.markerImage.setVisibility(View.GONE);
        } else {
            holder.markerImage.setVisibility(View.VISIBLE);
            holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        // The duration is made visible on every bind, whatever state a reused holder had before.
        holder.durationText.setVisibility(View.VISIBLE);
        holder.durationText.setText(TimeFormatter.formatDuration(item.getDuration()));
        requestManager.load(item.getPath()).into(holder.thumbImage);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the position from when the row was last bound. The listener is called
                // without a null check, so the constructor must receive one.
                itemClickListener.onItemClick(position);
            }
        });
    }

    public static class MergeViewHolder extends RecyclerView.ViewHolder {
        ImageView markerImage;
        ImageView thumbImage;
        TextView durationText;
        TextView positionText;
        RelativeLayout itemLayout;

        MergeViewHolder(View itemView) {
            super(itemView);

            markerImage = (ImageView) itemView.findViewById(R.id.iv_marker_image_merge);
            thumbImage = (ImageView) itemView.findViewById(R.id.iv_thumb_image_merge);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration_merge);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.layout_item_merge);
            positionText = (TextView) itemView.findViewById(R.id.tv_pos);
        }
    }

    @Override
    public void onViewRecycled(MergeViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Marks only the item at pos as selected and clears all others. For example, with 4 items and
     * pos 2, items 0, 1 and 3 become unselected. A pos outside the list, such as -1, clears every
     * selection.
     */
    public void setSelectedPosition(int pos) {
        for (int i = 0; i < items.size(); i++) {
            MergeVideoItem item = items.get(i);

            if (i == pos)
                item.setSelected(true);
            else
                item.setSelected(false);
        }

        notifyDataSetChanged();
    }
}
