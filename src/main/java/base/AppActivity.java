/*
 * Adds to BaseActivity a way to post work to the main thread, an asynchronous ffmpeg runner and an
 * ad setup that loads an interstitial.
 */
package base;

import android.os.Handler;
import android.os.Looper;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.util.concurrent.Callable;

/**
 * A screen that runs ffmpeg jobs and hands their results to the main thread.
 */
public class AppActivity extends BaseActivity {

    public static void runOnMainThread(final Callable<?> task) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.call();
                } catch (Exception e) {
                    // Any exception from the task is rethrown unchecked on the main thread instead
                    // of being swallowed.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public void executeFfmpeg(ExecuteCallback callback, String command) {
        // Returns at once; the callback runs when ffmpeg finishes.
        FFmpeg.executeAsync(command, callback);
    }

    public void setupAds() {
        loadInterstitialAd();
    }
}
