/*
 * Fetches an artist's Last.fm info as JSON through JsonUtils and returns the first image entry of
 * size "small" that has a non-empty URL. It returns null for a null response, a missing artist or
 * image array, no such entry, or an encoding or JSON error.
 */
package com.evdarix.discodangdut.loader.lastfm;

import com.evdarix.discodangdut.business.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LastFMApi {
    private static final String API_URL = "http://ws.audioscrobbler.com/2.0/?method=artist.getinfo&format=json";
    private static final String API_KEY = "7c0a71e678738fbf67d7963be5dfbf0b";

    public static String getSmallCoverUrlArtist(String artist) {
        try {
            // The artist is URL-encoded as UTF-8 so spaces survive the query string; for example
            // "Nobody Known" is sent as Nobody+Known.
            String json = JsonUtils.getJSONString(API_URL + "&api_key=" + API_KEY + "&artist=" + URLEncoder.encode(artist, "UTF-8"));
            if (json == null) return null;
            JSONObject info = new JSONObject(json).optJSONObject("artist");
            JSONArray images = info == null ? null : info.optJSONArray("image");
            for (int i = 0; images != null && i < images.length(); i++) {
                JSONObject image = images.getJSONObject(i);
                if ("small".equals(image.optString("size")) && image.optString("#text").length() > 0) {
                    return image.getString("#text");
                }
            }
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
