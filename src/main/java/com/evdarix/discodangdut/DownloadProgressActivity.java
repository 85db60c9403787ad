/*
 * Shows the download queue held by AudioDownloaderService and the percent of the file now
 * downloading. A receiver registered in onCreate refills the local queue when a broadcast carries
 * TRACKS_KEY, stores the path and percent when it carries PERCENT_KEY, and then redraws the list.
 * The adapter marks only the row whose track path equals the stored path. Each row's cancel button
 * sends that row's index and track back to the service.
 */
package com.evdarix.discodangdut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evdarix.discodangdut.confs.constants;
import com.evdarix.discodangdut.models.DataMp3;
import com.evdarix.discodangdut.services.AudioDownloaderService;

import java.util.ArrayList;

public class DownloadProgressActivity extends AppCompatActivity {
    /**
     * Backing list for the adapter. It is cleared and refilled in place, never replaced, because
     * the ArrayAdapter built in onCreate holds this same list object.
     */
    private final ArrayList<DataMp3> queue = new ArrayList<>();
    /**
     * Path of the download in progress, taken from the latest progress broadcast. A row shows the
     * percent only when its track path equals this path, so while it is null every percent cell
     * stays empty.
     */
    private String downloadingPath;
    private int percent;
    private ArrayAdapter<DataMp3> adapter;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast may carry the whole queue, a progress update or both; each part is
            // applied on its own before a single redraw.
            if (intent.hasExtra(constants.TRACKS_KEY)) {
                queue.clear();
                queue.addAll((ArrayList<DataMp3>) intent.getSerializableExtra(constants.TRACKS_KEY));
            }
            if (intent.hasExtra(AudioDownloaderService.PERCENT_KEY)) {
                downloadingPath = intent.getStringExtra(AudioDownloaderService.DOWNLOAD_PATH);
                percent = intent.getIntExtra(AudioDownloaderService.PERCENT_KEY, 0);
            }
            // The redraw runs on every broadcast, even one that carries neither extra.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_container_layout);
        adapter = new ArrayAdapter<DataMp3>(this, R.layout.download_item_layout, queue) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled row may still show the previous track, so every field below is set on
                // every call.
                View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.download_item_layout, parent, false);
                DataMp3 track = getItem(position);
                ((TextView) row.findViewById(R.id.txt_title)).setText(track.getTitle());
                ((TextView) row.findViewById(R.id.txt_percent)).setText(track.getPath().equals(downloadingPath) ? percent + " %" : "");
                // The listener is replaced on each bind so that it captures this position; a
                // recycled row would otherwise keep the index of its earlier item.
                row.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent cancel = new Intent(DownloadProgressActivity.this, AudioDownloaderService.class);
                        cancel.putExtra(AudioDownloaderService.STOP_ID_KEY, position);
                        cancel.putExtra(constants.TRACKS_KEY, queue.get(position));
                        startService(cancel);
                    }
                });
                return row;
            }
        };
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        // Registered here and unregistered in onDestroy, so updates arrive for the activity's
        // whole life, including while it is in the background.
        registerReceiver(receiver, new IntentFilter(AudioDownloaderService.BROADCAST_ACTION));
        // On recreation the queue list starts empty and stays so until the next broadcast, since
        // no start is sent then.
        if (savedInstanceState == null) {
            // the service answers a start carrying TRACKS_KEY with its queue and the running download's percent
            Intent refresh = new Intent(this, AudioDownloaderService.class);
            refresh.putExtra(constants.TRACKS_KEY, new ArrayList<DataMp3>());
            startService(refresh);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
