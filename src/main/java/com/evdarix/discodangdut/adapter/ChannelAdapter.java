/*
 * List adapter that shows each Channel's title and artist in a row inflated from the given layout.
 * When colorful is true, rows take the same four-color cycle as AdapterListMp3 by position modulo
 * the palette size, so position 6 takes the third color.
 */
package com.evdarix.discodangdut.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdarix.discodangdut.R;
import com.evdarix.discodangdut.models.Channel;

import java.util.ArrayList;

public class ChannelAdapter extends ArrayAdapter<Channel> {
    private final int layout;
    private final boolean colorful;

    public ChannelAdapter(Context context, int layout, ArrayList<Channel> channels, boolean colorful) {
        super(context, layout, channels);
        this.layout = layout;
        this.colorful = colorful;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and its title and artist are always reset, so no old text
        // remains.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        Channel channel = getItem(position);
        ((TextView) row.findViewById(R.id.txt_title)).setText(channel.getTitle());
        ((TextView) row.findViewById(R.id.txt_artist)).setText(channel.getArtist());
        if (colorful) row.setBackgroundResource(AdapterListMp3.COLORS[position % AdapterListMp3.COLORS.length]);
        return row;
    }
}
