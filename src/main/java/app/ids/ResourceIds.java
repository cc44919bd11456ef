/*
 * Holds four fixed integer resource ids for title text, subtitle text and two icon views, all
 * assigned once in a static initializer.
 */
package app.ids;

public final class ResourceIds {

    public static final int primaryIconId;

    public static final int secondaryIconId;

    public static final int subtitleTextId;

    public static final int titleTextId;

    static {
        primaryIconId = 2131296778;
        secondaryIconId = 2131296779;
        titleTextId = 2131296898;
        subtitleTextId = 2131296899;
    }

}
