// Stands in for the device's media: the MediaStore provider (authority "media") and the answers of
// MediaMetadataRetriever / MediaPlayer, for the image, video and audio files under the emulated
// external storage of the Robolectric host. Every value comes from the real files (ffprobe of
// org.bytedeco:ffmpeg).
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.bytedeco.javacpp.Loader;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** MediaStore's images, video and audio tables (as after a media scan), and the seeding of the media shadows. */
public class DeviceMedia extends ContentProvider {

    static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png");
    static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "webm");
    static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg");
    static final String[] COLUMNS = {"_id", "_data", "_display_name", "title", "date_modified", "date_added",
            "datetaken", "bucket_id", "bucket_display_name", "mime_type", "_size", "width", "height", "orientation",
            "duration", "artist", "album", "album_id", "is_music"};
    static final Pattern TERM = Pattern.compile(
            "\\(?\\s*(\\w+)\\s*(=|!=|<>|>=|<=|>|<|LIKE|IS NOT|IS)\\s*(\\?|'[^']*'|[\\w.+-]+)\\s*\\)?", Pattern.CASE_INSENSITIVE);
    // ffprobe results by path, length and time
    static final Map<String, Map<String, String>> probes = new HashMap<>();
    static final int[] KEYS = {MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION};
    static final Map<DataSource, ShadowMediaPlayer.MediaInfo> infos = new HashMap<>();

    /** Registers the provider (once per test) and seeds the media shadows with every file present; call again after adding files. */
    public static synchronized void install(Context context) {
        if (!(ShadowContentResolver.getProvider(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) instanceof DeviceMedia)) {
            Robolectric.setupContentProvider(DeviceMedia.class, "media");
            forgetFileProviderRoots();
        }
        for (File f : scan(Environment.getExternalStorageDirectory(), new ArrayList<File>())) {
            if (kind(f).equals("images")) continue;
            Map<String, String> p = probe(f);
            if (p.containsKey("unreadable")) continue;
            long duration = (Long) value(f, "duration");
            for (DataSource ds : Arrays.asList(DataSource.toDataSource(f.getPath()), DataSource.toDataSource(context,
                    Uri.fromFile(f)), DataSource.toDataSource(context, Uri.parse("content://media/external/"
                    + kind(f) + "/media/" + id(f.getPath()))))) {
                String[] values = {"" + duration, p.get("width"), p.get("height"), p.get("rotation")};
                for (int k = 0; k < KEYS.length; k++) {
                    if (values[k] != null) ShadowMediaMetadataRetriever.addMetadata(ds, KEYS[k], values[k]);
                }
                infos.put(ds, new ShadowMediaPlayer.MediaInfo((int) duration, 0));
                ShadowMediaPlayer.addMediaInfo(ds, infos.get(ds));
            }
        }
        // A file written later (e.g. the app's own output) is seeded by a fresh scan when MediaPlayer asks for it.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource ds) {
                if (!infos.containsKey(ds)) install(RuntimeEnvironment.getApplication());
                return infos.get(ds);
            }
        });
    }

    /** Each test has its own emulated storage; FileProvider keeps the first one's roots for the whole JVM. */
    static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<File> scan(File dir, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) return found;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) scan(f, found);
            else if (kind(f) != null) found.add(f);
        }
        return found;
    }

    static String ext(File f) {
        return f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase(Locale.US);
    }

    static String kind(File f) {
        String extension = ext(f);
        return IMAGE.contains(extension) ? "images" : VIDEO.contains(extension) ? "video" : AUDIO.contains(extension) ? "audio" : null;
    }

    static long id(String s) {
        // Ids are the path's hash masked to non-negative, not the row ids MediaStore hands out in
        // insert order, so a file keeps its id across scans.
        return s.hashCode() & 0x7fffffffL;
    }

    /** ffprobe's duration (s), first video stream's width/height, rotation (clockwise, as Android gives it) and tags. */
    static synchronized Map<String, String> probe(File f) {
        String key = f.getPath() + "|" + f.length() + "|" + f.lastModified();
        Map<String, String> p = probes.get(key);
        if (p != null) return p;
        p = new HashMap<>();
        String out = "";
        try {
            out = run(org.bytedeco.ffmpeg.ffprobe.class, "-show_entries",
                    "format=duration:format_tags=title,artist,album:stream=codec_type,width,height:stream_side_data=rotation",
                    "-of", "compact", f.getPath());
        } catch (IllegalStateException e) {
            // A file ffprobe can't read is still listed, but the media shadows learn nothing of it.
            p.put("unreadable", "true");
        }
        for (String line : out.split("\n")) {
            boolean video = line.contains("codec_type=video");
            if (line.startsWith("stream|") && (!video || p.containsKey("width"))) continue;
            if (video) p.put("rotation", "0");
            for (String field : line.split("\\|")) {
                String[] kv = field.split("=", 2);
                if (kv.length < 2) continue;
                if (kv[0].endsWith("rotation")) {
                    p.put("rotation", "" + ((-Math.round(Double.parseDouble(kv[1]))) % 360 + 360) % 360);
                } else {
                    p.put(kv[0].replace("tag:", ""), kv[1]);
                }
            }
        }
        if (!p.containsKey("duration") || p.get("duration").equals("N/A")) p.put("duration", "0");
        probes.put(key, p);
        return p;
    }

    static String run(Class<?> tool, String... args) {
        List<String> command = new ArrayList<>(Arrays.asList(Loader.load(tool), "-v", "error"));
        command.addAll(Arrays.asList(args));
        try {
            Process proc = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            StringBuilder sb = new StringBuilder();
            BufferedReader r = new BufferedReader(new InputStreamReader(proc.getInputStream(), "UTF-8"));
            for (String line; (line = r.readLine()) != null; ) sb.append(line).append('\n');
            if (proc.waitFor() != 0) throw new IllegalStateException("failed: " + command);
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean onCreate() { return true; }

    /** Path .../images|video|audio/media[/id]; any projection (unknown columns are null); AND-joined selection; sort on one column. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] cols = projection != null ? projection : COLUMNS;
        List<String> seg = uri.getPathSegments();
        List<File> files = new ArrayList<>();
        for (File f : scan(Environment.getExternalStorageDirectory(), new ArrayList<File>())) {
            // The media scanner leaves out hidden files and folders (the app's temp files).
            String relative = f.getPath().substring(Environment.getExternalStorageDirectory().getPath().length());
            // Neither the volume nor the segment after the kind is checked, so internal and
            // audio/albums get the same rows as external/audio/media; other paths, such as
            // external/file, give an empty cursor, where MediaStore would answer them.
            if (relative.contains("/.") || seg.size() < 3 || !seg.get(1).equals(kind(f))) continue;
            if (seg.size() > 3 && id(f.getPath()) != Long.parseLong(seg.get(3))) continue;
            if (matches(f, selection, args)) files.add(f);
        }
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            // Only the first word of the order clause is used, and DESC anywhere in it flips the
            // whole order, where MediaStore's SQLite honors every term.
            final String by = sortOrder.trim().split("\\s+")[0];
            final int sign = sortOrder.toUpperCase(Locale.US).contains("DESC") ? -1 : 1;
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return sign * compareValues(value(a, by), value(b, by));
                }
            });
        }
        MatrixCursor cursor = new MatrixCursor(cols);
        for (File f : files) {
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) row[i] = value(f, cols[i]);
            cursor.addRow(row);
        }
        return cursor;
    }

    /** Terms "column op value|?" joined by AND; a term it cannot read passes. */
    static boolean matches(File f, String selection, String[] args) {
        if (selection == null) return true;
        int arg = 0;
        for (String term : selection.split("(?i)\\s+AND\\s+")) {
            Matcher m = TERM.matcher(term.trim());
            // A term outside this small grammar, such as one with OR, IN or a function call, is
            // skipped and the row passes, where SQLite would apply it or fail.
            if (!m.matches()) continue;
            String op = m.group(2).toUpperCase(Locale.US), v = m.group(3);
            Object want = v.equals("?") ? args[arg++] : v.startsWith("'") ? v.substring(1, v.length() - 1)
                    : v.equalsIgnoreCase("NULL") ? null : v;
            Object have = value(f, m.group(1));
            int c = compareValues(have, want);
            // Unlike SQLite, = and != treat NULL as IS and IS NOT do, so a null column passes !=
            // 'x' and = NULL.
            boolean ok = op.equals("=") || op.equals("IS") ? c == 0 : op.equals("!=") || op.equals("<>")
                    || op.equals("IS NOT") ? c != 0 : op.equals(">") ? c > 0 : op.equals("<") ? c < 0
                    : op.equals(">=") ? c >= 0 : op.equals("<=") ? c <= 0 : have != null && have.toString()
                    .toLowerCase(Locale.US).matches(Pattern.quote(String.valueOf(want).toLowerCase(Locale.US))
                            .replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
            if (!ok) return false;
        }
        return true;
    }

    static int compareValues(Object a, Object b) {
        if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
        try {
            return Double.compare(Double.parseDouble(a.toString()), Double.parseDouble(b.toString()));
        } catch (NumberFormatException e) {
            return a.toString().compareToIgnoreCase(b.toString());
        }
    }

    static Object value(File f, String column) {
        String name = f.getName(), kind = kind(f), parent = f.getParentFile().getName();
        String extension = ext(f);
        Map<String, String> p = kind.equals("images") && !column.matches("(?i)width|height|orientation") ? null : probe(f);
        String tag = p == null ? null : p.get(column.toLowerCase(Locale.US));
        switch (column.toLowerCase(Locale.US)) {
            case "_id": return id(f.getPath());
            case "_data": return f.getPath();
            case "_display_name": return name;
            case "title": return tag != null ? tag : name.substring(0, name.lastIndexOf('.'));
            // Both come from the file's modification time, while MediaStore's date_added is when
            // the row was inserted.
            case "date_modified": case "date_added": return f.lastModified() / 1000;
            case "datetaken": return f.lastModified();
            case "bucket_id": return id(f.getParent().toLowerCase(Locale.US));
            case "bucket_display_name": return parent;
            case "mime_type":
                return kind.replace("images", "image") + "/" + (extension.equals("jpg") ? "jpeg"
                        : extension.equals("mp3") ? "mpeg" : extension.equals("m4a") ? "mp4"
                        : extension.equals("3gp") ? "3gpp" : extension.equals("mkv") ? "x-matroska" : extension);
            case "_size": return f.length();
            case "width": case "height": return tag == null ? null : Integer.valueOf(tag);
            case "orientation": return p.containsKey("rotation") ? Integer.valueOf(p.get("rotation")) : null;
            case "duration": return p == null ? null : Math.round(Double.parseDouble(p.get("duration")) * 1000);
            case "artist": return tag != null ? tag : MediaStore.UNKNOWN_STRING;
            case "album": return tag != null ? tag : parent;
            case "album_id": return id(p != null && p.containsKey("album") ? p.get("album") : parent);
            case "is_music": return kind.equals("audio") ? 1 : 0;
            default: return null;
        }
    }

    @Override
    public String getType(Uri uri) { return null; }
    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
