/*
 * Pairs a sticker view with its bitmap in two public fields set by the constructor.
 */
package sticker;

import android.graphics.Bitmap;

/**
 * A sticker on the photo and the bitmap it shows.
 */
public class StickerHolder {
    public StickerView stickerView;

    public Bitmap bitmap;

    public StickerHolder(StickerView stickerView, Bitmap bitmap) {
        this.stickerView = stickerView;
        this.bitmap = bitmap;
    }
}
