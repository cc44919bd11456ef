/*
 * Lists the songs that MusicLoader delivers and lets the user play or pause them through the
 * shared MusicPlayer singleton. It finishes with RESULT_OK from the apply button, or with
 * RESULT_CANCELED from back or the toolbar menu. onCreate sets up the toolbar and views before it
 * starts the load, because the loader callback replaces the songs list and notifies the adapter.
 * SongAdapter reads the activity's songs field on every call. The bottom bar mirrors the player's
 * current item and its paused state.
 */
package com.BelreFen.VideoShow.VideoMakerFree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BelreFen.VideoShow.VideoMakerFree.gallerynew.ui.ToolbarView;
import com.BelreFen.VideoShow.VideoMakerFree.music.MusicLoader;
import com.BelreFen.VideoShow.VideoMakerFree.music.PlayPauseView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import base.BaseActivity;
import app.music.MusicItem;
import app.music.MusicPlayer;

public class MusicActivity  extends BaseActivity implements View.OnClickListener, ToolbarView.ToolbarListener, ToolbarView.ToolbarMenuListener {

    private ListView songList;
    private Button applyButton;
    private ToolbarView toolbar;

    private TextView bottomSongName;
    private TextView bottomArtistName;
    private ImageView bottomAlbumArt;
    private PlayPauseView playPauseView;

    /**
     * Starts empty, so the list shows zero rows until the loader callback swaps in its own list.
     */
    private ArrayList<MusicItem> songs = new ArrayList<>();
    private SongAdapter adapter;


    /**
     * Chooses by the player's paused flag: a paused player resumes its current item and the button
     * shows playing, otherwise the current item is paused and the button shows paused. The only
     * caller, onClick, first checks that a current item exists.
     */
    private void togglePlayPause() {

        if (MusicPlayer.getInstance().isPaused()) {

            MusicPlayer.getInstance().play(MusicPlayer.getInstance().getCurrentItem());
            playPauseView.showPlaying();
        } else {
            MusicPlayer.getInstance().pause(MusicPlayer.getInstance().getCurrentItem());
            playPauseView.showPaused();
        }
    }

    private void loadSongs() {

        MusicLoader musicLoader = MusicLoader.getInstance();

        // The callback is registered on the MusicLoader class itself. It replaces the songs field
        // rather than copying into it, and that is enough because SongAdapter reads the field on
        // every call. It uses adapter and the bottom views, so initViews has to run before this
        // method.
        MusicLoader.setCallback(new MusicLoader.SongsCallback() {

            @Override
            public void onSongsLoaded(ArrayList<MusicItem> songs) {

                MusicActivity.this.songs = songs;
                adapter.notifyDataSetChanged();

                refreshBottomBar();

            }
        });
        musicLoader.load(MusicActivity.this, -1L, MusicLoader.SongFilter
                .All, "");
    }

    private void initViews() {
        songList = (ListView) findViewById(R.id.recycler_allSongs);

        // The adapter takes no list of its own; its row count and rows come from
        // MusicActivity.this.songs.
        adapter = new SongAdapter(MusicActivity.this);
        songList.setAdapter(adapter);

        bottomSongName = (TextView) findViewById(R.id.txt_playesongname);
        bottomArtistName = (TextView) findViewById(R.id.txt_songartistname);
        bottomAlbumArt = (ImageView) findViewById(R.id.img_bottom_slideone);
        playPauseView = (PlayPauseView) findViewById(R.id.bottombar_play);
        playPauseView.setOnClickListener(this);
        applyButton = (Button) findViewById(R.id.btnApply);
        applyButton.setOnClickListener(this);
        loadBanner(R.id.admobBanner, AppConstants.adBannerId);
    }

    /**
     * Brings the bottom bar in line with whatever the player already holds, for example a song
     * started on an earlier visit. If there is no current item, the bar is left as the layout
     * defines it.
     */
    private void refreshBottomBar() {
        MusicItem current = MusicPlayer.getInstance().getCurrentItem();
        if(current != null){
            boolean isPaused = MusicPlayer.getInstance().isPaused();
            if (isPaused) {
                playPauseView.showPaused();
            } else {
                playPauseView.showPlaying();
            }
            showSongInfo(current);
        }
    }





    @Override
    public void onToolbarBack() {
        onBackPressed();
    }

    public  void showSongInfo(MusicItem songInfo) {
        String artUri = "content://media/external/audio/media/" + songInfo.getId() + "/albumart";
        Glide.with(MusicActivity.this).load(artUri).placeholder(R.mipmap.bg_default_album_art).diskCacheStrategy(DiskCacheStrategy.ALL).into(bottomAlbumArt);
        bottomSongName.setText(songInfo.getTitle());
        bottomArtistName.setText(songInfo.getArtist());
    }

