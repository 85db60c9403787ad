/*
 * Shows the tracks that the local track store marks as downloaded in a list, with a message shown
 * while the list is empty. onCreateView inflates the view, sets up the empty view and the ad
 * helper, and starts LoadDownloadsTask. On a worker thread the task opens a TrackDal, reads the
 * downloaded rows into the tracks field and closes the connection. onPostExecute then hands that
 * list to Ultils.sendTrackToPlayer to fill the ListView. The task builds its TrackDal from the
 * context saved in onAttach.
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

public  class      DownloadedFragment extends Fragment
{
    private Context     context;

    ListView downloadedList;
    TextView emptyView;
    private    ArrayList<DataMp3> tracks;
    private IklanClass iklan;
    public DownloadedFragment()
    {

    }

    public static final DownloadedFragment newInstance()
    {
        return new DownloadedFragment();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The background task builds its TrackDal from this context rather than from
        // getActivity().
        context = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {



            View v = inflater.inflate(R.layout.listview_container_layout, null);
        // creating view
            iklan  = new IklanClass(getContext());
            downloadedList = v.findViewById(R.id.list);
            emptyView = v.findViewById(R.id.emptyElementBookmark);
            emptyView.setText("Belum ada terdownload");
            // When the adapter has no rows, the list shows this text view in its place.
            downloadedList.setEmptyView(emptyView);

       // load the downloaded tracks

            new LoadDownloadsTask().execute("");

        return v;
    }

    // asyntask class

    private class  LoadDownloadsTask extends AsyncTask<String,String,String>
    {

        @Override
        protected String doInBackground(String... strings) {
            TrackDal trackDal = new TrackDal(context);
            trackDal.getConnect();
            // The list is assigned on the worker thread and read in onPostExecute on the UI
            // thread; AsyncTask keeps these steps in that order.
            tracks = trackDal.getTracksByDownloaded();
            trackDal.close();

            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            showTracks(s);
        }
    }

    /**
     * s is always the "Executed" marker and is not used. The list, ListView and ad helper come
     * from fields.
     */
    protected  void showTracks(String s)
    {
       Ultils.sendTrackToPlayer(getActivity(),tracks,downloadedList, R.layout.track_item_layout, iklan);
    }



}
