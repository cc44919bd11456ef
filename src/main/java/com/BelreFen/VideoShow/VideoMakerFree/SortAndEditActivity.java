/*
 * Receives the picked images as a parcelable list under "ARRAY_IMAGE" and shows them in a
 * three-column grid that drag moves reorder in place through moveItem. The adapter's list is the
 * one working copy: shuffle, removal, editing and export all read or change it. Done runs
 * exportImages in the background, which rebuilds the images folder, writes one JPEG per image in
 * list order, and then, after an interstitial, starts VideoMakerActivity with the float at
 * durationValues[durationIndex]. The exported flag turns the back button from a confirm dialog
 * into a plain finish.
 */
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
import androidx.recyclerview.widget.ItemTouchHelper;

import com.BelreFen.VideoShow.VideoMakerFree.gallerynew.ui.ToolbarView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import model.ImageInfo;
import utils.BitmapUtils;
import utils.FileUtils;
import helper.AppUtils;
import task.BackgroundTask;
import base.BaseActivity;
import dialog.ConfirmCallback;
import dialog.ConfirmDialog;
import adapter.ImageActionListener;
import adapter.ImageGridAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the user reorder, shuffle, edit or remove the chosen images and pick a per-image duration.
 * It then writes them as numbered JPEGs to the images folder and opens VideoMakerActivity.
 */
