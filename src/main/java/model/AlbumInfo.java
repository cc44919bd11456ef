/*
 * Pairs a bucket name with the list of its images; ImageLoader fills that list through getImages
 * after creating the album with an empty list.
 */
package model;

import java.util.List;

/**
 * A MediaStore bucket (folder) and its images, as the album grid shows it.
 */
public class AlbumInfo {

    private String name;
    private List<ImageInfo> images;

    public AlbumInfo(String name, List<ImageInfo> images) {
        this.name = name;
        this.images = images;
    }

    public String getName() {
        return name;
    }

    public List<ImageInfo> getImages() {
        return images;
    }
}
