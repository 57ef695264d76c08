package view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a plain item list: subclasses create and bind a holder per item, a click on an
 * item's view goes to {@link #clickListener}, a long press to {@link #longClickListener}, and an
 * empty list can show an empty view instead.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** View type of the empty view's row, kept apart from the subclasses' own types. */
    public static final int EMPTY_VIEW = 0x10000555;

    public List items = new ArrayList();
    public ViewCallback clickListener;
    public ViewCallback longClickListener;
    public RecyclerView recyclerView;
    public boolean useEmpty;
    public View emptyView;

    public abstract RecyclerView.ViewHolder onCreateViewHolder(Context context, int viewType, ViewGroup parent);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object item);

    /** A bind with payloads; by default a full bind. */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object item, List payloads) {
        onBindViewHolder(holder, position, item);
    }

    public int getItemViewType(int position, List list) {
        return 0;
    }

    public final List getItems() {
        return items;
    }

    public final Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** Shows the list (null shows none); commitCallback, when given, runs once the list is shown. */
    public void submitList(List list, Runnable commitCallback) {
        items = list == null ? new ArrayList() : list;
        notifyDataSetChanged();
        if (commitCallback != null) {
            commitCallback.run();
        }
    }

    /** Appends one item and shows it. */
    public final void add(Object item) {
        if (!(items instanceof ArrayList)) {
            items = new ArrayList(items);
        }
        items.add(item);
        if (items.size() == 1) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(items.size() - 1);
        }
    }

    /** Removes one item, if the list holds it. */
    public final void remove(Object item) {
        int position = items.indexOf(item);
        if (position < 0) {
            return;
        }
        if (!(items instanceof ArrayList)) {
            items = new ArrayList(items);
        }
        items.remove(position);
        if (items.isEmpty()) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
        }
    }

    public final Context getContext() {
        return recyclerView.getContext();
    }

    public final void setStableIds(boolean hasStableIds) {
        setHasStableIds(hasStableIds);
    }

    /** Whether an empty list shows the empty view. */
    /** Set before the list is shown: rows made earlier take no long press. */
    public final void setLongClickListener(ViewCallback listener) {
        this.longClickListener = listener;
    }

    public final void setUseEmpty(boolean use) {
        if (useEmpty != use) {
            useEmpty = use;
            notifyDataSetChanged();
        }
    }

    public final void setEmptyView(Context context, int layoutId) {
        emptyView = LayoutInflater.from(context).inflate(layoutId, recyclerView, false);
        if (useEmpty) {
            notifyDataSetChanged();
        }
    }

    public final boolean showsEmpty() {
        return useEmpty && emptyView != null && items.isEmpty();
    }

    @Override
    public int getItemCount() {
        return showsEmpty() ? 1 : items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return showsEmpty() ? EMPTY_VIEW : getItemViewType(position, items);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EMPTY_VIEW) {
            ViewGroup oldParent = (ViewGroup) emptyView.getParent();
            if (oldParent != null) {
                oldParent.removeView(emptyView);
            }
            return new RecyclerView.ViewHolder(emptyView) { };
        }
        final RecyclerView.ViewHolder holder = onCreateViewHolder(parent.getContext(), viewType, parent);
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && clickListener != null) {
                clickListener.onViewEvent(this, v, position);
            }
        });
        if (longClickListener != null) {
            // A long press on a row is taken (no click follows it).
            holder.itemView.setOnLongClickListener(v -> {
                int position = holder.getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }
                longClickListener.onViewEvent(this, v, position);
                return true;
            });
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() != EMPTY_VIEW) {
            onBindViewHolder(holder, position, items.get(position));
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder.getItemViewType() == EMPTY_VIEW) {
            return;
        }
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position, items.get(position));
        } else {
            onBindViewHolder(holder, position, items.get(position), payloads);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }
}
