/*
 * RecyclerView adapter that shows each series in the channel card layout, with its name and its
 * cover drawn as a poster. A tap on a card passes that series to the Listener. The list is used as
 * given, so callers that change it must notify the adapter.
 */
package com.pelmero.iptv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmero.iptv.model.Series;

import java.util.List;

public class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter.VH> {

    public interface Listener { void onSeriesClick(Series series); }

    /**
     * Kept by reference; getItemCount and the click lookup both read it directly.
     */
    private final List<Series> items;
    private final Listener listener;

    public SeriesAdapter(List<Series> items, Listener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Holds the logo and name views found once per created view, so a bind does not search the
     * layout again.
     */
    static class VH extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView name;

        VH(@NonNull View v) {
            super(v);
            logo = v.findViewById(R.id.channel_logo);
            name = v.findViewById(R.id.channel_name);
        }
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_channel, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int position) {
        Series s = items.get(position);
        h.name.setText(s.name);
        // Series covers are shown as posters.
        ArtworkLoader.poster(h.itemView, h.logo, s.cover);
        // The listener is set on each bind and looks up the series at click time rather than using
        // the bound position.
        h.itemView.setOnClickListener(v -> {
            // This can differ from the bind-time position if items moved; it is NO_POSITION for a
            // removed item or one with an adapter update still pending.
            int pos = h.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                listener.onSeriesClick(items.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() { return items.size(); }
}
