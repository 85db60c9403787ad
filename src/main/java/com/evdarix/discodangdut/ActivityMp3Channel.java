/*
 * Shows the audio tracks of one archive.org item as a searchable list and opens the player on the
 * chosen track. onCreate reads a title and an item slug from the launching intent, then
 * ChannelLoadTask fetches the item's metadata in the background. The fetch keeps only entries
 * whose name contains ".mp3" in the shared tracks field, which sendTrackToPlayer binds to the
 * list. Pull-to-refresh reruns the fetch through RefreshTask, and the search box rebinds the list
 * to a filtered copy of tracks. Lifecycle events are forwarded to the iklan object, which also
 * takes the player intent when a row is tapped.
 */
package com.evdarix.discodangdut;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdSize;
import com.evdarix.discodangdut.adapter.AdapterListMp3;
import com.evdarix.discodangdut.business.IklanClass;
import com.evdarix.discodangdut.business.JsonUtils;
import com.evdarix.discodangdut.business.Ultils;
import com.evdarix.discodangdut.confs.constants;
import com.evdarix.discodangdut.loader.lastfm.LastFMApi;
import com.evdarix.discodangdut.models.DataMp3;

import java.util.ArrayList;

public class ActivityMp3Channel extends AppCompatActivity {
    ListView trackListView;
    /**
     * Full result of the latest fetch; both tasks replace it from doInBackground, and search
     * filters it without changing which items it holds.
     */
    ArrayList<DataMp3> tracks;
    AdapterListMp3 adapter;
    ProgressBar progressBar;
    /**
     * Length of the last search text; zero means the full list is shown.
     */
    int queryLength = 0;
    /**
     * artist is set once in onCreate, and imageLink only by ChannelLoadTask, so a refresh reuses
     * the first cover.
     */
    private String imageLink, artist;
    SwipeRefreshLayout swipeRefresh = null;
    private IklanClass iklan;

