/*
 * Reports the position of the tapped entry in the merge list.
 */
package app.merge;

public interface MergeItemClickListener {
    void onItemClick(int position);
}
