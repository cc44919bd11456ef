/*
 * Builds every folder path from the external storage root plus AppConstants names, and each getter
 * runs mkdirs on it before returning. The sub-folder getters go through getAppDirectory, so the
 * app folder is made first.
 */
package utils;

import android.os.Environment;

import com.BelreFen.VideoShow.VideoMakerFree.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders under the external storage. Each getter makes its folder if it is missing.
 */
public class FileUtils {

    public static String getAppDirectory() {
        return makeDirectory(Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.folderName);
    }

    public static String getTempImageDir() {
        return makeDirectory(getAppDirectory() + AppConstants.imagesTmpFolder);
    }

    public static String getImagesDirectory() {
        return makeDirectory(getAppDirectory() + AppConstants.imagesFolder);
    }

    public static String getTempDirectory() {
        return makeDirectory(getAppDirectory() + AppConstants.videoTmpFolder);
    }

    public static String getVideosDirectory() {
        return makeDirectory(getAppDirectory() + AppConstants.myVideosFolder);
    }

    public static String getFramesDirectory() {
        return makeDirectory(getAppDirectory() + AppConstants.framesFolder);
    }

    public static String getEffectsDirectory() {
        return makeDirectory(getAppDirectory() + AppConstants.effectsFolder);
    }

    private static String makeDirectory(String path) {
        // mkdirs' result is not checked; the path is returned whether or not the folder exists
        // afterwards.
        new File(path).mkdirs();
        return path;
    }

    /** Empties the folder, making it if it is missing. */
    public static void recreateDirectory(String path) {
        File directory = new File(path);
        File[] files = directory.listFiles();
        // listFiles returns null when the folder is missing or unreadable; then the loop is
        // skipped and mkdirs alone runs.
        if (files != null) {
            for (File file : files) {
                // Sub-folders are emptied first because File.delete fails on a folder that still
                // holds files.
                if (file.isDirectory()) recreateDirectory(file.getPath());
                file.delete();
            }
        }
        directory.mkdirs();
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    public static void copyFile(String source, String destination) {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            // Copies in 8 KB blocks until read returns -1; an IOException is printed and the copy
            // stops there.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }
}
