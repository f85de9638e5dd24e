/*
 * Builds an episode from one JSON object, where absent keys give zero or empty defaults, the
 * extension stays "mp4" unless a non-empty value is given, and the image comes from a nested info
 * object.
 */
package com.pelmero.iptv.model;

import org.json.JSONObject;

public class Episode {
    public int id;
    public int episodeNum;
    public String title;
    public String containerExtension = "mp4";
    public String imageUrl;

    public static Episode fromJson(JSONObject o) {
        Episode e = new Episode();
        e.id = o.optInt("id", 0);
        e.episodeNum = o.optInt("episode_num", 0);
        e.title = o.optString("title", "");
        String ext = o.optString("container_extension", "");
        if (!ext.isEmpty()) e.containerExtension = ext;
        JSONObject info = o.optJSONObject("info");
        if (info != null) {
            String img = info.optString("episode_image", "");
            // The three image keys are tried in order, so imageUrl is empty when none is set and
            // stays null when info is absent.
            if (img.isEmpty()) img = info.optString("movie_image", "");
            if (img.isEmpty()) img = info.optString("cover_big", "");
            e.imageUrl = img;
        }
        return e;
    }
}
