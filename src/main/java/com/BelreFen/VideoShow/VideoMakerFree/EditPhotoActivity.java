/*
 * Lets the user edit one image whose ImageInfo arrives in the launching Intent under
 * AppConstants.pathNewKey, then writes the composed result back over that same file path. The user
 * can crop, rotate and flip the image in a CropperView, set a blurred, patterned or tinted
 * background layer in blurImage, and add picture stickers and text turned into stickers. onCreate
 * derives itemSize from the screen and calls initViews, which builds every panel through
 * setupToolsMenu and then decodes the image on a background task. Tool tabs pick a panel through
 * ToolTab and action tabs apply an ImageAction, both by tab position. Saving draws playerLayout
 * into a bitmap off the main thread and finishes with RESULT_OK, while the back paths finish with
 * RESULT_CANCELED.
 */
package com.BelreFen.VideoShow.VideoMakerFree;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.BelreFen.VideoShow.VideoMakerFree.edit.CropperView;
import com.BelreFen.VideoShow.VideoMakerFree.edit.color.LineColorPicker;
import com.BelreFen.VideoShow.VideoMakerFree.gallerynew.ui.ToolbarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.gallery.ItemClickSupport;

import sticker.StickerHolder;
import sticker.StickerView;

import model.ItemGroup;

import model.ImageInfo;

import utils.BitmapUtils;
import utils.EditDataProvider;
import utils.FileUtils;

import helper.AppUtils;

import task.BackgroundTask;

import base.BaseActivity;

import adapter.PatternAdapter;
import adapter.StickerAdapter;

import listener.ColorChangeListener;

import crop.TouchImageView;

import com.moviemaker.libs.blur.BlurUtils;

/**
 * Listens to the blur SeekBar through the SeekBar callbacks below, and to the toolbar's back and
 * save buttons through ToolbarListener.
 */
public class EditPhotoActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, ToolbarView.ToolbarListener {
    private String tag = EditPhotoActivity.class.getSimpleName();
    private CropperView cropper;
    private RelativeLayout playerLayout, stickerContainer, textLayout;
    private ImageView blurImage;
    private LinearLayout blurLayout, colorLayout, stickerLayout;
    private StickerView currentSticker;
    private TextView blurLabel;
    private ToolbarView toolbar;
    private View selectedTextItem;
    private Typeface fontTypeface;
    private ImageInfo imageInfo;
    /**
     * blurRadius starts at 50, is used for the first blur at load time, and changes only when a
     * blur-slider drag ends. itemSize stays 0 until onCreate computes it, so every panel sized
     * from it must be built after that. adChance is drawn once per activity, and only the value 1
     * loads and later shows an interstitial.
     */
    private int blurRadius = 50, itemSize = 0, adChance = AppUtils.randomInt(1, 2);
    /**
     * originalBitmap is the full-size image shown in the cropper, and each rotate or flip replaces
     * it. sourceBitmap is built from it once, right after decoding, as the input for blur
     * previews. Rotations and flips do not touch sourceBitmap.
     */
    private Bitmap sourceBitmap, originalBitmap;
    /**
     * Filled from R.array.color_items and shared by the background and text color pickers. The
     * pickers preselect index 1 and index 0, so the array needs at least two entries.
     */
    private int[] colors;
    private AppBarLayout toolsBar, patternBar, stickerBar, patternItemBar;

    /**
     * Maps an action-tab position to an ImageAction by ordinal. Tab positions follow actionItems
     * (Fill, Inside, Left, Right, Horizontal, Vertical), which is the same order as the enum, so
     * position 3 gives RIGHT.
     */
    private void applyImageAction(int index) {

        // Takes the active sticker out of edit mode before the image under it changes.
        if (currentSticker != null) currentSticker.setInEdit(false);
        ImageAction action = ImageAction.values()[index];
        switch (action) {
            case FILL:
                fillCrop();
                break;
            case INSIDE:
                resetCropInside();
                break;
            case LEFT:
                rotateLeft();
                break;
            case RIGHT:
                rotateRight();
                break;
            case HORIZONTAL:
                flipHorizontal();
                break;
            case VERTICAL:
                flipVertical();
                break;
        }
    }

