/*
 * Tests the saved-videos screen: two sample videos are written, and the Intent that MainActivity's
 * My Videos button starts is used to build StudioVideoActivity. The list is then laid out at a
 * fixed size so its rows exist and can be read. Each row's overflow popup is used to share and to
 * delete, and chooseMenu finds the popup's ListView with findList and clicks by position, idling
 * the main looper before and after.
 */
package com.BelreFen.VideoShow.VideoMakerFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import host.DeviceMedia;
import host.SampleMedia;
import utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class StudioVideoActivityTest {

    /**
     * Depth-first search of the view tree; returns the view itself if it is a ListView, else the
     * first one among its descendants, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the row's overflow menu and picks the item at menuPosition (0 share, 1 delete). */
    private static void chooseMenu(RecyclerView recycler, int row, int menuPosition) {
        recycler.getChildAt(row).findViewById(R.id.overflow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // With a null view, performItemClick still calls the list's item-click listener with that
        // position and id, as a tap on the row would.
        menu.performItemClick(null, menuPosition, menuPosition);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The activity is built without visible(), so this explicit measure and layout at an exact
     * 1080 x 1920 is what creates the rows. It is run again after a delete so getChildCount
     * reflects the current list.
     */
    private static RecyclerView layout(RecyclerView recycler) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler;
    }

    @Test
    public void listsSharesAndDeletesSavedVideos() {
        File older = SampleMedia.makeVideo(new File(FileUtils.getVideosDirectory(), "older.mp4"), 160, 120, 2, 0);
        File newer = SampleMedia.makeVideo(new File(FileUtils.getVideosDirectory(), "newer.mp4"), 160, 120, 3, 0);
        // Backdates older by one minute so the two files differ in modification time; the rows are
        // expected newest first.
        older.setLastModified(newer.lastModified() - 60000);
        DeviceMedia.install(RuntimeEnvironment.getApplication());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnMyVideos).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        StudioVideoActivity activity = Robolectric.buildActivity(StudioVideoActivity.class, opened).setup().get();
        RecyclerView recycler = layout((RecyclerView) activity.findViewById(R.id.recycler_my_video));
        assertEquals(2, recycler.getChildCount());
        // Titles drop the .mp4 extension, and the count fields show durations as mm:ss, 3 s and 2
        // s here.
        assertEquals("newer", ((TextView) recycler.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("00:03", ((TextView) recycler.getChildAt(0).findViewById(R.id.count)).getText().toString());
        assertEquals("00:02", ((TextView) recycler.getChildAt(1).findViewById(R.id.count)).getText().toString());

        chooseMenu(recycler, 0, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Sharing goes through a chooser whose wrapped send Intent carries the newest file.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("newer.mp4"));

        // Cancelling the delete dialog must leave the file on disk.
        chooseMenu(recycler, 0, 1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(newer.exists());
        chooseMenu(recycler, 0, 1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(newer.exists());
        // After a delete, a fresh layout shows one row and the empty text stays hidden while a
        // video remains.
        assertEquals(1, layout(recycler).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tvEmpty).getVisibility());

        chooseMenu(recycler, 0, 1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(older.exists());
        // Deleting the last video shows the empty text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmpty).getVisibility());
    }
}
