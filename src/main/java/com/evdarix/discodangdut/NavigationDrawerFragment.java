/*
 * Builds the navigation drawer list from the drawer_items array and forwards each chosen row to
 * the host activity, which must implement NavigationDrawerCallbacks. The host must call setup
 * after the view exists. Setup stores the drawer and its container view and installs a toggle that
 * rebuilds the options menu whenever the drawer opens or closes. It then reselects the position
 * kept by GamePreferences. Every selection closes the drawer before the callback runs, and the
 * open, close and query methods work only after setup.
 */
package com.evdarix.discodangdut;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evdarix.discodangdut.business.GamePreferences;

public class NavigationDrawerFragment extends Fragment {
    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private View mView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException at attach time if the activity does not implement the
        // callbacks, instead of failing at the first selection.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so that setUserData can reach the header views later.
        mView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        ListView drawerList = mView.findViewById(R.id.drawerList);
        drawerList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_items)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mView;
    }

    /**
     * fragmentId must name the view holding this fragment inside drawerLayout; openDrawer,
     * closeDrawer and isDrawerOpen all pass that view to DrawerLayout.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(toggle);
        // Matches the toggle icon to the drawer's current open or closed state.
        toggle.syncState();
        // Restores the last saved screen. selectItem calls closeDrawer, so the drawer and
        // container must already be stored, which the order of these lines ensures.
        selectItem(GamePreferences.restoreCurrentFragment(getActivity()));
    }

    private void selectItem(int position) {
        // The drawer starts closing before the host swaps its content in the callback.
        closeDrawer();
        mCallbacks.onNavigationDrawerItemSelected(position);
    }

    /**
     * Fills the header's two text lines and the avatar. Call it only after onCreateView, because
     * mView is null before then.
     */
    public void setUserData(String name, String publisher, Bitmap icon) {
        ((TextView) mView.findViewById(R.id.txtUsername)).setText(name);
        ((TextView) mView.findViewById(R.id.txtUserEmail)).setText(publisher);
        ((ImageView) mView.findViewById(R.id.imgAvatar)).setImageBitmap(icon);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }
}
