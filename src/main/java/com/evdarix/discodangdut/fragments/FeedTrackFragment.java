/*
 * Shows a list of tracks that is passed in through the fragment arguments, filling the list
 * through Ultils.sendTrackToPlayer as soon as the view is created. With no arguments, the list is
 * not filled.
 */
package com.evdarix.discodangdut.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evdarix.discodangdut.R;
import com.evdarix.discodangdut.business.IklanClass;
import com.evdarix.discodangdut.business.Ultils;
import com.evdarix.discodangdut.confs.constants;
import com.evdarix.discodangdut.models.DataMp3;

import java.util.ArrayList;

public class FeedTrackFragment extends Fragment
{



    ArrayList<DataMp3> feedTracks;
    ListView           feedList;

    private IklanClass iklan;

    public static final FeedTrackFragment newInstance()
    {
        return new FeedTrackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {


        // creating view
        View v = inflater.inflate(R.layout.listview_container_layout, container, false);
            iklan  = new IklanClass(getContext());
            if (getArguments()!=null)
            {
                // Unchecked cast: the FEED_KEY argument must hold an ArrayList of DataMp3. Any
                // other Serializable stored there throws ClassCastException at this line.
                feedTracks = (ArrayList<DataMp3>)getArguments().getSerializable(constants.FEED_KEY);
                feedList = v.findViewById(R.id.list);
               // The list is filled once, at view creation, with the tracks as they were passed
               // in.
               Ultils.sendTrackToPlayer(getActivity(),feedTracks,feedList, R.layout.track_item_layout, iklan);
            }

        return v;
    }


}
