/*
 * Image picker screen: a presenter loads images and albums into one grid, which switches between
 * an album adapter and an image adapter. In folder mode an album tap opens that album's images,
 * and back returns to the album grid at its saved scroll position. Taps go into the image
 * adapter's selection, while the strip of selected images is kept in selectedImages through
 * addSelectedImage and removeSelectedImage. Done copies every image in the strip, turned upright,
 * into a temporary folder on a background task and then opens SortAndEditActivity with those
 * copies.
 */
package com.BelreFen.VideoShow.VideoMakerFree;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.AlbumAdapter;
import adapter.ImageAdapter;
import adapter.SelectedAdapter;
import adapter.SpacingDecoration;

import com.BelreFen.VideoShow.VideoMakerFree.gallerynew.ui.ToolbarView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;
import gallery.GridSpacingDecoration;
import gallery.ImagePickerView;
import listener.OnAlbumClickListener;
import listener.OnImageClickListener;
import model.AlbumInfo;
import model.ImageInfo;
import picker.ImageLoader;
import picker.PickPresenter;
import picker.SelectionManager;
import task.BackgroundTask;
import utils.BitmapUtils;
import utils.FileUtils;

public class PickImageActivity extends BaseActivity implements
        ImagePickerView, ToolbarView.ToolbarListener, OnImageClickListener {

    /**
     * Shared by updateGridForOrientation, updateGridSpan and showAlbums. It is created in
     * updateGridForOrientation, which has to run before anything changes the span.
     */
    private GridLayoutManager gridLayoutManager;
    private int albumColumns;
    private int imageColumns;
    /**
     * Saved when an album is opened and restored in showAlbums, so going back lands on the same
     * place in the album grid.
     */
    private Parcelable scrollState;

    private RecyclerView selectedRecycler;
    private SelectedAdapter selectedAdapter;
    /**
     * Backs the horizontal strip and is what Done processes; it is kept apart from the image
     * adapter's own selection.
     */
    public ArrayList<ImageInfo> selectedImages = new ArrayList<>();

    private TextView selectedTitle;
    private TextView emptyView;
    private ToolbarView toolbar;

    public ImageAdapter imageAdapter;
    private AlbumAdapter albumAdapter;
    public SelectionManager selectionManager;

    private PickPresenter presenter;

    private RecyclerView galleryRecycler;
    private GridSpacingDecoration gridDecoration;


    @Override
    public void onSelectionDone(List<ImageInfo> chosenImageList) {
        Intent data = new Intent();
        // Returns the list under the key "selectedImages"; the cast only works if chosenImageList
        // really is an ArrayList.
        data.putParcelableArrayListExtra("selectedImages", (ArrayList<? extends Parcelable>) chosenImageList);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void showError(Throwable throwable) {
        // Only a NullPointerException gets its own message; every other throwable shows "Unknown
        // Error".
        String error = "Unknown Error";
        if (throwable instanceof NullPointerException) {
            error = "Images not exist";
        }
        showToast(error);
    }

    @Override
    public void showLoading() {
        galleryRecycler.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty(boolean empty) {
        galleryRecycler.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showFetchCompleted(List<ImageInfo> images, List<AlbumInfo> albums) {
        // Folder mode shows the fetched albums; outside folder mode the grid gets a new empty
        // image list.
        if (selectionManager.isFolderMode()) {
            showAlbums(albums);
        } else {
            showImagesList(new ArrayList<>());
        }
    }

    @Override
    public void onToolbarBack() {
        onBackPressed();
    }

    @Override
    public void onImageClick(View view, int position) {
        onImageClicked(position);
    }

    public void addSelectedImage(ImageInfo image) {

        // The list changes on the calling thread, while the strip and its views are updated on the
        // UI thread. That lets this be called from a background thread.
        selectedImages.add(image);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (selectedImages.size() >= 1) {
                    emptyView.setVisibility(View.GONE);
                }
                selectedAdapter.setImages(selectedImages);
                // Scrolls to the last item so the image just added is visible.
                selectedRecycler.smoothScrollToPosition(selectedAdapter.getItemCount() - 1);
            }
        });
    }

    /**
     * True in folder mode while the grid shows albums or has no adapter yet. During initViews no
     * adapter is set, so updateGridForOrientation starts with album columns.
     */
    public boolean isAlbumMode() {
        return selectionManager.isFolderMode() && (galleryRecycler.getAdapter() == null || (galleryRecycler.getAdapter() instanceof AlbumAdapter));
    }

    public void removeSelectedImage(ImageInfo image) {
        // The image is removed by object equality. An id of -1 marks images that are not gallery
        // entries, such as the temp copies built in processSelectedImages, and these skip the
        // image adapter.
        selectedImages.remove(image);
        selectedAdapter.setImages(selectedImages);
        if (selectedImages.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }

        if (image.getId() != -1) {
            imageAdapter.removeSelected(image);
        }
        refreshSelectedCount();
    }

    private void onImageClicked(int position) {

        ImageInfo image = imageAdapter.getImage(position);

        int selectionMode = selectionManager.getMode();


        // Mode 2 adds the image only while the adapter's count is below the limit (50, set in
        // initViews) and the file is not empty. File.length also returns 0 for a missing file, so
        // a missing file gets the "not available" toast.
        if (selectionMode == 2) {
            if (imageAdapter.getSelectedCount() < selectionManager.getLimit()) {
                if (new File(image.getPath()).length() != 0) {
                    imageAdapter.addSelected(image);
                } else {
                    Toast.makeText(this, R.string.strImageNotAvailable, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, String.format(getString(R.string.strMaxPhotoCount), selectionManager.getLimit()), Toast.LENGTH_SHORT).show();
            }

        } else {

            // Every other mode keeps one selection: the old one is cleared and the tapped image is
            // added. If return-after-first is set, the presenter finishes with that single image
            // straight away.
            if (imageAdapter.getSelectedCount() > 0) {
                imageAdapter.clearSelected();
            }
            imageAdapter.addSelected(image);

            if (selectionManager.isReturnAfterFirst()) {
                List<ImageInfo> selected = imageAdapter.getSelectedImages();
                presenter.finishPicking(selected);
            }
        }

        // Runs after either branch, so the title always matches the adapter's count.
        refreshSelectedCount();
    }

    @Override
    public void onBackPressed() {
        // In folder mode, back from an album's images returns to the album grid and resets the
        // title. Passing null keeps the albums already in the adapter. Any other state does a
        // normal back.
        if (selectionManager.isFolderMode() && !isAlbumMode()) {
            if (toolbar != null) {
                toolbar.setTitleText(getString(R.string.pick_images_activity));
            }
            showAlbums(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pick_image);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any load that is still running and detaches this view from the presenter before
        // the activity goes away.
        if (presenter != null) {
            presenter.abortLoading();
            presenter.detachView();
        }
    }

    private void initViews() {
        emptyView = (TextView) findViewById(R.id.selected_photos_empty);
        selectedTitle = (TextView) findViewById(R.id.tv_selected_title);
        // The title starts at "Selected 0 image(s)" before any selection exists.
        updateSelectedCountTitle(0);

        selectedRecycler = (RecyclerView) findViewById(R.id.rc_selected_photos);
        toolbar = findViewById(R.id.mMainToolbar);
        Button clearButton = (Button) findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(v -> clearSelection());
        toolbar.setToolbarListener(this);
        toolbar.setTitleText(getString(R.string.pick_images_activity));

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecycler.setLayoutManager(llm);
        // Spacing of 5 dp is put between the items of the horizontal strip.
        selectedRecycler.addItemDecoration(new SpacingDecoration(dpToPx(5), 0));
        selectedRecycler.setHasFixedSize(true);

        selectedAdapter = new SelectedAdapter(this, R.mipmap.icon_delete);
        selectedAdapter.setImages(selectedImages);
        selectedRecycler.setAdapter(this.selectedAdapter);

        // The presenter is attached here, before initPresenter starts loading at the end of
        // initViews.
        this.presenter = new PickPresenter(new ImageLoader(this));
        this.presenter.attachView(this);

        // Assigned before updateGridForOrientation, because isAlbumMode reads this recycler's
        // adapter.
        this.galleryRecycler = (RecyclerView) findViewById(R.id.recyclerView);

        this.selectionManager = new SelectionManager(this);
        this.selectionManager.setFolderMode(true);
        this.selectionManager.setMultipleMode(true);
        // Mode 2 in onImageClicked checks against this limit of 50.
        this.selectionManager.setLimit(50);

        // The image adapter starts empty and gets an album's images only when that album is
        // tapped.
        imageAdapter = new ImageAdapter(this, new ArrayList<>(), this);
        this.albumAdapter = new AlbumAdapter(this, new OnAlbumClickListener() {
            @Override
            public void onAlbumClick(AlbumInfo album) {
                if (album != null) {
                    // The album grid's position is saved before the adapter is swapped, so that
                    // showAlbums can restore it later.
                    scrollState = galleryRecycler.getLayoutManager().onSaveInstanceState();
                    showImagesList(album.getImages());
                    // The title shows the album path, for example "../Camera" for an album named
                    // Camera.
                    toolbar.setTitleText("../" + album.getName());
                }
            }
        });

        // The layout manager must exist before loading starts, because the fetch results reach
        // showAlbums and updateGridSpan, and both use gridLayoutManager.
        updateGridForOrientation(getResources().getConfiguration().orientation);
        initPresenter();
        loadBanner(R.id.admobBanner, AppConstants.adBannerId);
    }

    /**
     * Portrait gives 3 image and 2 album columns; landscape gives 5 and 4.
     */
    private void updateGridForOrientation(int orientation) {
        imageColumns = (orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);
        albumColumns = (orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 4);

        // Picks the column count for whichever adapter the grid will show: portrait in album mode
        // gives 2, and landscape with images gives 5.
        int columns = isAlbumMode() ? albumColumns : imageColumns;
        gridLayoutManager = new GridLayoutManager(PickImageActivity.this, columns);
        galleryRecycler.setLayoutManager(gridLayoutManager);
        galleryRecycler.setHasFixedSize(true);

        updateGridSpan(columns);
    }

    private void initPresenter() {
        // Cancels an earlier load before starting a new one, so two loads never feed the grid
        // together.
        presenter.abortLoading();
        presenter.loadImages(selectionManager.isFolderMode());
    }


    /**
     * Clears both the strip and the image adapter's selection, shows the empty hint again and
     * resets the count title.
     */
    private void clearSelection() {
        selectedImages.clear();
        selectedAdapter.setImages(selectedImages);
        imageAdapter.clearSelected();
        emptyView.setVisibility(View.VISIBLE);
        refreshSelectedCount();
    }

    private void processSelectedImages(final ArrayList<ImageInfo> images) {
        // The progress dialog stays up until onPostExecute hides it.
        showProgress(getString(R.string.str_create_images));
        // Filled on the background thread and read only in onPostExecute, once all copies are
        // written.
        final ArrayList<ImageInfo> copies = new ArrayList<>();

        runInBackground(new BackgroundTask() {
            @Override
            public void doInBackground(boolean isCancelled) {

                FileUtils.recreateDirectory(FileUtils.getTempImageDir());

                // Copy each picked image, turned upright by its EXIF orientation, into the temp folder
                if(images != null && images.size()>0) {
                    for (int i = 0; i < images.size(); i++) {
                        String imagePath = images.get(i).getPath();
                        if(imagePath != null) {
                            // Each copy is named by its index: i = 0 gives "<temp dir>/.0.jpg". A
                            // skipped file leaves a gap in the numbering.
                            String tempImage = FileUtils.getTempImageDir() + "/." + i + ".jpg";
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            // The decoder rounds inSampleSize down to a power of two, so 3 acts as
                            // 2: a 4000x3000 photo decodes as 2000x1500.
                            options.inSampleSize = 3;
                            Bitmap bitmp = BitmapFactory.decodeFile(imagePath, options);
                            if (bitmp == null) {
                                // A file that can't be decoded is left out.
                                continue;
                            }
                            Matrix matrix = new Matrix();

                            try {
                                ExifInterface exif = new ExifInterface(imagePath);
                                // Only the 90, 180 and 270 rotations change the matrix. Undefined,
                                // normal and mirrored orientations, or an IOException while
                                // reading EXIF, keep the identity matrix, so the image is saved
                                // unrotated.
                                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);

                                switch (orientation) {
                                    case ExifInterface.ORIENTATION_ROTATE_90:
                                        matrix.postRotate(90);
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_180:
                                        matrix.postRotate(180);
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_270:
                                        matrix.postRotate(270);
                                        break;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Applies the rotation with filtering into a new bitmap; with the
                            // identity matrix it is a plain copy at the same size.
                            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmp, 0, 0, bitmp.getWidth(), bitmp.getHeight(), matrix, true);

                            BitmapUtils.saveBitmap(tempImage, rotatedBitmap);
                            bitmp.recycle();

                            // The picked files stay untouched; SortAndEditActivity receives the
                            // temp copies, which are no media items.
                            copies.add(new ImageInfo(-1, null, tempImage));
                        }
                    }
                }

            }

            @Override
            public void onPostExecute() {
                // onPostExecute runs after doInBackground, so all copies exist before the next screen opens.
                hideProgress();

                openSortAndEdit(copies);
            }
        });
    }

    /**
     * Opens the next screen with the images under the key "ARRAY_IMAGE". This activity keeps
     * running rather than finishing.
     */
    private void openSortAndEdit(ArrayList<ImageInfo> images) {

        final Intent sortIntent = new Intent(PickImageActivity.this, SortAndEditActivity.class);
        sortIntent.putParcelableArrayListExtra("ARRAY_IMAGE", images);
        startActivity(sortIntent);
    }

    public void showAlbums(List<AlbumInfo> albums) {

        // A null argument keeps the albums the adapter already holds, which is how onBackPressed
        // returns to the grid.
        if (albums != null) {
            albumAdapter.setAlbums(albums);
        }

        updateGridSpan(albumColumns);
        this.galleryRecycler.setAdapter(this.albumAdapter);

        // Restores the album grid's saved position, if an album was opened earlier.
        if (scrollState != null) {
            gridLayoutManager.setSpanCount(albumColumns);
            galleryRecycler.getLayoutManager().onRestoreInstanceState(scrollState);
        }
    }

    private void showImagesList(List<ImageInfo> images) {
        imageAdapter.setImages(images);
        updateGridSpan(imageColumns);
        galleryRecycler.setAdapter(imageAdapter);
    }

    /**
     * Removes the old decoration before adding the new one, so the spacing is not applied twice
     * and always matches the current column count.
     */
    private void updateGridSpan(int columns) {
        gridLayoutManager.setSpanCount(columns);
        if (gridDecoration != null) {
            galleryRecycler.removeItemDecoration(gridDecoration);
        }
        gridDecoration = new GridSpacingDecoration(columns, getResources().getDimensionPixelSize(R.dimen.item_padding), false);
        galleryRecycler.addItemDecoration(gridDecoration);
    }

    public void refreshSelectedCount() {
        if (imageAdapter != null) {
            List<ImageInfo> selected = imageAdapter.getSelectedImages();
            // Counts the image adapter's selection, not the strip in selectedImages.
            updateSelectedCountTitle(selected.isEmpty() ? 0 : imageAdapter.getSelectedCount());
        }
    }

    private void updateSelectedCountTitle(int count) {
        // Masking with 0xffffff drops the alpha byte, so 0xFF3F51B5 turns into "#3F51B5" for the
        // HTML font tag.
        String primaryColor = String.format("#%06X", (0xffffff & ContextCompat.getColor(this, R.color.textColorPrimary)));
        String accentColor = String.format("#%06X", (0xffffff & ContextCompat.getColor(this, R.color.colorAccent)));
        String htmlText = "<font color='" + primaryColor + "'>Selected </font>"
                + "<b><font color='" + accentColor + "'>" + count + "</font></b>"
                + "<font color='" + primaryColor + "'> image(s)</font>";

        // From API 24 the flagged form of Html.fromHtml is used; older versions only have the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            selectedTitle.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            selectedTitle.setText(Html.fromHtml(htmlText));
        }
    }

    @Override
    public void onToolbarDone() {
        // Done needs at least one image in the strip (selectedImages); otherwise it shows the
        // minimum-count message.
        if (selectedImages.size() > 0) {
            processSelectedImages(selectedImages);
        } else {
            showToast(getString(R.string.strMinPhotoCount));
        }
    }
}
