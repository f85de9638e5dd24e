/*
 * Maps one JSON object to a live stream, reading each field with a zero or empty-string default
 * for absent keys.
 */
package com.pelmero.iptv.model;

import org.json.JSONObject;

public class LiveStream {
    public int num;
    public String name;
    public int streamId;
    public String streamIcon;
    public String categoryId;
    public String epgChannelId;
    public String containerExtension = "";

    public static LiveStream fromJson(JSONObject o) {
        LiveStream s = new LiveStream();
        s.num               = o.optInt("num", 0);
        s.name              = o.optString("name", "");
        s.streamId          = o.optInt("stream_id", 0);
        s.streamIcon        = o.optString("stream_icon", "");
        s.categoryId        = o.optString("category_id", "");
        s.epgChannelId      = o.optString("epg_channel_id", "");
        String ext          = o.optString("container_extension", "");
        // Only a non-empty value replaces the initial empty extension, so a missing or blank key
        // gives the same empty result.
        if (!ext.isEmpty()) s.containerExtension = ext;
        return s;
    }
}