    /**
     * Builds the asset name from the pack title and a 1-based index, so stickerIndex 0 reads
     * packTitle + "1" from the ecoticon asset folder. The asset goes through the shared temp file,
     * is decoded, resized and added to stickerContainer as a full-size child. The new sticker then
     * becomes the current one.
     */
    public void addStickerFromPack(String packTitle, int stickerIndex) {
        final StickerView newSticker = new StickerView(this);
        // The decode must run right after the copy, because every copy helper writes the same
        // temp.png.
        final Bitmap sticker = decodeBitmap(saveAssetToTemp(packTitle + (stickerIndex + 1)));
        // Both arguments are the screen width, so dim equals AppUtils.screenWidth.
        int dim = Math.max(AppUtils.screenWidth, AppUtils.screenWidth);
        Bitmap scaled = BitmapUtils.resize(sticker, dim);
        newSticker.setBitmap(scaled);
        final RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        stickerContainer.addView(newSticker, param);
        // The holder keeps the view that the delete and bring-to-top callbacks remove from the
        // container.
        final StickerHolder holder = new StickerHolder(newSticker, scaled);

        setCurrentSticker(newSticker);

        // Callbacks raised by the sticker itself: delete removes it, edit makes it the current
        // sticker, and top moves it above its siblings.
        newSticker.setOperationListener(new StickerView.StickerListener() {

            @Override
            public void onDeleteClick() {
                stickerContainer.removeView(holder.stickerView);
            }

            @Override
            public void onEdit(StickerView newSticker1) {
                // Switches edit mode from the previous current sticker to the one that reported
                // the edit.
                currentSticker.setInEdit(false);
                currentSticker = newSticker1;
                currentSticker.setInEdit(true);
            }

            @Override
            public void onTop(StickerView newSticker) {
                // Removing the view and adding it again appends it as the container's last child,
                // which draws above the other stickers. The same MATCH_PARENT params are reused.
                stickerContainer.removeView(holder.stickerView);
                stickerContainer.addView(newSticker, param);
            }
        });
    }

    /**
     * Returns a mutable copy so the scaling and blurring calls get their own bitmap and
     * sourceBitmap stays available for the next preview. Returns null before the image has loaded
     * or when decoding failed.
     */
    protected Bitmap copyOfSource() {
        if (sourceBitmap == null) return null;

        return sourceBitmap.copy(sourceBitmap.getConfig(), true);
    }

    @Override
    public void onToolbarBack() {
        onBackPressed();
    }

    /**
     * Decodes the file at path as ARGB_8888. BitmapFactory returns null when the file is missing
     * or not a decodable image, and callers receive that null.
     */
    private Bitmap decodeBitmap(String path) {
        File f = new File(path);
        Bitmap b = null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        b = BitmapFactory.decodeFile(f.getAbsolutePath(), o);
        return b;
    }

    private void fillCrop() {
        cropper.fillImage();
    }

    /**
     * Reports success with an empty Intent. The caller reads the edited image from the path it
     * passed in, because saveImage overwrites that file.
     */
    private void finishWithResult() {
        Intent resultData = new Intent();
        setResult(RESULT_OK, resultData);
        finish();
    }

    /**
     * Replaces originalBitmap with a mirrored copy and reloads the cropper. Does nothing before
     * the image has loaded.
     */
    private void flipHorizontal() {
        if (originalBitmap != null) {
            originalBitmap = BitmapUtils.flipHorizontal(originalBitmap);
            cropper.setImageBitmap(originalBitmap);
        }
    }

    /**
     * Same as flipHorizontal, but mirrors top to bottom.
     */
    private void flipVertical() {
        if (originalBitmap != null) {
            originalBitmap = BitmapUtils.flipVertical(originalBitmap);
            cropper.setImageBitmap(originalBitmap);
        }
    }

    /**
     * Returns 14 strings: four fixed ones, then ten renderings of the current time through
     * DateFormat patterns. At 14:05, for example, "HH:mm" gives "14:05" and "hh:mm a" gives "02:05
     * PM". Every call builds a new array from the clock at that moment.
     */
    private String[] getTextSamples() {
        long currentTime = System.currentTimeMillis();
        return new String[]{
                "#ExampleStudio",
                "#Quickeditor",
                "Merry Christmas",
                "Happy New Year",
                DateFormat.format("HH:mm", new Date(currentTime)).toString(),
                DateFormat.format("hh:mm a", new Date(currentTime)).toString(),
                DateFormat.format("HH:mm:ss", new Date(currentTime)).toString(),
                DateFormat.format("dd/MM/yyyy", new Date(currentTime)).toString(),
                DateFormat.format("MM/dd/yyyy", new Date(currentTime)).toString(),
                DateFormat.format("MMM dd, yyyy", new Date(currentTime)).toString(),
                DateFormat.format("MMMM dd, yyyy", new Date(currentTime)).toString(),
                DateFormat.format("dd MMMM yyyy", new Date(currentTime)).toString(),
                DateFormat.format("EEE", new Date(currentTime)).toString(),
                DateFormat.format("EEEE", new Date(currentTime)).toString()};
    }

    /**
     * The pattern panel is a tab bar plus an item bar, and the two are always hidden together.
     */
    private void hidePatternPanel() {
        patternBar.setVisibility(View.GONE);
        patternItemBar.setVisibility(View.GONE);
    }

