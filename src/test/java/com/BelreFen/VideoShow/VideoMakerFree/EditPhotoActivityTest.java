/*
 * Runs EditPhotoActivity under Robolectric, with native graphics on a 360x720 dp mdpi screen, and
 * checks the pixels of the saved result. photo() writes a JPEG that is red on the left and blue on
 * the right. start() opens the editor on that file and waits until the cropper shows it. tap, tab
 * and tool make touches and tab selections, idling the paused main looper so that posted work
 * runs. The main test visits every tool panel, saves, and decodes the file to check its size,
 * background, orientation and sticker. The other tests check that back cancels without writing and
 * that an empty text adds nothing.
 */
package com.BelreFen.VideoShow.VideoMakerFree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.BelreFen.VideoShow.VideoMakerFree.edit.CropperView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import model.ImageInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-mdpi")
public class EditPhotoActivityTest {
    /**
     * The two colours differ by 380 in summed channel distance, far beyond assertColor's tolerance
     * of 60, so JPEG loss cannot make one pass for the other.
     */
    private static final int RED = Color.rgb(220, 30, 30), BLUE = Color.rgb(30, 30, 220);

    /** A 400x300 JPEG, red on the left half and blue on the right. */
    private String photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(RED);
        // Clipping to the right half makes the second fill cover only x 200 to 400.
        canvas.clipRect(200, 0, 400, 300);
        canvas.drawColor(BLUE);
        File file = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // High quality keeps the decoded colours close to RED and BLUE.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls the condition, idling the main looper on each pass so that posted results are
        // delivered, and fails once 20 seconds have passed.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs any callbacks queued just after the condition turned true, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the editor as SortAndEditActivity's edit button does. */
    private EditPhotoActivity start(String path) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPhotoActivity.class)
                .putExtra(AppConstants.pathNewKey, new ImageInfo(1, "photo.jpg", path));
        final EditPhotoActivity activity = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
        final CropperView cropper = activity.findViewById(R.id.image_crop);
        waitFor(() -> cropper.getmImageView().getDrawable() != null);
        return activity;
    }

    private void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, 50 ms apart, count as a tap. On a SeekBar this jumps
        // the progress to the touched position.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void tab(Activity activity, int tabsId, int position) {
        ((TabLayout) activity.findViewById(tabsId)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects a tool tab, named as ToolTab; its own panel shows, drawn on top of the others. */
    private void tool(Activity activity, int position) {
        tab(activity, R.id.tabsToolsMenu, position);
        TabLayout tabs = activity.findViewById(R.id.tabsToolsMenu);
        // The tab label must equal the ToolTab constant at the same position, which ties the tab
        // order to the enum order.
        assertEquals(EditPhotoActivity.ToolTab.values()[position].name(), tabs.getTabAt(position).getText().toString());
        // Listed in ToolTab order, so panels[i] is the panel that belongs to tab i.
        int[] panels = {R.id.llBlur, R.id.appBarPattern, R.id.viewColorPick, R.id.appBarSticker, R.id.viewText, R.id.appBarTools};
        View panel = activity.findViewById(panels[position]);
        ViewGroup parent = (ViewGroup) panel.getParent();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Siblings that are added later are drawn later, so the selected panel must be the last
        // child to appear on top.
        assertSame(panel, parent.getChildAt(parent.getChildCount() - 1));
    }

    private void assertColor(int expected, int actual) {
        // Sums the absolute differences of the three channels. For example, a drift of 10 in each
        // channel gives 30, which passes the limit of 60.
        int diff = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), diff < 60);
    }

    @Test
    public void blursPatternsColoursAddsStickersTurnsAndSavesOverThePhoto() throws Exception {
        String path = photo();
        EditPhotoActivity activity = start(path);
        ImageView background = activity.findViewById(R.id.image_blur);

        Drawable firstBlur = background.getDrawable();
        View slider = activity.findViewById(R.id.seekbarBlur);
        // Tapping 30% along the slider sets the blur. The label must then show the resulting
        // progress, and the background must get a new drawable.
        tap(slider, slider.getWidth() * 0.3f, slider.getHeight() / 2f);
        int radius = ((android.widget.SeekBar) slider).getProgress();
        assertEquals("Blur: " + radius + "%", ((TextView) activity.findViewById(R.id.tvBlur)).getText().toString());
        assertNotSame(firstBlur, background.getDrawable());

        tool(activity, 1);
        Drawable blurred = background.getDrawable();
        ((RecyclerView) activity.findViewById(R.id.recycler_pattern)).getChildAt(1).performClick();
        assertNotSame(blurred, background.getDrawable());

        tool(activity, 2);
        View picker = activity.findViewById(R.id.lineColorPick);
        int[] colors = activity.getResources().getIntArray(R.array.color_items);
        // If the n swatches share the width equally, swatch i covers i to i+1 times width/n, so
        // 6.5 falls in the middle of swatch 6. The saved background is later checked against
        // colors[6].
        tap(picker, picker.getWidth() * 6.5f / colors.length, picker.getHeight() / 2f);

        tool(activity, 3);
        GridView stickers = activity.findViewById(R.id.gridSticker);
        // Adds the first sticker in the grid.
        stickers.performItemClick(stickers.getChildAt(0), 0, 0);

        tool(activity, 4);
        ((EditText) activity.findViewById(R.id.edtMain)).setText("Hi");
        activity.findViewById(R.id.imgSetFinish).performClick();
        // Two children: the sticker added earlier and the new text.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.rlMainSticker)).getChildCount());

        tool(activity, 5);
        // The tools tabs at positions 3 and 5 apply the turn and the flip that the pixel checks
        // below expect.
        tab(activity, R.id.tabsTools, 3);
        tab(activity, R.id.tabsTools, 5);
        // Returning to the blur tab before saving also checks that the panels can be switched
        // back.
        tool(activity, 0);

        activity.findViewById(R.id.toolbar_done).performClick();
        // The save finishes asynchronously, so the test waits until the activity is finishing.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        Bitmap saved = BitmapFactory.decodeFile(path);
        // At mdpi, 360 px equals the 360 dp screen width, and the output is square.
        assertEquals(360, saved.getWidth());
        assertEquals(360, saved.getHeight());
        // Beside the photo: the pattern under the picked colour.
        assertColor(colors[6], saved.getPixel(5, 5));
        // Turned right, then flipped upside down: blue on top, red at the bottom.
        assertColor(BLUE, saved.getPixel(180, 8));
        // Turning the 400x300 photo right puts its red left half on top, and the flip then puts
        // blue on top. Fitted to a height of 360, the photo is 270 wide with 45 px on each side,
        // so x = 180 lies inside it and x = 5 lies on the background.
        assertColor(RED, saved.getPixel(180, 352));
        // The green sticker over the middle.
        assertColor(Color.rgb(0, 200, 0), saved.getPixel(180, 120));
    }

    @Test
    public void backCancelsAndLeavesThePhotoAsItWas() throws Exception {
        String path = photo();
        // Keeps the original bytes so the file can be compared exactly after cancelling.
        byte[] before = Files.readAllBytes(new File(path).toPath());
        EditPhotoActivity activity = start(path);
        // Makes an edit that would change the file if it were saved.
        tab(activity, R.id.tabsTools, 3);

        activity.findViewById(R.id.toolbar_back).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertArrayEquals(before, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void theTickWithAnEmptyTextAddsNothing() throws Exception {
        EditPhotoActivity activity = start(photo());
        // Opens the text panel without typing anything.
        tab(activity, R.id.tabsToolsMenu, 4);

        activity.findViewById(R.id.imgSetFinish).performClick();

        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.rlMainSticker)).getChildCount());
        // The text panel stays open instead of closing as it does after adding text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewText).getVisibility());
    }
}
