/*
 * Builds a series entry from one JSON object, using zero or empty-string defaults for absent keys.
 */
package com.pelmero.iptv.model;

import org.json.JSONObject;

public class Series {
    public int num;
    public String name;
    public int seriesId;
    public String cover;
    public String plot;
    public String categoryId;
    public String releaseDate;

    public static Series fromJson(JSONObject o) {
        Series s = new Series();
        s.num         = o.optInt("num", 0);
        s.seriesId    = o.optInt("series_id", 0);
        s.name        = o.optString("name", "");
        s.cover       = o.optString("cover", "");
        s.plot        = o.optString("plot", "");
        s.categoryId  = o.optString("category_id", "");
        // This key is camel case, unlike the snake-case keys read above.
        s.releaseDate = o.optString("releaseDate", "");
        return s;
    }
}
