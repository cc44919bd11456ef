/*
 * Callbacks a picker screen implements: loading, the fetched images with their albums, errors, the
 * empty state and the final selected images.
 */
package gallery;

import java.util.List;

import model.AlbumInfo;
import model.ImageInfo;

/**
 * The screen PickPresenter drives.
 */
public interface ImagePickerView {

    void showLoading();

    void showFetchCompleted(List<ImageInfo> images, List<AlbumInfo> albums);

    void showError(Throwable throwable);

    void showEmpty(boolean empty);

    void onSelectionDone(List<ImageInfo> images);
}
