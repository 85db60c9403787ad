/*
 * Lists channels through ChannelAdapter and opens ActivityMp3Channel for the channel that is
 * tapped. onCreateView inflates the layout, builds the ad helper and starts LoadChannelsTask. The
 * task's background step does no work, and its onPostExecute calls showChannels on the UI thread.
 * showChannels reads the acak_warna boolean resource to set the adapter's colouring, installs the
 * adapter and adds the click handler. The adapter and the click handler both read the same
 * channels field.
 */
package com.evdarix.discodangdut.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evdarix.discodangdut.ActivityMp3Channel;
import com.evdarix.discodangdut.R;
import com.evdarix.discodangdut.adapter.ChannelAdapter;
import com.evdarix.discodangdut.business.IklanClass;
import com.evdarix.discodangdut.interfaces.TrackComunicator;
import com.evdarix.discodangdut.models.Channel;

import java.util.ArrayList;

public class ChannelFragment extends Fragment
{
    private TrackComunicator listener;
    /**
     * Set in onAttach from the hosting activity.
     */
    private Context      context;

    ListView channelList;
    private    ArrayList<Channel> channels;
    private IklanClass iklan;
    public ChannelFragment()
    {
        // akhir konstruktor
    }

    public static final ChannelFragment newInstance()
    {
        return new ChannelFragment();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        context = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {
        // creating view
        View v = inflater.inflate(R.layout.listview_container_layout, container, false);
        iklan  = new IklanClass(getContext());
            channelList = v.findViewById(R.id.list);
            new LoadChannelsTask().execute("");


        return v;
    }

    // asyntask class

    private class  LoadChannelsTask extends AsyncTask<String,String,String>
    {

        @Override
        protected String doInBackground(String... strings) {

            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            showChannels(s);
        }
    }

    protected  void showChannels(String s)
    {
        // Boolean resource that is passed unchanged to ChannelAdapter as its colouring switch.
        boolean colorful = getActivity().getResources().getBoolean(R.bool.acak_warna);
        ChannelAdapter adapter = new ChannelAdapter(getActivity(),R.layout.channel_item_layout,channels,colorful);
        channelList.setAdapter(adapter);

        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The extra is a two-element array: index 0 holds the tapped channel's title
                    // and index 1 its URL, taken from the same position in channels that the
                    // adapter shows.
                    String[] key = {channels.get(position).getTitle(), channels.get(position).getUrl()};

                    Intent i = new Intent(getContext(), ActivityMp3Channel.class);
                        i.putExtra("key",key);
                        // The intent is not started here. It is handed to
                        // IklanClass.showInterstial, which is left to open the next screen.
                        iklan.showInterstial(i);
                    }



        });

    }

}
