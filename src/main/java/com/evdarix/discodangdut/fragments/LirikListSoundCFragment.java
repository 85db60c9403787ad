/*
 * Lists categories by title and, on a tap, sends the chosen one on. While the view is created, the
 * fragment builds a JsonUtils with the activity, reads the static category list, and shows one
 * title per row. A click packs that category's title and path into an Intent for
 * ActivityServerLiric and passes the Intent to NavigationDrawerMain.iklan.showInterstial.
 */
package com.evdarix.discodangdut.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evdarix.discodangdut.ActivityServerLiric;
import com.evdarix.discodangdut.NavigationDrawerMain;
import com.evdarix.discodangdut.R;
import com.evdarix.discodangdut.business.JsonUtils;
import com.evdarix.discodangdut.models.ListCategory;

import java.util.ArrayList;

public class LirikListSoundCFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.listview_container_layout, container, false);
        // The instance is not kept; the constructor runs with this activity before the static
        // getter on the next line is called.
        new JsonUtils(getActivity());
        // Final so the click listener can index into it; row positions match list positions
        // because the titles are added in the same order.
        final ArrayList<ListCategory> categories = JsonUtils.getData_Yt_Sub_Category();
        ArrayList<String> titles = new ArrayList<>();
        for (ListCategory category : categories) titles.add(category.getTitle());
        ListView list = v.findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Title and path travel as a two-element String array under the extra "key", title
                // at index 0 and path at index 1, so the receiver must read them by position.
                String[] key = {categories.get(position).getTitle(), categories.get(position).getPath()};
                Intent i = new Intent(getActivity(), ActivityServerLiric.class);
                i.putExtra("key", key);
                NavigationDrawerMain.iklan.showInterstial(i);
            }
        });
        return v;
    }
}
