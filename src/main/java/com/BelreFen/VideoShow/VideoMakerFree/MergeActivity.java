/*
 * Lets the user trim and preview a list of picked video clips, then encodes each trimmed clip with
 * FFmpeg and joins the results into one named MP4. Clips are read off the main thread, and every
 * later step is driven by messages to the main-looper Handler: loading, auto-advancing playback,
 * counting finished encodes, the final join and error handling. Playback cycles through the clips
 * by posting a delayed reload message for each clip's trimmed length. Saving runs in order: the
 * name dialog, mergeVideos starting one async encode per clip, EncodeResultTask reporting each
 * result, and concatSegments once every encode has reported success.
 */
package com.BelreFen.VideoShow.VideoMakerFree;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.BelreFen.VideoShow.VideoMakerFree.edit.color.LineColorPicker;
import com.BelreFen.VideoShow.VideoMakerFree.gallerynew.ui.ToolbarView;
import com.BelreFen.VideoShow.VideoMakerFree.joinandcut.rangebar.RangeBar;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.libs.player.BetterVideoPlayer;

import videoplayer.PlayerCallback;
import videoplayer.ProgressCallback;

import app.gallery.VideoItem;
import app.merge.MergeItemClickListener;
import app.merge.MergeVideoItem;
import app.merge.VideoMergeAdapter;

import utils.FfmpegCommands;
import utils.FileUtils;
import utils.TimeFormatter;

import helper.AppUtils;

import base.AppActivity;
import base.BaseActivity;

import dialog.ConfirmCallback;
import dialog.ConfirmDialog;

