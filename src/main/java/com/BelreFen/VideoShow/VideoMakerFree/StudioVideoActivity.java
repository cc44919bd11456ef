/*
 * Builds the list of saved videos once, in onCreate. It reads the files of
 * FileUtils.getVideosDirectory, keeps the .mp4 files newest first, reads each one's duration with
 * MediaMetadataRetriever and hands the list to MyVideoAdapter. An empty list shows the empty view.
 * The list is not reloaded while the screen stays open.
 */
package com.BelreFen.VideoShow.VideoMakerFree;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.BelreFen.VideoShow.VideoMakerFree.gallerynew.ui.ToolbarView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.gallery.MyVideoAdapter;
import app.gallery.VideoItem;
import base.BaseActivity;
import utils.FileUtils;

/**
 * Lists the videos saved in the MyVideos folder, newest first.
 */
public class StudioVideoActivity extends BaseActivity implements ToolbarView.ToolbarListener {
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studio_video);
        ToolbarView toolbar = findViewById(R.id.mMainToolbar);
        toolbar.setToolbarListener(this);
        toolbar.setTitleText(getString(R.string.my_video_activity_name));
        toolbar.hideDoneButton();
        // Must be found before the empty check below, because onVideosEmpty uses it.
        emptyView = findViewById(R.id.tvEmpty);

        List<VideoItem> videos = loadVideos();
        RecyclerView recyclerView = findViewById(R.id.recycler_my_video);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MyVideoAdapter(this, videos));
        if (videos.isEmpty()) {
            onVideosEmpty();
        }
    }

    private List<VideoItem> loadVideos() {
        List<VideoItem> videos = new ArrayList<>();
        File[] files = new File(FileUtils.getVideosDirectory()).listFiles();
        // listFiles returns null when the folder is missing or unreadable; that case leaves the
        // list empty.
        if (files != null) {
            // Newest first by modified time: a file changed at 2000 ms comes before one changed at
            // 1000 ms.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                // Only names ending in lower-case ".mp4" are listed; other files are skipped.
                if (!file.getName().endsWith(".mp4")) continue;
                VideoItem item = new VideoItem();
                item.setName(file.getName());
                item.setPath(file.getAbsolutePath());
                item.setDateModified(file.lastModified());
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(file.getAbsolutePath());
                    // The duration comes from the file's metadata in milliseconds. An unreadable
                    // file or a missing value throws a RuntimeException here.
                    item.setDuration(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                } catch (RuntimeException e) {
                    // A video whose duration can't be read is still listed, with duration 0.
                    item.setDuration(0);
                }
                videos.add(item);
            }
        }
        return videos;
    }

    public void onVideosEmpty() {
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onToolbarBack() {
        finish();
    }
}
