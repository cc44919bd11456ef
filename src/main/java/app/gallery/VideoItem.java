/*
 * Holds one device video (id, name, path, folder, modified date and duration) and carries it
 * between components as a Parcelable. The parcel constructor reads the fields in the same order
 * writeToParcel writes them, so the two must change together. id and folderPath have setters but
 * no getters, so they are set and only travel through the parcel.
 */
package app.gallery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video on the device; its title is its file name.
 */
public class VideoItem implements Parcelable {
    private int id;
    private String name;
    private String path;
    private String folderPath;
    private long dateModified;
    private long duration;

    public VideoItem() {
    }

    protected VideoItem(Parcel in) {
        // Order must match writeToParcel: an int, three strings, then two longs.
        id = in.readInt();
        name = in.readString();
        path = in.readString();
        folderPath = in.readString();
        dateModified = in.readLong();
        duration = in.readLong();
    }

    /**
     * Android uses this to rebuild single items and arrays from a parcel.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no contents flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(folderPath);
        dest.writeLong(dateModified);
        dest.writeLong(duration);
    }
}
