/*
 * Carries one image's id, name and path between screens as a Parcelable. It identifies images by
 * path alone, so entries are found in lists and sets by path.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo on the device: its media id (-1 when it has none), name and file path.
 */
public class ImageInfo implements Parcelable {
    private long id;
    private String name;
    private String path;

    public ImageInfo(long id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: id, name, path; changing one order
     * without the other mixes up the values.
     */
    protected ImageInfo(Parcel in) {
        id = in.readLong();
        name = in.readString();
        path = in.readString();
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // Only the path counts: two entries with the same path but different ids are equal, and an
        // entry with a null path equals nothing, not even itself.
        return o instanceof ImageInfo && path != null && path.equals(((ImageInfo) o).path);
    }

    @Override
    public int hashCode() {
        // Hashes the path alone to match equals; a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
    }
}
