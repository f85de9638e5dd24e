/*
 * Drives a RecyclerView grid from one mixed list: each String row is a section header, and every
 * other row is an item of type T. getItemViewType makes that split with an instanceof test, and
 * span sizing, view creation and binding all follow it. Headers are inflated here and fill the
 * grid's width, while items are created and filled by the caller's ItemBinder.
 */
package com.pelmero.iptv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter over the rows of {@link SectionedRows#build}: a String row is a section header
 * spanning the whole width, any other row is an item drawn by the binder.
 */
public class SectionedAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemBinder<T> {
        View createView(ViewGroup parent);

        void bind(View itemView, T item, int position);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final ItemBinder<T> binder;
    private final List<Object> rows = new ArrayList<>();

    public SectionedAdapter(ItemBinder<T> binder) {
        this.binder = binder;
    }

    /**
     * Copies the rows into the adapter's own list, so later edits to the caller's list are not
     * seen until the next setRows.
     */
    public void setRows(List<Object> newRows) {
        rows.clear();
        rows.addAll(newRows);
        notifyDataSetChanged();
    }

    /** Header rows take every span of the grid; items take one. */
    public void attachSpanLookup(GridLayoutManager layoutManager) {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 2 spans, rows ["News", a, b] get sizes 2, 1, 1: the header fills one line,
                // and a and b share the next.
                return getItemViewType(position) == TYPE_HEADER ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof String ? TYPE_HEADER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = viewType == TYPE_HEADER
                ? LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_header, parent, false)
                : binder.createView(parent);
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof String) {
            ((TextView) holder.itemView.findViewById(R.id.section_title)).setText((String) row);
        } else {
            // Position is the adapter position with headers counted: in ["News", a, b], b is bound
            // with position 2.
            binder.bind(holder.itemView, (T) row, position);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
