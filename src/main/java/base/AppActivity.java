package base;

import android.os.Handler;
import android.os.Looper;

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
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
