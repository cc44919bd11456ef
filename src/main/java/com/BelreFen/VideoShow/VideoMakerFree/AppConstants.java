/*
 * Shared static settings read across the app: ad unit IDs, folder suffixes that begin with a slash
 * so they can be appended to a base directory, fixed file names, intent extra keys and the package
 * names of sharing apps.
 */
package com.BelreFen.VideoShow.VideoMakerFree;

public class AppConstants {

    public static String adBannerId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    public static String adInterstitialId = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";

    public static String folderName = "/VideoMakerFree";

    public static String imagesFolder = "/.Images";
    public static String imagesTmpFolder = "/.ImagesTMP";
    public static String framesFolder = "/.Frames";
    public static String videoTmpFolder = "/.VideoTMP";
    public static String effectsFolder = "/.Effects";

    public static String myVideosFolder = "/MyVideos";
    /**
     * mergeAudio writes its ffmpeg concat list under this name in the temp directory and deletes
     * any earlier copy first.
     */
    public static String concatListFileName = "in.txt";
    public static String imageFileName = "IMG.png";
    /**
     * Extra key under which previewVideo passes the saved video path to PreviewVideoActivity.
     */
    public static String pathNewKey = "path_new";
    public static String pathListMergeKey = "path_list_merge_video";
    public static String mergeActivityName = "mergectivity";

    public static String facebookPackage = "com.facebook.katana";
    public static String instagramPackage = "com.instagram.android";
    public static String youtubePackage = "com.google.android.youtube";

    // Xem nhanh 360p ; SD 480p ;  HD 720p; Full HD 1080p; Ultra HD tới 4K
    static int videoSize = 720;

    public static String websiteUrl = "https://apps.example/";

}
