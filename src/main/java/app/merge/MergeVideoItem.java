/*
 * Mutable record of one clip: its path, the kept start and end, the full duration and a selection
 * flag, each set on its own.
 */
package app.merge;

/**
 * One clip of the merge list: its file and the kept range in milliseconds.
 */
public class MergeVideoItem {
    private String path;
    /**
     * Nothing here keeps startTime at or below endTime, or endTime within duration; whoever sets
     * them must.
     */
    private long startTime;
    private long endTime;
    private long duration;
    private boolean selected;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
