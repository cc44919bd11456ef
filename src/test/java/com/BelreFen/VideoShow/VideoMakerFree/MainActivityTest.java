/*
 * Checks that each launcher button of MainActivity is visible and opens its screen. click() builds
 * a fresh activity, clicks the button and returns the intent that Robolectric recorded as started,
 * so the test can compare target classes and the merge flag that tells the merge and trim entries
 * apart.
 */
package com.BelreFen.VideoShow.VideoMakerFree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Intent click(int buttonId) {
        // A new activity for each click means an intent started by one click is never read back
        // for the next.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View button = activity.findViewById(buttonId);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startsOnTheLauncherAndEachButtonOpensItsScreen() {
        assertEquals(PickImageActivity.class.getName(), click(R.id.btnSlideshow).getComponent().getClassName());
        Intent merge = click(R.id.btnMerge);
        assertEquals(SelectMyVideoActivity.class.getName(), merge.getComponent().getClassName());
        assertEquals(true, merge.getBooleanExtra(AppConstants.mergeActivityName, false));
        // The default of true makes this pass only if the trim button explicitly puts false.
        assertEquals(false, click(R.id.btnTrim).getBooleanExtra(AppConstants.mergeActivityName, true));
        assertEquals(StudioVideoActivity.class.getName(), click(R.id.btnMyVideos).getComponent().getClassName());
    }
}
