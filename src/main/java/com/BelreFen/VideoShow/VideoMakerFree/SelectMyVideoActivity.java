/*
 * Queries MediaStore for videos on a worker thread, keeps each one whose duration can be read,
 * sorts them with VideoSorter, and reports back through a Handler. Message 100 builds the grid and
 * message 101 shows the empty view. Grid taps fill selectedVideos, the same list the horizontal
 * strip adapter displays, and openMergeScreen sends that list with the mode to MergeActivity.
 * setupGrid creates selectedAdapter, so the grid must exist before any tap in merge mode can
 * notify it.
 */
package com.BelreFen.VideoShow.VideoMakerFree;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.BelreFen.VideoShow.VideoMakerFree.gallerynew.ui.ToolbarView;

import app.gallery.SelectVideoAdapter;
import app.gallery.VideoGridAdapter;
import app.gallery.VideoItem;
import app.gallery.VideoSorter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import base.BaseActivity;
import helper.AppUtils;

/**
 * Lists device videos from MediaStore in a grid. With mergeMode false, one tap picks a video
 * and opens MergeActivity. With it true, up to seven videos are collected in the strip and sent
 * with Done.
 */
public class SelectMyVideoActivity extends BaseActivity implements View.OnClickListener, ToolbarView.ToolbarListener {

    private static final String TAG = SelectMyVideoActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private GridView gridView;
    private LinearLayout emptyView;
    /**
     * Filled only by the loader thread before it sends message 100. The grid adapter, built after
     * that message, reads this same list.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();
    /**
     * The same instance backs selectedAdapter, so every change here is followed by a notify call
     * on that adapter.
     */
    private ArrayList<VideoItem> selectedVideos;
    private SelectVideoAdapter selectedAdapter;
    private boolean mergeMode = true;
    /**
     * Built during construction on the main thread, so its messages are handled on the main thread
     * and may touch views.
     */
    private final Handler handler = new MessageHandler(this);

    private static class MessageHandler extends Handler {

        /**
         * The weak reference stops a queued message from keeping a closed activity alive. A
         * message that arrives after the activity is collected is dropped by the null check.
         */
        private final WeakReference<SelectMyVideoActivity> activityRef;

        MessageHandler(SelectMyVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SelectMyVideoActivity activity = activityRef.get();
            if (activity != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 100 is sent when at least one video was kept. 101 is sent when none were
                    // kept or the query failed.
                    case 100:
                        activity.hideProgress();
                        activity.setupGrid();
                        break;
                    case 101:
                        activity.hideProgress();
                        activity.emptyView.setVisibility(View.VISIBLE);
                        activity.gridView.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    @Override
    public void onToolbarBack() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_create:
                startActivity(new Intent(this, PickImageActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setupActivity(this);
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.select_video_activity);
        ToolbarView mMainToolbar = findViewById(R.id.mMainToolbar);
        mMainToolbar.setToolbarListener(this);
        // A missing extra falls back to merge mode.
        mergeMode = getIntent().getBooleanExtra(AppConstants.mergeActivityName, true);
        LinearLayout linearBottom = findViewById(R.id.ll_bottom);

        // In single-pick mode a tap opens the next screen at once, so Done and the bottom strip
        // are hidden.
        if (!mergeMode) {
            mMainToolbar.setTitleText(getResources().
                    getString(R.string.select_video_activity_name));
            mMainToolbar.hideDoneButton();
            linearBottom.setVisibility(View.GONE);
        } else {
            mMainToolbar.setTitleText(getResources().
                    getString(R.string.select_videos_activity_name));
        }

        gridView = findViewById(R.id.gridViewVideo);
        emptyView = findViewById(R.id.ll_no_video);
        recyclerView = findViewById(R.id.recycler_video_select);
        ((Button) findViewById(R.id.btn_create)).setOnClickListener(this);
        loadBanner(R.id.admobBanner, AppConstants.adBannerId);
        // Created before loadVideos, so the click handler and the strip adapter share this one
        // instance.
        selectedVideos = new ArrayList<>();
        loadVideos();
    }

    private void openMergeScreen() {
        // In single-pick mode the list is never empty here, because the click handler adds a video
        // just before calling this method.
        if (selectedVideos.size() > 0) {
            Intent mergeIntent = new Intent(this, MergeActivity.class);
            mergeIntent.putParcelableArrayListExtra(AppConstants.pathListMergeKey, selectedVideos);
            mergeIntent.putExtra(AppConstants.mergeActivityName, mergeMode);
            startActivity(mergeIntent);
        } else {
            showToast(getString(R.string.min_video_merge));
        }
    }

    private void setupGrid() {
        // Three columns with four 1dp gaps. For example, with a width of 1080 and 1dp = 3px, the
        // column width is (1080 - 12) / 3 = 356.
        int columnWidth = (AppUtils.screenWidth - (4 * dpToPx(1f))) / 3;
        gridView.setNumColumns(3);
        gridView.setColumnWidth(columnWidth);
        VideoGridAdapter gridAdapter = new VideoGridAdapter(this, videos, columnWidth);
        gridView.setAdapter(gridAdapter);

        //handle mergeMode
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mergeMode) {
                    // Clearing first means only the tapped video is sent, even after earlier taps.
                    selectedVideos.clear();
                    selectedVideos.add(videos.get(position));
                    openMergeScreen();
                } else {
                    // Caps the strip at seven. The eighth tap only shows the max toast. There is
                    // no duplicate check, so the same video can be added twice.
                    if (selectedVideos.size() < 7) {
                        selectedVideos.add(videos.get(position));
                        selectedAdapter.notifyDataSetChanged();
                        // The 100 ms delay gives the strip time to lay out the new item before
                        // scrolling to the last index.
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.scrollToPosition(selectedVideos.size() - 1);
                            }
                        }, 100);
                    } else {
                        showToast(getString(R.string.max_video_merge));
                    }
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        selectedAdapter = new SelectVideoAdapter(this, selectedVideos);
        recyclerView.setAdapter(selectedAdapter);
    }

