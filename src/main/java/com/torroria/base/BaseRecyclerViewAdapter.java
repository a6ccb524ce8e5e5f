/*
 * Adapter that owns the item list and wraps subclass row holders. onCreateViewHolder builds the
 * footer row itself or asks onCreateDefaultViewHolder, then adds click and long-click handlers.
 * onBindViewHolder fills the footer from state or hands the item to a BaseHolder. With mode 2 the
 * count is one more than the items, and the last position is the footer, refreshed through
 * setState.
 */
package com.torroria.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the app's lists. Rows come from onCreateDefaultViewHolder and show their item through
 * BaseHolder.bindItem. Mode 2 adds a last row that tells the loading state: 8 loading, 1 no more
 * items, 5 hidden.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int MODE_FOOTER = 2;
    private static final int STATE_NO_MORE = 1;
    private static final int STATE_HIDE = 5;
    private static final int STATE_LOADING = 8;
    private static final int VIEW_TYPE_FOOTER = -2;

    protected final Context mContext;
    protected final LayoutInflater mInflater;
    /**
     * Only 2 adds the footer; any other value shows the items alone.
     */
    private final int mode;
    private final List<T> items = new ArrayList<>();
    /**
     * Starts hidden; any value other than loading or no-more hides the footer.
     */
    private int state = STATE_HIDE;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public BaseRecyclerViewAdapter(Context context, int mode) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mode = mode;
    }

    protected abstract RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER) {
            TextView footer = new TextView(mContext);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setGravity(Gravity.CENTER);
            int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            footer.setPadding(padding, padding, padding, padding);
            // ViewHolder is abstract, so the footer TextView gets an empty anonymous subclass.
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        final RecyclerView.ViewHolder holder = onCreateDefaultViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than bind time, so it stays right
                // after inserts or removals, and NO_POSITION, as for a row being removed, is
                // skipped. holder.getItemId() is NO_ID unless the adapter uses stable ids.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(position, holder.getItemId());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemLongClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemLongClickListener.onLongClick(position, holder.getItemId());
                    return true;
                }
                // Returning false when no listener is set leaves the long press unhandled.
                return false;
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
            TextView footer = (TextView) holder.itemView;
            if (state == STATE_LOADING) {
                footer.setVisibility(View.VISIBLE);
                footer.setText("加载中…");
            } else if (state == STATE_NO_MORE) {
                footer.setVisibility(View.VISIBLE);
                footer.setText("没有更多数据了");
            } else {
                footer.setVisibility(View.GONE);
            }
            return;
        }
        // Rows whose holder is not a BaseHolder are left for the subclass to fill.
        if (holder instanceof BaseHolder) {
            ((BaseHolder<T>) holder).bindItem(items.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits just past the last item: 10 items give a count of 11 and the footer at
        // position 10.
        if (mode == MODE_FOOTER && position == items.size()) {
            return VIEW_TYPE_FOOTER;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size() + (mode == MODE_FOOTER ? 1 : 0);
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void addAll(List<T> list) {
        // A null or empty list neither changes the items nor refreshes the list.
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void updateItem(int position) {
        notifyItemChanged(position);
    }

    /** Sets the loading state; with updateFooter the last row shows it at once. */
    public void setState(int state, boolean updateFooter) {
        this.state = state;
        if (updateFooter && mode == MODE_FOOTER) {
            // items.size() is the footer's position; without updateFooter the new state shows the
            // next time the footer is bound.
            notifyItemChanged(items.size());
        }
    }

    public int getState() {
        return state;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, long itemId);
    }

    public interface OnItemLongClickListener {
        void onLongClick(int position, long itemId);
    }
}
