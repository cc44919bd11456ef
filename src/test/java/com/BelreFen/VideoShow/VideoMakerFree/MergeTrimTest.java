/*
 * Checks merging and trimming against real video files. clip() writes sample videos and installs
 * them as device media so the picker lists them. run() executes the bundled ffmpeg and ffprobe
 * binaries to measure durations and sample pixels. The tests go from the launcher through the
 * video picker into MergeActivity, drag range bars, choose the pad colour, save through the name
 * dialog, and inspect the output and the temporary segments. Other tests pass results straight to
 * EncodeCallback to check where they are routed, or give the activity unreadable clips.
 */
package com.BelreFen.VideoShow.VideoMakerFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import org.bytedeco.javacpp.Loader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import app.gallery.VideoItem;
import colors.ColorPalette;
import host.DeviceMedia;
import host.SampleMedia;
import utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class MergeTrimTest {

    /** A 2 s blue clip with a tone, rotation tagged as phones do; older by age x 10 s. */
    private static File clip(String name, int w, int h, int rotation, int age) throws Exception {
        File f = SampleMedia.makeVideo(new File(Environment.getExternalStorageDirectory(), name + ".mp4"), w, h, 2, rotation);
        // Ages 10 s apart give each clip a distinct modification time; the picker lists the
        // youngest clip, "wide", first.
        f.setLastModified(System.currentTimeMillis() - age * 10000L);
        // Installing again after every clip makes each new file known to the device media.
        DeviceMedia.install(RuntimeEnvironment.getApplication());
        return f;
    }

    private static String run(String tool, String... args) throws Exception {
        // Loader.load extracts the native tool and returns its path, and "-v error" limits the
        // tool's messages to errors.
        List<String> cmd = new ArrayList<>(Arrays.asList(Loader.load(tool.equals("ffmpeg")
                ? org.bytedeco.ffmpeg.ffmpeg.class : org.bytedeco.ffmpeg.ffprobe.class), "-v", "error"));
        cmd.addAll(Arrays.asList(args));
        // Errors go straight to the test output. Standard output is read to the end before
        // waitFor, so a full pipe cannot stall the tool.
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // ISO-8859-1 maps each byte to one char from 0 to 255, so raw pixel bytes keep their
        // values.
        String out = new String(p.getInputStream().readAllBytes(), "ISO-8859-1");
        assertEquals(0, p.waitFor());
        return out;
    }

    private static double seconds(File f) throws Exception {
        // csv=p=0 prints the bare number without a key, so it parses directly.
        return Double.parseDouble(run("ffprobe", "-show_entries", "format=duration", "-of", "csv=p=0", f.getPath()));
    }

    /** The colour at x,y at 0.5 s: W(hite), B(lue), R(ed), or another. */
    private static char pixel(File f, int x, int y) throws Exception {
        // Seeks to 0.5 s, takes one frame, converts it to RGB and crops it to the single pixel at
        // x,y, giving exactly three raw bytes.
        String c = run("ffmpeg", "-ss", "0.5", "-i", f.getPath(), "-frames:v", "1", "-vf",
                "format=rgb24,crop=1:1:" + x + ":" + y, "-f", "rawvideo", "-");
        // Each channel above 127 sets a bit: red 4, green 2, blue 1. Pure blue gives 1, so 'B';
        // pure red gives 4, so 'R'; all three give 7, so 'W'.
        return "-BGCRMYW".charAt((c.charAt(0) > 127 ? 4 : 0) + (c.charAt(1) > 127 ? 2 : 0) + (c.charAt(2) > 127 ? 1 : 0));
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Real encoding can be slow, so the limit here is 90 s.
        for (long end = System.currentTimeMillis() + 90000; !done.call(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean logged(String text) {
        // Looks for the text in any message logged under MergeActivity's tag.
        return ShadowLog.getLogsForTag(MergeActivity.TAG).stream().anyMatch(item -> item.msg.contains(text));
    }

    private static SelectMyVideoActivity openSelect(int button) throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(button).performClick();
        SelectMyVideoActivity select = Robolectric.buildActivity(SelectMyVideoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The grid has an adapter only once the video list has been loaded.
        waitFor(() -> ((GridView) select.findViewById(R.id.gridViewVideo)).getAdapter() != null);
        return select;
    }

    private static void tap(Activity select, int position) {
        ((GridView) select.findViewById(R.id.gridViewVideo)).performItemClick(null, position, position);
    }

    private static Intent done(Activity activity) {
        activity.findViewById(R.id.toolbar_done).performClick();
        // Returns null when the click starts no activity, for example when it shows a toast or a
        // dialog.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static MergeActivity openMerge(Intent intent) throws Exception {
        MergeActivity merge = Robolectric.buildActivity(MergeActivity.class, intent).setup().get();
        waitFor(() -> ((RecyclerView) merge.findViewById(R.id.recycler_video_select)).getAdapter() != null);
        return merge;
    }

    private static Intent mergeIntent(File... clips) {
        ArrayList<VideoItem> items = new ArrayList<>();
        for (File f : clips) {
            VideoItem item = new VideoItem();
            item.setPath(f.getPath());
            items.add(item);
        }
        return new Intent(RuntimeEnvironment.getApplication(), MergeActivity.class)
                .putParcelableArrayListExtra(AppConstants.pathListMergeKey, items);
    }

    private static void touch(View view, float from, float to) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Sends DOWN at `from`, then MOVE and UP at `to`, all at mid height.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], i == 0 ? from : to, view.getHeight() / 2f, 0));
        }
    }

    /** Drags the first range bar's thumb between ticks (100 ms each). */
    private static void dragTick(MergeActivity merge, int from, int to, File clip) throws Exception {
        View bar = ((ViewGroup) merge.findViewById(R.id.vp_list_ranger_merge)).getChildAt(0);
        // Each end of the bar is inset by 12 dp, converted to pixels.
        float r = 12 * merge.getResources().getDisplayMetrics().density;
        // The number of ticks is the duration in ms divided by 100. For a 2.0 s clip on a 300 px
        // bar at density 1, the step is (300 - 24) / 20 = 13.8 px.
        float step = (bar.getWidth() - 2 * r) / (Math.round(seconds(clip) * 1000) / 100);
        touch(bar, r + from * step, r + to * step);
    }

    private static File save(MergeActivity merge, String name) {
        // Saving opens the name dialog instead of starting an activity.
        assertNull(done(merge));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The output is expected in the videos directory under the typed name plus ".mp4".
        return new File(FileUtils.getVideosDirectory(), name + ".mp4");
    }

    private static File savedAndPreviewed(MergeActivity merge, String name) throws Exception {
        File out = save(merge, name);
        // The preview opens only after encoding has finished.
        waitFor(() -> shadowOf(merge).peekNextStartedActivity() != null);
        Intent preview = shadowOf(merge).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(out.getPath(), preview.getStringExtra(AppConstants.pathNewKey));
        return out;
    }

    @Test
    public void mergeModeCollectsUpToSevenVideos() throws Exception {
        clip("wide", 320, 240, 0, 0);
        clip("tall", 240, 320, 0, 1);
        clip("turned", 320, 240, 90, 2);
        // A video that can't be read is left out, not the whole list.
        Files.write(new File(Environment.getExternalStorageDirectory(), "broken.mp4").toPath(), new byte[100]);
        SelectMyVideoActivity select = openSelect(R.id.btnMerge);
        GridView grid = select.findViewById(R.id.gridViewVideo);
        // Only the three readable clips are listed.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("wide.mp4", ((VideoItem) grid.getAdapter().getItem(0)).getName());
        // Pressing done with nothing selected starts nothing and shows the minimum-count toast.
        assertNull(done(select));
        assertEquals(select.getString(R.string.min_video_merge), ShadowToast.getTextOfLatestToast());
        // Eight taps cycling through the three clips select the same clips more than once; the
        // eighth goes over the limit, so seven are passed on.
        for (int i = 0; i < 8; i++) tap(select, i % 3);
        assertEquals(select.getString(R.string.max_video_merge), ShadowToast.getTextOfLatestToast());
        assertEquals(7, done(select).getParcelableArrayListExtra(AppConstants.pathListMergeKey).size());
    }

    @Test
    public void mergesThreeClipsFirstTrimmedOnRedEachFittedByHowItIsShown() throws Exception {
        File[] clips = {clip("wide", 320, 240, 0, 0), clip("tall", 240, 320, 0, 1), clip("turned", 320, 240, 90, 2)};
        File wide = clips[0];
        SelectMyVideoActivity select = openSelect(R.id.btnMerge);
        for (int i = 0; i < clips.length; i++) tap(select, i);
        MergeActivity merge = openMerge(done(select));
        // Moves the start thumb from tick 0 to tick 5, cutting the first 500 ms.
        dragTick(merge, 0, 5, wide);
        View picker = merge.findViewById(R.id.lineColorPick);
        // 1.5 swatch widths falls in the middle of swatch 1, which the pixel checks expect to be
        // red.
        float red = 1.5f * picker.getWidth() / ColorPalette.COLORS.length;
        touch(picker, red, red);
        File out = savedAndPreviewed(merge, "joined");
        // The total is the three durations less the 0.5 s cut, within 0.2 s.
        assertEquals(seconds(wide) - 0.5 + seconds(clips[1]) + seconds(clips[2]), seconds(out), 0.2);
        String shown = "";
        for (int i = 0; i < clips.length; i++) {
            // The per-clip segments stay in the temp directory after the merge.
            File part = new File(FileUtils.getTempDirectory(), ".merge_temp_" + i + ".mp4");
            // Samples one point near the top middle and one near the left middle. The landscape
            // clip gives RB. The tall clip, and the 320x240 clip tagged with 90° rotation that
            // shows as portrait, both give BR.
            shown += "" + pixel(part, 360, 20) + pixel(part, 20, 360) + " ";
        }
        // The pad colour fills above and below a landscape clip, beside a portrait one.
        assertEquals("RB BR BR ", shown);
    }

    @Test
    public void trimModeSavesTheTrimmedPart() throws Exception {
        File wide = clip("wide", 320, 240, 0, 0);
        clip("tall", 240, 320, 0, 1);
        SelectMyVideoActivity select = openSelect(R.id.btnTrim);
        tap(select, 0);
        MergeActivity merge = openMerge(shadowOf(select).getNextStartedActivity());
        assertEquals(merge.getString(R.string.cut_video_activity_name) + merge.getString(R.string.trim_btn),
                "" + ((TextView) merge.findViewById(R.id.toolbar_title)).getText() + ((TextView) merge.findViewById(R.id.toolbar_done)).getText());
        // Drags the end thumb from the last tick down to tick 12. A 2 s clip has 20 ticks, so 0 to
        // 1.2 s is kept.
        dragTick(merge, (int) (Math.round(seconds(wide) * 1000) / 100), 12, wide);
        // A name that is taken once its spaces are dropped is asked again.
        File taken = new File(FileUtils.getVideosDirectory(), "mytrim.mp4");
        // An empty file takes the name "mytrim".
        taken.createNewFile();
        // "my trim" without its space is "mytrim", so the name is refused with a toast and the
        // existing file keeps its length of 0.
        save(merge, "my trim");
        assertEquals(merge.getString(R.string.type_name_exited), ShadowToast.getTextOfLatestToast());
        assertEquals(0, taken.length());
        // A second name, "cut", saves the 1.2 s part and opens the preview.
        assertEquals(1.2, seconds(savedAndPreviewed(merge, "cut")), 0.15);
    }

    @Test
    public void aClipWithNoDurationClosesTheScreen() throws Exception {
        File wide = clip("wide", 320, 240, 0, 0), broken = new File(wide.getParent(), "broken.mp4");
        Files.write(broken.toPath(), new byte[100]);
        // Built directly from an intent, without going through the picker.
        MergeActivity merge = Robolectric.buildActivity(MergeActivity.class, mergeIntent(wide, broken)).setup().get();
        waitFor(merge::isFinishing);
    }

    private static void result(MergeActivity merge, int job) {
        // Hands the activity a result for the given job number, then idles so that the posted UI
        // work runs.
        new EncodeCallback(merge, job).apply(1, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resultsRouteToTheConcatAndThePreview() throws Exception {
        MergeActivity merge = openMerge(mergeIntent(clip("wide", 320, 240, 0, 0), clip("tall", 240, 320, 0, 1)));
        File list = new File(FileUtils.getTempDirectory(), AppConstants.concatListFileName);
        // With two clips, results for jobs 0 and 7 write no concat list, but job 1 does.
        result(merge, 0);
        result(merge, 7);
        assertFalse(list.exists());
        result(merge, 1);
        assertTrue(list.exists());
        // That list names no segment, so the concat fails.
        waitFor(() -> logged("Encode failed"));
        // A concat result with no output file shows the failure toast and opens no preview.
        result(merge, MergeActivity.CONCAT_SEGMENT_CONVENTION);
        assertEquals(merge.getString(R.string.merge_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(merge).getNextStartedActivity());
        // No name was ever typed, so the expected output is just ".mp4". Creating that file makes
        // the same result open the preview on it.
        File out = new File(FileUtils.getVideosDirectory(), ".mp4");
        out.createNewFile();
        result(merge, MergeActivity.CONCAT_SEGMENT_CONVENTION);
        assertEquals(out.getPath(), shadowOf(merge).getNextStartedActivity().getStringExtra(AppConstants.pathNewKey));
    }

    @Test
    public void failedEncodeHidesProgressOpensNothing() throws Exception {
        File tall = clip("tall", 240, 320, 0, 1);
        MergeActivity merge = openMerge(mergeIntent(clip("wide", 320, 240, 0, 0), tall));
        // Corrupts the second clip after the screen has loaded it, so the encode fails.
        Files.write(tall.toPath(), new byte[100]);
        File out = save(merge, "broken");
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog shows while encoding runs and must be hidden once both the failure
        // and the completion have been logged. No preview opens and no output remains.
        assertTrue(progress.isShowing());
        waitFor(() -> logged("Encode failed") && logged("Encode completed"));
        assertFalse(progress.isShowing());
        assertNull(shadowOf(merge).getNextStartedActivity());
        assertFalse(out.exists());
    }
}
