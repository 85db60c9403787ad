package com.evdarix.discodangdut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.evdarix.discodangdut.fragments.FragmentTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (mvn -B -q test -Dtest=AppStart): starts the stub server, points the proxy
 * settings at it, launches the manifest's launcher activity and prints what the first screen shows.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class comes from the manifest's launch intent, so a different main activity
        // needs no change here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        // The static tab layout is filled after setup; printing waits up to 10 s for it to have at
        // least one tab.
        idleUntil(() -> FragmentTabLayout.tabLayout != null && FragmentTabLayout.tabLayout.getTabCount() > 0);
        System.out.println("Toolbar: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        for (int i = 0; i < FragmentTabLayout.tabLayout.getTabCount(); i++) {
            System.out.println("Tab " + (i + 1) + ": " + FragmentTabLayout.tabLayout.getTabAt(i).getText());
        }
        // The rows come from the view with id list on the first screen; each is printed by its
        // toString.
        ListAdapter rows = ((ListView) main.findViewById(R.id.list)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            System.out.println("  " + rows.getItem(i));
        }
    }
}