    @Override
    public void onToolbarDone() {
        openMergeScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    public void loadVideos() {
        // Either message 100 or message 101 hides this progress again.
        showProgress("Loading all videos");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursorExternal = null;
                try {
                    String pathVideo;
                    String nameVideo;
                    int idVideo;
                    String folderHelper;
                    long modifiedDate;
                    Uri uriExternal = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    // DATA is listed twice and read into both path and folderPath, so those two
                    // fields end up holding the same string.
                    String[] projection = new String[]{MediaStore.Video.VideoColumns.DATA,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.VideoColumns.DATE_MODIFIED,
                            MediaStore.Video.VideoColumns.DATA};

                    // The newest-first order from datetaken is replaced by VideoSorter.sort below,
                    // so the grid shows the sorter's order.
                    cursorExternal = getApplicationContext().getContentResolver().query(uriExternal,
                            projection, null, null, "datetaken DESC");

                    // getColumnIndexOrThrow throws when a column is missing, and a null cursor
                    // fails here too. Both cases reach the outer catch, which sends 101.
                    int pathVideoIndex = cursorExternal.getColumnIndexOrThrow(
                            MediaStore.Video.Media.DATA);
                    int nameVideoIndex = cursorExternal.getColumnIndexOrThrow(
                            MediaStore.Video.Media.DISPLAY_NAME);
                    int idVideoIndex = cursorExternal.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                    int modifiedDateIndex = cursorExternal.getColumnIndexOrThrow(
                            MediaStore.Video.VideoColumns.DATE_MODIFIED);
                    int folderColumn = cursorExternal.getColumnIndexOrThrow(
                            MediaStore.Video.VideoColumns.DATA);

                    while (cursorExternal.moveToNext()) {
                        pathVideo = cursorExternal.getString(pathVideoIndex);
                        nameVideo = cursorExternal.getString(nameVideoIndex);
                        idVideo = cursorExternal.getInt(idVideoIndex);
                        modifiedDate = cursorExternal.getLong(modifiedDateIndex);
                        folderHelper = cursorExternal.getString(folderColumn);
                        Log.e("pathVideo", pathVideo);
                        Log.e("nameVideo", nameVideo);
                        Log.e("idVideo", idVideo + "");
                        Log.e("modifiedDate", modifiedDate + "");

                        VideoItem vd = new VideoItem();
                        vd.setId(idVideo);
                        vd.setDateModified(modifiedDate);
                        vd.setPath(pathVideo);
                        vd.setName(nameVideo);
                        vd.setFolderPath(folderHelper);

                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            //use one of overloaded setDataSource() functions to set your data source
                            retriever.setDataSource(SelectMyVideoActivity.this, Uri.parse(pathVideo));
                            String time = retriever.
                                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                            Log.e(TAG, "Duration time: " + time);

                            // extractMetadata returns null when a file has no duration.
                            // Long.parseLong then throws, and only that video is left out.
                            vd.setDuration(Long.parseLong(time));
                            videos.add(vd);
                        } catch (RuntimeException e) {
                            // An unreadable video is skipped like one with no duration.
                        } finally {
                            // The finally block frees the retriever for kept and skipped videos
                            // alike.
                            retriever.release();
                        }
                    }
                    // Sorting finishes on the worker thread before the main thread is told to
                    // build the grid.
                    VideoSorter.sort(videos);
                    if (videos.size() > 0) {
                        handler.sendEmptyMessage(100);
                    } else {
                        handler.sendEmptyMessage(101);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    handler.sendEmptyMessage(101);
                } finally {
                    if (cursorExternal != null) {
                        // The cursor is closed whether the loop finished or threw.
                        cursorExternal.close();
                    }
                }
            }
        }).start();
    }

}