    /**
     * Builds fresh player items from the shown list, numbering them from 0 so the clicked row
     * position lines up with the player's list index. Link, path and download path all take the
     * source path, and each item gets the same cover and artist.
     */
    private ArrayList<DataMp3> changeToDataMp3(ArrayList<DataMp3> tracks) {
        ArrayList<DataMp3> playerTracks = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            DataMp3 track = new DataMp3();
            DataMp3 source = tracks.get(i);
            track.setId(i);
            // All digits are removed, so "01 Lagu 2" becomes " Lagu ".
            track.setTitle(source.getTitle().replaceAll("[0-9]", ""));
            track.setLink(source.getPath());
            track.setPath(source.getPath());
            track.setDownloadPath(source.getPath());
            track.setImageLink(imageLink);
            track.setUploader(artist);
            track.setPlayBackCount("UnKnown");
            track.setTagLirik(-1);
            playerTracks.add(track);
        }
        return playerTracks;
    }


    /**
     * Keeps the models whose name contains the query, ignoring case, and renumbers them from 1 in
     * the order they match. The models are changed in place, not copied.
     */
    private ArrayList<DataMp3> filter(ArrayList<DataMp3> models, String query) {
        query = query.toLowerCase();
        final ArrayList<DataMp3> filteredModelList = new ArrayList<>();
        int count = 0;
        for (DataMp3 model : models) {
            final String text = model.getName().toLowerCase();
            if (text.contains(query)) {
                count++;
                model.setId(count);
                filteredModelList.add(model);
                // insert an ad placeholder item every 8 entries near the top of the list
                if (getResources().getBoolean(R.bool.add_iklan_list) &&
                        filteredModelList.size() % 8 == 0) {
                    if (count < 6) {
                        DataMp3 cd = new DataMp3();
                        cd.setTitle("iklannya");
                        filteredModelList.add(cd);
                    }
                }
            }
        }
        return filteredModelList;
    }

    /**
     * Search filter used on tracks; like filter, it overwrites the ids of the shared models. Those
     * ids therefore follow the latest search.
     */
    private ArrayList<DataMp3> filterTitle(ArrayList<DataMp3> models, String query) {
        query = query.toLowerCase();
        final ArrayList<DataMp3> filteredModelList = new ArrayList<>();
        int count = 0;
        for (int i = 0; i < models.size(); i++) {
            DataMp3 model = models.get(i);
            final String text = model.getName().toLowerCase();
            // A name shorter than the query can never contain it, so it is skipped before the
            // contains check.
            if (query.length() <= text.length()) {
                if (text.contains(query)) {
                    count++;
                    model.setId(count);
                    filteredModelList.add(model);
                }
            }
        }
        return filteredModelList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_channel);
        iklan = new IklanClass(this);
        RelativeLayout bannerLayout = findViewById(R.id.rel_banner);
        // The banner is set up before any content, in the layout's rel_banner container.
        iklan.createBanner(bannerLayout, AdSize.SMART_BANNER);
        tracks = new ArrayList<>();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        new JsonUtils(this);
        progressBar = findViewById(R.id.progressBar);
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);
        trackListView = findViewById(R.id.lsv_cat_item);
        // The extra must hold at least two strings: index 0 is the display title and index 1 is
        // the archive.org item slug used in the metadata URL.
        final String[] args = getIntent().getStringArrayExtra("key");
        // Artist is the part of the title before the dash, used for the cover lookup and as every
        // track's uploader.
        artist = getArtistUpTitle(args[0]);
        setTitle(args[0]);
        Log.e("ttt", args[1]);
        // Without a connection, no load is started and the list stays empty until a refresh.
        if (Ultils.isConnectingToInternet(this)) {
            ChannelLoadTask channelLoadTask = new ChannelLoadTask();
            channelLoadTask.execute(args[1]);
        } else {
            Toast.makeText(getApplicationContext(), "Failed Connect to Network!!", Toast.LENGTH_SHORT).show();
        }
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh waits 3000 ms on the main thread, then stops the spinner, empties
                // the current adapter and starts a new fetch of the same slug.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stop animation (This will be after 3 seconds)
                        swipeRefresh.setRefreshing(false);
                        if (adapter != null) adapter.clear();
                        RefreshTask refreshTask = new RefreshTask();
                        refreshTask.execute(args[1]);
                    }
                }, 3000); // Delay in millis
            }
        });

        trackListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe-to-refresh is enabled only when the first row is at the very top.
                // Otherwise a downward pull scrolls the list instead of refreshing; an empty list
                // leaves it disabled.
                boolean enable = false;
                if (trackListView != null && trackListView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = trackListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = trackListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefresh.setEnabled(enable);
            }
        });
    }

    /**
     * Cuts the title one character before the first dash, dropping the space of a " - " separator.
     * For example, "Rhoma - Hits" has its dash at index 6, so substring(0, 5) gives "Rhoma". A
     * title without a dash is returned unchanged.
     */
    private static String getArtistUpTitle(String title) {
        String artistName = title;
        if (artistName.contains("-")) {
            artistName = artistName.substring(0, artistName.indexOf("-") - 1);
        }
        return artistName;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);

        // Retrieve the SearchView
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));

        final MenuItem searchItem = menu.findItem(R.id.search);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the search and clears the text. That empty text reaches
                // onQueryTextChange, which puts the full list back.
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                queryLength = newText.length();
                // An empty query rebinds the unfiltered tracks instead of running the filter.
                if (queryLength <= 0) {
                    sendTrackToPlayer(ActivityMp3Channel.this, tracks, trackListView, R.layout.track_item_layout);
                    return false;
                }
                // Each keystroke filters the full tracks list again, not the previous result, so
                // deleting characters widens the match.
                final ArrayList<DataMp3> filteredModel = filterTitle(tracks, newText);
                sendTrackToPlayer(ActivityMp3Channel.this, filteredModel, trackListView, R.layout.track_item_layout);
                return false;
            }
        });

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        iklan.setOnDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }



    @Override
    public void onPause() {
        super.onPause();
        iklan.setOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        iklan.setOnResume();
    }

    /**
     * Creates a new adapter on every call, replacing the field, so adapter always refers to the
     * list on screen. The click handler captures the list passed in, whether filtered or full.
     */
    public void sendTrackToPlayer(final Context context, final ArrayList<DataMp3> tracks, final ListView listView, int layout) {
        if (tracks.isEmpty() || tracks == null) {
            return;
        }
        boolean acakWarna = getResources().getBoolean(R.bool.acak_warna);
        adapter = new AdapterListMp3(context, layout, tracks, iklan, acakWarna);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The player list is rebuilt from the list on screen at click time, so position
                // indexes the same items the user saw.
                ArrayList<DataMp3> dataMp3s = changeToDataMp3(tracks);
                Bundle bundle = new Bundle();
                bundle.putSerializable(constants.TRACKS_KEY, dataMp3s);
                Intent intent = new Intent(context, PlayerActivity.class);
                intent.putExtras(bundle);
                intent.putExtra("keypos", Integer.valueOf(position));
                // The new-task and clear-task flags start the player as the root of a fresh task,
                // which removes this activity from the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The player intent is handed to iklan.showInterstial rather than started here.
                iklan.showInterstial(intent);
            }
        });
    }

    /**
     * Same fetch as ChannelLoadTask, but it uses the inline progress bar instead of a dialog and
     * skips the cover lookup.
     */
    private class RefreshTask extends AsyncTask<String, String, String> {

        protected String fetchTracks(String... params) {
            String slug = params[0];
            String json;
            ArrayList<DataMp3> listMp3;
            String url = "https://archive.org/metadata/" + JsonUtils.UriEncodeCustom(slug);
            json = JsonUtils.getJSONString(url);
            listMp3 = JsonUtils.getJsonArrayMp3(json);
            // If parsing returns null, tracks keeps its previous value.
            if (listMp3 != null) {
                tracks = filter(listMp3, ".mp3");
            }
            return "kpap";
        }

        @Override
        protected void onPostExecute(String s) {
            showResult(s);
        }

        protected void showResult(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // An empty result, including an item with no ".mp3" entries, shows the network-failure
            // toast.
            if (tracks == null || tracks.size() == 0) {
                Toast.makeText(getApplicationContext(), "Failed Connect to Network!!", Toast.LENGTH_SHORT).show();
            } else {
                Log.e("tes", "koplak");
                sendTrackToPlayer(ActivityMp3Channel.this, tracks, trackListView, R.layout.track_item_layout);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchTracks(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * First load: also looks up the artist's cover URL and blocks the screen with a dialog until
     * the fetch ends.
     */
    private class ChannelLoadTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        protected String fetchTracks(String... params) {
            // The cover lookup runs before the metadata fetch, so imageLink is set before any
            // player item is built.
            imageLink = LastFMApi.getSmallCoverUrlArtist(artist);
            String slug = params[0];
            String json;
            ArrayList<DataMp3> listMp3;
            String url = "https://archive.org/metadata/" + JsonUtils.UriEncodeCustom(slug);
            json = JsonUtils.getJSONString(url);
            listMp3 = JsonUtils.getJsonArrayMp3(json);
            if (listMp3 != null) {
                tracks = filter(listMp3, ".mp3");
            }
            return "kpap";
        }

        @Override
        protected void onPostExecute(String s) {
            showResult(s);
        }

        protected void showResult(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (tracks == null || tracks.size() == 0) {
                Toast.makeText(getApplicationContext(), "Failed Connect to Network!!", Toast.LENGTH_SHORT).show();
            } else {
                sendTrackToPlayer(ActivityMp3Channel.this, tracks, trackListView, R.layout.track_item_layout);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchTracks(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ActivityMp3Channel.this);
            progressDialog.setMessage("Loading...");
            // The dialog cannot be dismissed by the user; only showResult closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
