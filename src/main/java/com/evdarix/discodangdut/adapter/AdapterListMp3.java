/*
 * List adapter for DataMp3 rows that draws either a normal track row or an ad slot. A track whose
 * title is exactly iklannya marks an ad position. Its row and views go to IklanClass.bannerList,
 * which decides what that row shows. Normal rows hide the banner container, show the track layout,
 * fill the title, uploader and image, and may tint the background by position.
 */
package com.evdarix.discodangdut.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdarix.discodangdut.R;
import com.evdarix.discodangdut.business.IklanClass;
import com.evdarix.discodangdut.models.DataMp3;

import java.util.ArrayList;

public class AdapterListMp3 extends ArrayAdapter<DataMp3> {
    /**
     * Shared with ChannelAdapter. Rows cycle through these four colors by position, so position 5
     * takes index 1.
     */
    static final int[] COLORS = {R.color.orange, R.color.green, R.color.blue, R.color.red};
    private final int layout;
    private final IklanClass iklan;
    private final boolean acakWarna;

    public AdapterListMp3(Context context, int layout, ArrayList<DataMp3> tracks, IklanClass iklan, boolean acakWarna) {
        super(context, layout, tracks);
        this.layout = layout;
        this.iklan = iklan;
        this.acakWarna = acakWarna;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        DataMp3 track = getItem(position);
        RelativeLayout relTrack = row.findViewById(R.id.rel_track);
        LinearLayout linBanner = row.findViewById(R.id.lin_banner);
        ImageView image = row.findViewById(R.id.img_track);
        TextView title = row.findViewById(R.id.txt_title);
        TextView uploader = row.findViewById(R.id.txt_uploader);
        // Banner views are cleared on every bind, since a recycled row may still hold an earlier
        // ad.
        linBanner.removeAllViews();
        // Ad rows return here, leaving visibility and background to bannerList.
        if ("iklannya".equals(track.getTitle())) {
            iklan.bannerList(linBanner, relTrack, image, title, uploader);
            return row;
        }
        // Visibility is set both ways because the row may be recycled from an ad row.
        linBanner.setVisibility(View.GONE);
        relTrack.setVisibility(View.VISIBLE);
        title.setText(track.getTitle());
        uploader.setText(track.getUploader());
        ImageTask.load(image, track.getImageLink());
        // The tint depends on the flag given at construction; Ultils reads it from
        // R.bool.acak_warna.
        if (acakWarna) row.setBackgroundResource(COLORS[position % COLORS.length]);
        return row;
    }
}
