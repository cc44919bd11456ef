/*
 * Static helpers that load, save, resize, flip, rotate, crop and tile bitmaps. The transforms hand
 * back bitmaps from Bitmap.createBitmap or createScaledBitmap.
 */
package utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.FileOutputStream;
import java.io.IOException;

import helper.AppUtils;

public class BitmapUtils {

    /** Writes a JPEG for a ".jpg" path and a PNG otherwise. */
    public static void saveBitmap(String path, Bitmap bitmap) {
        // The extension test ignores case, so "A.JPG" is saved as JPEG; quality 95 applies to
        // JPEG, while PNG is lossless.
        boolean jpeg = path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg");
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 95, out);
        } catch (IOException e) {
            // A write error is only printed; the method returns normally either way.
            e.printStackTrace();
        }
    }

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Decodes with the largest power-of-two sample size that keeps both sides at least maxSize. */
    public static Bitmap decodeBitmap(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the size into outWidth and outHeight, without pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: a 4000x3000 file with maxSize 1000 gives sampleSize 2 (2000x1500), since
        // halving again would make the height 750. A maxSize of 0 or less skips the loop and
        // decodes at full size.
        while (maxSize > 0 && options.outWidth / (sampleSize * 2) >= maxSize
                && options.outHeight / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Scales the bitmap so its longer side is maxSize, keeping its shape. */
    public static Bitmap resize(Bitmap bitmap, int maxSize) {
        // Also enlarges a smaller bitmap: 2000x1000 with maxSize 1000 gives 1000x500, and 500x250
        // gives 1000x500 too.
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    public static Bitmap flipHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        // A negative x scale mirrors the image; createBitmap shifts the result back so it starts
        // at (0, 0).
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap flipVertical(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Positive degrees turn clockwise. */
    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Turns of 90 or 270 degrees swap the width and height of the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The centred square of the photo, the shape of the background it is blurred into. */
    public static Bitmap createBlurSource(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Example: 400x300 gives the 300x300 square starting at x 50, y 0.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
    }

    /** A new bitmap 1/factor the size (at least 1 pixel); null for null. */
    public static Bitmap scaleDown(Bitmap bitmap, int factor) {
        if (bitmap == null) return null;
        // Example: 100x30 with factor 8 gives 12x3; the max keeps a side at 1 instead of 0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / factor), Math.max(1, bitmap.getHeight() / factor), true);
    }

    /** Repeats the tile over a square as wide as the screen. */
    public static Bitmap createPattern(Bitmap tile) {
        // The square is ARGB_8888 with side AppUtils.screenWidth; the REPEAT shader fills it with
        // copies of the tile from the top left.
        Bitmap pattern = Bitmap.createBitmap(AppUtils.screenWidth, AppUtils.screenWidth, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(pattern).drawPaint(paint);
        return pattern;
    }
}
