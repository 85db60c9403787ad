/*
 * Fragment that shows the latest wallpapers in a two-column grid. onCreateView sets up the grid
 * and starts LoadWallpapersTask. In the background it reads a cached data9.txt when offline and
 * the file exists; otherwise, when online, it fetches JSON with the encrypted package name
 * appended. onPostExecute falls back to DatabaseHandlerLatest rows on an empty result; otherwise
 * it saves the raw response, parses the MaterialWallpaper array into both the database and the
 * list, and then fills three parallel arrays. The click listener passes those arrays and the
 * clicked position to SlideImageActivity.
 */
package com.evdarix.discodangdut.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evdarix.discodangdut.NavigationDrawerMain;
import com.evdarix.discodangdut.R;
import com.evdarix.discodangdut.activityWallpaper.SlideImageActivity;
import com.evdarix.discodangdut.adapter.Adapter_RecentWallpaper;
import com.evdarix.discodangdut.business.AlertDialogManager;
import com.evdarix.discodangdut.business.JsonUtils;
import com.evdarix.discodangdut.business.MCrypt;
import com.evdarix.discodangdut.dals.DatabaseHandlerLatest;
import com.evdarix.discodangdut.models.Item_RecentWallpaper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Latest extends Fragment {
    public static final String TAG = "fragment_latest";
    public DatabaseHandlerLatest db;
    Adapter_RecentWallpaper adapter;
    GridView gridView;
    List<Item_RecentWallpaper> wallpapers;
    /**
     * Parallel lists: index i holds the thumbnail, category and full image URL of
     * wallpapers.get(i), which is also grid position i.
     */
    ArrayList<String> imageUrls, categoryNames, imageUrlsOriginal;
    /**
     * Snapshots of the lists above; they are replaced each time toArray grows them.
     */
    String[] imageUrlArray, categoryNameArray, imageUrlOriginalArray;
    JsonUtils jsonUtils;
    private int columnWidth;
    private Item_RecentWallpaper wallpaper;
    AlertDialogManager alertDialogManager = new AlertDialogManager();

    /**
     * Converts 5dp to pixels and splits the remaining width over two columns after three gaps
     * (left, middle, right). At 1080px wide and density 3, padding is 15 and the column width is
     * (1080 - 45) / 2 = 517.
     */
    private void InitilizeGridLayout() {
        Resources r = getResources();
        float padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5.0F,
                r.getDisplayMetrics());
        columnWidth = (int) ((jsonUtils.getScreenWidth() - ((2 + 1) * padding)) / 2);

        gridView.setNumColumns(2);
        gridView.setColumnWidth(columnWidth);
        // NO_STRETCH keeps columns at the computed width, so the padding and spacing stay exactly
        // the gaps subtracted above.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setPadding((int) padding, (int) padding, (int) padding,
                (int) padding);
        gridView.setHorizontalSpacing((int) padding);
        gridView.setVerticalSpacing((int) padding);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.layout_recent_wallpaper, container, false);
        gridView = v.findViewById(R.id.latest_grid);

        db = new DatabaseHandlerLatest(getActivity());

        wallpapers = new ArrayList<>();
        imageUrls = new ArrayList<>();
        categoryNames = new ArrayList<>();
        imageUrlsOriginal = new ArrayList<>();
        // Zero-length arrays, so each toArray call allocates a new array sized to the list.
        imageUrlArray = new String[imageUrls.size()];
        categoryNameArray = new String[categoryNames.size()];
        imageUrlOriginalArray = new String[imageUrlsOriginal.size()];

        // Must be set before InitilizeGridLayout, which reads the screen width from it.
        jsonUtils = new JsonUtils(getActivity());

        InitilizeGridLayout();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The arrays are read when the click happens, so the listener sees whatever
                // onPostExecute last assigned.
                Intent slider = new Intent(getActivity(), SlideImageActivity.class);
                slider.putExtra("POSITION_ID", position);
                slider.putExtra("IMAGE_ARRAY", imageUrlArray);
                slider.putExtra("IMAGE_CATNAME", categoryNameArray);
                slider.putExtra("IMAGE_ASLI", imageUrlOriginalArray);
                // The intent goes to NavigationDrawerMain.iklan.showInterstial instead of being
                // started here.
                NavigationDrawerMain.iklan.showInterstial(slider);
            }
        });

        LoadWallpapersTask backgroundTask = new LoadWallpapersTask();
        backgroundTask.execute("http://wallpaper-api.example/wallpaper1/api.php?latest=100");
        return v;
    }

    public void setAdapterToListview() {
        adapter = new Adapter_RecentWallpaper(getActivity(),
                R.layout.lsv_item_gridwallpaper, wallpapers, columnWidth);
        gridView.setAdapter(adapter);
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    private class LoadWallpapersTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        /**
         * Captured when the task is built; doInBackground uses this reference instead of calling
         * getActivity.
         */
        final Activity activity = getActivity();

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            // The dialog cannot be cancelled; only onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String doInBackground(String... params) {
            new JsonUtils(activity);

            File file = new File(activity.getApplicationInfo().dataDir + "/data_xml/data9.txt");
            // Three cases: offline with a cache file returns the file text; online fetches from
            // the network; offline without a file returns null, which triggers the database
            // fallback.
            if (file.exists() && !jsonUtils.isNetworkAvailable(activity)) {

                return jsonUtils.openFileToString(file);

            } else {
                String loc_Context = activity.getPackageName();
                String encStringHex = null;

                MCrypt mcrypt = new MCrypt();

                try {

                    // The package name is encrypted with MCrypt and hex-encoded, then sent as the
                    // cat_ext parameter. If encryption throws, encStringHex stays null and the
                    // task returns null.
                    byte[] encrypted = mcrypt.encrypt(loc_Context);
                    encStringHex = mcrypt.bytesToHex(encrypted);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (encStringHex != null) {

                    if (jsonUtils.isNetworkAvailable(activity)) {
                        return jsonUtils
                                .getJSONString(params[0] + "&cat_ext="
                                        + encStringHex);
                    }
                }
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before the detach check, so the dialog closes even when the fragment is
            // gone.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (getActivity() == null) return;
            if (result == null || result.length() == 0) {
                // Replaces the list with stored rows. The adapter is still set when the list is
                // empty, and the alert is shown in that case.
                wallpapers = db.getAllData();
                if (wallpapers.size() == 0) {
                    alertDialogManager.showAlertDialog(getActivity(),
                            "Server Connection Error",
                            "May Server Under Maintaines Or Low Network", false);
                }
                setAdapterToListview();
                for (int i = 0; i < wallpapers.size(); i++) {
                    wallpaper = wallpapers.get(i);
                    imageUrls.add(wallpaper.getImageurl());
                    // Rebuilt on every iteration, so after the loop each array matches its list.
                    imageUrlArray = imageUrls.toArray(imageUrlArray);
                    categoryNames.add(wallpaper.getCategoryName());
                    categoryNameArray = categoryNames.toArray(categoryNameArray);
                    imageUrlsOriginal.add(wallpaper.getImageurlAsli());
                    imageUrlOriginalArray = imageUrlsOriginal
                            .toArray(imageUrlOriginalArray);

                }

            } else {


                // Only responses longer than 10 characters are handed to SaveStreamToAsset as
                // data9.txt.
                if (result != null && result.length() > 10) {

                    JsonUtils jsUt = new JsonUtils(getActivity());
                    try {

                        ByteArrayInputStream dat = new ByteArrayInputStream(result.getBytes("UTF-8"));
                        try {
                            jsUt.SaveStreamToAsset(dat, "data9.txt");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }


                }


                try {
                    // A missing key or malformed item throws JSONException and ends parsing at
                    // that item; items added before it stay in the database and the list.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject
                            .getJSONArray("MaterialWallpaper");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject objJson = jsonArray.getJSONObject(j);
                        Item_RecentWallpaper objItem = new Item_RecentWallpaper();
                        // Each item is stored in the database before it is added to the list, with
                        // constructor order category_name, image, url_image.
                        db.AddtoFavoriteLatest(new Item_RecentWallpaper(objJson
                                .getString("category_name"), objJson
                                .getString("image"), objJson
                                .getString("url_image")));
                        objItem.setCategoryName(objJson
                                .getString("category_name"));
                        objItem.setImageurl(objJson.getString("image"));

                        objItem.setImageurlAsli(objJson.getString("url_image"));
                        wallpapers.add(objItem);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Appends to lists that already exist, then the adapter is set once the arrays are
                // filled.
                for (int i = 0; i < wallpapers.size(); i++) {
                    wallpaper = wallpapers.get(i);
                    imageUrls.add(wallpaper.getImageurl());
                    imageUrlArray = imageUrls.toArray(imageUrlArray);
                    categoryNames.add(wallpaper.getCategoryName());
                    categoryNameArray = categoryNames.toArray(categoryNameArray);
                    imageUrlsOriginal.add(wallpaper.getImageurlAsli());
                    imageUrlOriginalArray = imageUrlsOriginal
                            .toArray(imageUrlOriginalArray);
                }
                setAdapterToListview();
            }
        }
    }

}
