package com.evdarix.discodangdut;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.widget.Toolbar;

import com.evdarix.discodangdut.fragments.FragmentTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NavigationDrawerMainTest extends AppTestBase {

    @Test
    public void startsOnTheTabs() throws Exception {
        NavigationDrawerMain main = Robolectric.buildActivity(NavigationDrawerMain.class).setup().get();
        idleUntil(() -> FragmentTabLayout.tabLayout != null && FragmentTabLayout.tabLayout.getTabCount() == 3);
        assertEquals("Disco Dangdut", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("MP3 LYRICS", FragmentTabLayout.tabLayout.getTabAt(0).getText().toString());
        assertEquals("ALBUMS", FragmentTabLayout.tabLayout.getTabAt(1).getText().toString());
        assertEquals("FAVORIT", FragmentTabLayout.tabLayout.getTabAt(2).getText().toString());
    }
}
