/*
 * Series browsing screen built on CategoryContentActivity: it fetches the series categories and
 * the series list through XtreamApi using the stored server and credentials, and groups the series
 * by their categoryId. Each series is drawn in the channel card layout with its cover shown as a
 * poster, and a tap opens SeriesInfoActivity with the series id, name and cover as extras.
 */
package com.pelmero.iptv;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmero.iptv.model.Category;
import com.pelmero.iptv.model.Series;

import java.util.List;

public class SeriesActivity extends CategoryContentActivity<Series> {

    @Override protected int getTitleRes() { return R.string.series_title; }

    @Override
    protected List<Category> fetchCategories(XtreamApi api) throws Exception {
        return api.getSeriesCategories(getServer(), getUsername(), getPass());
    }

    @Override
    protected List<Series> fetchItems(XtreamApi api) throws Exception {
        return api.getSeries(getServer(), getUsername(), getPass(), null);
    }

    /**
     * This id decides which category section each series is listed under.
     */
    @Override protected String categoryOf(Series item) { return item.categoryId; }

    @Override
    protected View createItemView(ViewGroup parent) {
        // With attachToRoot set to false, the inflated view is returned unattached so the base
        // class can add it to the parent itself.
        return LayoutInflater.from(this).inflate(R.layout.item_channel, parent, false);
    }

    @Override
    protected void bindItem(View itemView, Series s) {
        ImageView logo = itemView.findViewById(R.id.channel_logo);
        TextView name = itemView.findViewById(R.id.channel_name);
        name.setText(s.name);
        // Series covers are shown as posters.
        ArtworkLoader.poster(itemView, logo, s.cover);
    }

    @Override
    protected void onItemClick(Series s) {
        // Only the extras are passed; details are loaded by SeriesInfoActivity.
        Intent i = new Intent(this, SeriesInfoActivity.class);
        i.putExtra("series_id", s.seriesId);
        i.putExtra("name", s.name);
        i.putExtra("cover", s.cover);
        startActivity(i);
    }
}
