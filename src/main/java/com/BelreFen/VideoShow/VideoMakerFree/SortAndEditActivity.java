package com.BelreFen.VideoShow.VideoMakerFree;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f_2;

import com.BelreFen.VideoShow.VideoMakerFree.gallerynew.ui.ToolbarView;

import model.ImageInfo;
import util.BitmapUtils;
import util.FileUtils;
import helper.AppUtils;
import task.BackgroundTask;
import ads.AdConfig;
import base.BaseActivity;
import dialog.ConfirmCallback;
import dialog.ConfirmDialog;
import adapter.ImageActionListener;
import adapter.ImageGridAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the user reorder, shuffle, edit or remove the chosen images and pick a per-image duration.
 * It then writes them as numbered JPEGs to the temp folder and opens VideoMakerActivity.
 */
public class SortAndEditActivity extends BaseActivity implements View.OnClickListener,
        ToolbarView.ToolbarSaveListener, ToolbarView.ToolbarBackListener {

    private final static String TAG = SortAndEditActivity.class.getName();
    public static String DURATION_EXTRA = "SENT_DURATION";
    private ImageGridAdapter imageAdapter;
    private ToolbarView toolbar;
    private ConfirmDialog exitDialog;
    /**
     * Indexes both durationValues and durationLabels. The default 2 selects 1.0f.
     */
    private int durationIndex = 2;
    private TextView timeText;

    /**
     * Filled from R.array.duration_config, which also feeds the duration dialog. That array must
     * list the same entries in the same order as durationValues.
     */
    private String[] durationLabels;

    private float durationValues[] = {
            0.1f,
            0.5f,
            1.0f,
            1.5f,
            2.0f,
            2.5f,
            3.0f,
            4.0f,
            5.0f,
            10.0f
    };

    private ProgressBar progressBar;
    private TextView progressText;

    private l2.f_2 progressDialog;
    /**
     * Set once export finishes. After that, back leaves without the confirm dialog.
     */
    private boolean exporting = false;

    /**
     * Position of the image sent to EditPhotoActivity; -1 means none.
     */
    private int selectedPosition = -1;

    private ImageActionListener<ImageInfo> itemListener = new ImageActionListener<ImageInfo>() {
        @Override
        public void onEdit(View view, ImageInfo item) {
            editImage(item);
        }

        @Override
        public void onRemove(ImageInfo item) {
            removeImage(item);
        }
    };

    private void updateProgress(final int progress, final int total) {
        progressText.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                progressText.setText(progress + "/" + total);
            }
        });
    }

    private void showDurationDialog() {
        new l2.f_2.d_2(SortAndEditActivity.this)
                .D(R.string.tittle_change_duration)
                .q(R.array.duration_config)
                .s(durationIndex, new l2.f_2.j_2() {
                    @Override
                    public boolean a(l2.f_2 dialog, View itemView, int which, CharSequence text) {
                        // The index changes as soon as an item is chosen, so the label refresh in
                        // the button handler reads the new value.
                        durationIndex = which;
                        return true;
                    }
                })
                .a()
                .z(R.string.ok)
                .t(R.string.cancel)
                .y(new l2.f_2.n_2() {
                    @Override
                    public void a(l2.f_2 dialog, l2.b_2 which) {
                        dialog.dismiss();
                        timeText.setText("Time(" + durationLabels[durationIndex] + ")");
                    }
                }).w(new l2.f_2.n_2() {
            @Override
            public void a(l2.f_2 dialog, l2.b_2 which) {
                dialog.dismiss();
            }
        })
                .B();
    }

    private void exportImages(final ArrayList<ImageInfo> images) {
        // An empty list does nothing: no dialog, no files, no navigation.
        if (images.size() > 0) {
            progressDialog = new l2.f_2.d_2(this)
                    .d(false)
                    .e(false)
                    .D(R.string.strTitleTextDialog)
                    .F(androidx.core.content.a_2.c(
                            this, R.color.textColorPrimary))
                    .i(androidx.core.content.a_2.c(
                            this, R.color.textColorPrimary))
                    .j(R.layout.dialog_download, false).B();
            View dialogView = progressDialog.m();
            if (dialogView != null) {
                final int total = images.size();
                progressText = dialogView.findViewById(R.id.txtPercent);
                progressBar = dialogView.findViewById(R.id.progressBar);
                progressBar.setMax(total);
                progressText.setText("0/" + total);
                runInBackground(new BackgroundTask() {
                    @Override
                    public void onBackground(boolean isCancelled) {
                        // The folder is prepared before any write. Files follow adapter order:
                        // images.get(0) becomes "/.0.jpg", the next "/.1.jpg", and so on.
                        FileUtils.prepareFolder(
                                FileUtils.getTempFolder());

                        for (int index = 1; index <= total; index++) {
                            final String path = FileUtils.getTempFolder() + "/."
                                    + (index - 1) + ".jpg";

                            final Bitmap cropped =
                                    BitmapUtils.decodeBitmap(
                                            images.get(index - 1).getPath(), AppUtils.screenWidth);
                            // A bitmap that fails to decode leaves its number unwritten and skips
                            // the progress update. The bar can then stop short of total, and the
                            // file numbers can have gaps.
                            if (cropped != null) {
                                BitmapUtils.saveBitmap(path, cropped);
                                updateProgress(index, total);
                            }
                        }
                    }

                    @Override
                    public void onFinished() {
                        // Set before navigating so a later back press from this screen skips the
                        // exit prompt.
                        exporting = true;
                        progressDialog.dismiss();
                        runWithCallback(new ActivityCallback() {
                            @Override
                            public void onReady() {
                                // durationIndex is read here, so the choice in effect when export
                                // finishes is the one sent as DURATION_EXTRA.
                                startVideoMaker(durationValues[durationIndex]);
                            }
                        });

                    }
                });
            }
        }
    }

    private void startVideoMaker(float duration){
        Intent videoIntent = new Intent(this, VideoMakerActivity.class);
        videoIntent.putExtra(DURATION_EXTRA, duration);
        startActivity(videoIntent);
    }

    @Override
    public void onToolbarBack() {
        onBackPressed();
    }

    public void removeImage(ImageInfo imageInfo) {
        // A removal goes through only when e() reports at least 2. Otherwise only the toast is
        // shown.
        if (imageAdapter.e() >= 2) {
            int position = imageAdapter.getImages().indexOf(imageInfo);
            imageAdapter.getImages().remove(position);
            imageAdapter.n(position);
            imageAdapter.m(position, imageAdapter.e());
        } else {
            showToast("You can't make video with 0 image!");
        }
    }

    public void editImage(ImageInfo imageInfo) {
        // Stored so onActivityResult can refresh this position. Request code 245 must match the
        // one checked there.
        selectedPosition = imageAdapter.getImages().indexOf(imageInfo);
        Log.e("SORT","pos = "+selectedPosition);
        Intent intent = new Intent(SortAndEditActivity.this, EditPhotoActivity.class);
        intent.putExtra(AppConstants.pathNewKey, imageInfo);
        startActivityForResult(intent, 245);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        if (resultCode == RESULT_OK) {
            if(requestCode == 245){
                if(selectedPosition != -1){
                    imageAdapter.k(selectedPosition);
                }
                Log.e(TAG, "RESULT_OK");
            }
        } else if (resultCode == RESULT_CANCELED) {
            if(requestCode == 245){
                Log.e(TAG, "RESULT_CANCELED");
            }
        }
        super.onActivityResult(requestCode, resultCode, i);
    }

    @Override
    public void onBackPressed() {
        if (!exporting) {
            ConfirmCallback callback = new ConfirmCallback() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    finish();
                }
            };
            exitDialog.setCallback(callback);
            exitDialog.show();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSwap:
                // Shuffles the list getImages returns, the same list exportImages later writes in
                // order.
                Collections.shuffle(imageAdapter.getImages());
                imageAdapter.j();
                break;
            case R.id.btnTime:
                showDurationDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_draggridview);
        toolbar = findViewById(R.id.mMainToolbar);
        toolbar.setSaveListener(this).setBackListener(this);
        toolbar.setToolbarTitle(getString(R.string.rearrange_activity_name));
        durationLabels = getResources().getStringArray(R.array.duration_config);

        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.bottom_function);
        ViewGroup.LayoutParams parms = buttonLayout.getLayoutParams();
        parms.height = AppUtils.screenWidth / 6;
        LinearLayout swap = findViewById(R.id.btnSwap);
        LinearLayout time = findViewById(R.id.btnTime);
        swap.setOnClickListener(this);
        time.setOnClickListener(this);
        
        showToast(getString(R.string.drag_photos_des));

        timeText = findViewById(R.id.tvTime);
        int space = dpToPx(1f);
        int columnWidth = (AppUtils.screenWidth - (4 * space)) / 3;

        Intent data = getIntent();
        if (data != null) {
            com.bumptech.glide.b_2.c(this).b();
            ArrayList<ImageInfo> pathList = data.getParcelableArrayListExtra("ARRAY_IMAGE");

            // A single image defaults to index 8, which is 10.0f, instead of 1.0f.
            if (pathList.size() == 1) {
                durationIndex = 8;
                timeText.setText(String.format("Time(%s)", durationLabels[durationIndex]));
            }

            imageAdapter = new ImageGridAdapter(this, pathList, columnWidth);
            imageAdapter.setItemListener(itemListener);

            RecyclerView dynamicGrid = (RecyclerView) findViewById(R.id.dynamic_grid);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            dynamicGrid.setLayoutManager(gridLayoutManager);
            dynamicGrid.setHasFixedSize(true);
            dynamicGrid.setAdapter(imageAdapter);
            f_2 mItemTouchHelper = new f_2(touchCallback);
            mItemTouchHelper.m(dynamicGrid);
        }

        // Created after the intent is read. onBackPressed relies on it existing.
        exitDialog = new ConfirmDialog(this);
        exitDialog.setDismissible(true);

        loadBanner(R.id.admobBanner, AdConfig.bannerId);
        prepareScreen();
    }

    private f_2.f_3 touchCallback = new f_2.f_3() {

        @Override
        public boolean x(RecyclerView recyclerView,
                         RecyclerView.e0_2 srcView, RecyclerView.e0_2 targetView) {
            return true;
        }

        @Override
        public void y(RecyclerView recyclerView, RecyclerView.e0_2 viewHolder, int src, RecyclerView.e0_2 targetView, int target, int x, int y) {
            // Swapping on every move keeps the adapter list in on-screen order, which is the order
            // exported on Done.
            imageAdapter.swapItems(viewHolder.s(), targetView.s());
        }

        @Override
        public int k(RecyclerView recyclerView, RecyclerView.e0_2 viewHolder) {
            return f_2.f_3.s(2, 51);
        }

        @Override
        public void A(RecyclerView.e0_2 viewHolder, int actionState) {
        }

        @Override
        public void z(RecyclerView.e0_2 viewHolder, int actionState) {
            super.z(viewHolder, actionState);
            // drag finished
            if (actionState == 0) {
                imageAdapter.j();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onToolbarDone() {
        exportImages(imageAdapter.getImages());
    }
}
