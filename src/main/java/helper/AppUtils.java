/*
 * Static fields filled from the activity's display metrics by setupActivity, plus link prefixes
 * and a shared Random. The size fields read 0 until setupActivity has run once.
 */
package helper;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.util.Random;

/**
 * Screen sizes filled by setupActivity, and the store and image link prefixes.
 */
public class AppUtils {
    public static int screenWidth;
    public static int screenHeight;
    /** The video view is square, as wide as the screen. */
    public static int videoViewHeight;

    public static String storeUrlPrefix = "https://play.google.com/store/apps/details?id=";
    public static String imageUrlPrefix = "https://apps.example/icons/";

    private static final Random random = new Random();

    public static void setupActivity(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        videoViewHeight = screenWidth;
    }

    /** A number from min to max, both included. */
    public static int randomInt(int min, int max) {
        // The bound passed to nextInt is max - min + 1, so randomInt(3, 5) draws 0 to 2 and
        // returns 3 to 5. If max is below min, the bound is not positive and nextInt throws.
        return min + random.nextInt(max - min + 1);
    }
}