    /**
     * The sticker panel is a tab bar plus the grid layout, and the two are hidden together.
     */
    private void hideStickerPanel() {
        stickerBar.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);
    }

    private void hideTextPanel() {
        textLayout.setVisibility(View.GONE);
    }

    /**
     * The order matters: colors must be read before setupToolsMenu, because the color pickers
     * built there index into it. itemSize must already be set by onCreate.
     */
    private void initViews() {
        colors = getResources().getIntArray(R.array.color_items);

        //player layout
        playerLayout = (RelativeLayout) findViewById(R.id.rlPlayerVideo);
        // The edit area's height is set to the screen width, so it is square when the layout fills
        // the screen width.
        playerLayout.getLayoutParams().height = AppUtils.screenWidth;

        //bottom menu
        RelativeLayout viewMenuBot = (RelativeLayout) findViewById(R.id.viewMenuBot);
        // With an itemSize of 510, the bottom menu is 255 pixels tall.
        viewMenuBot.getLayoutParams().height = itemSize / 2;

        //tools bar
        toolsBar = (AppBarLayout) findViewById(R.id.appBarTools);

        blurLayout = (LinearLayout) findViewById(R.id.llBlur);
        SeekBar seekbarBlur = (SeekBar) findViewById(R.id.seekbarBlur);
        seekbarBlur.setOnSeekBarChangeListener(this);
        blurLabel = (TextView) findViewById(R.id.tvBlur);

        blurImage = (ImageView) findViewById(R.id.image_blur);
        cropper = (CropperView) findViewById(R.id.image_crop);
        // Puts the cropper in fit mode before any bitmap arrives.
        cropper.fitImage();
        // Hides the crop grid while a touch gesture runs. When the gesture ends, it shows the grid
        // again and takes the active sticker out of edit mode.
        cropper.getmImageView().setGestureCallback(new TouchImageView.GestureCallback() {
            @Override
            public void onGestureStarted() {
                cropper.getmGridView().setShowGrid(false);
            }

            @Override
            public void onGestureEnded() {
                if (currentSticker != null) currentSticker.setInEdit(false);
                cropper.getmGridView().setShowGrid(true);
            }
        });

        //load banner admob
        loadBanner( R.id.admobBanner , AppConstants.adBannerId);

        setupToolsMenu();

        // The interstitial is loaded up front only when adChance is 1, and saveImage shows it
        // under the same condition.
        if (adChance == 1) {
            loadInterstitialAd();
        }

        // If the extra is missing, nothing is decoded, and the cropper and background stay empty.
        imageInfo = getIntent().getParcelableExtra(AppConstants.pathNewKey);
        if (imageInfo != null) {
            showProgress( getString(R.string.strTitleTextDialog) );
            // The decode runs in doInBackground, and the views are touched only in onPostExecute.
            // The progress dialog covers the wait.
            runInBackground(new BackgroundTask() {
                @Override
                public void doInBackground(boolean isCancelled) {
                    originalBitmap = BitmapFactory.decodeFile(imageInfo.getPath());
                    if (originalBitmap != null) {
                        // The blur source is built only when decoding succeeded, so sourceBitmap
                        // stays null otherwise.
                        sourceBitmap = BitmapUtils.createBlurSource(originalBitmap);
                    }
                }

                @Override
                public void onPostExecute() {
                    hideProgress();
                    if (originalBitmap != null) {
                        cropper.setImageBitmap(originalBitmap);
                        // First background: a copy of the source, scaled with factor 10, is
                        // blurred with the initial radius of 50.
                        blurImage.setImageBitmap(BlurUtils.blur(BitmapUtils.scaleDown(copyOfSource(), 10), blurRadius, true));
                    } else {
                        // A file that cannot be decoded closes the editor immediately.
                        finish();
                    }
                }
            });
        }
    }

    // Copies the asset to a temp file and returns its path.
    private String saveAssetToTemp(String assetName) {
        // Copies the asset in 1024-byte chunks to dataDir/temp.png. saveRawResourceToTemp writes
        // the same path, so each call overwrites the last one's file, and the path must be decoded
        // before the next copy.
        String str = "";
        try {
            InputStream in = getAssets().open("ecoticon/" + assetName);
            str = getApplicationInfo().dataDir + "/temp.png";
            OutputStream out = new FileOutputStream(str);

            byte[] buff = new byte[1024];
            int read = 0;

            while ((read = in.read(buff)) != -1) {
                out.write(buff, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        return str;
    }

    // Copies the raw resource to a temp file and returns its path.
    private String saveRawResourceToTemp(int resourceId) {
        // Uses the same chunked copy and the same temp.png path as saveAssetToTemp, so the pattern
        // image must be decoded before another copy runs.
        String str = "";
        try {
            InputStream in = getResources().openRawResource(resourceId);
            str = getApplicationInfo().dataDir + "/temp.png";
            OutputStream out = new FileOutputStream(str);

            byte[] buff = new byte[1024];
            int read = 0;

            while ((read = in.read(buff)) != -1) {
                out.write(buff, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        return str;
    }

    /**
     * Refits the whole image inside the crop area, the counterpart of fillCrop.
     */
    private void resetCropInside() {
        cropper.fitImage();
    }

    /**
     * The Left tab passes -90 and the Right tab passes 90. Four taps on either tab add up to 360
     * degrees and give back the starting orientation.
     */
    private void rotateLeft() {
        if (originalBitmap != null) {
            originalBitmap = BitmapUtils.rotate(originalBitmap, -90);
            cropper.setImageBitmap(originalBitmap);
        }
    }

    private void rotateRight() {
        if (originalBitmap != null) {
            originalBitmap = BitmapUtils.rotate(originalBitmap, 90);
            cropper.setImageBitmap(originalBitmap);
        }
    }

    /**
     * Composes and saves the result. The progress dialog stays up until onPostExecute or the ad
     * callback finishes the activity.
     */
    private void saveImage() {
        showProgress( getString(R.string.str_save_image) );

        // Takes the sticker out of edit mode before the layout is drawn into the output bitmap.
        if (currentSticker != null) currentSticker.setInEdit(false);
        runInBackground(new BackgroundTask() {
            @Override
            public void doInBackground(boolean isCancelled) {

                // The output bitmap takes playerLayout's on-screen size, so the saved resolution
                // is the view's size rather than the source image's size. A 1080-pixel-wide square
                // layout gives 1080 x 1080.
                Bitmap outputBitmap = Bitmap.createBitmap(playerLayout.getWidth(), playerLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(outputBitmap);
                playerLayout.draw(canvas);

                // The input file is deleted and rewritten at the same path, which replaces the
                // user's original image.
                FileUtils.deleteFile(imageInfo.getPath());
                BitmapUtils.saveBitmap(imageInfo.getPath(), outputBitmap);
            }

            @Override
            public void onPostExecute() {
                // With an ad, hiding the dialog, registering with the gallery and finishing wait
                // until the ad's onReady callback.
                if (adChance == 1) {
                    showInterstitialAd(new ActivityCallback() {
                        @Override
                        public void onReady() {
                            hideProgress();
                            addToGallery(imageInfo.getPath());
                            finishWithResult();
                        }
                    });
                } else {
                    hideProgress();
                    addToGallery(imageInfo.getPath());
                    finishWithResult();
                }
            }
        });
    }

    /**
     * Turns edit mode off on the previous sticker, then on for the given one. The view must not be
     * null.
     */
    private void setCurrentSticker(StickerView view) {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
        currentSticker = view;
        currentSticker.setInEdit(true);
    }

    /**
     * The background color picker tints blurImage rather than replacing its bitmap.
     */
    private void setupColorPanel() {
        colorLayout = (LinearLayout) findViewById(R.id.viewColorPick);

        LineColorPicker colorPicker = findViewById(R.id.lineColorPick);
        colorPicker.setColors(colors);
        // The listener is attached after this preselection, so the preselection itself applies no
        // tint.
        colorPicker.setSelectedColor(colors[1]);
        colorPicker.setOnColorChangedListener(new ColorChangeListener() {
            @Override
            public void onColorChanged(int newColor) {
                Log.d(tag, "Selected color " + Integer.toHexString(newColor));
                // The tint covers whatever blurImage currently shows. Pattern picks and blur
                // changes clear it by passing 0.
                blurImage.setColorFilter(newColor);
            }
        });
    }

    /**
     * Builds the pattern tabs and the horizontal item list. Tab i and patternGroups.get(i) share
     * an index because the tabs are added in list order.
     */
    private void setupPatternPanel() {
        patternBar = (AppBarLayout) findViewById(R.id.appBarPattern);
        patternItemBar = (AppBarLayout) findViewById(R.id.appBarPatternItem);
        patternItemBar.getLayoutParams().height = itemSize/2;

        final List<ItemGroup> patternGroups = EditDataProvider.getPatternGroups();
        final RecyclerView recyclerView = (RecyclerView) patternItemBar.findViewById(R.id.recycler_pattern);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The list starts with the first group's items, and each item is half of itemSize.
        final PatternAdapter patternAdapter = new PatternAdapter( this , patternGroups.get(0).getItems(), itemSize / 2 );
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(patternAdapter);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabsPattern);
        tabLayout.setMinimumHeight(itemSize / 2);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // One tab per group, each showing the group icon centered at a third of itemSize square,
        // for example 170 pixels when itemSize is 510.
        for (int i = 0; i < patternGroups.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            RelativeLayout relativeLayout = new RelativeLayout(this);
            ImageView imageView = new ImageView(this);
            relativeLayout.addView(imageView);
            tab.setCustomView(relativeLayout);
            imageView.setImageResource(patternGroups.get(i).getIconRes());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemSize / 3, itemSize / 3);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            imageView.setLayoutParams(layoutParams);
            tabLayout.addTab(tab);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Swaps in the selected group's items and redraws the list.
                patternAdapter.setItems(patternGroups.get(tab.getPosition()).getItems());
                patternAdapter.notifyDataSetChanged();
            }
        });

        ItemClickSupport.attachTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick( RecyclerView recyclerView, int position, View v ) {
                // Clears any color tint so the pattern shows in its own colors.
                blurImage.setColorFilter( 0 );

                // Each group's items are raw resource ids. The id at position in the selected
                // group is copied to temp.png, decoded, passed through createPattern and shown as
                // the background.
                String path = saveRawResourceToTemp( patternGroups.get(tabLayout.getSelectedTabPosition()).getItems()[position] );

                Bitmap bitmap = decodeBitmap(path);
                bitmap = BitmapUtils.createPattern(bitmap);

                blurImage.setImageBitmap(bitmap);
            }
        });

    }

    /**
     * Also sets stickerContainer, which both sticker-adding methods use, so this setup must run
     * before any sticker is added.
     */
    private void setupStickerPanel() {
        stickerContainer = (RelativeLayout) findViewById(R.id.rlMainSticker);

        stickerLayout = (LinearLayout) findViewById(R.id.viewSticker);

        final List<ItemGroup> stickerGroups = EditDataProvider.getStickerGroups();

        stickerBar = (AppBarLayout) findViewById(R.id.appBarSticker);
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabsSticker);
        tabLayout.setMinimumHeight(itemSize / 2);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (int i = 0; i < stickerGroups.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            RelativeLayout relativeLayout = new RelativeLayout(this);
            ImageView imageView = new ImageView(this);
            relativeLayout.addView(imageView);
            tab.setCustomView(relativeLayout);
            imageView.setImageResource(stickerGroups.get(i).getIconRes());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemSize / 3, itemSize / 3);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            imageView.setLayoutParams(layoutParams);
            tabLayout.addTab(tab);
        }

        //GridView
        GridView stickerGrid = (GridView) findViewById(R.id.gridSticker);
        // Six columns share the screen width after seven one-dp gaps. For example, with a width of
        // 1080 and dpToPx(1) of 3, (1080 - 21) / 6 gives 176 pixels per cell.
        int dim = (AppUtils.screenWidth - (7 * dpToPx(1))) / 6;
        stickerGrid.setNumColumns(6);
        stickerGrid.setColumnWidth(dim);

        //Adapters
        final StickerAdapter stickerAdapter = new StickerAdapter( this, stickerGroups.get(0).getItems(), dim);
        stickerGrid.setAdapter(stickerAdapter);

        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id) {
                // The selected group's name is the asset prefix for addStickerFromPack. The panel
                // closes after each pick.
                ItemGroup group = stickerGroups.get(tabLayout.getSelectedTabPosition());
                addStickerFromPack(group.name, position);
                hideStickerPanel();
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Replaces the grid's items with the selected group's items. The tab position
                // indexes stickerGroups because the tabs are added in list order.
                stickerAdapter.setItems(stickerGroups.get(tab.getPosition()).getItems());
                stickerAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setupTextPanel() {
        textLayout = (RelativeLayout) findViewById(R.id.viewText);
        // The panel is two thirds of the screen width tall, for example 720 pixels for a width of
        // 1080.
        textLayout.getLayoutParams().height = (AppUtils.screenWidth*2)/3;

        final EditText edtTyping = (EditText) findViewById(R.id.edtMain);

        // This font styles the sample rows built below.
        fontTypeface = Typeface.createFromAsset(getAssets(), "font/UNI.TTF");

        LinearLayout listText = (LinearLayout) findViewById(R.id.llListText);

        // One row per sample string. id keeps the index for the row's click handler.
        for (int i = 0; i < getTextSamples().length; i++) {
            final int id = i;
            final View view1 = View.inflate(this, R.layout.item_text, null);
            ImageView imageView = (ImageView) view1.findViewById(R.id.imgBg);
            imageView.getLayoutParams().height = itemSize / 3;
            final TextView txtNumber = (TextView) view1.findViewById(R.id.txtNumber);
            txtNumber.getLayoutParams().height = itemSize / 3;
            txtNumber.setText(getTextSamples()[i]);
            txtNumber.setTypeface(fontTypeface);
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On the first click, the row is stored, painted dark and then painted
                    // primary, so it ends up highlighted. Clicking the highlighted row again does
                    // nothing. Clicking another row paints the old one dark and the new one
                    // primary.
                    if (selectedTextItem == null) {
                        selectedTextItem = view1;
                    } else if (selectedTextItem == view1) {
                        return;
                    }
                    selectedTextItem.findViewById(R.id.imgBg).setBackgroundColor(ContextCompat.getColor(EditPhotoActivity.this, R.color.colorPrimaryDark));
                    selectedTextItem = view1;
                    selectedTextItem.findViewById(R.id.imgBg).setBackgroundColor(ContextCompat.getColor(EditPhotoActivity.this, R.color.colorPrimary));
                    // getTextSamples is called again here, so time-based samples carry the time of
                    // the click.
                    edtTyping.setText(getTextSamples()[id]);
                }
            });
            listText.addView(view1);
        }

        LinearLayout llListFont = (LinearLayout) findViewById(R.id.llListFont);
        llListFont.getLayoutParams().height = itemSize / 3;
        // Each fonts_items entry is a file name under the assets font folder. Each row previews
        // its font with the strFont label.
        for (String item : getResources().getStringArray(R.array.fonts_items)) {
            View view = View.inflate(this, R.layout.row_typeface, null);
            final Typeface typeface = Typeface.createFromAsset(getAssets(), "font/" + item);
            TextView textView = (TextView) view.findViewById(R.id.txt_name);
            textView.setTypeface(typeface);
            textView.getLayoutParams().height = itemSize / 3;
            textView.getLayoutParams().width = itemSize / 3;
            textView.setText(getResources().getString(R.string.strFont));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Changes the font of the text being typed, so the captured sticker uses it.
                    edtTyping.setTypeface(typeface);
                    fontTypeface = typeface;
                }
            });
            llListFont.addView(view);
        }

        final LineColorPicker textColorPicker = findViewById(R.id.lineColorPickText);
        textColorPicker.getLayoutParams().height = itemSize / 3;
        textColorPicker.setColors(colors);
        // Text starts with the first palette color, while the background picker starts with the
        // second.
        textColorPicker.setSelectedColor(colors[0]);
        textColorPicker.setOnColorChangedListener(new ColorChangeListener() {
            @Override
            public void onColorChanged(int newColor) {
                edtTyping.setTextColor(newColor);
                edtTyping.setHintTextColor(newColor);
            }
        });

        SeekBar textSizeSlider = findViewById(R.id.sliderAlphaText);
        textSizeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The slider value is a size in pixels, so a progress of 48 gives 48-pixel text.
                edtTyping.setTextSize(TypedValue.COMPLEX_UNIT_PX, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The slider starts at the current text size, truncated to whole pixels.
        textSizeSlider.setProgress((int) edtTyping.getTextSize());

        findViewById(R.id.imgSetCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTextPanel();
            }
        });
        findViewById(R.id.imgSetFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty box is ignored, and the panel stays open.
                if (edtTyping.getText().toString().length() == 0) return; // Ignore empty string.

                // Removes the background, cursor, selection and error marks so that only the text
                // is drawn into the bitmap.
                edtTyping.setBackgroundColor(ContextCompat.getColor(EditPhotoActivity.this, R.color.colorTranparent));
                edtTyping.setCursorVisible(false);
                edtTyping.setSelectAllOnFocus(false);
                edtTyping.setError(null);
                edtTyping.setSelected(false);
                edtTyping.clearComposingText();
                // The bitmap is the EditText's current size. The view is laid out at the origin so
                // that it draws at 0,0 on the canvas.
                Bitmap b = Bitmap.createBitmap(edtTyping.getWidth(), edtTyping.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                edtTyping.layout(0, 0, edtTyping.getWidth(), edtTyping.getHeight());
                edtTyping.draw(c);

                // The text becomes a bitmap sticker and can no longer be edited as text. The
                // cursor comes back for the next entry.
                addStickerView(b);
                edtTyping.setCursorVisible(true);
                hideTextPanel();
            }
        });

        findViewById(R.id.imgSetFont).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the font strip and raises its scroll container above the other text
                // controls.
                llListFont.setVisibility(View.VISIBLE);
                findViewById(R.id.hzFont).bringToFront();
            }
        });
        findViewById(R.id.imgSetColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the text color picker and raises it above the other text controls.
                textColorPicker.setVisibility(View.VISIBLE);
                textColorPicker.bringToFront();
            }
        });
    }

    /**
     * Set up the tabs for the tools.
     */
    private void setupToolsMenu() {
        //Tabs
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabsToolsMenu);
        // Selected and unselected tabs use the same text color.
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.textColorPrimary), ContextCompat.getColor(this, R.color.textColorPrimary));
        // Tabs are added in toolItems order, which must match the ToolTab order that showToolPanel
        // indexes by position.
        List<ToolbarItem> items = new ToolbarItem().toolItems();
        for (ToolbarItem item : items)
            tabLayout.addTab(tabLayout.newTab().setText(item.getLabel()).setIcon(item.getIconRes()));
        // The first tab is selected before the listener is attached, so no panel opens at start.
        tabLayout.getTabAt(0).select();
        tabLayout.getLayoutParams().height = itemSize / 2;
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                ToolTab toolTab = ToolTab.values()[tab.getPosition()];
                if (toolTab == ToolTab.STICKER) {
                    showStickerPanel();
                }
                if (toolTab == ToolTab.TEXT) {
                    showTextPanel();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Opens the panel for the tapped tool by its position.
                showToolPanel(tab.getPosition());
            }
        });

        // Builds the action tabs and then every tool panel, so all panel fields are set before the
        // user can tap a tab.
        setupMainTabs();

        setupPatternPanel();
        setupColorPanel();
        setupStickerPanel();
        setupTextPanel();
    }

    /**
     * Builds the icon-only action tabs in actionItems order, which must match ImageAction.
     */
    private void setupMainTabs() {
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabsTools);
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.textColorPrimary), ContextCompat.getColor(this, R.color.textColorPrimary));
        List<ToolbarItem> items = new ToolbarItem().actionItems();
        for (ToolbarItem item : items) {
            tabLayout.addTab(tabLayout.newTab().setIcon(item.getIconRes()));
        }

        // Select and reselect both apply the action, so repeated taps repeat it. Two taps on Right
        // turn the image 180 degrees.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                applyImageAction(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                applyImageAction(tab.getPosition());
            }
        });
    }

    /**
     * The blur, color and tools panels are never hidden by showToolPanel, so bringToFront is what
     * places them above the other panels.
     */
    private void showBlurPanel() {
        blurLayout.setVisibility(View.VISIBLE);
        blurLayout.bringToFront();
    }

    private void showColorPanel() {
        colorLayout.setVisibility(View.VISIBLE);
        colorLayout.bringToFront();
    }

    private void showPatternPanel() {
        patternBar.setVisibility(View.VISIBLE);
        patternItemBar.setVisibility(View.VISIBLE);
        patternBar.bringToFront();
    }

    private void showStickerPanel() {
        stickerBar.setVisibility(View.VISIBLE);
        stickerLayout.setVisibility(View.VISIBLE);
        stickerBar.bringToFront();
    }

    private void showTextPanel() {
        textLayout.setVisibility(View.VISIBLE);
        textLayout.bringToFront();
    }

    private void showToolsPanel() {
        toolsBar.setVisibility(View.VISIBLE);
        toolsBar.bringToFront();
    }

    /**
     * Adds a bitmap built from text as a sticker. The bitmap is used at the size it was drawn,
     * unlike pack stickers, which are resized. The sticker gets the same delete, edit and to-top
     * callbacks as pack stickers.
     */
    private void addStickerView(Bitmap bitmap) {
        final StickerView newSticker = new StickerView(this, false);
        newSticker.setBitmap(bitmap);
        final RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        stickerContainer.addView(newSticker, param);
        final StickerHolder holder = new StickerHolder(newSticker, bitmap);

        setCurrentSticker(newSticker);

        newSticker.setOperationListener(new StickerView.StickerListener() {

            @Override
            public void onDeleteClick() {
                stickerContainer.removeView(holder.stickerView);
            }

            @Override
            public void onEdit(StickerView newSticker1) {
                currentSticker.setInEdit(false);
                currentSticker = newSticker1;
                currentSticker.setInEdit(true);
            }

            @Override
            public void onTop(StickerView newSticker) {
                // Re-adding the view puts the text sticker above its siblings, as for pack
                // stickers.
                stickerContainer.removeView(holder.stickerView);
                stickerContainer.addView(newSticker, param);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Toolbar back, the home item and the system back button all end here with
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, ahead of any view setup.
        AppUtils.setupActivity(this);

        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_edit_photo);

        toolbar = (ToolbarView) findViewById(R.id.mMainToolbar);
        toolbar.setToolbarListener(this);
        toolbar.setTitleText(getString(R.string.edit_activity_name));
        toolbar.setSaveButtonText(getString(R.string.strSave));

        // itemSize is the height left after two fixed bars and the square edit area. For example,
        // with a 1920 x 1080 screen and dpToPx(50) and dpToPx(60) returning 150 and 180, it is
        // 1920 - 1410 = 510.
        itemSize = AppUtils.screenHeight - ( dpToPx(50) + dpToPx(60) + AppUtils.screenWidth );

        initViews();
    }

    /**
     * Ends sticker editing, hides the panels that can overlap, then opens the panel that matches
     * the ToolTab at the given position.
     */
    private void showToolPanel(int type) {
        if ( currentSticker != null ) currentSticker.setInEdit( false );

        hidePatternPanel();
        hideStickerPanel();
        // Only the pattern, sticker and text panels are hidden here, and the other panels are
        // raised with bringToFront.
        textLayout.setVisibility(View.GONE);

        ToolTab tab = ToolTab.values()[type];
        switch( tab )
        {
            case BLUR:
                showBlurPanel();
                break;

            case PATTERN:
                showPatternPanel();
                break;

            case COLOR:
                showColorPanel();
                break;

            case STICKER:
                showStickerPanel();
                break;

            case TEXT:
                showTextPanel();
                break;

            case TOOLS:
                showToolsPanel();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is handled like back, and the item is still passed on to super.
        if ( item.getItemId() == android.R.id.home ) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // Only the label follows the drag. The blur is computed once, in onStopTrackingTouch.
        blurLabel.setText("Blur: " + progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The final slider value becomes the radius for later blur previews.
        blurRadius = seekBar.getProgress();
        if (sourceBitmap != null) {
            // Clear any color filter before applying the new blur radius.
            blurImage.setColorFilter( 0 );
            // A radius of 0 shows the scaled source without blur.
            if ( blurRadius <= 0 ) {
                showUnblurredPreview();
            }
            else {
                previewBlur( blurRadius );
            }
        }
    }

    /**
     * Scales a copy of the source with factor 2 and blurs it with blurRadius. The progress
     * argument only gates the display.
     */
    public void previewBlur(int progress) {
        Bitmap scaledSource = BitmapUtils.scaleDown(copyOfSource(), 2);
        if (scaledSource != null) {
            Bitmap blurred = BlurUtils.blur(scaledSource, blurRadius, true);
            // The result is shown only when the blur returned a live bitmap and the requested
            // progress is not 0.
            if (blurred != null && !blurred.isRecycled() && progress != 0) {
                blurImage.setImageBitmap(blurred);
            }
        }
    }

    /**
     * Shows a copy of the source scaled with factor 2, without blur. Does nothing before the image
     * has loaded.
     */
    public void showUnblurredPreview() {
        Bitmap scaledSource = BitmapUtils.scaleDown(copyOfSource(), 2);
        if (scaledSource != null) {
            blurImage.setImageBitmap(scaledSource);
        }
    }

    /**
     * The toolbar's save button starts the save, which finishes the activity when it completes.
     */
    @Override
    public void onToolbarDone() {
        saveImage();
    }

    /**
     * Ordinals match the action-tab positions built from actionItems.
     */
    public enum ImageAction {
        FILL, INSIDE, LEFT, RIGHT, HORIZONTAL, VERTICAL
    }

    /**
     * Ordinals match the tool-tab positions built from toolItems.
     */
    public enum ToolTab {
        BLUR, PATTERN, COLOR, STICKER, TEXT, TOOLS
    }

    /**
     * A label and icon pair for one tab. The no-argument constructor only serves to call toolItems
     * and actionItems.
     */
    private class ToolbarItem {
        private int iconRes = -1;

        private String label = "";

        ToolbarItem() {
        }

        ToolbarItem(String label, int iconRes) {
            this.label = label;
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Order here fixes the tool-tab positions, which ToolTab.values() reads by index.
         */
        ArrayList<ToolbarItem> toolItems() {
            ArrayList<ToolbarItem> items = new ArrayList<>();
            items.add(new ToolbarItem("BLUR", R.drawable.ic_invert_colors));
            items.add(new ToolbarItem("PATTERN", R.drawable.ic_texture));
            items.add(new ToolbarItem("COLOR", R.drawable.ic_palette));
            items.add(new ToolbarItem("STICKER", R.drawable.ic_insert_emoticon));
            items.add(new ToolbarItem("TEXT", R.drawable.ic_format_color));
            items.add(new ToolbarItem("TOOLS", R.drawable.ic_tune));
            return items;
        }

        /**
         * Order here fixes the action-tab positions, which ImageAction.values() reads by index.
         * Only the icons are used for these tabs.
         */
        ArrayList<ToolbarItem> actionItems() {
            ArrayList<ToolbarItem> actions = new ArrayList<>();
            actions.add(new ToolbarItem("Fill", R.mipmap.ic_fullscreen_white));
            actions.add(new ToolbarItem("Inside", R.mipmap.ic_fullscreen_exit_white));
            actions.add(new ToolbarItem("Left", R.mipmap.ic_rotate_left_white));
            actions.add(new ToolbarItem("Right", R.mipmap.ic_rotate_right_white));
            actions.add(new ToolbarItem("Horizontal", R.mipmap.ic_flip_h_white));
            actions.add(new ToolbarItem("Vertical", R.mipmap.ic_flip_v_white));
            return actions;
        }
    }
}
