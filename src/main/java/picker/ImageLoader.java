/*
 * Queries MediaStore for every image on one lazily made worker thread and reports through
 * LoadListener on that thread. loadDeviceImages queues a load; abortLoadImages shuts the executor
 * down and drops it, so the next load makes a fresh one. Each row becomes an ImageInfo, and in
 * folder mode it is also added to the album of its bucket.
 */
package picker;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import model.AlbumInfo;
import model.ImageInfo;

/**
 * Reads the device's images from MediaStore on a worker thread, newest first, and in folder mode
 * groups them into albums by bucket name.
 */
public class ImageLoader {

    /**
     * Both methods are called on the worker thread, not the main thread.
     */
    public interface LoadListener {
        void onImagesLoaded(List<ImageInfo> images, List<AlbumInfo> albums);

        void onFailed(Throwable throwable);
    }

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    private Context context;
    private ExecutorService executor;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void loadDeviceImages(final boolean folderMode, final LoadListener listener) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                load(folderMode, listener);
            }
        });
    }

    /**
     * shutdownNow keeps queued loads that have not started from running; setting the field to null
     * lets a later loadDeviceImages start over.
     */
    public void abortLoadImages() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    private void load(boolean folderMode, LoadListener listener) {
        Cursor cursor = null;
        try {
            // A null cursor ends in a NullPointerException, which the screen shows as missing images.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            List<ImageInfo> images = new ArrayList<>();
            // LinkedHashMap keeps albums in the order their buckets first appear, which with the
            // newest-first query puts the album holding the newest image first. Without folder
            // mode it stays empty and the listener gets an empty album list.
            Map<String, AlbumInfo> albums = new LinkedHashMap<>();
            while (cursor.moveToNext()) {
                // Column indexes 0 to 3 follow PROJECTION's order: id, display name, data path,
                // bucket name.
                ImageInfo image = new ImageInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
                images.add(image);
                if (folderMode) {
                    String bucket = cursor.getString(3);
                    AlbumInfo album = albums.get(bucket);
                    if (album == null) {
                        album = new AlbumInfo(bucket, new ArrayList<ImageInfo>());
                        albums.put(bucket, album);
                    }
                    album.getImages().add(image);
                }
            }
            // This call is inside the try, so an exception thrown by onImagesLoaded itself also
            // reaches onFailed.
            listener.onImagesLoaded(images, new ArrayList<>(albums.values()));
        } catch (Exception e) {
            listener.onFailed(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
