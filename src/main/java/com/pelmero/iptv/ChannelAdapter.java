/*
 * Binds a list of live streams to channel tiles that show a name and a logo loaded through
 * ArtworkLoader. Taps report the stream to a Listener. In TV mode, each tile also scales up and
 * gains elevation while it has focus.
 */
package com.pelmero.iptv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmero.iptv.model.LiveStream;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.VH> {
    public interface Listener {
        void onChannelClick(LiveStream stream);
    }

    /**
     * Caches the logo and name views so binding does not look them up each time.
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

    private final List<LiveStream> items;
    private final Listener listener;
    private final boolean tv;

    public ChannelAdapter(List<LiveStream> items, Listener listener) {
        this(items, listener, false);
    }

    /**
     * Keeps the caller's list as given; the two-argument constructor turns TV focus effects off.
     */
    public ChannelAdapter(List<LiveStream> items, Listener listener, boolean tv) {
        this.items = items;
        this.listener = listener;
        this.tv = tv;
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
        LiveStream s = items.get(position);
        h.name.setText(s.name);
        ArtworkLoader.channelLogo(h.itemView, h.logo, s.streamIcon);

        h.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not at bind time, so it matches the item
            // now shown. A view that is being removed reports NO_POSITION and is ignored.
            int pos = h.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                listener.onChannelClick(items.get(pos));
            }
        });

        if (tv) {
            // Set only in TV mode. Every view belongs to the same adapter, so recycled views never
            // carry a listener from the other mode.
            h.itemView.setOnFocusChangeListener((v, hasFocus) -> {
                v.animate().cancel();
                v.animate()
                        .scaleX(hasFocus ? 1.045f : 1f)
                        .scaleY(hasFocus ? 1.045f : 1f)
                        .setDuration(140)
                        .start();
                v.setElevation(hasFocus ? 10f : 3f);
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
