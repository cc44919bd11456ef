/*
 * Plays a finished video whose file path comes in the launching intent, passes that path to
 * addToGallery, and offers share buttons that hand the same path to shareToApp or shareVideo. The
 * player exists only when the intent carries a path, because only playVideo assigns it, so every
 * later use of player checks for null. onPause saves the playback position and pauses, and
 * onResume seeks back and restarts. Back and destroy release the player. A promo slot shows the
 * first active promoted app other than this one, or is hidden when none qualifies.
 */
package com.BelreFen.VideoShow.VideoMakerFree;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BelreFen.VideoShow.VideoMakerFree.gallerynew.ui.ToolbarView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.libs.player.BetterVideoPlayer;

import java.io.File;
import java.util.List;

import base.BaseActivity;
import helper.AppUtils;
import promo.PromoApp;

public class PreviewVideoActivity extends BaseActivity implements View.OnClickListener, ToolbarView.ToolbarListener, ToolbarView.ToolbarMenuListener {

    private String videoPath;
    private BetterVideoPlayer player;
    private int savedPosition;

    @Override
    public void onToolbarBack() {
        // Toolbar back goes through onBackPressed so the player is released before the activity
        // finishes.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // player is still null when the intent had no path.
        if (player != null) {
            player.release();
        }
        finish();
    }

    @Override
    public void onToolbarMenuClick() {
        // The toolbar menu button acts exactly like back.
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // The first three cases differ only in the package given to shareToApp, while the last
        // uses shareVideo with no target package. Each case does nothing while videoPath is null.
        switch (view.getId()) {
            case R.id.btnShareFace:
                if (videoPath != null) {
                    shareToApp(videoPath, getString(R.string.app_name),
                            AppUtils.storeUrlPrefix + getPackageName(), AppConstants.facebookPackage);
                }
                break;
            case R.id.btnShareInsta:
                if (videoPath != null) {
                    shareToApp(videoPath, getString(R.string.app_name),
                            AppUtils.storeUrlPrefix + getPackageName(), AppConstants.instagramPackage);
                }

                break;
            case R.id.btnShareYoutube:
                if (videoPath != null) {
                    shareToApp(videoPath, getString(R.string.app_name),
                            AppUtils.storeUrlPrefix + getPackageName(), AppConstants.youtubePackage);
                }
                break;
            case R.id.btnShareMore:
                if (videoPath != null) {
                    shareVideo(videoPath, getString(R.string.app_name),
                            AppUtils.storeUrlPrefix + getPackageName());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setupActivity(this);
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview_video);
        ToolbarView mMainToolbar = findViewById(R.id.mMainToolbar);
        mMainToolbar.setToolbarListener(this).setToolbarMenuListener(this);
        mMainToolbar.setTitleText(getString(R.string.preview_activity_name));
        mMainToolbar.hideDoneButton();

        RelativeLayout rlPlayerVideo = (RelativeLayout) findViewById(R.id.rlPlayerVideo);
        // A square box with a side of two thirds of the screen width. The division happens first,
        // so a width of 1080 gives 360 * 2 = 720, and a width of 1000 gives 333 * 2 = 666.
        rlPlayerVideo.getLayoutParams().height = (AppUtils.screenWidth / 3) * 2;
        rlPlayerVideo.getLayoutParams().width = (AppUtils.screenWidth / 3) * 2;

        TextView txtNamePath = findViewById(R.id.tvSavePath);
        txtNamePath.setText(getString(R.string.video_save_des) + AppConstants.folderName
                + AppConstants.myVideosFolder + "/");

        Intent intent = getIntent();
        if (intent != null) {
            // Kept in a field because the share buttons reuse the same path later.
            videoPath = intent.getStringExtra(AppConstants.pathNewKey);
            if (videoPath != null) {
                playVideo(videoPath);
                addToGallery(videoPath);
            }
        }

        findViewById(R.id.btnShareFace).setOnClickListener(this);
        findViewById(R.id.btnShareInsta).setOnClickListener(this);
        findViewById(R.id.btnShareYoutube).setOnClickListener(this);
        findViewById(R.id.btnShareMore).setOnClickListener(this);
        setupAds();

        setupScreen(Configuration.ORIENTATION_PORTRAIT);
    }

    private void playVideo(String path) {
        player = (BetterVideoPlayer) findViewById(R.id.videoView);
        // With autoplay on, playback begins as soon as the source is set, with no start() call.
        player.setAutoPlay(true);
        player.setSource(Uri.fromFile(new File(path)));
    }

    private void setupAds() {
        loadBanner(R.id.admobBanner, AppConstants.adBannerId);

        PromoApp promoApp = null;
        ImageView imgAds = (ImageView) findViewById(R.id.imgAds);

        List<PromoApp> items = ((MyApplication) getApplicationContext()).getItems();
        if (items.size() > 0) {
            // first active promoted app that is not this app
            for (int i = 0; i < items.size(); i++) {
                PromoApp item = items.get(i);
                // This app's own package is skipped before the active check. Because the loop
                // stops at the first match, list order decides which app is shown.
                if (!item.getPackageName().equals(getPackageName())) {
                    if (item.isActive()) {
                        promoApp = item;
                        break;
                    }
                }
            }
        }

        final View includeMain = findViewById(R.id.includeMain);
        if (promoApp != null) {
            final String adPackage = promoApp.getPackageName();
            // thumbnail(0.5f) shows a half-size load first, and DiskCacheStrategy.ALL caches both
            // the source and the resized image.
            Glide.with(this)
                    .load(AppUtils.imageUrlPrefix + promoApp.getIcon())
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imgAds);
            imgAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAppStore(adPackage);
                }
            });
        } else {
            // With no qualifying app, the whole includeMain container is hidden rather than an
            // empty image being left.
            includeMain.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // A position is stored only when isPlaying() is true, so a pause in any other state keeps the
            // earlier value.
            if (player.isPlaying()) {
                savedPosition = player.getCurrentPosition();
                player.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            // A value of 0 means nothing was saved yet, as on the first resume after onCreate,
            // where autoplay already handles playback. No seek or start happens then.
            if (savedPosition > 0) {
                player.seekTo(savedPosition);
                player.start();
            }
        }
    }
}
