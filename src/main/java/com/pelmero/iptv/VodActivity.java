/*
 * Lists movies using the category-and-grid behaviour of CategoryContentActivity. It supplies the
 * VOD category and stream requests, inflates the channel card layout for each movie and, on tap,
 * opens PlayerActivity with that movie's URL.
 */
package com.pelmero.iptv;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmero.iptv.model.Category;
import com.pelmero.iptv.model.LiveStream;

import java.util.List;

/** Movies browser: category picker + poster grid. Item click -> PlayerActivity. */
public class VodActivity extends CategoryContentActivity<LiveStream> {

    @Override protected int getTitleRes() { return R.string.movies_title; }

    @Override
    protected List<Category> fetchCategories(XtreamApi api) throws Exception {
        return api.getVodCategories(getServer(), getUsername(), getPass());
    }

    @Override
    protected List<LiveStream> fetchItems(XtreamApi api) throws Exception {
        // Passing null leaves out category_id, so one request returns every movie at once.
        return api.getVodStreams(getServer(), getUsername(), getPass(), null);
    }

    @Override
    protected String categoryOf(LiveStream item) { return item.categoryId; }

    @Override
    protected View createItemView(ViewGroup parent) {
        return LayoutInflater.from(this).inflate(R.layout.item_channel, parent, false);
    }

    @Override
    protected void bindItem(View view, LiveStream item) {
        ImageView logo = view.findViewById(R.id.channel_logo);
        TextView name = view.findViewById(R.id.channel_name);
        name.setText(item.name);
        // streamIcon has already been resolved against the server by XtreamApi.getVodStreams.
        ArtworkLoader.poster(view, logo, item.streamIcon);
    }

    @Override
    protected void onItemClick(LiveStream item) {
        // The movie URL embeds the credentials; a missing extension defaults to mp4.
        String url = XtreamApi.vodUrl(getServer(), getUsername(), getPass(),
                item.streamId, item.containerExtension);
        Intent i = new Intent(this, PlayerActivity.class);
        i.putExtra("url", url);
        i.putExtra("name", item.name);
        startActivity(i);
    }
}
