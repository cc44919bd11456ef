/*
 * Holds one tab's name, icon and item resource ids, all set once by the constructor.
 */
package model;

/**
 * A named group of resource ids (patterns, stickers, frames or effects) with the icon of its tab.
 */
public class ItemGroup {
    /** Sticker groups name their asset files with it: "ecoticon/" + name + number. */
    public String name;

    private int iconRes;

    private int[] items;

    public ItemGroup(String name, int iconRes, int[] items) {
        this.name = name;
        this.iconRes = iconRes;
        this.items = items;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Returns the array itself, so changes made to it show in the group.
     */
    public int[] getItems() {
        return items;
    }
}