public class SortAndEditActivity extends BaseActivity implements View.OnClickListener,
        ToolbarView.ToolbarListener {

    private final static String TAG = SortAndEditActivity.class.getName();
    /**
     * The key under which startVideoMaker puts the float duration.
     */
    public static String DURATION_EXTRA = "SENT_DURATION";
    private ImageGridAdapter imageAdapter;
    private ToolbarView toolbar;
    private ConfirmDialog exitDialog;
    /**
     * The same index reads both durationValues and durationLabels. The default of 2 selects 1.0f.
     */
    private int durationIndex = 2;
    private TextView timeText;

    private String[] durationLabels;

    /**
     * Ten entries, so durationIndex must stay in 0..9.
     */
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

    private MaterialDialog progressDialog;
    /**
     * Set once export completes. From then on, back finishes without asking.
     */
    private boolean exported = false;

    /**
     * Holds -1 when no edit is pending. Otherwise it is the adapter position of the image sent to
     * EditPhotoActivity.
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
        // Posted to the view's thread because the export loop calls this from background work.
        progressText.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                // Shows done/total. For example, the third of ten images reads "3/10".
                progressText.setText(progress + "/" + total);
            }
        });
    }

    private void showDurationDialog() {
        new MaterialDialog.Builder(SortAndEditActivity.this)
                .title(R.string.tittle_change_duration)
                .items(R.array.duration_config)
                .itemsCallbackSingleChoice(durationIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The choice takes effect only with the positive button; Cancel keeps the
                        // index in use.
                        return true;
                    }
                })
                .alwaysCallSingleChoiceCallback()
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Read from the dialog only on OK. The label is then rebuilt at the same
                        // index, so index 4 shows the label paired with 2.0f.
                        durationIndex = dialog.getSelectedIndex();
                        dialog.dismiss();
                        timeText.setText("Time(" + durationLabels[durationIndex] + ")");
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        })
                .show();
    }

    private void exportImages(final ArrayList<ImageInfo> images) {
        // An empty list does nothing, and no dialog appears.
        if (images.size() > 0) {
            // A dialog that cannot be cancelled blocks the screen until onPostExecute dismisses
            // it.
            progressDialog = new MaterialDialog.Builder(this)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .title(R.string.strTitleTextDialog)
                    .titleColor(androidx.core.content.ContextCompat.getColor(
                            this, R.color.textColorPrimary))
                    .contentColor(androidx.core.content.ContextCompat.getColor(
                            this, R.color.textColorPrimary))
                    .customView(R.layout.dialog_download, false).show();
            View dialogView = progressDialog.getCustomView();
            if (dialogView != null) {
                final int total = images.size();
                progressText = dialogView.findViewById(R.id.txtPercent);
                progressBar = dialogView.findViewById(R.id.progressBar);
                progressBar.setMax(total);
                progressText.setText("0/" + total);
                runInBackground(new BackgroundTask() {
                    @Override
                    public void doInBackground(boolean isCancelled) {
                        // recreateDirectory runs once, before any file of this export is written.
                        FileUtils.recreateDirectory(
                                FileUtils.getImagesDirectory());

                        // The loop counts from 1, but file names and list lookups use index - 1.
                        // The third image becomes "/.2.jpg".
                        for (int index = 1; index <= total; index++) {
                            final String path = FileUtils.getImagesDirectory() + "/."
                                    + (index - 1) + ".jpg";

                            final Bitmap cropped =
                                    BitmapUtils.decodeBitmap(
                                            images.get(index - 1).getPath(), AppUtils.screenWidth);
                            // A null decode writes no file for that index and leaves the progress
                            // count unchanged. Later images still keep their own numbers.
                            if (cropped != null) {
                                BitmapUtils.saveBitmap(path, cropped);
                                updateProgress(index, total);
                            }
                        }
                    }

                    @Override
                    public void onPostExecute() {
                        exported = true;
                        progressDialog.dismiss();
                        showInterstitialAd(new ActivityCallback() {
                            @Override
                            public void onReady() {
                                // durationIndex is read when the ad callback fires, not when
                                // export began.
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
        // A removal goes through only when getItemCount() reports at least 2. Otherwise only the toast is
        // shown.
        if (imageAdapter.getItemCount() >= 2) {
            int position = imageAdapter.getImages().indexOf(imageInfo);
            imageAdapter.getImages().remove(position);
            imageAdapter.notifyItemRemoved(position);
            // Rebinds every item from the removed position onward, because their positions shifted
            // down by one.
            imageAdapter.notifyItemRangeChanged(position, imageAdapter.getItemCount());
        } else {
            showToast("You can't make video with 0 image!");
        }
    }

    public void editImage(ImageInfo imageInfo) {
        // Remembered so onActivityResult can redraw just this cell.
        selectedPosition = imageAdapter.getImages().indexOf(imageInfo);
        Log.e("SORT","pos = "+selectedPosition);
        Intent intent = new Intent(SortAndEditActivity.this, EditPhotoActivity.class);
        intent.putExtra(AppConstants.pathNewKey, imageInfo);
        // 245 is the request code that onActivityResult matches.
        startActivityForResult(intent, 245);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        if (resultCode == RESULT_OK) {
            if(requestCode == 245){
                if(selectedPosition != -1){
                    // Only the edited cell is redrawn. A result with no remembered position
                    // changes nothing.
                    imageAdapter.notifyItemChanged(selectedPosition);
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
        if (!exported) {
            ConfirmCallback callback = new ConfirmCallback() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    finish();
                }
            };
            // The callback is set again on each press, and Cancel leaves the screen open.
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
                // Shuffles the adapter's own list in place, so export follows the new order.
                Collections.shuffle(imageAdapter.getImages());
                imageAdapter.notifyDataSetChanged();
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
        toolbar.setToolbarListener(this);
        toolbar.setTitleText(getString(R.string.rearrange_activity_name));
        // Loaded before any code below sets timeText from these labels.
        durationLabels = getResources().getStringArray(R.array.duration_config);

        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.bottom_function);
        ViewGroup.LayoutParams parms = buttonLayout.getLayoutParams();
        // The bottom bar is one sixth of the screen width tall, so a width of 1080 gives 180.
        parms.height = AppUtils.screenWidth / 6;
        LinearLayout swap = findViewById(R.id.btnSwap);
        LinearLayout time = findViewById(R.id.btnTime);
        swap.setOnClickListener(this);
        time.setOnClickListener(this);
        
        showToast(getString(R.string.drag_photos_des));

        timeText = findViewById(R.id.tvTime);
        int space = dpToPx(1f);
        // Same column math as the grid in the video picker: (width - 4px of 1dp gaps) / 3.
        int columnWidth = (AppUtils.screenWidth - (4 * space)) / 3;

        Intent data = getIntent();
        if (data != null) {
            com.bumptech.glide.Glide.get(this).clearMemory();
            ArrayList<ImageInfo> pathList = data.getParcelableArrayListExtra("ARRAY_IMAGE");

            // A single image defaults to index 8, which is 5.0f, instead of 1.0f.
            if (pathList.size() == 1) {
                durationIndex = 8;
                timeText.setText(String.format("Time(%s)", durationLabels[durationIndex]));
            }

            // The adapter gets the intent's list, which then becomes the working list for all
            // later edits.
            imageAdapter = new ImageGridAdapter(this, pathList, columnWidth);
            imageAdapter.setItemListener(itemListener);

            RecyclerView dynamicGrid = (RecyclerView) findViewById(R.id.dynamic_grid);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            dynamicGrid.setLayoutManager(gridLayoutManager);
            dynamicGrid.setHasFixedSize(true);
            dynamicGrid.setAdapter(imageAdapter);
            ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(touchCallback);
            mItemTouchHelper.attachToRecyclerView(dynamicGrid);
        }

        exitDialog = new ConfirmDialog(this);
        exitDialog.setDismissible(true);

        loadBanner(R.id.admobBanner, AppConstants.adBannerId);
        prepareScreen();
    }

    private ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {

        @Override
        public boolean onMove(RecyclerView recyclerView,
                         RecyclerView.ViewHolder srcView, RecyclerView.ViewHolder targetView) {
            // Accepts every move. The actual list change happens in onMoved.
            return true;
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int src, RecyclerView.ViewHolder targetView, int target, int x, int y) {
            // Moving the item on every move keeps the adapter list in on-screen order, which is the
            // order exported on Done.
            imageAdapter.moveItem(viewHolder.getAdapterPosition(), targetView.getAdapterPosition());
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only drag flags are set in all four directions, so swiping is off and onSwiped is
            // never called.
            return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG,
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int actionState) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // drag finished
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // Rebinds all cells once the drag ends, after the series of moveItem calls made
                // during it.
                imageAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Home is handled by onBackPressed and then also passed to super.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onToolbarDone() {
        // Exports the list in its current on-screen order.
        exportImages(imageAdapter.getImages());
    }
}
