/*
 * Live-TV screen that fills in the hooks of CategoryContentActivity. It fetches live categories
 * and streams through XtreamApi with the saved credentials and groups each stream by its
 * categoryId. Each row shows the channel name and logo, and a click opens PlayerActivity.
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

public class LiveActivity extends CategoryContentActivity<LiveStream> {

    @Override
    protected int getTitleRes() { return R.string.live_title; }

    @Override
    protected List<Category> fetchCategories(XtreamApi api) throws Exception {
        return api.getLiveCategories(getServer(), getUsername(), getPass());
    }

    @Override
    protected List<LiveStream> fetchItems(XtreamApi api) throws Exception {
        return api.getLiveStreams(getServer(), getUsername(), getPass(), null);
    }

    @Override
    protected String categoryOf(LiveStream item) { return item.categoryId; }

    @Override
    protected View createItemView(ViewGroup parent) {
        // attachToRoot is false, so the parent supplies only layout parameters and the view is not
        // added to it here.
        return LayoutInflater.from(this).inflate(R.layout.item_channel, parent, false);
    }

    @Override
    protected void bindItem(View v, LiveStream item) {
        ImageView logo = v.findViewById(R.id.channel_logo);
        TextView name = v.findViewById(R.id.channel_name);
        name.setText(item.name);
        ArtworkLoader.channelLogo(v, logo, item.streamIcon);
    }

    @Override
    protected void onItemClick(LiveStream item) {
        // The URL is built from the saved server and credentials plus the stream's id and
        // container extension. The player receives it as "url", with the channel name as "name".
        String url = XtreamApi.streamUrl(getServer(), getUsername(), getPass(), item.streamId, item.containerExtension);
        Intent i = new Intent(this, PlayerActivity.class);
        i.putExtra("url", url);
        i.putExtra("name", item.name);
        startActivity(i);
    }
}
