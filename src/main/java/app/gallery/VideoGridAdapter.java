/*
 * Feeds a grid of square video tiles, each with a thumbnail, a name without ".mp4" and a formatted
 * duration. The constructor copies the given videos into its own list, so later changes to the
 * caller's list do not reach the grid. getView reuses recycled tiles by keeping a
 * VideoGridViewHolder in each tile's tag, and it sizes a tile only when inflating it.
 */
package app.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BelreFen.VideoShow.VideoMakerFree.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

import utils.TimeFormatter;

public class VideoGridAdapter extends BaseAdapter {
    /**
     * The adapter's own copy of the videos, filled once in the constructor.
     */
    private ArrayList<VideoItem> items = new ArrayList<>();
    private RequestManager requestManager;

    private LayoutInflater inflater;
    /**
     * The side length, in pixels, applied to both the width and height of each tile's container.
     */
    private int itemSize;

    public VideoGridAdapter(Context ctx, List<VideoItem> list, int itemSize) {
        items.addAll(list);
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemSize = itemSize;
        // One Glide request manager, tied to the constructor's context, serves every tile.
        this.requestManager = Glide.with(ctx);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoItem item = items.get(position);
        VideoGridViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_video_item, null);

            holder = new VideoGridViewHolder(convertView);
            // Only newly inflated tiles are sized. A recycled tile keeps the size it was given
            // when created, so all tiles end up itemSize square.
            holder.container.getLayoutParams().width = itemSize;
            holder.container.getLayoutParams().height = itemSize;

            convertView.setTag(holder);
        } else {
            // A recycled tile already carries its holder in its tag, so its child views are not
            // looked up again.
            holder = (VideoGridViewHolder)convertView.getTag();
        }

        // Every bind loads the thumbnail again, so a recycled tile shows the new video rather than
        // the old one.
        requestManager.load(item.getPath()).into(holder.thumbnail);
        holder.titleText.setText(item.getName().replace(".mp4", ""));
        holder.durationText.setText(TimeFormatter.formatDuration(item.getDuration()));
        return convertView;
    }

    class VideoGridViewHolder {
        RelativeLayout container;
        ImageView thumbnail;
        TextView titleText;
        TextView durationText;

        public VideoGridViewHolder(View view) {
            container = (RelativeLayout) view.findViewById(R.id.rlMainVideoView);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            titleText = (TextView) view.findViewById(R.id.tv_video_name);
            durationText = (TextView) view.findViewById(R.id.tv_video_duration);
        }
    }
}
