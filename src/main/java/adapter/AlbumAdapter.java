/*
 * Feeds a RecyclerView with album cells: setAlbums replaces the list and redraws every cell. Each
 * bound cell shows the album's name, its image count and its first image loaded through Glide. A
 * tap hands that album to the listener given at construction. The list starts empty, so the grid
 * shows nothing until setAlbums is called.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.BelreFen.VideoShow.VideoMakerFree.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import listener.OnAlbumClickListener;
import model.AlbumInfo;

/**
 * The album grid: each album shows its first image, its name and its image count.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> {

    private Context context;
    private OnAlbumClickListener listener;
    /**
     * Starts as an empty list so getItemCount returns 0 before setAlbums runs.
     */
    private List<AlbumInfo> albums = new ArrayList<>();

    public AlbumAdapter(Context context, OnAlbumClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setAlbums(List<AlbumInfo> albums) {
        // The caller's list is kept as is, not copied.
        this.albums = albums;
        // Rebinds every cell, since nothing tells which albums changed.
        notifyDataSetChanged();
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumHolder(LayoutInflater.from(context).inflate(R.layout.item_pick_album, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        final AlbumInfo album = albums.get(position);
        holder.name.setText(album.getName());
        holder.count.setText(String.valueOf(album.getImages().size()));
        // Each album must hold at least one image, because the cover is always images.get(0).
        Glide.with(context).load(album.getImages().get(0).getPath()).into(holder.cover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the album captured when the cell was bound, not one looked up by position
                // at click time.
                listener.onAlbumClick(album);
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    static class AlbumHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView name;
        TextView count;

        AlbumHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.ivAlbumCover);
            name = itemView.findViewById(R.id.tvAlbumName);
            count = itemView.findViewById(R.id.tvAlbumCount);
        }
    }
}
