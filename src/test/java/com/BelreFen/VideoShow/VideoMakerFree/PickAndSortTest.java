/*
 * Robolectric tests with native graphics that drive the pick screen and the sort screen through
 * their views. Photos are written as real JPEG files, DeviceMedia is installed before the album
 * opens, and clicks pick or remove photos while a simulated finger drag reorders the sort grid.
 * Each test then checks the Intent the screen starts and the numbered image files it leaves for
 * the next screen. The helpers idle the main looper for set spans, and waitForStart also sleeps in
 * real time so work on other threads can post its result back.
 */
package com.BelreFen.VideoShow.VideoMakerFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import host.DeviceMedia;
import model.ImageInfo;
import utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickAndSortTest {

    /**
     * Centre colours of the sort-screen photos by index; sortScreen reads COLORS[i], so it can
     * build at most four photos, and a fifth throws ArrayIndexOutOfBoundsException.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    /**
     * Writes a solid-colour w x h JPEG at quality 95 into DCIM/Trip under external storage,
     * creating the folder and overwriting any file of that name. A nonzero orientation is only
     * written afterwards as the EXIF tag, so the pixels stay as drawn and only the tag says how to
     * turn them; 0 writes no tag at all.
     */
    static File photo(String name, int w, int h, int color, int orientation) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip/" + name);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(f.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
            exif.saveAttributes();
        }
        return f;
    }

    /**
     * Advances the main looper's clock by ms and runs every posted or delayed task that falls due,
     * without waiting in real time.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls up to 400 rounds of 20 ms idle plus 20 ms real sleep, about 16 s in all, and then
     * fails with an AssertionError. getNextStartedActivity removes the Intent it returns, so each
     * start can be awaited only once.
     */
    static Intent waitForStart(Activity activity) throws Exception {
        for (int i = 0; i < 400; i++) {
            idle(20);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started");
    }

    /**
     * Idles 50 ms first so a pending layout pass binds the holders; a position that is not laid
     * out gives a null holder and a NullPointerException here.
     */
    static View item(RecyclerView rv, int position) {
        idle(50);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Installs DeviceMedia, opens the pick screen visible, waits for the grid's adapter and clicks
     * the grid's first item; the later helpers read pick.imageAdapter after this click.
     */
    static PickImageActivity openAlbum() throws Exception {
        DeviceMedia.install(RuntimeEnvironment.getApplication());
        PickImageActivity pick = Robolectric.buildActivity(PickImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PickImageActivity.class)).setup().visible().get();
        RecyclerView grid = pick.findViewById(R.id.recyclerView);
        // The adapter is set some time after setup(), so this loops with real sleeps for at most
        // 200 rounds; if it never comes, item() fails below.
        for (int i = 0; i < 200 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle(20);
        }
        item(grid, 0).performClick();
        return pick;
    }

    /**
     * Clicks every grid item whose path ends with name, so a suffix shared by several files clicks
     * all of them and no match clicks nothing. Each call is one more pick, so calling it twice
     * picks the same photo twice.
     */
    static void pickImage(PickImageActivity pick, String name) {
        RecyclerView grid = pick.findViewById(R.id.recyclerView);
        for (int i = 0; i < pick.imageAdapter.getItemCount(); i++) {
            if (pick.imageAdapter.getImage(i).getPath().endsWith(name)) item(grid, i).performClick();
        }
    }

    /**
     * Decodes the file and returns its centre pixel as an ARGB int, for example at (32, 24) for a
     * 64 x 48 photo; a file that can't be decoded gives a NullPointerException.
     */
    static int colorAt(String path) {
        Bitmap b = BitmapFactory.decodeFile(path);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void picksPhotosAndWritesUprightCopies() throws Exception {
        photo("a.jpg", 120, 80, Color.RED, 0);
        // b.jpg is stored 90 x 60 but tagged ROTATE_90, so its upright copy is 60 x 90, taller
        // than wide, which is how the loop below tells it from a (wider) and c (square).
        photo("b.jpg", 90, 60, Color.GREEN, ExifInterface.ORIENTATION_ROTATE_90);
        photo("c.jpg", 64, 64, Color.BLUE, 0);
        // d.jpg is first written as a real JPEG and then overwritten with plain text, so it keeps
        // its .jpg name but can't be decoded.
        Files.write(photo("d.jpg", 8, 8, Color.BLACK, 0).toPath(), "not a photo".getBytes());
        PickImageActivity pick = openAlbum();
        // Done with nothing picked only shows the minimum-count toast.
        pick.findViewById(R.id.toolbar_done).performClick();
        assertEquals(pick.getString(R.string.strMinPhotoCount), ShadowToast.getTextOfLatestToast());

        pickImage(pick, "a.jpg");
        pickImage(pick, "b.jpg");
        pickImage(pick, "c.jpg");
        RecyclerView strip = pick.findViewById(R.id.rc_selected_photos);
        // Deletes the second of the three picks (b.jpg) from the selected strip, leaving a and c.
        item(strip, 1).findViewById(R.id.ivSelectedDelete).performClick();
        assertEquals(2, strip.getAdapter().getItemCount());
        pick.findViewById(R.id.toolbar_done).performClick();
        assertEquals(SortAndEditActivity.class.getName(), waitForStart(pick).getComponent().getClassName());

        // Back from Sort, one more, one picked twice and one that can't be decoded: every Done
        // copies from the picked files and leaves out what can't be read.
        pickImage(pick, "b.jpg");
        pickImage(pick, "a.jpg");
        pickImage(pick, "d.jpg");
        // a, c, b, a, d: the selection keeps both the duplicate and the file that can't be
        // decoded.
        assertEquals(5, pick.selectedImages.size());
        pick.findViewById(R.id.toolbar_done).performClick();
        Intent next = waitForStart(pick);
        assertEquals(SortAndEditActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<ImageInfo> images = next.getParcelableArrayListExtra("ARRAY_IMAGE");
        // Five picks give four images: d.jpg is left out and the duplicate a stays.
        assertEquals(4, images.size());
        // The expected order is the pick order with d dropped. Each copy is told apart by shape
        // alone: wider than tall is a (120 x 80), square is c (64 x 64) and taller is b (60 x 90
        // once upright).
        String[] names = {"a", "c", "b", "a"}, sizes = new String[4];
        for (int i = 0; i < 4; i++) {
            // Copies are named by their list position as hidden files .0.jpg to .3.jpg in the temp
            // image folder, whatever the source name was.
            String copy = FileUtils.getTempImageDir() + "/." + i + ".jpg";
            assertEquals(copy, images.get(i).getPath());
            Bitmap b = BitmapFactory.decodeFile(copy);
            assertEquals(names[i], b.getWidth() > b.getHeight() ? "a" : b.getWidth() == b.getHeight() ? "c" : "b");
            sizes[i] = b.getWidth() + "x" + b.getHeight();
        }
        // Both copies of a.jpg come out at the same size, so a repeated pick is written the same
        // way as the first.
        assertEquals(sizes[0], sizes[3]);
    }

    @Test
    public void stopsAtFiftyPhotos() throws Exception {
        photo("a.jpg", 40, 30, Color.RED, 0);
        PickImageActivity pick = openAlbum();
        // 51 picks of the same photo: the 51st is refused, leaving 50, and the toast is
        // strMaxPhotoCount formatted with 50.
        for (int i = 0; i < 51; i++) pickImage(pick, "a.jpg");
        assertEquals(50, pick.selectedImages.size());
        assertEquals(String.format(pick.getString(R.string.strMaxPhotoCount), 50), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the sort screen as the pick screen does, with ARRAY_IMAGE holding count 64 x 48 photos
     * p0, p1 and so on in COLORS order; each ImageInfo gets -1, the name and the path.
     */
    static SortAndEditActivity sortScreen(int count) throws Exception {
        ArrayList<ImageInfo> images = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            images.add(new ImageInfo(-1, "p" + i, photo("p" + i + ".jpg", 64, 48, COLORS[i], 0).getPath()));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SortAndEditActivity.class)
                .putParcelableArrayListExtra("ARRAY_IMAGE", images);
        return Robolectric.buildActivity(SortAndEditActivity.class, intent).setup().visible().get();
    }

    /**
     * Simulates a drag: ACTION_DOWN at the centre of the from item, then 1 s of idle, longer than
     * Android's long-press timeout. It follows with 20 ACTION_MOVE steps 30 ms apart toward 1.2
     * times the offset to the to item, and ACTION_UP there. For example, items 100 px apart move
     * the finger 120 px, 6 px per step.
     */
    static void drag(RecyclerView rv, int from, int to) {
        View a = item(rv, from), b = item(rv, to);
        float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
        // a little past the target's centre, as a finger does
        float dx = (b.getLeft() - a.getLeft()) * 1.2f, dy = (b.getTop() - a.getTop()) * 1.2f;
        // Every event keeps down time t while its event time advances, as the events of one
        // gesture must.
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(1000);
        for (int i = 1; i <= 20; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * i / 20, y + dy * i / 20, 0));
            idle(30);
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle(500);
    }

    /**
     * Opens the duration dialog with btnTime, clicks the list row at position, then the given
     * action button; the test below shows the row only takes effect on POSITIVE.
     */
    static void chooseDuration(SortAndEditActivity sort, int position, DialogAction button) {
        sort.findViewById(R.id.btnTime).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        idle(50);
        dialog.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
        dialog.getActionButton(button).performClick();
    }

    @Test
    public void sortsAndWritesNumberedPhotosForTheSlideshow() throws Exception {
        SortAndEditActivity sort = sortScreen(4);
        // Down the first of three columns
        drag((RecyclerView) sort.findViewById(R.id.dynamic_grid), 0, 3);

        // Row 4 of the duration list is the 2.0 s entry, shown as "Time(2.0s)".
        chooseDuration(sort, 4, DialogAction.POSITIVE);
        assertEquals("Time(2.0s)", ((TextView) sort.findViewById(R.id.tvTime)).getText().toString());
        // Cancel keeps the duration in use.
        chooseDuration(sort, 0, DialogAction.NEGATIVE);

        sort.findViewById(R.id.toolbar_done).performClick();
        Intent next = waitForStart(sort);
        assertEquals(VideoMakerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2.0f, next.getFloatExtra(SortAndEditActivity.DURATION_EXTRA, 0), 0);
        // Dragging p0 (red) to position 3 puts it last and moves the other three up one place:
        // green, blue, yellow, red.
        int[] order = {Color.GREEN, Color.BLUE, Color.YELLOW, Color.RED};
        // The images folder holds exactly the four numbered copies and nothing else.
        assertEquals(4, new File(FileUtils.getImagesDirectory()).list().length);
        for (int i = 0; i < 4; i++) {
            int c = colorAt(FileUtils.getImagesDirectory() + "/." + i + ".jpg");
            // JPEG shifts colours slightly, so each channel only has to lie within 40 of the
            // expected one; the failure message is the pixel in hex.
            assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - Color.red(order[i])) < 40
                    && Math.abs(Color.green(c) - Color.green(order[i])) < 40
                    && Math.abs(Color.blue(c) - Color.blue(order[i])) < 40);
        }
    }

    @Test
    public void theLastPhotoStays() throws Exception {
        SortAndEditActivity sort = sortScreen(2);
        RecyclerView grid = sort.findViewById(R.id.dynamic_grid);
        // Deleting down to one photo works, but deleting the last one is refused with a toast and
        // the count stays at 1.
        item(grid, 0).findViewById(R.id.ivSortDelete).performClick();
        assertEquals(1, grid.getAdapter().getItemCount());
        item(grid, 0).findViewById(R.id.ivSortDelete).performClick();
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("You can't make video with 0 image!", ShadowToast.getTextOfLatestToast());
    }
}
