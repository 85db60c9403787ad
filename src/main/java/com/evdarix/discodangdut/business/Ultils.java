/*
 * Static helpers for the network state, text, external storage and the track list screen.
 * sendTrackToPlayer does nothing for an empty list. Otherwise it sets an AdapterListMp3, with
 * tinting from R.bool.acak_warna. On tap it passes the list and the tapped index under TRACKS_KEY
 * and keypos through IklanClass.showInterstial.
 */
package com.evdarix.discodangdut.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evdarix.discodangdut.PlayerActivity;
import com.evdarix.discodangdut.R;
import com.evdarix.discodangdut.adapter.AdapterListMp3;
import com.evdarix.discodangdut.confs.constants;
import com.evdarix.discodangdut.models.DataMp3;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

public class Ultils {

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        // Returns false when there is no connectivity service or no active network.
        return info != null && info.isConnected();
    }

    public static String capitalizeds(String text) {
        StringBuilder result = new StringBuilder(text.length());
        boolean start = true;
        for (char c : text.toCharArray()) {
            // Uppercases the first char and every char right after whitespace, so "hello  big
            // world" gives "Hello  Big World"; all other chars keep their case.
            result.append(start ? Character.toUpperCase(c) : c);
            start = Character.isWhitespace(c);
        }
        return result.toString();
    }

    public static boolean createDirOnSDCard(String folder) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // Returns true if the folder already exists or was created along with any missing parents,
        // and false only when mkdirs fails.
        return dir.exists() || dir.mkdirs();
    }

    public static String getFileName(URL url) {
        String path = url.getPath();
        // Takes the text after the last slash and URL-decodes it, so the path /a/b/My%20Song.mp3
        // gives "My Song.mp3"; a path ending in a slash gives an empty name.
        return Uri.decode(path.substring(path.lastIndexOf('/') + 1));
    }

    public static void sendTrackToPlayer(final Activity activity, final ArrayList<DataMp3> tracks, ListView listView, int layout, final IklanClass iklan) {
        // An empty list leaves the ListView's earlier adapter and listener in place.
        if (tracks.isEmpty()) return;
        boolean acakWarna = activity.getResources().getBoolean(R.bool.acak_warna);
        listView.setAdapter(new AdapterListMp3(activity, layout, tracks, iklan, acakWarna));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(constants.TRACKS_KEY, tracks);
                Intent intent = new Intent(activity, PlayerActivity.class);
                intent.putExtras(bundle);
                intent.putExtra("keypos", position);
                // The player starts as the root of a new task and the current task is cleared, so
                // back leaves the player instead of returning to this list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                iklan.showInterstial(intent);
            }
        });
    }
}
