/*
 * Queries MediaStore's external audio table for id, title, artist, duration and file path, sorted
 * by title. It builds one MusicItem per row and passes the whole list to the static callback, all
 * on the calling thread. The loader is a lazily created singleton, but the callback is static, so
 * setCallback must come before load, and a later setCallback replaces the receiver for every
 * caller.
 */
package com.BelreFen.VideoShow.VideoMakerFree.music;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Locale;

import app.music.MusicItem;

/**
 * Reads the device's songs from MediaStore audio and hands them to the registered callback.
 */
public class MusicLoader {

    public enum SongFilter {
        All
    }

    public interface SongsCallback {
        void onSongsLoaded(ArrayList<MusicItem> songs);
    }

    private static MusicLoader instance = null;

    private static SongsCallback callback = null;

    public static MusicLoader getInstance() {
        if (instance == null) {
            instance = new MusicLoader();
        }
        return instance;
    }

    public static void setCallback(SongsCallback songsCallback) {
        callback = songsCallback;
    }

    /**
     * All lists every song by title; id and query would narrow other filters and are unused by it.
     */
    public void load(Context context, long id, SongFilter filter, String query) {
        ArrayList<MusicItem> songs = new ArrayList<>();
        // The column order here fixes the cursor indexes 0 to 4 read in the loop below.
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Audio.Media.TITLE);
        // When query returns a null cursor, the empty list is still delivered to the callback.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Duration is read as a string, the type MusicItem's constructor accepts in that
                // position.
                songs.add(new MusicItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)));
            }
            cursor.close();
        }
        // With no callback set, the rows are read and then dropped.
        if (callback != null) {
            callback.onSongsLoaded(songs);
        }
    }

    /**
     * Milliseconds as "m:ss", e.g. 65000 gives "1:05".
     */
    public static String formatDuration(long ms) {
        // Integer division drops the leftover milliseconds, so 65999 gives 65 s and "1:05".
        // Minutes are not carried into hours, so 3725000 ms reads "62:05".
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
