/*
 * Callbacks from ImageGridAdapter: the tapped view and item to edit, or the item to remove.
 */
package adapter;

import android.view.View;

/**
 * Actions on one item of ImageGridAdapter.
 */
public interface ImageActionListener<T> {

    void onEdit(View view, T item);

    void onRemove(T item);
}
