/*
 * Builds a slideshow video from numbered images, lets the user add a song and a border frame, and
 * saves the result under a name the user types. Each ffmpeg job goes through encodeVideo; its
 * EncodeCallback hides the progress and hands the return code to EncodeResultTask, which on
 * success posts the job's code to messageHandler so the next step or playback starts. Music runs
 * onActivityResult, then mergeAudio when the song must loop, then addAudioToVideo. Saving runs
 * askVideoName, then createVideo, which either copies the current temp video or runs
 * addBorderToVideo, and ends in previewVideo. The fields slideVideoPath, tempVideoAudioPath,
 * hasMusic and hasBorder decide which file counts as the current video.
 */
package com.BelreFen.VideoShow.VideoMakerFree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.music.MusicItem;
import app.music.MusicPlayer;

import model.ItemGroup;

import com.BelreFen.VideoShow.VideoMakerFree.gallerynew.ui.ToolbarView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.libs.player.BetterVideoPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import utils.EditDataProvider;
import utils.BitmapUtils;
import utils.FfmpegCommands;
import utils.FileUtils;

import helper.AppUtils;

import base.AppActivity;
import base.BaseActivity;

import dialog.ConfirmCallback;
import dialog.ConfirmDialog;

import task.BackgroundTask;

import v1.ThumbnailAdapter;

public class VideoMakerActivity extends AppActivity implements View.OnClickListener, ToolbarView.ToolbarListener {

    static final String TAG = VideoMakerActivity.class.getSimpleName();

    /**
     * Request code that onActivityResult matches to the music picker's result.
     */
    private static final int MUSIC_REQUEST_CODE = 3;

    /**
     * Final bordered video path, set by addBorderToVideo and read when the WHAT_PLAY_BORDER
     * message arrives to open the preview.
     */
    protected String outputPath;

    private AppBarLayout frameAppBar;
    private LinearLayout musicLayout;
    private AppBarLayout effectAppBar;

    private TextView emptyText;
    /**
     * Computed in onCreate before initViews, because both list heights subtract it.
     */
    private int panelMargin = 0;

    /**
     * Silent slideshow built by createSlideshow; stays null until that path is assigned, and
     * playVideo ignores a null path.
     */
    private String slideVideoPath = null;
    /**
     * Slideshow muxed with the chosen song; counts as the current video while hasMusic is true.
     */
    private String tempVideoAudioPath = null;
    /**
     * Looped song produced by mergeAudio, swapped into selectedSong's path before muxing.
     */
    private String mergeAudioPath = null;

    /**
     * Tab position; 0, 1 and 2 match MenuTab and the order in which initTabs adds the tabs.
     */
    private int selectedTab = 0;

    /**
     * Seconds each image is shown, read from the intent in createSlideshow, default 1.0.
     */
    private float imageDuration = 1.0f;
    private boolean hasBorder = false;
    private String borderPath = "";

    /**
     * Frame resource ids from item group 0; a list of one item or fewer is treated as empty by the
     * show and setup methods.
     */
    private List<Integer> frameList = new ArrayList<>();
    private boolean hasMusic = false;
    private MusicItem selectedSong;
    private TextView songNameText;
    private TextView songArtistText;
    private ImageView albumArt;
    private Button changeMusicButton;
    private Button deleteMusicButton;
    private List<Integer> filterList = new ArrayList<>();

    private BetterVideoPlayer videoPlayer;
    /**
     * Playback position kept by onPause only when the player was playing, and restored by
     * onResume.
     */
    private int savedPosition;
    private ConfirmDialog exitDialog;

    /**
     * Becomes true once a preview has been opened; onBackPressed then lets Cancel finish instead
     * of asking for a name.
     */
    private boolean previewShown = false;
    private String videoName = "";
    /**
     * Slideshow length that onActivityResult compares with the song length to decide on looping.
     */
    private int totalDurationMs;

    /**
     * Runs on the main looper, so each case can touch the player; every message comes from
     * EncodeResultTask after an encode succeeded.
     */
    Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case EncodeCallback.WHAT_PLAY_SLIDESHOW:
                    playVideo(slideVideoPath);
                    break;

