package com.pelmero.iptv.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Season {
    public int number;
    public List<Episode> episodes = new ArrayList<>();

    /**
     * Episodes come from an "episodes" array when the object has one; otherwise the season is
     * empty.
     */
    public static Season fromJson(JSONObject o) {
        Season s = new Season();
        // A season without "season_number" gets 0.
        s.number = o.optInt("season_number", 0);
        JSONArray arr = o.optJSONArray("episodes");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                // Entries that are not objects are skipped, so a season can hold fewer episodes
                // than the array has entries.
                JSONObject eo = arr.optJSONObject(i);
                if (eo != null) s.episodes.add(Episode.fromJson(eo));
            }
        }
        return s;
    }
}
