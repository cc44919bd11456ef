/*
 * Base for the app's screens. It runs AppUtils.setupActivity before the activity is created and
 * shows one blocking progress dialog at a time. Background tasks run one after another on a single
 * shared thread, with their results sent to the main thread. It also loads banner and interstitial
 * ads and builds share intents that expose a file through the app's FileProvider.
 * showInterstitialAd always calls its callback, with or without an ad, so callers put their next
 * step there.
 */
package base;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import helper.AppUtils;
import task.BackgroundTask;

/**
 * Shared screen helpers: progress, toasts, background work, ads, sharing and the store.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Static and single-threaded, so tasks from all screens run one at a time, in the order they
     * were submitted.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private ProgressDialog progressDialog;
    private InterstitialAd interstitialAd;

    public interface ActivityCallback {
        void onReady();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so it acts ahead of AppCompatActivity's own setup.
        AppUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
    }

    public void showProgress(String message) {
        // Dismissing any earlier dialog first keeps at most one on screen.
        hideProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        // Not cancelable, so only hideProgress closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing.
        progressDialog = null;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void runInBackground(final BackgroundTask task) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread. onPostExecute is posted to the main thread only after
                // this returns, so if it throws, onPostExecute never runs.
                task.doInBackground(false);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onPostExecute();
                    }
                });
            }
        });
    }

    public int dpToPx(float dp) {
        // Rounds to the nearest pixel: 7 dp at density 2.75 is 19.25, which gives 19 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public void loadBanner(int containerId, String adUnitId) {
        ViewGroup container = findViewById(containerId);
        // Does nothing when the screen has no view with that id.
        if (container != null) {
            AdView adView = new AdView(this);
            adView.setAdUnitId(adUnitId);
            container.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    public void loadInterstitialAd() {
        // Each call replaces any earlier interstitial with a new one that starts loading.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** Shows the interstitial if one has loaded; the callback runs after it, or at once. */
    public void showInterstitialAd(final ActivityCallback callback) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show(new Runnable() {
                @Override
                public void run() {
                    callback.onReady();
                }
            });
        } else {
            callback.onReady();
        }
    }

    public void resumeAds() {
        // Loads only when no interstitial exists yet; an existing one is kept.
        if (interstitialAd == null) loadInterstitialAd();
    }

    public void refreshState() {
        resumeAds();
    }

    public void prepareScreen() {
        AppUtils.setupActivity(this);
    }

    public void setupScreen(int orientation) {
        AppUtils.setupActivity(this);
    }

    private Intent buildShareIntent(String path, String title, String link) {
        // The file is exposed under the authority made of the package name plus ".provider". The
        // read-permission flag below lets the receiving app open it.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The text is the title, a space, then the link.
        intent.putExtra(Intent.EXTRA_TEXT, title + " " + link);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public void shareVideo(String path, String title, String link) {
        // The chooser lets the user pick the target app and uses the title as its heading.
        startActivity(Intent.createChooser(buildShareIntent(path, title, link), title));
    }

    /** Shares straight to one app; opens its store page when it is not installed. */
    public void shareToApp(String path, String title, String link, String packageName) {
        Intent intent = buildShareIntent(path, title, link);
        intent.setPackage(packageName);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openAppStore(packageName);
        }
    }

    public void openAppStore(String packageName) {
        // The store link is AppUtils.storeUrlPrefix followed by the package name.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.storeUrlPrefix + packageName)));
    }

    public void addToGallery(String path) {
        // Asks the media scanner to index the file so it shows in gallery apps. No completion
        // callback is used.
        MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
    }
}
