/*
 * Sits between the picker screen and ImageLoader. attachView must come before loadImages or
 * finishPicking, since both use the view without a check. The loader's callbacks arrive on a
 * worker thread, so each is posted to a main-looper Handler and checks the view there, at delivery
 * time.
 */
package picker;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import gallery.ImagePickerView;
import model.AlbumInfo;
import model.ImageInfo;

/**
 * Loads the images with ImageLoader and hands the results to the attached view on the main thread.
 * Results that arrive after detachView are dropped.
 */
public class PickPresenter {

    private ImageLoader imageLoader;
    private ImagePickerView view;
    private Handler handler = new Handler(Looper.getMainLooper());

    public PickPresenter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void attachView(ImagePickerView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public void abortLoading() {
        imageLoader.abortLoadImages();
    }

    public void loadImages(boolean folderMode) {
        view.showLoading();
        imageLoader.loadDeviceImages(folderMode, new ImageLoader.LoadListener() {
            @Override
            public void onImagesLoaded(final List<ImageInfo> images, final List<AlbumInfo> albums) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs on the main thread when the post is handled, so a
                        // detachView between load and delivery drops the result.
                        if (view != null) {
                            view.showFetchCompleted(images, albums);
                            // The full lists go to the view first; showEmpty then gets true only
                            // when no image was found.
                            view.showEmpty(images.isEmpty());
                        }
                    }
                });
            }

            @Override
            public void onFailed(final Throwable throwable) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.showError(throwable);
                        }
                    }
                });
            }
        });
    }

    public void finishPicking(List<ImageInfo> images) {
        view.onSelectionDone(images);
    }
}
