/*
 * Called with the album the user taps, given as one AlbumInfo.
 */
package listener;

import model.AlbumInfo;

public interface OnAlbumClickListener {
    void onAlbumClick(AlbumInfo album);
}
