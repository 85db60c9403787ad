/*
 * Searches the SoundCloud tracks API and shows the results in a two-column grid, keeping the last
 * non-empty response as a file for use when offline. onCreateView chooses the client id, builds
 * the base request URL, reads the search keyword from JsonUtils and starts LoadTracksTask. A
 * swipe-to-refresh clears the adapter and starts the task again after one second. The task shows a
 * blocking progress dialog, then either reads the cached file when there is no network or fetches
 * requestUrl. It passes the resulting text to parseTracksFrom, which appends to the shared tracks
 * list, saves the raw response as data10.txt and installs a new adapter.
 */
package com.evdarix.discodangdut.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdarix.discodangdut.NavigationDrawerMain;
import com.evdarix.discodangdut.R;
import com.evdarix.discodangdut.adapter.TracksSoundCloudAdapter;
import com.evdarix.discodangdut.business.IklanClass;
import com.evdarix.discodangdut.business.JsonUtils;
import com.evdarix.discodangdut.business.ManagementURL;
import com.evdarix.discodangdut.models.TrackSoundCloud;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelFragmentSoundCloud extends Fragment {
    RecyclerView tracksRecyclerView;
    TracksSoundCloudAdapter tracksAdapter;
    List<TrackSoundCloud> tracks;
    private boolean loadingError;
    /**
     * Client id for the API. It is appended both to the search URL and to every track's stream
     * URL.
     */
    private String nmkCR;
    private boolean awal=true;
    private boolean isLoading;
    ProgressBar progressBar;
    String baseUrl,requestUrl;
    ManagementURL managementUrl;
    String pendingQuery = "";
    /**
     * This default is replaced in onCreateView by the keyword from JsonUtils before any load
     * starts. If JsonUtils returns null, no load runs at startup or on refresh.
     */
    String searchQuery = "nella kharisma";
    final int pageLimit = 5;
    SwipeRefreshLayout swipeRefresh = null;

    public ChannelFragmentSoundCloud() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_channel_soundcloud, container, false);
        IklanClass iklan = new IklanClass(getActivity());
        String b_Iklan = iklan.getSplash2();

        managementUrl = new ManagementURL(getActivity());
        String currentPackageName = getActivity().getPackageName();
        // Drops the last two characters of the package name and appends "sx"; for example,
        // "a.b.cd" becomes "a.b.sx". The result is tested against the ad helper's splash value,
        // with "_Testing" removed, to choose which of the two decoded client ids to use.
        String uno = currentPackageName.substring(0,currentPackageName.length()-2);
        uno = uno +"sx";



        if (uno.contains(b_Iklan.replace("_Testing", "")))
        {
            nmkCR = managementUrl.AESDecStringText12();
        }
        else
        {
            nmkCR = managementUrl.AESDecStringText13();
        }

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        tracksRecyclerView = view.findViewById(R.id.tracks_recycler_view);
        int columnCount =2;

        GridLayoutManager gridLayoutManager =new GridLayoutManager(getActivity(),columnCount);
        tracksRecyclerView.setLayoutManager(gridLayoutManager);

        tracks = new ArrayList<>();

        // offset=0 and limit=50 are fixed, so each load asks for only the first 50 matches. The
        // task appends the URL-encoded keyword after q=.
        baseUrl = "https://api.soundcloud.com/tracks?linked_partitioning=1&client_id="+nmkCR+"&offset=0&limit=50&q=";

        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue,R.color.red);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // The Handler is created on the UI thread, so this runs there one second
                        // later. The spinner is stopped and the old items are cleared before the
                        // new task starts.
                        new Handler().postDelayed(new Runnable() {
                            @Override public void run() {
                                swipeRefresh.setRefreshing(false);
                                if (tracksAdapter != null) tracksAdapter.clearData();
                                // A null keyword skips the reload and leaves the grid cleared.
                                if (searchQuery!=null){
                                    new LoadTracksTask().execute("");


                                }
                            }
                        }, 1000);
                    }
                }
        );


        JsonUtils jUtils = new JsonUtils(getActivity());
        searchQuery = jUtils.getData_tabUtama_SoundPage_KW_Search();

        if (searchQuery!=null){
            new LoadTracksTask().execute("");
        }

        return view;
    }


    /**
     * Expects a response shaped like {"collection":[...]} in which every entry has title,
     * duration, artwork_url, user.username, playback_count and stream_url. A missing key throws
     * JSONException and ends the method early. The tracks added before it stay in the list, but no
     * cache is written and no adapter is set; the caller catches the exception.
     */
    private void parseTracksFrom(String inputString) throws JSONException {
        JSONObject rootJson = new JSONObject(inputString);
        JSONArray tracksJson = rootJson.getJSONArray("collection");
        for (int i = 0; i < tracksJson.length(); i++) {
            JSONObject current = tracksJson.getJSONObject(i);
            TrackSoundCloud track = new TrackSoundCloud();

            track.setName(current.getString("title"));
            track.setDuration(current.getString("duration"));
            String tumbnail = current.getString("artwork_url");
            // Swaps the size token in the artwork URL; for example, "...-large.jpg" becomes
            // "...-t300x300.jpg". A URL without "-large" is left unchanged.
            tumbnail = tumbnail.replace("-large", "-t300x300");
            track.setTumbnail(tumbnail);
            track.setUploader(current.getJSONObject("user").getString("username"));
            track.setPlaybackCount(current.getString("playback_count"));
            String tempUrl = current.getString("stream_url");
            // Each stream URL becomes stream_url + "?client_id=" + nmkCR so that it can be played
            // as it is.
            tempUrl +="?client_id=";
            tempUrl += nmkCR;
            track.setStreamingUrl(tempUrl);

            tracks.add(track);
        }

        // The raw response is written only when at least one track was parsed, so an empty result
        // never replaces an earlier cache through this call.
        if (tracks!= null && tracks.size()>0)
        {
            ByteArrayInputStream is = null;
            try {
                is = new ByteArrayInputStream( inputString.getBytes("UTF-8") );
                try {
                    JsonUtils jUtils = new JsonUtils(getActivity());
                    // When there is no network, LoadTracksTask looks for a file with this same
                    // name under data_xml in the app's data directory.
                    jUtils.SaveStreamToAsset(is, "data10.txt");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        // A new adapter is built after every parse. The swipe-refresh handler reaches it through
        // tracksAdapter to clear it, and it receives the ad helper that NavigationDrawerMain holds
        // in a static field.
        tracksAdapter = new TracksSoundCloudAdapter(getActivity(), tracks,NavigationDrawerMain.iklan);
        tracksRecyclerView.setAdapter(tracksAdapter);


    }


    private class  LoadTracksTask extends AsyncTask<String,String,String>
    {
        ProgressDialog loadingDialog;
        /**
         * Captured when the task is constructed on the UI thread, so doInBackground uses this
         * reference and does not call getActivity() from the worker thread.
         */
        final Activity activity = getActivity();
        @Override
        protected String doInBackground(String... strings) {
            String json_string = "";
            JsonUtils json = new JsonUtils(activity);
            File cachedFile = new File(activity.getApplicationInfo().dataDir + "/data_xml/data10.txt");
            // The list is cleared on the worker thread at the start of every load, and
            // parseTracksFrom refills the same list later on the UI thread.
            tracks.clear();

            // use the cached response if one was saved before and there is no network
            if (cachedFile.exists() && !JsonUtils.isNetworkAvailable(activity)) {
                // The cache is used only when the file exists and there is no network. With a
                // network, a fresh request is always made.
                return JsonUtils.openFileToString(cachedFile);
            }
            else
            {
                try {
                    requestUrl = baseUrl + URLEncoder.encode(searchQuery,
                            "UTF-8");

                    // With no network and no cache, both branches fall through and null is
                    // returned. showTracks then only dismisses the dialog.
                    if ( JsonUtils.isNetworkAvailable(activity))
                    {
                        json_string =  JsonUtils.getJSONStringSoundCloud(requestUrl);
                        return json_string;

                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            showTracks(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user waits until showTracks dismisses it at
            // the end of every load, including one that fails.
            loadingDialog = new ProgressDialog(getContext());
            loadingDialog.setMessage("Loading...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();

        }

        protected  void showTracks(String s)
        {
            if (loadingDialog!=null && loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
            // The dialog is dismissed before this check, so it does not stay on screen when the
            // fragment has lost its activity. In that case parsing is skipped.
            if (getActivity() == null) return;

            // A null or empty response skips parsing, so the list stays as doInBackground cleared
            // it.
            if (s!=null && s.length()>0)
            {
                try {
                    parseTracksFrom(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }



        }
    }


}