import listener.ColorChangeListener;
import colors.ColorPalette;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MergeActivity extends AppActivity implements ToolbarView.ToolbarListener {
    /**
     * The values of the first five constants below, and of ENCODE_FAILED_MESSAGE, are Handler
     * message codes. CONCAT_SEGMENT_CONVENTION is instead passed as the job index for the join, so
     * EncodeResultTask can tell it apart from clip indices.
     */
    static final String TAG = "MergeActivity";
    static final int RELOAD_VIDEO_MESSAGE = 111;
    static final int LOADED_VIDEO_MESSAGE = 222;
    static final int CREATEING_VIDEO_MESSAGE = 333;
    static final int COMPLETED_VIDEO_MESSAGE = 444;
    static final int CONCAT_SEGMENT_CONVENTION = 555;
    static final int ENCODE_FAILED_MESSAGE = 1000;
    static final int SOMETHING_EROR = -1;
    private ToolbarView toolbarView;
    private BetterVideoPlayer videoPlayer;
    private RecyclerView segmentList;
    private ViewFlipper rangeFlipper;
    /**
     * Index into segments of the clip that is currently loaded in the player.
     */
    private int currentIndex;
    /**
     * Filled by the loader thread and read by EncodeResultTask; each item holds a path, the full
     * duration and the trimmed start and end in milliseconds.
     */
    List<MergeVideoItem> segments;
    private String outputPath;
    private VideoMergeAdapter segmentAdapter;
    /**
     * Time of the last seek made while dragging a range bar; it limits drag seeks to one every 500
     * ms.
     */
    private long lastTickTime = 0;
    /**
     * Number of clip encodes that have reported success so far, reset at the start of each merge.
     */
    private int tickCount = 0;
    /**
     * Temp encode outputs in clip order; concatSegments writes them into the join list in this
     * order.
     */
    private ArrayList<String> tempFiles = new ArrayList<>();
    private HashMap<String, ArrayList<Bitmap>> thumbnails;
    private String outputName = "";
    private ConfirmDialog exitDialog;
    /**
     * Colour name handed to the FFmpeg command builders; it changes whenever the picker colour
     * changes.
     */
    private String lineColor = "White";
    private int totalDuration;

    @Override
    public void onToolbarBack() {
        onBackPressed();
    }

    /**
     * Pauses only if playing, and always drops any pending auto-advance so the next clip does not
     * start while paused.
     */
    void pausePlayback() {
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
            videoPlayer.getCurrentPosition();
        }
        cancelPendingAdvance();

    }

    public void cancelPendingAdvance() {
        messageHandler.removeMessages(RELOAD_VIDEO_MESSAGE);
    }

    @Override
    public void onBackPressed() {
        ConfirmCallback confirm = new ConfirmCallback() {
            @Override
            public void onConfirm() {
                if (videoPlayer != null) {
                    videoPlayer.release();
                }
                finish();
            }

            @Override
            public void onCancel() {

            }
        };
        exitDialog.setCallback(confirm);
        exitDialog.show();
        FFmpeg.cancel();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.merge_video_activity);
        toolbarView = findViewById(R.id.mMainToolbar);
        toolbarView.setToolbarListener(this);
        toolbarView.setTitleText(getString(R.string.merge_video_activity_name));

        initViews();
        setupAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelPendingAdvance();
        // A null token removes every pending message and callback, so no handler case can run on a
        // destroyed activity.
        messageHandler.removeCallbacksAndMessages(null);
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        pausePlayback();
        super.onPause();
    }

    @Override
    protected void onResume() {
        resumeAds();
        super.onResume();
    }

    @Override
    public void onToolbarDone() {
        showNameDialog();
    }

    private void showSegment(int position) {
        // Flipper children and adapter positions both follow the order of segments, so one index
        // selects both.
        rangeFlipper.setDisplayedChild(position);
        segmentAdapter.setSelectedPosition(position);
    }

    /**
     * Starts one async FFmpeg encode per clip and returns without waiting. Results arrive later
     * through EncodeCallback and the handler. The temp directory is recreated first so that
     * outputs of an earlier merge are gone.
     */
    private void mergeVideos() {
        try {
            pausePlayback();
            tempFiles.clear();
            tickCount = 0;
            cancelPendingAdvance();
            showProgress(getString(R.string.str_merge_video));
            FileUtils.recreateDirectory(FileUtils.getTempDirectory());
            totalDuration = 0;
            for (int i = 0; i < segments.size(); i++) {
                MergeVideoItem currentSegment = segments.get(i);
                // Trimmed length in milliseconds, summed over all clips.
                totalDuration += (int) (currentSegment.getEndTime() - currentSegment.getStartTime());
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(segments.get(i).getPath());
                // extractMetadata can return null. parseInt then throws, and the catch below
                // rethrows that unchecked, which aborts the loop part way.
                int rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                int widthVideo = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int heightVideo = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                retriever.release();
                String tempMergeOutputPath = FileUtils.getTempDirectory() + "/" + ".merge_temp_" + i + ".mp4";
                // Pick the scaling mode from the orientation the video is displayed in
                int scaleMode;
                // Scale mode follows the displayed shape. For example, 1920x1080 with rotation 90
                // is stored wide but shown upright, so it gets MODE_PORTRAIT. Equal sides always
                // give MODE_SQUARE, whatever the rotation.
                if (heightVideo > widthVideo) {
                    if (rotation != 0) scaleMode = FfmpegCommands.MODE_LANDSCAPE;
                    else
                        scaleMode = FfmpegCommands.MODE_PORTRAIT;
                } else if (heightVideo < widthVideo) {
                    if (rotation == 0) scaleMode = FfmpegCommands.MODE_LANDSCAPE;
                    else
                        scaleMode = FfmpegCommands.MODE_PORTRAIT;
                } else {
                    scaleMode = FfmpegCommands.MODE_SQUARE;
                }
                String inputPath = currentSegment.getPath();
                // Paths that contain spaces are quoted so the command string keeps them as a
                // single argument.
                if (inputPath.contains(" ")) {
                    inputPath = "\"" + inputPath + "\"";
                }
                Log.e(TAG, "heightVideo = " + heightVideo + ", widthVideo = " + widthVideo);
                Log.e(TAG, "rotation = " + rotation);
                Log.e(TAG, "inputPath = " + inputPath + ", scaleMode = " + scaleMode);
                // A clip left at its full length, with start 0 and end equal to its duration, uses
                // the plain command. Any other range goes through the trim command with both times
                // formatted.
                String command = (currentSegment.getStartTime() == 0 &&
                        currentSegment.getEndTime() == currentSegment.getDuration()) ?
                        FfmpegCommands.buildSimple(scaleMode, inputPath, tempMergeOutputPath, AppConstants.videoSize, lineColor) :
                        FfmpegCommands.buildTrim(scaleMode, TimeFormatter.formatTime((int) currentSegment.getStartTime()),
                                inputPath, TimeFormatter.formatTime((int) currentSegment.getEndTime()), tempMergeOutputPath, AppConstants.videoSize, lineColor);

                // The clip index becomes the job index, which EncodeResultTask checks against
                // segments.size().
                runFfmpeg(command, i);

                tempFiles.add(tempMergeOutputPath);
            }
        } catch (Throwable e) {
            // sneakyThrow throws itself, and the throw keyword here only satisfies the compiler.
            throw sneakyThrow(e);
        }
    }

    /**
     * The id is passed on unchanged to EncodeCallback, and later decides which handler message the
     * result becomes.
     */
    private void runFfmpeg(String command, int id) {
        FFmpeg.executeAsync(command, new EncodeCallback(this, id));
    }

    /**
     * Builds one RangeBar per clip inside the flipper, with one tick for every 100 ms of the clip.
     */
    private void setupRangeBars() {
        final RangeBar[] bars = new RangeBar[segments.size()];
        rangeFlipper.removeAllViews();
        for (int i = 0; i < segments.size(); i++) {
            View item = getLayoutInflater().inflate(R.layout.item_ranger_bar, null);
            rangeFlipper.addView(item);
            bars[i] = (RangeBar) item;
        }
        lastTickTime = System.currentTimeMillis();
        for (int i = 0; i < segments.size(); i++) {
            final MergeVideoItem segment = segments.get(i);
            // This local hides the field of the same name. For a 2350 ms clip it is 23, so the bar
            // gets 24 ticks, indices 0 to 23.
            int tickCount = (int) (segment.getDuration() / 100);
            bars[i].setTickCount(tickCount + 1);
            bars[i].setConnectingLineColor(ContextCompat.getColor(this, R.color.colorAccent66));
            bars[i].setBarColor(Color.TRANSPARENT);
            final int index = i;
            bars[i].setOnRangeBarChangeListener(new RangeBar.RangeChangeListener() {
                @Override
                public void onRangeDrag(RangeBar rangeBar, int leftIndex, int rightIndex) {
                    if (leftIndex > rightIndex) {
                        segment.setStartTime(leftIndex * 100);
                    }
                    // The last tick maps to the exact duration rather than a multiple of 100. With
                    // 2350 ms, index 23 gives 2350 and not 2300, and index 10 gives 1000.
                    segment.setStartTime(leftIndex == segment.getDuration() / 100 ? segment.getDuration() : leftIndex * 100);
                    segment.setEndTime(rightIndex == segment.getDuration() / 100 ? segment.getDuration() : rightIndex * 100);
                    // Drag seeks are limited to one every 500 ms so the player is not asked to
                    // seek on every move.
                    if (System.currentTimeMillis() - lastTickTime > 500) {
                        lastTickTime = System.currentTimeMillis();
                        seekToSegment(index);
                    }
                }

                @Override
                public void onRangeRelease(RangeBar rangeBar, int leftIndex, int rightIndex) {
                    if (leftIndex > rightIndex) {
                        segment.setStartTime(leftIndex * 100);
                    }
                    segment.setStartTime(leftIndex == segment.getDuration() / 100 ? segment.getDuration() : leftIndex * 100);
                    segment.setEndTime(rightIndex == segment.getDuration() / 100 ? segment.getDuration() : rightIndex * 100);
                    // Releasing the bar plays the clip from its new start and schedules the
                    // advance for its new length.
                    resumePlayback(index);
                }

                @Override
                public void onMinDuration() {
                    showToast(getString(R.string.min_duration_cut));
                }
            });
        }
        rangeFlipper.setDisplayedChild(0);
    }

    /**
     * Reads each clip's duration on a worker thread and reports back only through the handler.
     * LOADED_VIDEO_MESSAGE follows a full list, and SOMETHING_EROR follows a missing extra or any
     * read error.
     */
    private void loadVideoList(final Intent intent) {
        thumbnails = new HashMap<>();
        showProgress(getString(R.string.str_load_video));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<VideoItem> videoItems = intent.getParcelableArrayListExtra(AppConstants.pathListMergeKey);
                    if (videoItems != null) {
                        segments = new ArrayList<>();
                        for (VideoItem item : videoItems) {
                            String videoPath = item.getPath();
                            MergeVideoItem segment;
                            segment = new MergeVideoItem();
                            segment.setPath(videoPath);
                            // New clips start untrimmed, running from 0 to their full duration.
                            segment.setStartTime(0);
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            try {
                                retriever.setDataSource(MergeActivity.this, Uri.fromFile(new File(videoPath)));
                                // Long.parseLong throws if a file reports no duration; the catch
                                // below closes the activity.
                                long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                segment.setEndTime(duration);
                                segment.setDuration(duration);
                            } finally {
                                // Released even when reading fails, before the outer catch reports
                                // the error.
                                retriever.release();
                            }
                            segments.add(segment);
                        }
                        messageHandler.sendEmptyMessage(LOADED_VIDEO_MESSAGE);
                    } else {
                        messageHandler.sendEmptyMessage(SOMETHING_EROR);
                    }
                } catch (Exception e) {
                    // A clip that can't be read closes the activity the same way.
                    messageHandler.sendEmptyMessage(SOMETHING_EROR);
                }
            }
        }).start();
    }

    /**
     * Sets up the player with auto-play on. Each time a source is prepared, playback jumps to the
     * current clip's trimmed start.
     */
    private void initPlayer() {
        videoPlayer = findViewById(R.id.videoView);
        videoPlayer.setBackgroundColor(Color.WHITE);
        videoPlayer.setAutoPlay(true);
        videoPlayer.setCallback(new PlayerCallback() {
            @Override
            public void onPreparing(BetterVideoPlayer player) {

            }

            @Override
            public void onPrepared(BetterVideoPlayer player) {
                MergeVideoItem segment = segments.get(currentIndex);
                if (videoPlayer != null) {
                    videoPlayer.seekTo((int) segment.getStartTime());
                }
            }

            @Override
            public void onBuffering(int percent) {

            }

            @Override
            public void onError(BetterVideoPlayer player, Exception e) {

            }

            @Override
            public void onCompletion(BetterVideoPlayer player) {
                // Reaching the end of the file cancels the scheduled advance.
                cancelPendingAdvance();
            }

            @Override
            public void onStarted(BetterVideoPlayer player) {

            }

            @Override
            public void onStopped(BetterVideoPlayer player) {

            }

            @Override
            public void onPlayingChanged(BetterVideoPlayer player, boolean playing) {

            }
        });

        videoPlayer.setProgressCallback(new ProgressCallback() {
            @Override
            public void onProgress(int currentTime, int duration) {
            }
        });
    }

    private void initViews() {
        RelativeLayout rlPlayerVideo = findViewById(R.id.rlPlayerVideo);
        rlPlayerVideo.getLayoutParams().height = AppUtils.videoViewHeight;
        // Height left below the video for the range area, in pixels, split three ways.
        int rangeHeight = (AppUtils.screenHeight - AppUtils.videoViewHeight - dpToPx(50.0F) - dpToPx(60.0F)) / 3;

        rangeFlipper = findViewById(R.id.vp_list_ranger_merge);

        segmentList = findViewById(R.id.recycler_video_select);

        Intent intent = getIntent();
        // A missing extra counts as merge mode; false switches the toolbar to trim wording.
        boolean mergeMode = intent.getBooleanExtra(AppConstants.mergeActivityName, true);
        if (!mergeMode) {
            toolbarView.setSaveButtonText(getString(R.string.trim_btn));
            toolbarView.setTitleText(getResources().getString(R.string.cut_video_activity_name));
        } else {
            toolbarView.setSaveButtonText(getString(R.string.merge_btn));
        }

        final LineColorPicker colorPicker = findViewById(R.id.lineColorPick);
        final int[] colors = ColorPalette.COLORS;

        colorPicker.setColors(colors);
        colorPicker.setOnColorChangedListener(new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                // Position 12 is the fallback name index when the colour is not in COLORS. If a
                // colour appears more than once, the last match wins.
                int position = 12;
                for (int i = 0; i < colors.length; i++) {
                    if (colors[i] == color) {
                        position = i;
                    }
                }
                videoPlayer.setBackgroundColor(color);
                lineColor = ColorPalette.NAMES[position];
            }
        });

        colorPicker.setSelectedColor(8);

        initPlayer();
        loadVideoList(intent);
        exitDialog = new ConfirmDialog(this);
        exitDialog.setDismissible(true);
        loadBanner(R.id.admobBanner, AppConstants.adBannerId);
        loadInterstitialAd();
    }

    /**
     * Pauses and seeks to the clip's trimmed start, and cancels any advance so playback stays put
     * while the user drags.
     */
    private void seekToSegment(int index) {
        cancelPendingAdvance();
        if (videoPlayer != null) {
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
            }
            currentIndex = index;
            MergeVideoItem segment = segments.get(currentIndex);
            videoPlayer.seekTo((int) segment.getStartTime());
        }
    }

    /**
     * Writes FFmpeg's concat list, one line per temp file in the form file '<path>', then starts
     * the join into the videos directory under the chosen name. If the list cannot be opened, the
     * error is only printed and the join still runs.
     */
    private void concatSegments(ArrayList<String> list) {
        FileUtils.deleteFile(FileUtils.getTempDirectory() + File.separator + AppConstants.concatListFileName);
        PrintWriter f = null;
        try {
            f = new PrintWriter(FileUtils.getTempDirectory() + File.separator + AppConstants.concatListFileName);
            for (int i = 0; i < list.size(); i++) {
                f.write("file" + " '" + list.get(i) + "'");
                f.println();
            }
            f.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (f != null) {
                f.close();
            }
        }

        outputPath = FileUtils.getVideosDirectory() + "/" + outputName + ".mp4";
        String command = FfmpegCommands.buildConcat(FileUtils.getTempDirectory() + "/" + AppConstants.concatListFileName, outputPath);
        // This job index sends a successful join to COMPLETED_VIDEO_MESSAGE in EncodeResultTask.
        runFfmpeg(command, CONCAT_SEGMENT_CONVENTION);
    }

    /**
     * The preview opens from the ad callback, after the interstitial step has finished.
     */
    private void openPreview(final String path) {
        BaseActivity.ActivityCallback callback = new BaseActivity.ActivityCallback() {
            @Override
            public void onReady() {
                Intent intent = new Intent(MergeActivity.this, PreviewVideoActivity.class);
                intent.putExtra(AppConstants.pathNewKey, path);
                startActivity(intent);
            }
        };

        showInterstitialAd(callback);
    }

    /**
     * Loads the clip as a new source. onPrepared seeks to its start, and the advance is scheduled
     * for its trimmed length.
     */
    private void playSegment(int index) {
        videoPlayer.reset();
        cancelPendingAdvance();
        currentIndex = index;
        MergeVideoItem segment = segments.get(currentIndex);
        // A clip trimmed to zero length is skipped at once through an immediate reload message.
        if (segment.getStartTime() == segment.getEndTime()) {
            messageHandler.sendEmptyMessageDelayed(RELOAD_VIDEO_MESSAGE, 0);
            return;
        }
        if (videoPlayer != null) {
            videoPlayer.setSource(Uri.fromFile(new File(segment.getPath())));
            long remaining = segment.getEndTime() - segment.getStartTime();
            // For a clip trimmed to 1000 to 4500 ms, the next clip loads 3500 ms after the source
            // is set.
            messageHandler.sendEmptyMessageDelayed(RELOAD_VIDEO_MESSAGE, remaining);
        }
    }

    /**
     * Asks for an output name of up to 30 characters. A name whose MP4 already exists shows a
     * toast and asks again; any other name starts the merge.
     */
    private void showNameDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.type_name_video)
                .inputRange(0, 30, R.color.colorAccent)
                .negativeText(R.string.cancel)
                .input(getString(R.string.app_name), null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String strName;
                        // Empty input gets the app name without spaces plus the current time in
                        // milliseconds. Spaces are dropped before the name is checked.
                        if (input.length() == 0) {
                            strName = getString(R.string.app_name).replace(" ", "") + System.currentTimeMillis();
                        } else {
                            strName = input.toString().replace(" ", "");
                        }

                        if (new File(FileUtils.getVideosDirectory() + "/" + strName + ".mp4").exists()) {
                            showToast(getString(R.string.type_name_exited));
                            showNameDialog();
                        } else {
                            outputName = strName;
                            mergeVideos();
                        }

                    }

                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Plays from the clip's trimmed start and schedules the advance for its trimmed length,
     * replacing any advance already pending.
     */
    private void resumePlayback(int index) {
        cancelPendingAdvance();
        if (videoPlayer != null) {
            if (!videoPlayer.isPlaying()) {
                videoPlayer.start();
            }
            currentIndex = index;
            MergeVideoItem segment = segments.get(currentIndex);
            videoPlayer.seekTo((int) segment.getStartTime());
            long remaining = segment.getEndTime() - segment.getStartTime();
            messageHandler.sendEmptyMessageDelayed(RELOAD_VIDEO_MESSAGE, remaining);
        }
    }

    /**
     * Called once the clips are loaded. It needs at least one clip, since it marks and plays index
     * 0.
     */
    private void setupSegmentList() {
        segmentList.setVisibility(View.VISIBLE);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        segmentList.setLayoutManager(llm);
        segments.get(0).setSelected(true);
        segmentAdapter = new VideoMergeAdapter(this, segments, new MergeItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tap selects the clip's range bar and restarts playback from that clip.
                showSegment(position);
                playSegment(position);
            }
        });

        segmentList.setAdapter(segmentAdapter);

        setupRangeBars();
        playSegment(0);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Bound to the main looper, so the loader thread and the FFmpeg callbacks touch views and
     * state only from here.
     */
    Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RELOAD_VIDEO_MESSAGE:
                    hideProgress();
                    // Advances to the next clip and wraps after the last one; with 3 clips, index
                    // 2 goes to 0.
                    int next = segments.size() > currentIndex + 1 ? currentIndex + 1 : 0;
                    playSegment(next);
                    showSegment(next);
                    break;
                case LOADED_VIDEO_MESSAGE:
                    hideProgress();
                    thumbnails.clear();
                    // The thumbnail map is dropped once loading ends.
                    thumbnails = null;
                    setupSegmentList();
                    break;
                case CREATEING_VIDEO_MESSAGE:
                    // Concatenate once every segment has been encoded
                    if (tickCount >= segments.size() - 1) {
                        messageHandler.removeMessages(CREATEING_VIDEO_MESSAGE);
                        concatSegments(tempFiles);

                    } else {
                        tickCount++;
                    }
                    break;
                case COMPLETED_VIDEO_MESSAGE:
                    hideProgress();
                    // The join is judged by whether the output file exists on disk, not by the
                    // return code alone.
                    File output = new File(outputPath);
                    if (output.exists()) {
                        Log.e(TAG, "++++++Merge success");
                        openPreview(outputPath);
                    } else {
                        Log.e(TAG, "++++++Merge failure");
                        showToast(getString(R.string.merge_fail));

                    }
                    break;
                case ENCODE_FAILED_MESSAGE:
                    // A failed encode only hides the progress; the activity stays open so the user
                    // can try again.
                    hideProgress();
                    Log.e(TAG, "SOMETHING_EROR");
                    break;
                case SOMETHING_EROR:
                default:
                    hideProgress();
                    // Load errors and any unknown message code close the activity.
                    finish();
                    Log.e(TAG, "SOMETHING_EROR");
            }
        }
    };

}
