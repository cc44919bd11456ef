/*
 * Reports taps on a RecyclerView's children as an item position instead of a view holder. attachTo
 * keeps one instance per RecyclerView in the view's tag, so repeated calls return the same object.
 * That instance registers a child attach listener, which gives each child the shared click
 * handlers as it attaches. A handler then looks up the child's view holder to report its adapter
 * position. A child attached while a listener is null gets no handler, so listeners should be set
 * before the rows appear.
 */
package app.gallery;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.BelreFen.VideoShow.VideoMakerFree.R;

public class ItemClickSupport {
  private final RecyclerView recyclerView;

  private OnItemClickListener itemClickListener;

  private OnItemLongClickListener itemLongClickListener;

  /**
   * One handler serves every child. The position is read from the holder when the tap happens, so
   * it reflects moves made since binding, and it can be RecyclerView.NO_POSITION while adapter
   * updates are pending.
   */
  private View.OnClickListener clickHandler = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (itemClickListener != null) {
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        itemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), view);
      }
    }
  };

  /**
   * Returns false when no long-click listener is set, so the view does not consume the long press.
   */
  private View.OnLongClickListener longClickHandler = new View.OnLongClickListener() {
    @Override
    public boolean onLongClick(View view) {
      if (itemLongClickListener != null) {
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        return itemLongClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), view);
      }

      return false;
    }
  };

  private RecyclerView.OnChildAttachStateChangeListener attachStateListener = new RecyclerView.OnChildAttachStateChangeListener() {
    @Override
    public void onChildViewAttachedToWindow(View view) {
      // Handlers are installed only for listeners that are non-null at the moment the child
      // attaches.
      if (itemClickListener != null) {
        view.setOnClickListener(clickHandler);
      }

      if (itemLongClickListener != null) {
        view.setOnLongClickListener(longClickHandler);
      }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {

    }
  };

  private ItemClickSupport(RecyclerView recyclerView) {
    this.recyclerView = recyclerView;
    // attachTo checks this tag to find and reuse an existing instance.
    recyclerView.setTag(R.id.item_click_support, this);
    recyclerView.addOnChildAttachStateChangeListener(attachStateListener);
  }

  public static ItemClickSupport attachTo(RecyclerView view) {
    ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);

    if (support == null) {
      support = new ItemClickSupport(view);
    }

    return support;
  }

  public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
    this.itemClickListener = listener;
    return this;
  }

  public interface OnItemClickListener {
    void onItemClick(RecyclerView recyclerView, int position, View view);
  }

  public interface OnItemLongClickListener {
    boolean onItemLongClick(RecyclerView recyclerView, int position, View view);
  }
}
