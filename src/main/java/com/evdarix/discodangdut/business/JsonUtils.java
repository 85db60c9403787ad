/*
 * Static helpers for an app's local JSON config file, HTTP downloads and parsing of JSON responses
 * into model lists. The constructor stores a Context in a static field, and many methods read it
 * without a parameter, so one instance must be built before those calls. SaveStreamToAsset writes
 * files into the app's dataDir/data_xml/ folder, getFileData_App reads data_app.txt from there,
 * and each config getter re-reads and re-parses that file on every call, returning null or false
 * when the file or key is absent. Response parsers take a JSON string, such as one from
 * getJSONString, and map arrays into ListCategory, Channel, DataMp3 or VideoItem lists.
 */
package com.evdarix.discodangdut.business;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.evdarix.discodangdut.models.Channel;
import com.evdarix.discodangdut.models.DataMp3;
import com.evdarix.discodangdut.models.ListCategory;
import com.evdarix.discodangdut.models.VideoItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Binary size steps used by bytesIntoHumanReadable: K is 1024 and each later constant is 1024
     * times the one before, so T is 2^40, which still fits a long.
     */
    private static final long K = 1024;
    private static final long M = K * K;
    private static final long G = M * K;
    private static final long T = G * K;
    /**
     * Shared by every method that has no Context parameter; set only by the constructor, so the
     * last instance built wins and earlier calls dereference null and throw NullPointerException.
     */
    private static Context _context;
    /**
     * Extra characters Uri.encode leaves unescaped on top of letters, digits and its own
     * unreserved set; keeping ':' and '/' lets a whole URL be encoded while it stays usable as a
     * URL.
     */
    private final static String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    /**
     * The only effect is to publish the context to the static field used by the static methods.
     */
    public JsonUtils(Context context) {

        _context = context;
    }


    /**
     * Copies the stream into dataDir/data_xml/<data>, replacing any existing file of that name,
     * and closes both streams when done, so the caller must not reuse inputStream afterwards.
     */
    public static void SaveStreamToAsset(InputStream inputStream, String data) throws IOException {
        // Same folder getFileData_App and getfileDataExists read, so saving with data
        // "data_app.txt" supplies the config file for all getters.
        String file_name = _context.getApplicationInfo().dataDir + "/data_xml/"+ data;
        File directory = new File(_context.getApplicationInfo().dataDir + "/data_xml/");
        // mkdir creates only this one level; the app's dataDir is its parent.
        if (!directory.exists()) {
            directory.mkdir();
        }
        try (inputStream; OutputStream output = new FileOutputStream(file_name)) {
            byte[] buffer = new byte[1024]; // or other buffer size
            int read;

            // Copies chunk by chunk until read stops returning a positive count, which at end of
            // stream is -1.
            while ((read = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }

            output.flush();
        }
    }

    /**
     * Encodes with ALLOWED_URI_CHARS kept, so "a b/c?d=1" becomes "a%20b/c?d=1".
     */
    public static String UriEncodeCustom(String s) {
        return Uri.encode(s, ALLOWED_URI_CHARS);
    }

    /**
     * konversi integer bytes menjadi bacaan manusia
     */
    public static String bytesIntoHumanReadable(long bytes) {
        // Integer division truncates: 1536 gives "1 KB" and 1048575 gives "1023 KB"; a negative
        // count matches none of the ranges and falls to the last branch, so -5 gives "-5 Bytes".
        if (bytes >= 0 && bytes < K) {
            return bytes + " B";
        } else if (bytes >= K && bytes < M) {
            return (bytes / K) + " KB";
        } else if (bytes >= M && bytes < G) {
            return (bytes / M) + " MB";
        } else if (bytes >= G && bytes < T) {
            return (bytes / G) + " GB";
        } else if (bytes >= T) {
            return (bytes / T) + " TB";
        } else {
            return bytes + " Bytes";
        }
    }

    /**
     * Replaces only these three escape sequences, in this order; any other entity in the text is
     * returned unchanged.
     */
    public static String cleanDataXml(String urlxml) {
        String hasil_InCode = urlxml.replace("&lt;", "<");
        hasil_InCode = hasil_InCode.replace("&gt;", ">");
        hasil_InCode = hasil_InCode.replace("&#x27;", "'");
        return hasil_InCode;
    }

    /**
     * The first pattern is greedy, so it removes from the first '(' to the last ')': "Lagu (Live)
     * Mix (HD)" becomes "Lagu ". The second, case-insensitive, drops whitespace plus "feat" and
     * everything after, so "Lagu Feat. Budi" becomes "Lagu"; trim then removes leftover spaces.
     */
    private static String cleanUpTitle(String title) {
        return title.replaceAll("\\(.*\\)", "").replaceAll("(?i)\\s+(feat|feat.)\\s+.*$", "").trim();
    }

    /**
     * Reads the top-level "api_key_soundcloud" string; returns null when the config file is
     * missing or the key is absent, since getString throws JSONException then.
     */
    public static String getDataApiSoundCloud() {

        JSONObject object = null;
        String api_url = null;
        String file_data_app = getFileData_App();
        if (file_data_app != null) {
            try {
                object = new JSONObject(file_data_app);
                api_url = object.getString("api_key_soundcloud");

                return api_url;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return api_url;
    }

    /**
     * Reads "banner_id" inside the "FB_iklan_data" object; if either the object or the key is
     * missing, getJSONObject or getString throws, the trace is printed and null is returned.
     */
    public static String getDataFB_banner_id() {

        JSONObject object = null,object_ = null;
        String banner_id = null;
        String file_data_app = getFileData_App();
        if (file_data_app != null) {
            try {
                object = new JSONObject(file_data_app);
                object_ = object.getJSONObject("FB_iklan_data");
                if(object_!=null){
                    banner_id = object_.getString("banner_id");
                    return banner_id;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return banner_id;
    }

    /**
     * Same lookup as getDataFB_banner_id but for the "banner_list" key of "FB_iklan_data".
     */
    public static String getDataFB_banner_list() {

        JSONObject object = null,object_ = null;
        String banner_id = null;
        String file_data_app = getFileData_App();
        if (file_data_app != null) {
            try {
                object = new JSONObject(file_data_app);
                object_ = object.getJSONObject("FB_iklan_data");
                if(object_!=null){
                    banner_id = object_.getString("banner_list");
                    return banner_id;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return banner_id;
    }


    /**
     * Reads "interestial_id" from "FB_iklan_data", returning null when the file, object or key is
     * missing.
     */
    public static String getDataFB_interestial_id() {

        JSONObject object = null,object_ = null;
        String interestial_id = null;
        String file_data_app = getFileData_App();
        if (file_data_app != null) {
            try {
                object = new JSONObject(file_data_app);
                object_ = object.getJSONObject("FB_iklan_data");
                if(object_!=null){
                    interestial_id = object_.getString("interestial_id");
                    return interestial_id;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return interestial_id;
    }

    /**
     * Parses the given response rather than the config file and returns "kode_update" from its
     * "api_sound" object; malformed JSON or a missing key returns null without logging.
     */
    public static String getDataTagUpdate(String response) {
        String hasil = null;
        JSONObject object;
        JSONObject jsonn;
        try {
            object = new JSONObject(response);
            jsonn = object.getJSONObject("api_sound");
            hasil = jsonn.getString("kode_update");
        } catch (JSONException e) {
            return null;
        }
        return hasil;
    }

    /**
     * Builds one ListCategory per element of "Yt_Sub_Category": "Title" upper-cased with the
     * default locale becomes the title, "Kw_Search" the path, and the image is left empty. Never
     * returns null: a missing file gives an empty list.
     */
    public static ArrayList<ListCategory> getData_Yt_Sub_Category() {

        JSONObject object = null;
        JSONArray array = null;
        ArrayList<ListCategory> categories = new ArrayList<>();
        String file_data_app = getFileData_App();

        if (file_data_app != null) {
            try {
                object = new JSONObject(file_data_app);
                array = object.getJSONArray("Yt_Sub_Category");
                if (array != null) {
                    // A bad element throws and ends the loop, so categories added before it are
                    // still returned, e.g. a failure at index 2 returns the first two.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        ListCategory category = new ListCategory();
                        category.setTitle(json.getString("Title").toUpperCase());
                        category.setPath(json.getString("Kw_Search"));
                        category.setUrlImage("");
                        categories.add(category);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return categories;
    }

    /**
     * Reads "banner_id" from the "Admob_iklan_data" object, with the same null results as the
     * "FB_iklan_data" getters.
     */
    public static String getData_banner_id() {


        JSONObject object = null,object_ = null;
        String banner_id = null;
        String file_data_app = getFileData_App();
        if (file_data_app != null) {
            try {
                object = new JSONObject(file_data_app);
                object_ = object.getJSONObject("Admob_iklan_data");
                if(object_!=null){
                    banner_id = object_.getString("banner_id");
                    return banner_id;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return banner_id;
    }

    /**
     * Reads "banner_list" from "Admob_iklan_data"; null when the file, object or key is missing.
     */
    public static String getData_banner_list() {

        JSONObject object = null,object_ = null;
        String banner_id = null;
        String file_data_app = getFileData_App();
        if (file_data_app != null) {
            try {
                object = new JSONObject(file_data_app);
                object_ = object.getJSONObject("Admob_iklan_data");
                if(object_!=null){
                    banner_id = object_.getString("banner_list");
                    return banner_id;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return banner_id;
    }


    /**
     * Reads "interestial_id" from "Admob_iklan_data"; null when the file, object or key is
     * missing.
     */
    public static String getData_interestial_id() {

        JSONObject object = null,object_ = null;
        String interestial_id = null;
        String file_data_app = getFileData_App();
        if (file_data_app != null) {
            try {
                object = new JSONObject(file_data_app);
                object_ = object.getJSONObject("Admob_iklan_data");
                if(object_!=null){
                    interestial_id = object_.getString("interestial_id");
                    return interestial_id;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return interestial_id;
    }

    /**
     * Returns the top-level "is_player_yt" value as a string, leaving interpretation to callers;
     * null on a missing file or key.
     */
    public static String getData_isPlayerYT() {

        JSONObject object = null;
        String value = null;
        String file_data_app = getFileData_App();
        if (file_data_app != null) {
            try {
                object = new JSONObject(file_data_app);
                value = object.getString("is_player_yt");
                return value;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return value;
    }


    /**
     * Reads "native_id" from "Admob_iklan_data"; null when the file, object or key is missing.
     */
    public static String getData_native_id() {

        JSONObject object = null,object_ = null;
        String banner_id = null;
        String file_data_app = getFileData_App();
        if (file_data_app != null) {
            try {
                object = new JSONObject(file_data_app);
                object_ = object.getJSONObject("Admob_iklan_data");
                if(object_!=null){
                    banner_id = object_.getString("native_id");
                    return banner_id;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return banner_id;
    }

    /**
     * True only when "is_ads_facebook" is exactly the string "1"; values such as "true" or "01", a
     * missing key or a missing file all give false.
     */
    public static boolean getData_is_ads_facebook() {

        JSONObject object = null;
        boolean is_ads_facebook = false;
        String file_data_app = getFileData_App();
        if (file_data_app != null) {
            try {
                object = new JSONObject(file_data_app);
                String value = object.getString("is_ads_facebook");
                if(value!=null){
                    if(value.equals("1"))
                        is_ads_facebook = true;
                    else
                        is_ads_facebook = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return is_ads_facebook;
            }
        }
        return is_ads_facebook;
    }

    /**
     * Reads "KW_Search" from the "tab_SoundPage" object; null when the file, object or key is
     * missing.
     */
    public static String getData_tabUtama_SoundPage_KW_Search() {

        JSONObject object = null,object_ = null;
        String kw_search = null;
        String file_data_app = getFileData_App();
        if (file_data_app != null) {
            try {
                object = new JSONObject(file_data_app);
                object_ = object.getJSONObject("tab_SoundPage");
                if(object_!=null){
                    kw_search = object_.getString("KW_Search");
                    return kw_search;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return kw_search;
    }

    /**
     * Converts an ISO-8601 duration to clock text: "PT4M13S" is 253 seconds and becomes "04:13".
     * Any parse or conversion failure, including a period Joda cannot turn into standard seconds,
     * gives "00:00".
     */
    private static String getDuration(String duration) {
        try {
            Period p = ISOPeriodFormat.standard().parsePeriod(duration);
            long seconds = p.toStandardSeconds().getSeconds();
            try {
                return secondsToString(seconds);
            } catch (Exception e) {
                return "00:00";
            }
        } catch (Exception e) {
            return "00:00";
        }
    }

    /**
     * Central read of dataDir/data_xml/data_app.txt; returns null when the file is absent or
     * cannot be read. Nothing is cached, so a newly saved file is seen by the next getter call.
     */
    public static String getFileData_App() {
        File file = new File(_context.getApplicationInfo().dataDir + "/data_xml/"+ "data_app.txt");
        if (file.exists()) {
            String data = openFileToString(file);
            if (data != null) {
                return data;
            }
        }
        return null;
    }

    /**
     * Reads "TabSearch" from "tab_SoundPage" and returns true only for the exact string "1"; false
     * when the file, object or key is missing.
     */
    public static boolean getIsData_tabUtama_SoundPage() {

        JSONObject object = null,object_ = null;
        boolean hasil = false;
        String file_data_app = getFileData_App();
        if (file_data_app != null) {
            try {
                object = new JSONObject(file_data_app);
                object_ = object.getJSONObject("tab_SoundPage");
                if(object_!=null){
                    String value = object_.getString("TabSearch");
                    if(value!=null){
                        if(value.equals("1"))
                            hasil = true;
                        else
                            hasil = false;
                    }
                    return hasil;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hasil;
    }

    /**
     * GETs the URL with a Referer header set to the app's package name and 30-second connect and
     * read timeouts. The whole body is buffered in memory before the finally block disconnects,
     * which is why a ByteArrayInputStream is returned rather than the connection's own stream. A
     * status other than 200 falls through to null.
     */
    public static InputStream getJSONStream(String url) {
        HttpURLConnection connection = null;
        try {
            URL mUrl = new URL(url);
            connection = (HttpURLConnection) mUrl.openConnection();
            connection.setRequestProperty("Referer", _context.getPackageName());
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = connection.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                int next = input.read();
                while (next > -1) {
                    outputStream.write(next);
                    next = input.read();
                }
                byte[] bytes = outputStream.toByteArray();
                // Decodes with the platform default charset and re-encodes as UTF-8, so the
                // returned bytes are UTF-8 text.
                String body = new String(bytes);
                return new ByteArrayInputStream(body.getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

  /**
   * Same request as getJSONStream but returns the body as a String decoded with the default
   * charset and logs it; a status other than 200 leaves body null.
   */
  public static String getJSONString(String url) {
        HttpURLConnection connection = null;
        String body = null;
        try {
            URL mUrl = new URL(url);
            connection = (HttpURLConnection) mUrl.openConnection();
            connection.setRequestProperty("Referer", _context.getPackageName());
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = connection.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                int next = input.read();
                while (next > -1) {
                    outputStream.write(next);
                    next = input.read();
                }
                byte[] bytes = outputStream.toByteArray();
                body = new String(bytes);
                Log.d("Tes Server ",body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return body;
    }

  /**
   * Same as getJSONString but sends no Referer header and does not log the body; null on a status
   * other than 200 or on any exception.
   */
  public static String getJSONStringSoundCloud(String url) {
        HttpURLConnection connection = null;
        String body = null;
        try {
            URL mUrl = new URL(url);
            connection = (HttpURLConnection) mUrl.openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = connection.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                int next = input.read();
                while (next > -1) {
                    outputStream.write(next);
                    next = input.read();
                }
                byte[] bytes = outputStream.toByteArray();
                body = new String(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return body;
    }


    /**
     * Returns "api_key" from the response's "api_sound" object; null on malformed JSON or a
     * missing key.
     */
    public static String getJsonStringApi(String response) {
        String hasil = null;
        JSONObject object;
        JSONObject jsonn;
        try {
            object = new JSONObject(response);
            jsonn = object.getJSONObject("api_sound");
            hasil = jsonn.getString("api_key");
        } catch (JSONException e) {
            return null;
        }
        return hasil;

    }

    /**
     * Expects "YourVideosChannel" to hold two-item arrays: ["Pop", "pop-kw"] becomes a
     * ListCategory titled "Pop" with path "pop-kw". An error stops the loop and returns what was
     * built so far, an empty list at worst.
     */
    public static ArrayList<ListCategory> getListChannel(String response) {
        JSONObject object;
        ArrayList<ListCategory> channelList = new ArrayList<>();
        JSONArray array = null;

        try {
            object = new JSONObject(response);
            array = object.getJSONArray("YourVideosChannel");
            for (int i = 0; i < array.length(); i++) {

                JSONArray json = array.getJSONArray(i);
                ListCategory category = new ListCategory();
                category.setTitle(json.getString(0));
                category.setPath(json.getString(1));
                category.setUrlImage("");
                channelList.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channelList;
    }

    /**
     * Maps each "SongChannelList" object to a Channel: "video_title" to title, "category_name" to
     * artist, "video_description" to lirik and "video_url" to url. An element missing any of these
     * throws and ends the loop, keeping earlier channels.
     */
    public static ArrayList<Channel> getListAudioLirik(String response) {
        Log.d("tes json", response);
        JSONObject object;
        ArrayList<Channel> channelList = new ArrayList<>();
        JSONArray array = null;

        try {
            object = new JSONObject(response);

            array = object.getJSONArray("SongChannelList");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Channel channel = new Channel();
                channel.setTitle(json.getString("video_title"));
                channel.setArtist(json.getString("category_name"));
                channel.setLirik(json.getString("video_description"));
                channel.setUrl(json.getString("video_url"));
                channelList.add(channel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channelList;
    }

    /**
     * Returns the "cid" of the first "SongChannelList" entry whose "category_name" equals
     * songTitle exactly, or null when none matches; songTitle must be non-null because equals is
     * called on it.
     */
    public static String getListAudioTagLatest(String response, String songTitle) {
        Log.d("tes json", response);
        JSONObject object;
        JSONArray array = null;
        String url = null;
        try {
            object = new JSONObject(response);
            array = object.getJSONArray("SongChannelList");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                if (songTitle.equals(json.getString("category_name"))) {
                    url = json.getString("cid");
                    return url;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Searches "YourVideosChannel", whose elements are read here as objects, for the first "cid"
     * equal to encrypted_id and returns its "category_name"; no match, or an element that is not
     * an object, gives null.
     */
    public static String getQueryListVideo(String response, String encrypted_id) {
        JSONObject object;
        String hasil = null;
        JSONArray array = null;

        try {
            object = new JSONObject(response);
            array = object.getJSONArray("YourVideosChannel");
            for (int i = 0; i < array.length(); i++) {
                JSONObject infoDetail = array.getJSONObject(i);

                if (encrypted_id.equals(infoDetail.getString("cid"))) {
                    hasil = infoDetail.getString("category_name");
                    return hasil;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hasil;
    }

    /**
     * Returns the top-level "Yt_Search_Utama" string; null when the file or key is missing.
     */
    public static String getYt_Search_Utama() {

        JSONObject object = null;
        String value = null;
        String file_data_app = getFileData_App();
        if (file_data_app != null) {
            try {
                object = new JSONObject(file_data_app);
                value = object.getString("Yt_Search_Utama");
                return value;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return value;
    }

    public static ArrayList<DataMp3> getJsonArrayMp3(String response) {
        if (response == null) return null; // no answer: the callers keep their tracks and say so
        ArrayList<DataMp3> dataList = new ArrayList<>();
        JSONArray array = null;
        JSONObject object;
        String d1 = null, dir = null;
        try {
            object = new JSONObject(response);
            d1 = object.getString("d1");
            dir = object.getString("dir");
            array = object.getJSONArray("files");
            for (int i = 0; i < array.length(); i++) {
                Log.e("tesssxx", array.getString(i));
                // Per-entry try: an entry whose "name" is missing throws here and is skipped,
                // while the rest of the list continues.
                try {
                    DataMp3 data = new DataMp3();
                    JSONObject json = (JSONObject) array.get(i);
                    try {
                        data.setTitle(Ultils.capitalizeds(cleanUpTitle(json.getString("title"))));
                    } catch (JSONException e) {
                        // no title: fall back to the file name
                        data.setTitle(Ultils.capitalizeds(cleanUpTitle(json.getString("name").toLowerCase().replace(".mp3", ""))));
                    }

                    data.setName(json.getString("name"));
                    try {
                        // Link, path and download path all receive the same encoded URL.
                        data.setLink(Uri.encode("http://" + d1 + dir + "/" + json.getString("name"), ALLOWED_URI_CHARS));
                        data.setPath(Uri.encode("http://" + d1 + dir + "/" + json.getString("name"), ALLOWED_URI_CHARS));
                        data.setDownloadPath(Uri.encode("http://" + d1 + dir + "/" + json.getString("name"), ALLOWED_URI_CHARS));

                    } catch (Exception e) {
                    }
                    // Format, size, length and mtime are each optional: a missing key only prints
                    // a trace and leaves that field unset.
                    try {
                        data.setFormat(json.getString("format"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Size is stored already formatted, e.g. 5242880 becomes "5 MB".
                        data.setSize(bytesIntoHumanReadable(json.getLong("size")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        data.setLength(json.getString("length"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        data.setMtime(json.getString("mtime"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dataList.add(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataList;
    }
    /**
     * Keeps only elements whose "item_type" is "compact_video" and whose "encrypted_id" is present
     * and non-null; every other element is skipped. Each kept item gets itemCat as its category.
     */
    public static List<VideoItem> getJsonParser(JSONArray array, String itemCat) {
        List<VideoItem> list = new ArrayList<>();
        try {
            for (int i=0;i<array.length();i++) {
                JSONObject json = array.getJSONObject(i);
                // Elements with no item_type are skipped without checking encrypted_id.
                if(json.has("item_type") && !json.isNull("item_type")) {
                    if(!json.has("encrypted_id") || json.isNull("encrypted_id"))
                        continue;
                    String typeName = json.getString("item_type");
                    String encId = json.getString("encrypted_id");
                    if (StringUtils.equals(typeName, "compact_video")) {
                        Log.d("ggg", json.toString());
                        VideoItem item = new VideoItem();
                        item.setId(json.getString("encrypted_id"));
                        Log.d("rrrr", json.getString("encrypted_id"));
                        item.setCategory(itemCat);
                        // The description grows as fields are found: length "3:45" and title
                        // "Lagu" give "<p>Type: Video<br />File: Video Mpg<br />Length: 3:45<br
                        // />Text: Lagu</p>".
                        String descriptionItem = "<p>Type: Video<br />File: Video Mpg";
                        if (json.has("length") && !json.isNull("length")) {
                            JSONObject strLength = json.getJSONObject("length");

                            if (strLength.has("runs") && !strLength.isNull("runs")) {
                                JSONArray lgn = strLength.getJSONArray("runs");
                                // Only the first run is read; an empty runs array throws, which
                                // ends the whole loop and returns the items built so far.
                                JSONObject objt = lgn.getJSONObject(0);
                                if (objt.has("text") && !objt.isNull("text")) {
                                    item.setDuration(objt.getString("text"));
                                    descriptionItem = descriptionItem + "<br />Length: " + objt.getString("text");
                                }
                            }
                        }
                        if (json.has("title") && !json.isNull("title")) {
                            JSONObject strTitle = json.getJSONObject("title");
                            if (strTitle.has("runs") && !strTitle.isNull("runs")) {
                                JSONArray lgnTitle = strTitle.getJSONArray("runs");
                                JSONObject objTitle = lgnTitle.getJSONObject(0);
                                if (objTitle.has("text") && !objTitle.isNull("text")) {
                                    item.setTitle(objTitle.getString("text"));
                                    descriptionItem = descriptionItem + "<br />Text: " + objTitle.getString("text");
                                }
                            }
                        }
                        descriptionItem = descriptionItem + "</p>";
                        item.setDescription(descriptionItem);
                        list.add(item);
                    }
                }
            }
        } catch(JSONException e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the default display's width in pixels as reported by Display.getWidth; the height is
     * read but not returned.
     */
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        size.x = display.getWidth();
        size.y = display.getHeight();
        return size.x;
    }

    /**
     * Uses the Context passed in rather than the static one, so it works before any instance is
     * built; request is a file name inside data_xml/, as written by SaveStreamToAsset.
     */
    public static boolean getfileDataExists(Context context, String request) {
        File file = new File(context.getApplicationInfo().dataDir + "/data_xml/" + request);
        return file.exists();
    }

    /**
     * True only when a non-system package has exactly this name; the scan checks every installed
     * package and does not stop at the first match.
     */
    public static boolean installedApps(String packageName) {
        PackageManager packageManager = _context.getPackageManager();
        List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
        boolean status = false;
        for (int i = 0; i < pInfo.size(); i++) {

            PackageInfo pkgInfo = pInfo.get(i);
            if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (packageName.equals(pkgInfo.packageName)) {
                    status = true;
                }
            }
        }
        return status;
    }


    /**
     * Method used to check network connection of user
     */
    public static boolean isNetworkAvailable(Activity activity) {
        // A null manager or a null info array gives false; otherwise the first network in
        // CONNECTED state returns true.
        ConnectivityManager connectivity = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads the file in 1 KB chunks into memory; available() only sizes the initial buffer. An
     * empty file gives "" rather than null, and any IOException gives null.
     */
    public static String openFileToString(File file) {
        String buffer = null;
        try (InputStream inputStream = new FileInputStream(file)) {
            byte[] buff = new byte[1024];
            ByteArrayOutputStream dataPost = new ByteArrayOutputStream(inputStream.available());
            int next = inputStream.read(buff);
            while (next > 0) {
                dataPost.write(buff, 0, next);
                next = inputStream.read(buff);
            }
            // Decodes with the platform default charset.
            buffer = dataPost.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return buffer;
    }

    /**
     * Builds clock text with two-digit minutes and seconds, adding hours only when non-zero and
     * unpadded: 3725 gives "1:02:05" and 253 gives "04:13". Values beyond the int range wrap when
     * cast.
     */
    private static String secondsToString(long pTime) {
        StringBuilder sb = new StringBuilder();
        String mstring = "";
        int pTimes = (int) pTime;
        int hour = pTimes / 3600;
        int minute = (pTimes - hour * 3600) / 60;
        int second = (pTimes - hour * 3600 - minute * 60);
        if (hour > 0) {
            mstring = sb.append(String.valueOf(hour)).append(":")
                    .append(minute < 10 ? "0" + minute : minute + "")
                    .append(":").append(second < 10 ? "0" + second : second + "").toString();
        } else {
            mstring = sb.append(minute < 10 ? "0" + minute : minute + "").append(":")
                    .append(second < 10 ? "0" + second : second + "").toString();
        }
        return mstring;
    }
}
