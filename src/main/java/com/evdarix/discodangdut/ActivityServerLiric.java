/*
 * Shows a server-side category of tracks with lyrics: an AsyncTask fetches the list as JSON,
 * stores it in the shared channels field, and sendTrackToPlayer binds it to the ListView. Each
 * Channel becomes a DataMp3 whose id is its index in channels, and sendTrackToPlayer uses that
 * index to find the Channel to display. Search text filters channels by title, and matching tracks
 * with lyrics are also saved to the local track and lyrics tables. Tapping a row opens
 * PlayerActivity with the whole shown list and the tapped position. Ad handling is forwarded to
 * IklanClass across the lifecycle.
 */
package com.evdarix.discodangdut;

import android.app.ProgressDialog;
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
import com.evdarix.discodangdut.adapter.ChannelAdapter;
import com.evdarix.discodangdut.business.IklanClass;
import com.evdarix.discodangdut.business.JsonUtils;
import com.evdarix.discodangdut.business.MCrypt;
import com.evdarix.discodangdut.business.ManagementURL;
import com.evdarix.discodangdut.business.Ultils;
import com.evdarix.discodangdut.confs.constants;
import com.evdarix.discodangdut.dals.TrackDal;
import com.evdarix.discodangdut.dals.TrackDalLirics;
import com.evdarix.discodangdut.models.Channel;
import com.evdarix.discodangdut.models.DataMp3;
import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public class ActivityServerLiric extends AppCompatActivity {
	private ListView list;
	private String artist;
	/**
	 * Set from the background task and read on the UI thread; every DataMp3 id built in this class
	 * is an index into this list, so it must not be swapped out while those tracks are in use.
	 */
	private ArrayList<Channel> channels;
	/**
	 * Client id appended to SoundCloud stream URLs, chosen in onCreate before the first load
	 * starts.
	 */
	private String nmkCR;
	private final String aesKey = "public58GT";
	private String imageLink;
	ProgressBar progressBar;
	private IklanClass iklan;
	SwipeRefreshLayout swipeRefresh = null;

	/**
	 * Converts every channel to a playable DataMp3 in list order, with id i equal to the channel's
	 * position, no lyric tag (-1), and the activity-wide imageLink.
	 */
	private ArrayList<DataMp3> changeToDataMp3(List<Channel> chl) {
		ArrayList<DataMp3> datas = new ArrayList<DataMp3>();
		for (int i=0; i < chl.size(); i++) {
			Channel cl = chl.get(i);
			DataMp3 data = new DataMp3();
			data.setId(i);
			data.setTitle(cl.getTitle());
			String urlTrack = "";
			if(cl.getUrl().contains("archive.org") || cl.getUrl().contains("mediafire.com") || cl.getUrl().contains("google.com") || cl.getUrl().contains("dropbox.com") || cl.getUrl().contains("http://") || cl.getUrl().contains("https://")){
				urlTrack = JsonUtils.UriEncodeCustom(cl.getUrl());
			}else{
				urlTrack = "https://api.soundcloud.com/tracks/" + cl.getUrl() + "/stream?client_id=" + nmkCR;
			} 
			data.setLink(urlTrack);
			data.setPath(urlTrack);
			data.setDownloadPath(urlTrack);
			data.setImageLink(imageLink);
			data.setUploader(cl.getArtist());
			data.setPlayBackCount("");
			data.setTagLirik(-1);
			if (cl.getLirik() != null) data.setTextLirik(cl.getLirik()); 
			datas.add(data);
		}
		return datas;
	}
	
	/**
	 * Case-insensitive substring filter on titles. For example, query "Cinta" keeps "Cinta
	 * Sejati", and each kept item retains its original index as id. For matches that carry lyrics,
	 * it also writes to both local databases, so typing in the search box has database side
	 * effects.
	 */
	private ArrayList<DataMp3> filterTitle(List<Channel> chl, String query) {
		TrackDalLirics dbHelperL = new TrackDalLirics(this);
		TrackDal dbHelper = new TrackDal(this);
		dbHelper.getConnect();
		dbHelperL.getConnect();
		
		long id_track_lyrics = 0;
		String query_lower = query.toLowerCase();
		ArrayList<DataMp3> datas = new ArrayList<DataMp3>();
		for (int i=0; i < chl.size(); i++) {
			Channel cl = chl.get(i);
			String title_lower = cl.getTitle().toLowerCase();
			// A query longer than the title can never be a substring, so the title is skipped
			// before calling contains.
			if (query_lower.length() > title_lower.length()) continue;
			if (title_lower.contains(query_lower)) {
				DataMp3 data = new DataMp3();
				data.setId(i);
				data.setTitle(cl.getTitle());
				String urlTrack = "";
				if(cl.getUrl().contains("archive.org") || cl.getUrl().contains("mediafire.com") || cl.getUrl().contains("google.com") || cl.getUrl().contains("dropbox.com") || cl.getUrl().contains("http://") || cl.getUrl().contains("https://")){
					urlTrack = JsonUtils.UriEncodeCustom(cl.getUrl());
				}else{
					urlTrack = "https://api.soundcloud.com/tracks/" + cl.getUrl() + "/stream?client_id=" + nmkCR;
				} 
				data.setLink(urlTrack);
				data.setPath(urlTrack);
				data.setDownloadPath(urlTrack);
				data.setImageLink(imageLink);
				data.setUploader(cl.getArtist());
				data.setPlayBackCount("");
				
				data.setTagLirik(-1);
				if (cl.getLirik() != null) {
					// Lyrics are stored only when the track's path has no lyric tag yet, which
					// avoids duplicate rows on repeated keystrokes.
					if (dbHelper.checkTagLirik(data.getPath()) == -1) {
						// Reuses an existing lyrics row matched by trimmed title and artist; -1
						// means none, so one is inserted with the lyric text AES-encrypted by
						// AESStringText.
						id_track_lyrics = dbHelperL.getTracksByTitle(data.getTitle().trim(), data.getUploader().trim()).intValue();
						if (id_track_lyrics == -1) {
							id_track_lyrics = dbHelperL.insertTrack(cl.getTitle().trim(), cl.getArtist().trim(), AESStringText(cl.getLirik()), 1);
							
						}
						Log.d("hasil", String.valueOf(id_track_lyrics));
						data.setTagLirik((int) id_track_lyrics);
						
						// The track row is keyed by its URL path: it is inserted if absent,
						// otherwise only its lyric tag is updated.
						if(!dbHelper.checkExistTrackByURL(data.getPath())){
							dbHelper.insertTrack(data);
						}else{
							dbHelper.updateTrackByTagLirik(data, data.getPath());
						}
					} 
				} 
				datas.add(data);
			}
		}
		// Both helpers are opened at the start of each call and closed here after the loop.
		dbHelper.close();
		dbHelperL.close();
		return datas;
	}
	
	/**
	 * Encrypts with the fixed aesKey; on a GeneralSecurityException it logs and returns an empty
	 * string, so the caller stores "" instead of failing.
	 */
	public String AESStringText(String strToEncrypt) {
		String result = "";
		try {
			result = AESCrypt.encrypt(aesKey, strToEncrypt);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		
		return result;
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mp3_channel);
		iklan = new IklanClass(this);
		
		RelativeLayout mainLayout = findViewById(R.id.rel_banner);
		iklan.createBanner(mainLayout, AdSize.SMART_BANNER);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null){			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		progressBar = findViewById(R.id.progressBar);
		swipeRefresh = findViewById(R.id.swipeRefreshLayout);
		swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);
		
		String json1 = iklan.getSplash2();
		String json2 = getPackageName();
		// Picks which of two ManagementURL decryptions supplies the client id, by checking whether
		// the package name with its last two characters replaced by "sx" contains the splash value
		// with "_Testing" removed.
		if ((json2.substring(0, json2.length() - 2) + "sx").contains(json1.replace("_Testing", ""))) {
			nmkCR = new ManagementURL(this).AESDecStringText12();
		} else {
			nmkCR = new ManagementURL(this).AESDecStringText13();
		}
		
		artist = getResources().getString(R.string.artist_image_name);

		list = findViewById(R.id.lsv_cat_item);
		// Expects a string array of at least two entries: [0] becomes the title and [1] is the
		// category id sent as cat_id.
		final String[] extras = getIntent().getStringArrayExtra("key");
		setTitle(extras[0]);
		if(Ultils.isConnectingToInternet(this)){
			new LoadChannelsTask().execute(extras[1]);
		} 
		else
		{
			Toast.makeText(getApplicationContext(), "Failed Connect to Network!!", Toast.LENGTH_SHORT).show();
		}
		
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// After a 3-second delay, stops the spinner, clears the current channels and
				// reloads the same category.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						swipeRefresh.setRefreshing(false);
						if (channels != null) channels.clear();
						new LoadChannelsTask().execute(extras[1]);
					}
				}, 3000);
			}
		});
		
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// Pull-to-refresh is only enabled while the list is scrolled to its very top
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				boolean enable = false;
				//If the list is not empty
				if (list != null && list.getChildCount() > 0) {
					boolean firstItemVisible=list.getFirstVisiblePosition()==0;
					boolean topOfFirstItemVisible=list.getChildAt(0).getTop()==0;
					enable =  (firstItemVisible && topOfFirstItemVisible);
				}
				swipeRefresh.setEnabled(enable);
			}
		});
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
	    getMenuInflater().inflate(R.menu.search, menu);     
	    final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search)); 
	    
	    final MenuItem searchItem = menu.findItem(R.id.search);
	    searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus collapses the search and empties the query, which returns the list
				// to its unfiltered state.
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
				// A non-empty query shows only filtered matches, and an empty query restores the
				// full list. Nothing happens before channels has loaded.
				if(channels != null && newText.length() > 0){
					//Channel => DataMp3
					ArrayList<DataMp3> results = filterTitle(channels, newText);
					sendTrackToPlayer(results);
				} else if (channels != null) {
					sendTrackToPlayer(changeToDataMp3(channels));
				}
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
		if (id == android.R.id.home) { 
			onBackPressed(); 
			return true; 
		} 
		return super.onOptionsItemSelected(item); 
	}
	
	/**
	 * Shows a non-cancelable progress dialog while fetching, then either fills the list or shows a
	 * toast.
	 */
	private class LoadChannelsTask extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog;
		
		@Override
		protected String doInBackground(String... params) {
			return fetchChannels(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ActivityServerLiric.this);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);

			progressDialog.show();
		}

		protected String fetchChannels(String... params) {
			JsonUtils json = new JsonUtils(ActivityServerLiric.this);
			// This local variable shadows the nmkCR field and holds the package name, which is
			// encrypted and hex-encoded into cat_ext.
			String nmkCR = getPackageName();
			MCrypt mCrypt = new MCrypt();
			String cat_ext = null;
			
			try {
				cat_ext = MCrypt.bytesToHex(mCrypt.encrypt(nmkCR));
			} catch (Exception e) {
			}
			
			// If encryption threw, cat_ext stays null and no request is made, so channels keeps
			// its previous value.
			if (cat_ext != null) {
				String url = "http://apihost.example/sound1/api.php?cat_id=" + params[0] + "&cat_ext=" + cat_ext;
				String strJSON = JsonUtils.getJSONString(url);
				// A null response leaves channels untouched, so the dialog is dismissed and the
				// toast explains an empty result.
				if (strJSON != null) {
					channels = JsonUtils.getListAudioLirik(strJSON);
				}
			}

			// The return value carries no information; showResult decides only from the state of
			// channels.
			return "Executed";
		}

		protected void showResult(String result) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}


			if (channels != null && channels.size() > 0) {
				sendTrackToPlayer(changeToDataMp3(channels));
			} else {
				showToast("No data or network error!!");
			}

		}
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
	
	public void sendTrackToPlayer(final ArrayList<DataMp3> tracks) {
		if (tracks.isEmpty() || tracks == null) return;
		boolean acak_warna = getResources().getBoolean(R.bool.acak_warna);
		ArrayList<Channel> shown = new ArrayList<Channel>();
		// Maps each track back to its Channel by id, so the adapter shows exactly the filtered
		// rows in the same order as tracks.
		for (DataMp3 track : tracks) shown.add(channels.get(track.getId()));
		ChannelAdapter adapter = new ChannelAdapter(this, R.layout.channel_item_layout, shown, acak_warna);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The list sent to the player is the shown list, filtered or not, so the clicked
				// position indexes the same track in both.
				bundle.putSerializable(constants.TRACKS_KEY, tracks);
				Intent intent = new Intent(ActivityServerLiric.this, PlayerActivity.class);
				intent.putExtras(bundle);
				intent.putExtra(constants.LIRIK_KEY,true);
				intent.putExtra("keypos", position);
				// Starts the player in a fresh task that replaces the current one; the intent is
				// passed to iklan.showInterstial instead of being started directly.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				iklan.showInterstial(intent);
			}
		});
	}

	public void showToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.show();
	}
}
