/*
 * RecyclerView adapter for TrackSoundCloud items that shows each name, uploader and thumbnail and
 * opens PlayerActivity on tap. A tap converts the whole list into DataMp3 entries and passes it
 * with the tapped index under TRACKS_KEY and keypos. The intent goes to IklanClass.showInterstial
 * rather than being started here. The adapter keeps the caller's list itself, so clearData empties
 * that same list.
 */
package com.evdarix.discodangdut.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarix.discodangdut.PlayerActivity;
import com.evdarix.discodangdut.R;
import com.evdarix.discodangdut.business.IklanClass;
import com.evdarix.discodangdut.confs.constants;
import com.evdarix.discodangdut.models.DataMp3;
import com.evdarix.discodangdut.models.TrackSoundCloud;

import java.util.ArrayList;
import java.util.List;

public class TracksSoundCloudAdapter extends RecyclerView.Adapter<TracksSoundCloudAdapter.TrackHolder> {
    private final Context context;
    private final List<TrackSoundCloud> tracks;
    private final IklanClass iklan;

    public TracksSoundCloudAdapter(Context context, List<TrackSoundCloud> tracks, IklanClass iklan) {
        this.context = context;
        // The caller's list is stored directly; changes the caller makes show only after a notify
        // call.
        this.tracks = tracks;
        this.iklan = iklan;
    }

    public void clearData() {
        tracks.clear();
        notifyDataSetChanged();
    }

    @Override
    public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackHolder(LayoutInflater.from(context).inflate(R.layout.track_soundcloud_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final TrackHolder holder, int position) {
        TrackSoundCloud track = tracks.get(position);
        holder.title.setText(track.getName());
        holder.uploader.setText(track.getUploader());
        ImageTask.load(holder.image, track.getTumbnail());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's position is read at tap time, because the position bound earlier
                // may be out of date after items move.
                openPlayer(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    private void openPlayer(int position) {
        ArrayList<DataMp3> datas = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            TrackSoundCloud track = tracks.get(i);
            DataMp3 data = new DataMp3();
            // Ids run from 0 in list order, so each id equals the item's index.
            data.setId(i);
            data.setTitle(track.getName());
            data.setLink(track.getStreamingUrl());
            // One streaming URL fills link, path and download path. PlayerActivity keys bookmarks
            // by download path, and DownloadProgressActivity matches progress by path.
            data.setPath(track.getStreamingUrl());
            data.setDownloadPath(track.getStreamingUrl());
            data.setImageLink(track.getTumbnail());
            data.setUploader(track.getUploader());
            data.setPlayBackCount(track.getPlaybackCount());
            // -1 makes PlayerActivity.lirikOf use the track's own lyrics text instead of a
            // database lookup.
            data.setTagLirik(-1);
            datas.add(data);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(constants.TRACKS_KEY, datas);
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("keypos", position);
        iklan.showInterstial(intent);
    }

    /**
     * Looks up the three row views once per inflated row, so binding does not search the view tree
     * again.
     */
    static class TrackHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView uploader;

        TrackHolder(View view) {
            super(view);
            image = view.findViewById(R.id.img_track);
            title = view.findViewById(R.id.txt_title);
            uploader = view.findViewById(R.id.txt_uploader);
        }
    }
}
