/*
 * Holds the music player's shared state in static fields and writes playback values to a private
 * preferences file. Each save opens its own editor and applies it, which commits asynchronously.
 * The lists and the current item are plain statics and are not stored by this class.
 */
package com.BelreFen.VideoShow.VideoMakerFree.music;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import app.music.MusicItem;

/**
 * The player's playlists and current song, and the playback state MusicPlayer saves in
 * SharedPreferences.
 */
public class MusicLibrary {
    private static final String PREFS_NAME = "music_player";

    public static ArrayList<MusicItem> playlist = new ArrayList<>();

    public static ArrayList<MusicItem> shuffledPlaylist = new ArrayList<>();

    public static MusicItem currentItem = null;

    private static SharedPreferences.Editor edit(Context context) {
        // A fresh editor is used for every call, so two saves never share uncommitted edits.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
    }

    /**
     * Keeps the song's id and progress; without a song the id is -1.
     */
    public static void saveCurrentItem(Context context, MusicItem item) {
        // When there is no song, the progress is stored as 0. Both keys go in one apply, so the id
        // and progress are committed together.
        edit(context).putLong("current_id", item != null ? item.getId() : -1)
                .putFloat("current_progress", item != null ? item.progress : 0).apply();
    }

    public static void saveListPosition(Context context, int listPosition) {
        edit(context).putInt("list_position", listPosition).apply();
    }

    public static void saveListIndex(Context context, int listIndex) {
        edit(context).putInt("list_index", listIndex).apply();
    }

    public static void saveCurrentIndex(Context context, int currentIndex) {
        edit(context).putInt("current_index", currentIndex).apply();
    }

    public static void saveTag(Context context, String tag) {
        edit(context).putString("tag", tag).apply();
    }
}
