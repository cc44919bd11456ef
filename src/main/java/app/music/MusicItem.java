/*
 * Song details fixed at construction, except path, which has a setter. It also has two public
 * fields, progress and position, that any caller may change directly.
 */
package app.music;

/**
 * A song on the device. The duration is in milliseconds, as text. progress is the played share of
 * the song (0 to 1) and position the played milliseconds, both kept for resuming.
 */
public class MusicItem {
    private long id;
    private String title;
    private String artist;
    /**
     * Kept as text, so callers must parse it before doing any arithmetic.
     */
    private String duration;
    private String path;

    public float progress;
    public int position;

    public MusicItem(long id, String title, String artist, String duration, String path) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