                case EncodeCallback.WHAT_PLAY_MUSIC:
                    playVideo(tempVideoAudioPath);
                    hasMusic = true;
                    break;

                case EncodeCallback.WHAT_PLAY_BORDER:
                    previewVideo(outputPath);
                    break;

                case EncodeCallback.WHAT_DO_ADD_AUDIO:
                    // Points the song at the looped file so that addAudioToVideo muxes it instead
                    // of the single copy.
                    selectedSong.setPath(mergeAudioPath);
                    addAudioToVideo(slideVideoPath);
                    break;


                default:
                    Log.e(TAG, "Nothing!");
                    break;
            }
        }

    };

    /**
     * The chosen song is read later from the MusicPlayer singleton, not from the returned intent.
     */
    private void openMusicPicker() {
        Intent intent = new Intent(this, MusicActivity.class);
        startActivityForResult(intent, MUSIC_REQUEST_CODE);
    }

    private enum MenuTab {
        FRAME(0),
        MUSIC(1),
        EFFECT(2);

        public int tabIndex;

        MenuTab(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        public int getTabIndex() {
            return tabIndex;
        }
    }

    /**
     * Effect list height: with dpToPx(50)=150, dpToPx(60)=180, screenHeight 1920 and
     * videoViewHeight 1080, panelMargin is (1920-1410)/2=255 and listHeight is
     * 1920-(150+180+255+1080)=255, so the list fills the space left under the video.
     */
    private void setupFilterList() {
        int tabMenuHeight = dpToPx(50);
        int topBottomMargin = dpToPx(60);
        int listHeight = AppUtils.screenHeight - (tabMenuHeight + topBottomMargin + panelMargin + AppUtils.videoViewHeight);

        RecyclerView recyclerView = findViewById(R.id.recycler_filter_video);

        recyclerView.getLayoutParams().height = listHeight;
        LinearLayoutManager listManager = new LinearLayoutManager(this);
        listManager.setOrientation(RecyclerView.HORIZONTAL);

        ThumbnailAdapter adapter = new ThumbnailAdapter(this, filterList, listHeight, true);

        recyclerView.setLayoutManager(listManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * With one frame or fewer the RecyclerView gets no adapter and emptyText keeps its state.
     */
    private void setupFrameList() {
        if (frameList.size() > 1) {
            emptyText.setVisibility(View.GONE);

            int tabMenuHeight = dpToPx(50);
            int topBottomMargin = dpToPx(60);
            int listHeight = AppUtils.screenHeight - (tabMenuHeight + topBottomMargin + panelMargin + AppUtils.videoViewHeight);

            RecyclerView recyclerView = findViewById(R.id.recycler_frame_video);
            recyclerView.getLayoutParams().height = listHeight;

            LinearLayoutManager listManager = new LinearLayoutManager(this);
            listManager.setOrientation(RecyclerView.HORIZONTAL);

            ThumbnailAdapter adapter = new ThumbnailAdapter(this, frameList, listHeight, false);

            recyclerView.setLayoutManager(listManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The add area and the change button both open the picker through onClick; the delete button
     * stays hidden until a song is set.
     */
    private void initMusicViews() {
        findViewById(R.id.rlAddMusic).setOnClickListener(this);

        changeMusicButton = findViewById(R.id.btnMusicChange);

        deleteMusicButton = findViewById(R.id.btnDeleteMusic);
        deleteMusicButton.setOnClickListener(this);
        if (!hasMusic) {
            deleteMusicButton.setVisibility(View.GONE);
        }

        changeMusicButton.setOnClickListener(this);

        songNameText = findViewById(R.id.txt_playesongname);
        songArtistText = findViewById(R.id.txt_songartistname);
        albumArt = findViewById(R.id.img_bottom_slideone);
    }

    private void initVideoPlayer() {
        videoPlayer = findViewById(R.id.videoView);
        videoPlayer.setAutoPlay(true);
    }

    /**
     * The listener is attached after the tabs are added, so the first tab's initial selection does
     * not call updateTabView; the default selectedTab of 0 matches it.
     */
    private void initTabs() {
        TabLayout tabsMenu = findViewById(R.id.tabsToolsMenu);

        if (tabsMenu != null)  {
            tabsMenu.setTabTextColors(
                    ContextCompat.getColor(this, R.color.textColorPrimary),
                    ContextCompat.getColor(this, R.color.textColorPrimary)
            );

            tabsMenu.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.colorAccent));
            tabsMenu.addTab(tabsMenu.newTab().setText("Theme").setIcon(R.drawable.ic_palette));
            tabsMenu.addTab(tabsMenu.newTab().setText("Music").setIcon(R.drawable.ic_texture));
            tabsMenu.addTab(tabsMenu.newTab().setText("Effect").setIcon(R.drawable.ic_invert_colors));

            tabsMenu.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselecting brings the same panel to the front again.
                    updateTabView();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    selectedTab = tab.getPosition();
                    updateTabView();
                }
            });
        }
    }

    /**
     * The player must exist before createSlideshow starts, because the encode result plays into
     * it.
     */
    private void initVideoView() {
        RelativeLayout rlVideoView = findViewById(R.id.rlVideoView);
        rlVideoView.getLayoutParams().height = AppUtils.videoViewHeight;

        initVideoPlayer();
        createSlideshow();
    }

    /**
     * emptyText must be found before loadFrames, which hides it, and the lists are loaded before
     * the slideshow encode starts.
     */
    private void initViews() {
        frameAppBar = findViewById(R.id.appBarFrame);
        musicLayout = findViewById(R.id.llVideoMusic);
        effectAppBar = findViewById(R.id.appBarEffect);

        emptyText = findViewById(R.id.tvCheckData);
        emptyText.setOnClickListener(this);

        initTabs();
        initMusicViews();
        loadFrames();
        loadFilters();
        initVideoView();

        // Reused by every onBackPressed call, which only swaps its callback.
        exitDialog = new ConfirmDialog(this);

        loadBanner(R.id.admobBanner, AppConstants.adBannerId);
        loadInterstitialAd();
        setupAds();
    }

    /**
     * Effects come from item group 1. The list is replaced by the result of getResourceIds, so
     * clear only empties the old list.
     */
    private void loadFilters() {
        filterList.clear();

        List<ItemGroup> items = EditDataProvider.getItemGroups();

        filterList = EditDataProvider.getResourceIds(items.get(1).getItems());

        setupFilterList();
    }

    private void loadFrames() {
        frameList.clear();

        List<ItemGroup> items = EditDataProvider.getItemGroups();
        frameList = EditDataProvider.getResourceIds(items.get(0).getItems());

        setupFrameList();
    }

    // Writes an ffmpeg concat list of the given audio files and merges them into one file.
    private void mergeAudio(ArrayList<String> audioFiles, String filePath) {
        // The list and the merged output both live in the temp directory; the output name is
        // ".merge_audio_file." followed by the song's file name.
        String listFilePath = FileUtils.getTempDirectory() + "/" + AppConstants.concatListFileName;
        mergeAudioPath = FileUtils.getTempDirectory() + "/.merge_audio_file." + FileUtils.getFileName(filePath);

        // Old files are removed first so that a stale list or output is not picked up.
        FileUtils.deleteFile(listFilePath);
        FileUtils.deleteFile(mergeAudioPath);

        PrintWriter writer = null;
        try {
            writer = new PrintWriter(listFilePath);
            for (int index = 0; index < audioFiles.size(); ++index) {
                // One "file '<path>'" line per input, the list format of ffmpeg's concat demuxer.
                // The same path may repeat so a song can be looped.
                // A quote in the path is closed, escaped and reopened, as the list format asks.
                writer.write("file '" + audioFiles.get(index).replace("'", "'\\''") + "'");
                writer.println();
            }
            writer.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }

        // On success WHAT_DO_ADD_AUDIO swaps the song path to the merged file and muxes it.
        encodeVideo(FfmpegCommands.buildMergeCommand(listFilePath, mergeAudioPath), EncodeCallback.WHAT_DO_ADD_AUDIO);
    }

    /**
     * The preview opens only after the interstitial step calls onReady; previewShown is set there,
     * not when this is called.
     */
    private void previewVideo(String path) {
        showInterstitialAd(new BaseActivity.ActivityCallback() {
            @Override
            public void onReady() {
                previewShown = true;

                Intent intent = new Intent(VideoMakerActivity.this, PreviewVideoActivity.class);
                intent.putExtra(AppConstants.pathNewKey, path);
                startActivity(intent);
            }
        });
    }
    /**
     * reset clears the previous source before the new file is set and prepared.
     */
    private void playVideo(String path) {
        if (path != null) {
            videoPlayer.reset();
            videoPlayer.setSource(Uri.fromFile(new File(path)));
            videoPlayer.startOrPrepare();
        }
    }

    /**
     * A name of up to 30 characters has its spaces removed, so "My Trip" becomes MyTrip.mp4; an
     * empty input becomes the app name without spaces plus the current millisecond time. If the
     * file already exists in the videos directory, a toast is shown and the dialog asks again.
     */
    private void askVideoName() {
        new MaterialDialog.Builder(this)
                .title(R.string.type_name_video)
                .inputRange(0, 30, R.color.colorAccent)
                .negativeText(R.string.cancel)
                .input(getString(R.string.app_name), null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (input.length() == 0) {
                            videoName = getString(R.string.app_name).replace(" ", "") + System.currentTimeMillis();
                        } else {
                            videoName = input.toString().replace(" ", "");
                        }

                        File f = new File(FileUtils.getVideosDirectory() + "/" + videoName + ".mp4");
                        if (f.exists()) {
                            showToast(getString(R.string.type_name_exited));
                            askVideoName();
                        } else {
                            createVideo();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The effect bar is brought in front of the other panels rather than the others being hidden;
     * with one effect or fewer emptyText sits on top, and tapping it reloads both lists.
     */
    private void showEffectTab()  {
        if (filterList.size() > 1) {
            emptyText.setVisibility(View.GONE);

            effectAppBar.setVisibility(View.VISIBLE);
            effectAppBar.bringToFront();
        } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.bringToFront();
        }
    }

    private void showFrameTab() {
        if (frameList.size() > 1) {
            emptyText.setVisibility(View.GONE);

            frameAppBar.setVisibility(View.VISIBLE);
            frameAppBar.bringToFront();
        } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.bringToFront();
        }
    }

    private void showMusicTab() {
        musicLayout.setVisibility(View.VISIBLE);
        musicLayout.bringToFront();
    }

    /**
     * Values other than the three MenuTab indices change nothing.
     */
    private void updateTabView() {
        if (selectedTab == MenuTab.FRAME.getTabIndex()) {
            showFrameTab();
        } else if (selectedTab == MenuTab.MUSIC.getTabIndex()) {
            showMusicTab();
        } else if (selectedTab == MenuTab.EFFECT.getTabIndex()) {
            showEffectTab();
        }
    }

    /**
     * With a border, ffmpeg writes the final file and WHAT_PLAY_BORDER opens the preview. Without
     * one, the current temp video is copied to the videos directory in the background and
     * previewed once the copy is done.
     */
    private void createVideo() {
        if (hasBorder) {
            addBorderToVideo(hasMusic ? tempVideoAudioPath : slideVideoPath);
        } else {
            String path = FileUtils.getVideosDirectory() + "/" + videoName + ".mp4";

            showProgress(getString(R.string.str_create_complete));

            runInBackground(new BackgroundTask() {
                @Override
                public void doInBackground(boolean isCancelled) {
                    FileUtils.copyFile(hasMusic ? tempVideoAudioPath : slideVideoPath, path);
                }

                @Override
                public void onPostExecute() {
                    hideProgress();
                    previewVideo(path);
                }
            });
        }
    }

    /**
     * Recreating the temp directory wipes earlier slideshow, audio and merge outputs. Images are
     * counted by the number of files in the images directory and are expected to be named .0.jpg
     * up to .(n-1).jpg.
     */
    private void createSlideshow() {
        FileUtils.recreateDirectory(FileUtils.getTempDirectory());

        File imageDirectory = new File(FileUtils.getImagesDirectory());
        File[] files = imageDirectory.listFiles();

        int imageSize = 0;
        if (files != null) {
           imageSize = files.length;
        }

        Log.e(TAG, "Size images: "+imageSize);

        ArrayList<String> arrSlidePath = new ArrayList<>();
        for (int i = 0; i < imageSize; i++) {
            arrSlidePath.add(FileUtils.getImagesDirectory() + "/." + i + ".jpg");
        }

        imageDuration = getIntent().getFloatExtra(SortAndEditActivity.DURATION_EXTRA, 1.0f);

        // Any duration other than 1.0 adds 0.1 s per image: 5 images at 2.0 s give
        // 5*2000+5*100=10500 ms, while at 1.0 s they give 5000 ms.
        if (imageDuration == 1.0f) {
            totalDurationMs = (int) ((imageSize * imageDuration * 1000));
        } else {
            totalDurationMs = (int) (((imageSize * imageDuration * 1000) + (imageSize * 0.1f * 1000)));
        }

        slideVideoPath = FileUtils.getTempDirectory() + "/.slide_video_tmp.mp4";
        String ffmpegCmd;

        // One image uses a separate single-image command; zero or several images use the numbered
        // pattern with 0.2 passed as the second value.
        if (imageSize == 1) {
            String imagePath = FileUtils.getImagesDirectory() + "/.0.jpg";
            ffmpegCmd = FfmpegCommands.buildSingleImageVideo(imagePath, slideVideoPath, imageDuration, AppConstants.videoSize);
        } else {
            String slidePathPattern = FileUtils.getImagesDirectory() + "/.%d.jpg";
            ffmpegCmd = FfmpegCommands.buildSlideshow(imageDuration, 0.2f, slidePathPattern, slideVideoPath, AppConstants.videoSize);
        }

        // On success WHAT_PLAY_SLIDESHOW plays slideVideoPath.
        encodeVideo(ffmpegCmd, EncodeCallback.WHAT_PLAY_SLIDESHOW);
    }

    @Override
    public void onToolbarBack() {
        onBackPressed();
    }

    /**
     * Album art is loaded from the media store's albumart URI for the song id, with a default
     * placeholder. A null song resets the info and hasMusic but leaves the buttons to onClick.
     */
    public void updateMusicInfo(MusicItem song) {
        if (song != null) {
            String uri = "content://media/external/audio/media/" + song.getId() + "/albumart";

            Glide
                    .with(this)
                    .load(uri)
                    .placeholder(R.mipmap.bg_default_album_art)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(albumArt);

            songNameText.setText(song.getTitle());
            songArtistText.setText(song.getArtist());

            deleteMusicButton.setVisibility(View.VISIBLE);
            changeMusicButton.setVisibility(View.GONE);
            hasMusic = true;
        } else {
            Glide
                    .with(this)
                    .load(R.mipmap.bg_default_album_art)
                    .placeholder(R.mipmap.bg_default_album_art)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(albumArt);
            songNameText.setText("");
            songArtistText.setText("");
            hasMusic = false;
        }
    }

    /**
     * A null path clears the overlay and replays the current video. Otherwise the bitmap is only
     * overlaid on the player; the border is burned into the file later by addBorderToVideo using
     * borderPath.
     */
    public void setBorder(String path) {
        if (path == null) {
            videoPlayer.setBorder(android.R.color.transparent);
            hasBorder = false;
            playVideo(hasMusic ? tempVideoAudioPath : slideVideoPath);
        } else {
            hasBorder = true;
            borderPath = path;

            Bitmap borderBitmap             = BitmapUtils.decodeFile(path);
            videoPlayer.setBorder(borderBitmap);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, and results without data, are ignored.
        if ((data != null) && (resultCode == Activity.RESULT_OK)) {
            switch (requestCode) {
                case MUSIC_REQUEST_CODE:
                    selectedSong = MusicPlayer.getInstance().getCurrentItem();
                    if (selectedSong != null) {
                        updateMusicInfo(selectedSong);

                        // Duration is parsed as a number and compared with totalDurationMs, so
                        // both are treated as milliseconds. A song of unknown (0) length is added
                        // as it is.
                        long audioDuration = Long.parseLong(selectedSong.getDuration());
                        if (audioDuration > 0 && audioDuration < totalDurationMs) {
                            // Repeat the song until it covers the whole slideshow
                            int count = (int) (totalDurationMs/audioDuration);

                            ArrayList<String> arrInputFile = new ArrayList<>();
                            // Using <= adds count+1 copies, three here for 12000 ms, so the
                            // remainder is covered too.
                            for (int index = 0; index <= count; index++) {
                                arrInputFile.add(selectedSong.getPath());
                            }

                            mergeAudio(arrInputFile, selectedSong.getPath());
                        } else {
                            // A song at least as long as the slideshow, or of zero length, is
                            // muxed directly.
                            addAudioToVideo(slideVideoPath);
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Confirm releases the player and leaves. Cancel also leaves once a preview has been
        // shown; otherwise it starts the save flow.
        ConfirmCallback callback = new ConfirmCallback() {
            @Override
            public void onConfirm() {
                if (videoPlayer != null) {
                    videoPlayer.release();
                }
                finish();
            }

            @Override
            public void onCancel() {
                if (previewShown) {
                    if (videoPlayer != null) {
                        videoPlayer.release();
                    }
                    finish();
                } else {
                    askVideoName();
                }
            }
        };

        exitDialog.setSaveEnabled(previewShown);
        exitDialog.setCallback(callback);
        exitDialog.show();
    }

    @Override
    public void onClick(View view) {
        // tvCheckData reloads both lists. Deleting music keeps selectedSong but switches playback
        // back to the silent slideshow.
        switch (view.getId()) {
            case R.id.tvCheckData:
                loadFilters();
                loadFrames();
                break;

            case R.id.btnMusicChange:
            case R.id.rlAddMusic:
                openMusicPicker();
                break;

            case R.id.btnDeleteMusic:
                deleteMusicButton.setVisibility(View.GONE);
                changeMusicButton.setVisibility(View.VISIBLE);
                updateMusicInfo(null);
                playVideo(slideVideoPath);
                hasMusic = false;
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupActivity runs before super.onCreate. panelMargin is set before initViews, because
        // the list setup reads it.
        AppUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_maker);

        ToolbarView toolbarView = findViewById(R.id.mMainToolbar);
        toolbarView.setToolbarListener(this);
        toolbarView.setTitleText(getString(R.string.video_maker_name));
        toolbarView.setSaveButtonText(getString(R.string.strSave));

        int topBottomMargin = dpToPx(60);
        int tabMenuHeight = dpToPx(50);
        // Half of the height left after the video, the tab menu and the top and bottom margins.
        panelMargin = (AppUtils.screenHeight - (AppUtils.videoViewHeight + tabMenuHeight + topBottomMargin)) / 2;

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            if (videoPlayer.isPlaying()) {
                savedPosition = videoPlayer.getCurrentPosition();
                videoPlayer.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        // refreshState runs before super.onResume. The player seeks to savedPosition and starts
        // even if it was not playing at pause, from position 0 when nothing was saved.
        refreshState();
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.seekTo(savedPosition);
            videoPlayer.start();
        }
    }

    @Override
    public void onToolbarDone() {
        askVideoName();
    }

    /**
     * The previous muxed file is deleted first, because each mux writes to the same fixed name.
     */
    public void addAudioToVideo(String videoPath) {
        FileUtils.deleteFile(tempVideoAudioPath);

        tempVideoAudioPath = FileUtils.getTempDirectory() + "/.temp_video_audio.mp4";

        // Wraps a path with spaces or an apostrophe in quotes so the command string keeps it as
        // one argument. This changes the song's stored path.
        if (selectedSong.getPath().contains(" ") || selectedSong.getPath().contains("'")) {
            selectedSong.setPath("\"" + selectedSong.getPath() + "\"");
        }

        String cmd = FfmpegCommands.buildAddAudio(videoPath, selectedSong.getPath(), tempVideoAudioPath);

        // On success WHAT_PLAY_MUSIC plays the muxed file and sets hasMusic.
        encodeVideo(cmd, EncodeCallback.WHAT_PLAY_MUSIC);
    }

    /**
     * Writes straight to the final path built from videoName, so askVideoName must have set the
     * name first.
     */
    public void addBorderToVideo(String videoPath) {
        outputPath = FileUtils.getVideosDirectory() + "/" + videoName + ".mp4";

        String cmd = FfmpegCommands.buildAddBorder(videoPath, borderPath, outputPath);

        encodeVideo(cmd, EncodeCallback.WHAT_PLAY_BORDER);
    }

    /**
     * Runs the ffmpeg command string built by the callers. The progress is hidden by
     * EncodeCallback whatever the outcome.
     */
    public void encodeVideo(String command, int what) {
        showProgress("Encoding video");

        // Each call gets a new EncodeCallback that carries its own what code back to the handler.
        executeFfmpeg(new EncodeCallback(this, what), command);
    }

    /**
     * The what codes double as Message.what values for messageHandler. The callback keeps the
     * activity so it can hide the progress and reach the handler.
     */
    static class EncodeCallback implements ExecuteCallback {

        static final int WHAT_PLAY_SLIDESHOW = 111;
        static final int WHAT_PLAY_MUSIC = 112;
        static final int WHAT_PLAY_BORDER = 113;
        static final int WHAT_DO_ADD_AUDIO = 110;


        final int what;
        final VideoMakerActivity activity;

        EncodeCallback(VideoMakerActivity activity, int what) {
            this.activity = activity;
            this.what = what;
        }

        @Override
        public void apply(long executionId, final int returnCode) {
            // ffmpeg's last command output is logged at error level for every result, whether it
            // succeeded or not.
            Config.printLastCommandOutput(Log.ERROR);

            activity.hideProgress();

            // The return code is passed on to EncodeResultTask through
            // AppActivity.runOnMainThread.
            AppActivity.runOnMainThread(new EncodeResultTask(this, returnCode));
        }
    }

    /**
     * On success the same what code is sent to messageHandler. On failure it is only logged, so
     * the step chain stops and nothing new plays.
     */
    static class EncodeResultTask implements Callable<Object> {

        final EncodeCallback callback;
        final int returnCode;

        EncodeResultTask(EncodeCallback callback, int returnCode) {
            this.callback = callback;
            this.returnCode = returnCode;
        }

        @Override
        public Object call() {
            if (returnCode == Config.RETURN_CODE_SUCCESS) {

                Log.e(VideoMakerActivity.TAG, "Encode completed successfully; playing video.");

                switch (callback.what) {
                    case EncodeCallback.WHAT_DO_ADD_AUDIO:
                        callback.activity.messageHandler.sendEmptyMessage(EncodeCallback.WHAT_DO_ADD_AUDIO);
                        break;

                    case EncodeCallback.WHAT_PLAY_SLIDESHOW:
                        callback.activity.messageHandler.sendEmptyMessage(EncodeCallback.WHAT_PLAY_SLIDESHOW);
                        break;

                    case EncodeCallback.WHAT_PLAY_MUSIC:
                        callback.activity.messageHandler.sendEmptyMessage(EncodeCallback.WHAT_PLAY_MUSIC);
                        break;

                    case EncodeCallback.WHAT_PLAY_BORDER:
                        callback.activity.messageHandler.sendEmptyMessage(EncodeCallback.WHAT_PLAY_BORDER);
                        break;
                    default:
                        break;
                }
            } else {
                Log.e(VideoMakerActivity.TAG, String.format("Encode failed with rc=%d", returnCode));
            }

            return null;
        }
    }
}
