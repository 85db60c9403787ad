/*
 * Builds the main tabbed screen: a ViewPager of three pages with icon tabs, plus a floating action
 * menu. onCreateView stores the TabLayout and ViewPager in static fields, installs TabsAdapter
 * through the child fragment manager and posts the tab setup until after the current layout pass.
 * createFabMenu hides buttons 1 and 2 and adds click handlers. Button 1 opens a search dialog that
 * sends its query to SoundCloudActivity through the shared ad helper, and button 3 opens
 * LocalMP3ShowActivity.
 */
package com.evdarix.discodangdut.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;
import com.evdarix.discodangdut.LocalMP3ShowActivity;
import com.evdarix.discodangdut.NavigationDrawerMain;
import com.evdarix.discodangdut.R;
import com.evdarix.discodangdut.SoundCloudActivity;
import com.evdarix.discodangdut.business.Ultils;

public class FragmentTabLayout extends  Fragment {
    private FloatingActionMenu menu;
    private FloatingActionButton fab1,fab2,fab3;
    private  Context context;

   public static final String TAG = "FragmentTabLayout";
    /**
     * Tab i takes tabIcons[i], so the array needs at least as many entries as there are tabs. It
     * has four entries for three tabs.
     */
    private int[] tabIcons = {
            R.drawable.tab1,
            R.drawable.tab3,
            R.drawable.tab2,
            R.drawable.tab1

    };

    public void createFabMenu(View view){
        menu = view.findViewById(R.id.menu);
        menu.setVisibility(View.VISIBLE);
        fab1 = view.findViewById(R.id.menu_item1);
        // Buttons 1 and 2 are hidden here, leaving button 3 as the visible menu item.
        fab1.setVisibility(View.GONE);
        fab2 = view.findViewById(R.id.menu_item2);
        fab2.setVisibility(View.GONE);
        fab3 = view.findViewById(R.id.menu_item3);

        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without animation before the dialog opens; button 3 closes with
                // animation.
                menu.close(false);
                new MaterialDialog.Builder(context)
                        .title("Search Song")
                        .inputType(InputType.TYPE_CLASS_TEXT )

                        .titleColorRes(R.color.white)
                        .contentColorRes(R.color.background_color)
                        .dividerColorRes(R.color.black)
                        .widgetColorRes(R.color.red)
                        .backgroundColorRes(R.color.blue)


                        .input("Name Song", "", new MaterialDialog.InputCallback() {
                            @Override public void onInput(MaterialDialog dialog, CharSequence input) {
                                // Copies the input and lowercases it; for example, "Love Song"
                                // becomes "love song". Ultils.capitalizeds then builds the display
                                // title from that lowercase text.
                                String query = (new StringBuilder(input.length()).append(input)).toString().toLowerCase();
                                Log.d("cari", query);
                                String title=  Ultils.capitalizeds(query);
                                // The "key" extra is a two-element array: the display title first,
                                // then the lowercase query.
                                String[] key = {title,query};
                                Intent i= new Intent(context,SoundCloudActivity.class);
                                i.putExtra("key",key);
                                // The search screen is started through the ad helper that
                                // NavigationDrawerMain holds, not through startActivity.
                                NavigationDrawerMain.iklan.showInterstial(i);
                            }
                        }).show();

            }
        });


        fab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.close(true);
                Intent intent = new Intent(context, LocalMP3ShowActivity.class);
                startActivity(intent);
            }
        });



    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_layout, container, false);
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewpager);
        // Saved for the dialog and the button handlers, which run after this method returns.
        context=getActivity();
        // Because the child fragment manager is used, the pages belong to this fragment and not to
        // the activity.
        viewPager.setAdapter(new TabsAdapter(getChildFragmentManager()));

        // Posted so it runs after the view is attached. setupWithViewPager rebuilds the tabs from
        // the adapter's titles, so the icons can only be set after it.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    tabLayout.getTabAt(i).setIcon(tabIcons[i]);
                }
            }
        });

        createFabMenu(view);

        return  view;

    }



    /**
     * These fields are static and shared by every instance. Each onCreateView call overwrites them
     * with the newest views.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * getCount returns this value. getPageTitle and getItem handle only positions 0 to 2 and
     * return null for any other position, so raising the count needs matching cases in both.
     */
    public static int int_items = 3;


    class TabsAdapter extends FragmentPagerAdapter {

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public CharSequence getPageTitle(int position) {

            // Titles line up with getItem: 0 is the lyric list, 1 is the SoundCloud album grid and
            // 2 is the bookmarks.
            switch (position){
                case 0 :
                    return "MP3 LYRICS";
                case 1 :
                    return "ALBUMS";

                case 2 :
                    return "FAVORIT";

            }
            return null;
        }


        /**
         * Return the Fragment associated with a specified position.
         *
         * @param position
         */
        @Override
        public Fragment getItem(int position) {
            // Each call builds a new page. FragmentPagerAdapter calls getItem only when the
            // manager holds no fragment for that position yet.
            switch (position){
                case 0 :
                    return new LirikListSoundCFragment();
                case 1 :

                    return new ChannelFragmentSoundCloud();

                case 2 :
                    return new BookmarkedFragment();


            }
            return null;
        }

        @Override
        public int getCount() {

            return int_items;
        }

    }
}
