/*
 * Lists saved videos with a title, duration and thumbnail, and offers share and delete from a
 * popup menu on each row. Tapping a row's overflow button stores that row's position in
 * selectedPosition, then shows the popup. The menu listener and the delete dialog read that field
 * to choose the item. Deleting removes the file and the list entry, redraws the list and tells the
 * hosting activity when no videos remain. The context is cast to BaseActivity for sharing and to
 * StudioVideoActivity for the empty callback, so it must be one of those activities.
 */
package app.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.BelreFen.VideoShow.VideoMakerFree.R;
import com.BelreFen.VideoShow.VideoMakerFree.StudioVideoActivity;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import java.util.List;

import base.BaseActivity;
import helper.AppUtils;
import utils.FileUtils;
import utils.TimeFormatter;

public class MyVideoAdapter extends RecyclerView.Adapter<MyVideoAdapter.MyVideoViewHolder> {
    private Context context;
    private List<VideoItem> items;

    /**
     * Stays -1 until an overflow button is tapped; after that it holds the position of the last
     * row whose menu was opened.
     */
    private int selectedPosition = -1;

    public MyVideoAdapter(Context ctx, List<VideoItem> items) {
        this.context = ctx;
        this.items = items;
    }

    @Override
    public MyVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_video_item, parent, false);
        return new MyVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyVideoViewHolder holder, final int position) {
        VideoItem item = items.get(position);

        String name = item.getName();
        // Every ".mp4" occurrence is stripped, so "trip.mp4" shows as "trip".
        holder.titleText.setText(name.replace(".mp4", ""));
        holder.durationText.setText(TimeFormatter.formatDuration(item.getDuration()));

        Glide.with(context).load(item.getPath()).into(holder.thumbnail);

        holder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position comes from when this row was last bound, not from when it is
                // tapped.
                selectedPosition = position;
                showPopupMenu(holder.overflowButton);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyVideoViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView durationText;
        private ImageView thumbnail;
        private ImageView overflowButton;

        public MyVideoViewHolder(View view) {
            super(view);

            titleText = (TextView) view.findViewById(R.id.title);
            durationText = (TextView) view.findViewById(R.id.count);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            overflowButton = (ImageView) view.findViewById(R.id.overflow);
        }
    }

    /**
     * The popup is anchored to the tapped overflow button, and its items go to
     * MyVideoMenuListener.
     */
    private void showPopupMenu(View view) {
        // inflate menu
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_myvideo, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyVideoMenuListener());
        popup.show();
    }

    private class MyVideoMenuListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Share needs context to be a BaseActivity; it passes the file path, app name, and
            // AppUtils.storeUrlPrefix plus the package name.
            switch (menuItem.getItemId()) {
                case R.id.share_menu:
                    ((BaseActivity)context).shareVideo(items.get(selectedPosition).getPath(),
                            context.getString(R.string.app_name),
                            AppUtils.storeUrlPrefix + context.getPackageName());
                    return true;
                case R.id.delete_menu:
                    confirmDelete();
                    return true;
                default:
            }
            // Ids other than share and delete return false, so the menu treats the click as
            // unhandled.
            return false;
        }
    }

    /**
     * Confirms before deleting. The positive button removes the item at selectedPosition, and the
     * negative button only closes the dialog.
     */
    private void confirmDelete() {
        new MaterialDialog.Builder(context)
                .title(R.string.delete)
                .content(R.string.delete_content)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The file is deleted before the list entry is removed, because its path
                        // is read from that entry.
                        FileUtils.deleteFile(items.get(selectedPosition).getPath());

                        items.remove(selectedPosition);
                        // The whole list is redrawn, so rows below the deleted one are rebound
                        // with their new positions.
                        notifyDataSetChanged();

                        // Once the last video is removed, the hosting activity is notified.
                        if (items.size() == 0)
                            ((StudioVideoActivity)context).onVideosEmpty();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