    /**
     * Back ends the screen as a cancel: the result carries an empty intent with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The play button does nothing until some song has become the player's current item.
            case R.id.bottombar_play:
                if (MusicPlayer.getInstance().getCurrentItem() != null) {
                    togglePlayPause();
                }
                break;

            // When the player is paused, saveStateAndStop runs before the activity returns
            // RESULT_OK. A song that is still playing is left as it is.
            case R.id.btnApply:
                if(MusicPlayer.getInstance().isPaused()){
                    MusicPlayer.getInstance().saveStateAndStop(this, true, true);
                }
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_list_audio);
        toolbar = findViewById(R.id.mMainToolbar);
        toolbar.setToolbarListener(this).setToolbarMenuListener(this);
        toolbar.setTitleText(getString(R.string.music_activity_name));
        toolbar.showMenu();
        toolbar.hideDoneButton();
        // initViews must come first, because the loader callback started by loadSongs uses the
        // adapter and the bottom-bar views.
        initViews();
        loadSongs();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same paused-only saveStateAndStop call as the apply button, so a song left
        // paused is handled the same way whichever path ends the activity.
        if(MusicPlayer.getInstance().isPaused()){
            MusicPlayer.getInstance().saveStateAndStop(this, true, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the foreground pauses a song that is still playing and switches the button to
        // paused, so playback does not continue behind other screens.
        if (!MusicPlayer.getInstance().isPaused()) {
            MusicPlayer.getInstance().pause(MusicPlayer.getInstance().getCurrentItem());
            this.playPauseView.showPaused();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
    }


    @Override
    public void onToolbarMenuClick() {
        onBackPressed();
    }

    /**
     * ListView adapter over the outer activity's songs field. Rows read songs by position rather
     * than through getItem or getItemId.
     */
    public class SongAdapter extends BaseAdapter {
        class SongViewHolder {
            TextView songName;
            ImageView thumb;
            TextView artistDuration;
        }

        private Context context = null;
        private LayoutInflater inflater;
        private RequestManager glide;

        public SongAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            glide = Glide.with(this.context);
        }

        @Override
        public int getCount() {
            // Returns zero rows if the callback delivered a null list.
            if (MusicActivity.this.songs != null) {
                return MusicActivity.this.songs.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SongViewHolder songViewHolder;
            View view;
            String durationStr = "";
            // View-holder reuse: a new row is inflated and its views are cached in the tag, while
            // a recycled row just reads the holder back from its tag.
            if (convertView == null) {
                songViewHolder = new SongViewHolder();
                view = this.inflater.inflate(R.layout.songs_item, null);
                LinearLayout row = (LinearLayout) view.findViewById(R.id.inflate_allsong_row);
                songViewHolder.songName = (TextView) view.findViewById(R.id.inflate_allsong_textsongname);
                songViewHolder.artistDuration = (TextView) view.findViewById(R.id.inflate_allsong_textsongArtisName_duration);
                songViewHolder.thumb = (ImageView) view.findViewById(R.id.inflate_allsong_imgSongThumb);
                view.setTag(songViewHolder);
            } else {
                songViewHolder = (SongViewHolder) convertView.getTag();
                view = convertView;
            }
            MusicItem song = MusicActivity.this.songs.get(position);
            // A duration that is not numeric throws NumberFormatException. durationStr then stays
            // empty and the row shows only the artist.
            try {
                durationStr = MusicLoader.formatDuration(Long.parseLong(song.getDuration()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The row text is the formatted duration, then " | ", then the artist; with no
            // duration it is the artist alone.
            StringBuilder dur = new StringBuilder();
            if(!durationStr.isEmpty()){
                dur.append(durationStr).append(" | ");
            }
            dur.append(song.getArtist());
            songViewHolder.artistDuration.setText(dur.toString());

            songViewHolder.songName.setText(song.getTitle());
            String uri = "content://media/external/audio/media/" + song.getId() + "/albumart";

            glide.load(uri).placeholder(R.mipmap.bg_default_album_art).diskCacheStrategy(DiskCacheStrategy.ALL).into(songViewHolder.thumb);
            // A new listener is set on every bind, so a recycled row always acts on the position
            // it is currently showing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MusicItem song = MusicActivity.this.songs.get(position);
                    MusicActivity.this.showSongInfo(song);
                    if (song != null) {
                        // Tapping the song the player reports as playing, while it is not paused,
                        // pauses it. Any other tap starts playback from the full list at that
                        // song, passing the ordinal of SongFilter.All.
                        if (MusicPlayer.getInstance().isPlaying(song) && !MusicPlayer.getInstance().isPaused()) {
                            MusicPlayer.getInstance().pause(song);
                            playPauseView.showPaused();
                        } else {
                            MusicPlayer.getInstance().playFromList(MusicActivity.this.songs, song, MusicLoader.SongFilter.All.ordinal(), -1);
                            playPauseView.showPlaying();
                        }
                    }
                }
            });
            return view;
        }
    }
}
