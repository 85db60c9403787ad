/*
 * Shows the tracks that the local track store marks as bookmarked in a list. onCreateView inflates
 * the view and starts a background task. That task opens a TrackDal connection, reads the
 * bookmarked rows into the tracks field and closes the connection. onPostExecute then passes that
 * list, the ListView and the ad helper to Ultils.sendTrackToPlayer on the UI thread. The
 * background task builds its TrackDal from the context saved in onAttach, so it relies on onAttach
 * having run before onCreateView.
 */
package com.evdarix.discodangdut.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdarix.discodangdut.R;
import com.evdarix.discodangdut.business.IklanClass;
import com.evdarix.discodangdut.business.Ultils;
import com.evdarix.discodangdut.dals.TrackDal;
import com.evdarix.discodangdut.models.DataMp3;

import java.util.ArrayList;

public  class BookmarkedFragment extends Fragment
{
    private Context      context;

    ListView bookmarkList;
    TextView emptyView;
    private    ArrayList<DataMp3> tracks;
    private IklanClass iklan;
    public BookmarkedFragment()
    {

    }

    public static final BookmarkedFragment newInstance()
    {
        return new BookmarkedFragment();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The background task builds its TrackDal from this field rather than from getActivity().
        context = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {



            View v = inflater.inflate(R.layout.listview_bookmark_layout, null);
        // creating view
            iklan  = new IklanClass(getContext());
            bookmarkList = v.findViewById(R.id.list);
            emptyView = v.findViewById(R.id.emptyElementBookmark);
            emptyView.setText("Belum ada bookmark");
            // While the list's adapter has no items, the list shows this text view in its place.
            bookmarkList.setEmptyView(emptyView);

       // load the bookmarked tracks

            new LoadBookmarksTask().execute("");

        return v;
    }

    // asyntask class

    private class  LoadBookmarksTask extends AsyncTask<String,String,String>
    {

        @Override
        protected String doInBackground(String... strings) {
            TrackDal trackDal = new TrackDal(context);
            trackDal.getConnect();
            // The list is assigned on the worker thread and read in onPostExecute on the UI
            // thread. AsyncTask runs these steps in order, so showTracks sees the list just
            // loaded.
            tracks = trackDal.getTracksByBookmarked();
            trackDal.close();

            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            showTracks(s);
        }
    }

    /**
     * s is always the fixed "Executed" marker and is not read; the work is done by
     * Ultils.sendTrackToPlayer with the fields set earlier.
     */
    protected  void showTracks(String s)
    {
       Ultils.sendTrackToPlayer(getActivity(),tracks,bookmarkList, R.layout.track_item_layout,iklan);
    }





}
