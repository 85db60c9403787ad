/*
 * Lists SoundCloud tracks for a search term passed in the launching intent, in a two-column grid
 * that loads 15 more results as the user scrolls near the end. getTracksList issues a Volley
 * request for the first page, built from requestUrl plus the encoded query, or for the stored
 * next_href. parseTracksFrom appends the parsed tracks to tracks, which the adapter shares.
 * isLoading, loadingError and isSearch gate the scroll listener: no second page is requested while
 * one is in flight, paging stops after the last page or a failure, and nothing loads while a local
 * search filter is shown. Pull-to-refresh rebuilds the URL and starts again from page one.
 */
package com.evdarix.discodangdut;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdSize;
import com.evdarix.discodangdut.adapter.TracksSoundCloudAdapter;
import com.evdarix.discodangdut.business.IklanClass;
import com.evdarix.discodangdut.business.ManagementURL;
import com.evdarix.discodangdut.business.Ultils;
import com.evdarix.discodangdut.models.TrackSoundCloud;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundCloudActivity extends AppCompatActivity {
    /**
     * Chosen in onCreate from one of two decoded values, and put into both the list URL and every
     * streaming URL.
     */
    private String clientId;

    /**
     * True while a request is in flight. Every caller of getTracksList sets it first, and both
     * response callbacks clear it.
     */
    private boolean isLoading;
    /**
     * Set when a response has no next_href or a request fails, which stops scroll paging. Only a
     * later response that parses clears it.
     */
    private boolean loadingError;


    /**
     * Both refreshed on each scroll event from the grid's layout manager.
     */
    int lastVisiblePosition;
    int totalItemCount;

    /**
     * The next page is requested once the last visible position is within this many items of the
     * end; for example, 15 items with position 10 visible gives 15 <= 10 + 5.
     */
    final int preloadThreshold = 5;
    int searchLength = 0;

    private boolean firstLoad = true;
    /**
     * True while a filtered adapter is shown. It blocks scroll paging, since that grid holds only
     * local matches.
     */
    private boolean isSearch = false;

    public static IklanClass iklan;
    ManagementURL managementUrl;
    SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * Holds the track object most recently read by parseTracksFrom.
     */
    JSONObject currentTrackJson;
    List<TrackSoundCloud> tracks;
    List<TrackSoundCloud> displayedTracks;
    RecyclerView tracksRecyclerView;
    TracksSoundCloudAdapter tracksAdapter;

    String requestUrl;
    RequestQueue requestQueue;
    /**
     * Empty means the next request is a first page; otherwise it holds the server's link to the
     * next page.
     */
    String nextHref = "";
    /**
     * Replaced in onCreate by the intent's second string.
     */
    String searchQuery = "benjamin s";

    ProgressBar progressBar;


    /**
     * Case-insensitive substring match of the query against each track name, keeping source order;
     * for example, dang matches Disco Dangdut Remix. It searches only tracks already loaded and
     * returns a new list, leaving the input unchanged.
     */
    private List<TrackSoundCloud> filter(List<TrackSoundCloud> models, String query) {

        query = query.toLowerCase();
        final List<TrackSoundCloud> filteredModelList = new ArrayList<>();
        for (TrackSoundCloud model : models) {
            final String text = model.getName().toLowerCase();

            if (text.contains(query)) {
                filteredModelList.add(model);
            }

        }
        return filteredModelList;
    }


    private void getTracksList() {
        // The blocking dialog is shown only for a first page; later pages load behind the visible
        // list.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        isSearch = false;

        // The query is appended to requestUrl rather than set, so requestUrl must end in q= before
        // each first-page call; onCreate and the refresh handler ensure this. For example,
        // benjamin s is appended as benjamin+s.
        if(nextHref.equals("")) {
            progressDialog.show();
            try {
                requestUrl += URLEncoder.encode(searchQuery, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The server's next link is used as it is, in place of the first-page URL.
            requestUrl = nextHref;
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, requestUrl,
                new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared before parsing, so a parse failure still lets another load start.
                isLoading = false;

                if ((progressDialog != null) && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    // If parsing throws, nextHref and loadingError keep their old values and the
                    // catch shows a toast instead.
                    parseTracksFrom(response);
                    tracksRecyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    nextHref = response.optString("next_href");
                    loadingError = response.isNull("next_href"); // the last page has no next link: load no further
                } catch (Exception e) {
                    e.printStackTrace();
                    if ((progressDialog != null) && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(SoundCloudActivity.this, "Unable to parse data!!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if ((progressDialog != null) && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressBar.setVisibility(View.GONE);
                Toast.makeText(SoundCloudActivity.this, "Unable to load data!!", Toast.LENGTH_SHORT).show();
                isLoading = false;
                // Stops scroll paging. Pull-to-refresh still works because it does not check this
                // flag.
                loadingError = true;

            }
        });

        // One queue is created lazily and reused for all later requests.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    /**
     * Reads each item of collection into a TrackSoundCloud and appends it to tracks, so pages
     * build up rather than replace each other. A missing key throws JSONException and ends the
     * loop, and tracks appended before it stay in the list. The adapter is created on the first
     * full parse with the tracks list itself, so later pages need only notifyDataSetChanged.
     */
    private void parseTracksFrom(JSONObject data) throws JSONException {
        // Creating the Array for all the tracks
        JSONArray tracksJsonArray = data.getJSONArray("collection");


        // Now for each track we need to parse different data
        for(int i = 0; i < tracksJsonArray.length(); i++) {
            currentTrackJson = tracksJsonArray.getJSONObject(i);
            TrackSoundCloud track = new TrackSoundCloud();
            track.setName(currentTrackJson.getString("title"));
            track.setDuration(currentTrackJson.getString("duration"));
            // Replaces -large with -t300x300 in the artwork URL; for example, abc-large.jpg
            // becomes abc-t300x300.jpg.
            track.setTumbnail(currentTrackJson.getString("artwork_url").replace("-large", "-t300x300"));

            // The user json Object consist the info about the one who uploaded the track
            JSONObject userJsonObject = currentTrackJson.getJSONObject("user");
            track.setUploader(userJsonObject.getString("username"));
            track.setPlaybackCount(currentTrackJson.getString("playback_count"));

            // Setting the streaming URL
            track.setStreamingUrl(currentTrackJson.getString("stream_url") + "?client_id=" + clientId);

            tracks.add(track);
        }

        // Posting the results on list
        displayedTracks.clear();
        // displayedTracks is refilled with every loaded track, while the adapter below is given
        // tracks itself.
        displayedTracks.addAll(tracks);

        if(tracksAdapter == null) {

            // The adapter receives the same list object that later pages append to.
            tracksAdapter = new TracksSoundCloudAdapter(this, tracks, iklan);
            tracksRecyclerView.setAdapter(tracksAdapter);

        } else {

            tracksAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_soundcloud);


        iklan = new IklanClass(this);

        nextHref = "";
        requestUrl = "";
        firstLoad = true;

        String json1 = iklan.getSplash2();
        managementUrl = new ManagementURL(this);
        String json2 = getPackageName();
        String json3 = json2.substring(0, json2.length() - 2) + "sx";
        // The same package-name comparison used on the main screen picks which of two decoded
        // values becomes the client id.
        if (json3.contains(json1.replace("_Testing", ""))) {
            clientId = managementUrl.AESDecStringText12();
        } else {
            clientId = managementUrl.AESDecStringText13();
        }

        progressBar = findViewById(R.id.progressBar);

        tracksRecyclerView = findViewById(R.id.tracks_recycler_view);

        // Two columns; this manager's item count and last visible position feed the scroll check.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        tracksRecyclerView.setLayoutManager(layoutManager);

        // This is the total list of track loaded from SoundCloud
        tracks = new ArrayList<>();

        // The list of tracks that will be displayed.
        // Sometimes this is a subset of tracks and sometimes this is an exact copy of the tracks variable.
        displayedTracks = new ArrayList<>();
        // Built after clientId is set. The first getTracksList call appends the encoded query
        // after q=, and each page asks for 15 tracks.
        requestUrl = "https://api.soundcloud.com/tracks?linked_partitioning=1&client_id="+clientId+"&offset=0&limit=15&q=";

        Toolbar topToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(topToolBar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        Intent i = getIntent();
        // The launching intent must supply a key string array of at least two entries: the screen
        // title, then the search query.
        String[] data = i.getStringArrayExtra("key");
        searchQuery = data[1];
        this.setTitle(data[0]);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);


        // Without a connection only a toast appears and isLoading stays false, so a
        // pull-to-refresh can still start the first load.
        if(Ultils.isConnectingToInternet(this)) {
            nextHref = "";
            firstLoad = true;
            isLoading = true;
            getTracksList();
        } else {
            Toast.makeText(this, "Failed Connect to Network!!", Toast.LENGTH_SHORT).show();
        }



        swipeRefreshLayout.setOnRefreshListener(


                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // Ignored while a load runs, and the spinner is stopped either way.
                        if(!isLoading) {
                            Handler handler = new Handler();
                            // After one second the adapter is cleared and the first page is
                            // fetched again. requestUrl is rebuilt so the query is not appended
                            // twice.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isLoading = true;
                                    if (tracksAdapter != null) tracksAdapter.clearData();
                                    swipeRefreshLayout.setRefreshing(false);
                                    nextHref = "";
                                    requestUrl = "https://api.soundcloud.com/tracks?linked_partitioning=1&client_id="+clientId+"&offset=0&limit=15&q=";
                                    getTracksList();

                                }
                            }, 1000);
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                    }
                }

        );





        // Now we implement the load on scroll
        tracksRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // A load starts only when no filter is shown, no load is in flight, more pages
                // exist and the end is within preloadThreshold items.
                if (!isSearch && !isLoading && !loadingError && totalItemCount <= (lastVisiblePosition + preloadThreshold)) {
                    isLoading = true;
                    firstLoad = false;
                    getTracksList();
                }
            }
        });

        RelativeLayout relBanner = findViewById(R.id.rel_banner);
        iklan.createBanner(relBanner, AdSize.SMART_BANNER);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.search, menu);

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));

        final MenuItem searchMenuItem = menu.findItem(R.id.search);


        // Losing focus collapses the search and clears its text, so onQueryTextChange then sees an
        // empty query and restores the full list.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    searchMenuItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already happened while typing.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                searchLength = query.length();

                if(searchLength <= 0) {
                    // The main adapter is reattached only if a filtered one was showing.
                    if (isSearch) tracksRecyclerView.setAdapter(tracksAdapter);
                    isSearch = false;
                    return false;
                }

                List<TrackSoundCloud> searchSet = filter(tracks, query);
                TracksSoundCloudAdapter adapter = new TracksSoundCloudAdapter(SoundCloudActivity.this, searchSet, iklan);
                tracksRecyclerView.setAdapter(adapter);
                isLoading = false;
                isSearch = true;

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
        //respond to menu item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ad helper follows the activity lifecycle, as on the main screen.
        iklan.setOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        iklan.setOnResume();
    }

}
