/*
 * Talks to an Xtream-style player_api.php service: each request puts the username, password and an
 * action into the query string of a GET, checks the HTTP status and parses the JSON reply into
 * model lists. Artwork URLs in stream, series and episode results pass through fixIcon, so
 * relative paths and raw-IP hosts point at the configured server. Static helpers build playback
 * URLs for live channels, movies and series episodes from the same server and credentials.
 * Instance methods block until the reply arrives.
 */
package com.pelmero.iptv;

import com.pelmero.iptv.model.Category;
import com.pelmero.iptv.model.Episode;
import com.pelmero.iptv.model.LiveStream;
import com.pelmero.iptv.model.Season;
import com.pelmero.iptv.model.Series;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class XtreamApi {

    /**
     * Taken from NetworkClient when the instance is created.
     */
    private final OkHttpClient client = NetworkClient.get();

    /** Normalise "host:port" / spaces / trailing slash into "https://host:port". */
    public static String normalizeServer(String raw) {
        if (raw == null) return "";
        String s = raw.trim();
        if (s.isEmpty()) return "";
        int schemeIdx = s.indexOf("://");
        String rest = schemeIdx >= 0 ? s.substring(schemeIdx + 3) : s;
        // Drop any path/trailing segments
        int slash = rest.indexOf('/');
        if (slash >= 0) rest = rest.substring(0, slash);
        if (schemeIdx < 0) {
            s = "https://" + rest;
        } else {
            s = s.substring(0, schemeIdx + 3) + rest;
        }
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    private static String enc(String v) {
        try {
            // Null is encoded as an empty value; the fallback returns the raw text if encoding
            // fails.
            return URLEncoder.encode(v == null ? "" : v, "UTF-8");
        } catch (Exception e) {
            return v == null ? "" : v;
        }
    }

    private String api(String server, String user, String pass,
                       String action, String categoryId) throws IOException {
        // Produces server/player_api.php?username=..&password=.., adding action and category_id
        // only when they are non-null.
        String url = server + "/player_api.php?username=" + enc(user)
                + "&password=" + enc(pass);
        if (action != null) url += "&action=" + enc(action);
        if (categoryId != null) url += "&category_id=" + enc(categoryId);

        Request req = new Request.Builder().url(url)
                .header("User-Agent", "PelmeroIPTV/1.0").build();
        // Try-with-resources closes the response once the body is read; a non-2xx status, or an
        // empty or whitespace-only body, becomes an IOException.
        try (Response resp = client.newCall(req).execute()) {
            if (!resp.isSuccessful()) throw new IOException("HTTP " + resp.code());
            String body = resp.body() == null ? "" : resp.body().string();
            if (body == null || body.trim().isEmpty()) throw new IOException("empty response");
            return body;
        }
    }

    /** Validate credentials; returns true if auth == 1. */
    public boolean validateCredentials(String server, String user, String pass) throws Exception {
        // With no action the service returns the account summary; the credentials count as valid
        // only when user_info.auth is 1, and a reply without user_info gives false.
        String body = api(server, user, pass, null, null);
        JSONObject root = new JSONObject(body);
        if (!root.has("user_info")) return false;
        JSONObject ui = root.getJSONObject("user_info");
        return ui.optInt("auth", 0) == 1;
    }

    public List<Category> getLiveCategories(String server, String user, String pass) throws Exception {
        String body = api(server, user, pass, "get_live_categories", null);
        // The reply must be a JSON array; anything else makes the JSONArray constructor throw.
        JSONArray arr = new JSONArray(body);
        List<Category> out = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            out.add(Category.fromJson(arr.getJSONObject(i)));
        }
        return out;
    }

    public List<LiveStream> getLiveStreams(String server, String user, String pass,
                                           String categoryId) throws Exception {
        // An empty category id is treated like null, so the filter is left out and all channels
        // are returned.
        String body = api(server, user, pass, "get_live_streams",
                (categoryId == null || categoryId.isEmpty()) ? null : categoryId);
        JSONArray arr = new JSONArray(body);
        List<LiveStream> out = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            LiveStream s = LiveStream.fromJson(arr.getJSONObject(i));
            // Icons are rewritten here so callers get URLs they can load directly.
            s.streamIcon = fixIcon(server, s.streamIcon);
            out.add(s);
        }
        return out;
    }

    public List<Category> getVodCategories(String server, String user, String pass) throws Exception {
        String body = api(server, user, pass, "get_vod_categories", null);
        JSONArray arr = new JSONArray(body);
        List<Category> out = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            out.add(Category.fromJson(arr.getJSONObject(i)));
        }
        return out;
    }

    public List<LiveStream> getVodStreams(String server, String user, String pass,
                                          String categoryId) throws Exception {
        String body = api(server, user, pass, "get_vod_streams",
                (categoryId == null || categoryId.isEmpty()) ? null : categoryId);
        JSONArray arr = new JSONArray(body);
        List<LiveStream> out = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            LiveStream s = LiveStream.fromJson(arr.getJSONObject(i));
            s.streamIcon = fixIcon(server, s.streamIcon);
            out.add(s);
        }
        return out;
    }

    public List<Category> getSeriesCategories(String server, String user, String pass) throws Exception {
        String body = api(server, user, pass, "get_series_categories", null);
        JSONArray arr = new JSONArray(body);
        List<Category> out = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            out.add(Category.fromJson(arr.getJSONObject(i)));
        }
        return out;
    }

    public List<Series> getSeries(String server, String user, String pass,
                                  String categoryId) throws Exception {
        String body = api(server, user, pass, "get_series",
                (categoryId == null || categoryId.isEmpty()) ? null : categoryId);
        JSONArray arr = new JSONArray(body);
        List<Series> out = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            Series s = Series.fromJson(arr.getJSONObject(i));
            s.cover = fixIcon(server, s.cover);
            out.add(s);
        }
        return out;
    }

    /**
     * Episodes for a series, grouped by season. Seasons with episodes from the
     * <code>seasons</code> array come first; episodes from the <code>episodes</code> object,
     * keyed by season number, are then added to the matching season or a new one.
     */
    public List<Season> getSeriesInfo(String server, String user, String pass,
                                      int seriesId) throws Exception {
        // Built directly rather than through api(), so an empty body is not rejected up front and
        // fails in the JSONObject constructor instead.
        String url = server + "/player_api.php?username=" + enc(user)
                + "&password=" + enc(pass)
                + "&action=get_series_info&series_id=" + seriesId;
        Request req = new Request.Builder().url(url)
                .header("User-Agent", "PelmeroIPTV/1.0").build();
        String body;
        try (Response resp = client.newCall(req).execute()) {
            if (!resp.isSuccessful()) throw new IOException("HTTP " + resp.code());
            body = resp.body() == null ? "" : resp.body().string();
        }
        JSONObject root = new JSONObject(body);

        // LinkedHashMap keyed by season number keeps first-seen order.
        Map<Integer, Season> seasonMap = new LinkedHashMap<>();

        // First pass: entries of the seasons array that carry their own episodes; a repeated
        // season number appends to the earlier entry.
        JSONArray seasons = root.optJSONArray("seasons");
        if (seasons != null) {
            for (int i = 0; i < seasons.length(); i++) {
                JSONObject so = seasons.optJSONObject(i);
                if (so == null) continue;
                Season s = Season.fromJson(so);
                if (s.episodes.isEmpty()) continue;
                for (Episode ep : s.episodes) {
                    ep.imageUrl = fixIcon(server, ep.imageUrl);
                }
                if (seasonMap.containsKey(s.number)) {
                    seasonMap.get(s.number).episodes.addAll(s.episodes);
                } else {
                    seasonMap.put(s.number, s);
                }
            }
        }

        // Second pass: the episodes object maps season-number keys to episode arrays. Each
        // non-empty array is appended to the matching season or to a new one placed after the
        // existing ones. E.g. if the first pass found season 1 with 2 episodes and the object
        // holds "1" with 3 and "2" with 4, the result is season 1 with 5 and season 2 with 4.
        // Non-numeric keys go to season 0.
        JSONObject episodesObj = root.optJSONObject("episodes");
        if (episodesObj != null) {
            JSONArray keys = episodesObj.names();
            if (keys != null) {
                for (int i = 0; i < keys.length(); i++) {
                    String key = keys.getString(i);
                    JSONArray epsArr = episodesObj.optJSONArray(key);
                    if (epsArr == null || epsArr.length() == 0) continue;
                    int num = parseIntSafe(key);
                    Season s = seasonMap.get(num);
                    if (s == null) {
                        s = new Season();
                        s.number = num;
                        seasonMap.put(num, s);
                    }

                    for (int j = 0; j < epsArr.length(); j++) {
                        JSONObject eo = epsArr.optJSONObject(j);
                        if (eo == null) continue;
                        Episode ep = Episode.fromJson(eo);
                        ep.imageUrl = fixIcon(server, ep.imageUrl);
                        s.episodes.add(ep);
                    }
                }
            }
        }

        // Seasons come out in the order their numbers were first seen, not sorted.
        return new ArrayList<>(seasonMap.values());
    }

    /** Parses an integer from a JSON key string; defaults to 0. */
    private static int parseIntSafe(String v) {
        // Blank or non-numeric text gives 0; surrounding spaces are trimmed, so " 3" gives 3.
        if (v == null || v.isEmpty()) return 0;
        try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { return 0; }
    }

    /** Resolves an icon URL against the server, replacing a raw-IP host with the server's host. */
    private static String fixIcon(String server, String icon) {
        // Null, blank or the literal text "null" give an empty string.
        if (icon == null) return "";
        String ic = icon.trim();
        if (ic.isEmpty() || "null".equalsIgnoreCase(ic)) return "";
        if (ic.contains("://")) {
            try {
                URI artwork = new URI(ic);
                URI service = new URI(server);
                String artworkHost = artwork.getHost();
                // A host is replaced only when it is four dot-separated digit groups. The server's
                // scheme, user info, host and port are then combined with the artwork's path,
                // query and fragment, so an icon at <ip>/img/a.png becomes <server>/img/a.png.
                if (artworkHost != null
                        && artworkHost.matches("(?:\\d{1,3}\\.){3}\\d{1,3}")
                        && service.getHost() != null) {
                    return new URI(service.getScheme(), service.getUserInfo(), service.getHost(),
                            service.getPort(), artwork.getPath(), artwork.getQuery(),
                            artwork.getFragment()).toString();
                }
            } catch (Exception ignored) {
                // Keep the provider URL if rewriting fails.
            }
            // Absolute URLs with a named host, or any that fail to parse, are returned unchanged.
            return ic;
        }
        // Relative paths are joined to the server with one slash between them, so "img/a.png" and
        // "/img/a.png" both give server + "/img/a.png".
        return ic.startsWith("/") ? server + ic : server + "/" + ic;
    }

    /** Live stream URL with the ts container. */
    public static String streamUrl(String server, String user, String pass, int streamId) {
        return streamUrl(server, user, pass, streamId, "ts");
    }

    /**
     * Live stream URL with the given container; an empty or <code>mp4</code> extension
     * falls back to <code>ts</code>.
     */
    public static String streamUrl(String server, String user, String pass, int streamId,
                                   String extension) {
        // A leading dot is stripped and null counts as empty, so ".m3u8" ends the path with
        // ".m3u8" and null ends it with ".ts".
        String ext = extension == null ? "" : extension.trim();
        if (ext.startsWith(".")) ext = ext.substring(1);
        if (ext.isEmpty() || "mp4".equalsIgnoreCase(ext)) ext = "ts";
        // The path has the form /live/user/pass/id.ext, with the user and password form-encoded.
        return server + "/live/" + enc(user) + "/" + enc(pass) + "/" + streamId + "." + ext;
    }

    public static String vodUrl(String server, String user, String pass,
                                int streamId, String ext) {
        // Unlike streamUrl, the extension is used as given, with no trimming or dot removal; only
        // null or empty defaults to mp4.
        String e = (ext == null || ext.isEmpty()) ? "mp4" : ext;
        return server + "/movie/" + enc(user) + "/" + enc(pass) + "/" + streamId + "." + e;
    }

    /** Stream URL for a series episode. */
    public static String seriesEpisodeUrl(String server, String user, String pass,
                                          int episodeId, String ext) {
        // Same layout as vodUrl but under /series/, keyed by the episode id.
        String e = (ext == null || ext.isEmpty()) ? "mp4" : ext;
        return server + "/series/" + enc(user) + "/" + enc(pass) + "/" + episodeId + "." + e;
    }
}
