/*
 * Checks the main screen, NavigationDrawerMain: its three tabs, the drawer's header, opening and
 * items, and the item remembered across launches. It also covers the rating dialog shown for some
 * stored launch counts and the update notice driven by the stub's updates.tsv and the
 * "SettingGame" preferences. Dialogs are found after running the clock past the app's 1.5 s wait.
 */
package com.evdarix.discodangdut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evdarix.discodangdut.business.GamePreferences;
import com.evdarix.discodangdut.fragments.AboutUsFragment;
import com.evdarix.discodangdut.fragments.FragmentTabLayout;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

public class NavigationDrawerMainTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new activity against the same application, so preferences carry over
     * between launches.
     */
    private NavigationDrawerMain launch() {
        NavigationDrawerMain main = Robolectric.buildActivity(NavigationDrawerMain.class).setup().get();
        idle();
        return main;
    }

    /** Lets the drawer's slide run to its end: DrawerLayout moves it frame by frame as it is drawn. */
    private static void slide(NavigationDrawerMain main) {
        // A 10×10 bitmap is enough for the decor view to draw into; 60 frames of 16 ms give about
        // 960 ms of animation.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    /** A dialog shown after the 1.5 s the app waits, found by a view of its own or by its title. */
    private static Dialog shownDialog(int viewId, String title) {
        // 1600 ms covers the app's 1.5 s wait with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A viewId of 0 means match by title; String.valueOf turns a missing title into
            // "null", which matches no title.
            if (dialog.isShowing() && (viewId != 0 ? dialog.findViewById(viewId) != null
                    : title.equals(String.valueOf(shadowOf(dialog).getTitle())))) return dialog;
        }
        return null;
    }

    @Test
    public void startsOnTheTabs() throws Exception {
        NavigationDrawerMain main = launch();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The tabs are added asynchronously, so this waits up to 10 s for all three.
        idleUntil(() -> tabs.getTabCount() == 3);
        assertEquals("Disco Dangdut", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("MP3 LYRICS", tabs.getTabAt(0).getText().toString());
        assertEquals("ALBUMS", tabs.getTabAt(1).getText().toString());
        assertEquals("FAVORIT", tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void drawerShowsHomeAboutExitAndRemembersTheChoice() {
        NavigationDrawerMain main = launch();
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) main.getFragmentManager().findFragmentById(R.id.fragment_drawer);
        assertEquals("Disco Dangdut", ((TextView) drawer.getView().findViewById(R.id.txtUsername)).getText().toString());
        assertEquals("Evdarix", ((TextView) drawer.getView().findViewById(R.id.txtUserEmail)).getText().toString());
        // Back on the home screen opens the drawer; the second back closes it, and each needs
        // slide() to finish the animation.
        main.onBackPressed();
        slide(main);
        assertTrue(drawer.isDrawerOpen());
        main.onBackPressed();
        slide(main);
        assertFalse(drawer.isDrawerOpen());

        ListView items = drawer.getView().findViewById(R.id.drawerList);
        assertEquals(3, items.getCount());
        // Item 1 replaces the container's fragment with AboutUsFragment.
        items.performItemClick(null, 1, 1);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AboutUsFragment);

        NavigationDrawerMain again = launch();
        // A fresh launch restores the last chosen item, so About shows again.
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AboutUsFragment);
        ListView againItems = ((NavigationDrawerFragment) again.getFragmentManager().findFragmentById(R.id.fragment_drawer))
                .getView().findViewById(R.id.drawerList);
        // Item 0 brings the tabs back.
        againItems.performItemClick(null, 0, 0);
        idle();
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentTabLayout);
        againItems.performItemClick(null, 2, 2);
        // Item 2 finishes the activity.
        assertTrue(again.isFinishing());
    }

    @Test
    public void rateDialogOnTheFifthLaunchThanksForFewerStarsAndOpensTheStoreForFive() {
        // A stored count of 5 makes this launch show the rating dialog, and the launch raises the
        // count to 6.
        GamePreferences.saveNumGameLaunch(context, 5);
        launch();
        Dialog rate = shownDialog(R.id.ratingBar, "");
        assertNotNull(rate);
        assertEquals(6, GamePreferences.restoreNumGameLaunch(context));
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(3);
        // Three stars give a thank-you toast and close the dialog.
        assertEquals("Thanks for rating your rating", ShadowToast.getTextOfLatestToast());
        assertFalse(rate.isShowing());

        // A stored count of 8 also shows the dialog.
        GamePreferences.saveNumGameLaunch(context, 8);
        NavigationDrawerMain main = launch();
        rate = shownDialog(R.id.ratingBar, "");
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(5);
        // Five stars open the app's store page through a market URI.
        assertEquals("market://details?id=com.evdarix.discodangdut", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(rate.isShowing());

        // A stored count of 13 shows no rating dialog.
        GamePreferences.saveNumGameLaunch(context, 13);
        launch();
        assertNull(shownDialog(R.id.ratingBar, ""));
    }

    @Test
    public void updateNoticeOnTheStartAfterTheServerSaidSo() throws Exception {
        // Mode 0 is Context.MODE_PRIVATE; the update flag is stored in these preferences.
        SharedPreferences settings = context.getSharedPreferences("SettingGame", 0);
        // The stub's update listing is replaced by a row whose second field is true.
        try (StubServer updates = stubWith("updates.tsv", "41\ttrue\tcom.evdarix.discodangdut2\n")) {
            launch();
            // Waits until the check has stored saveisUpdate as true.
            idleUntil(() -> settings.getBoolean("saveisUpdate", false));
        } finally {
            stub.installAsJvmProxy();
        }
        // The launch that learned of the update shows no notice.
        assertNull(shownDialog(0, "PERHATIAN!!!"));
        launch();
        // The notice appears on the following launch, read from the stored flag.
        Dialog notice = shownDialog(0, "PERHATIAN!!!");
        assertNotNull(notice);
        assertEquals("Install Versi Baru", ((android.app.AlertDialog) notice).getButton(Dialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void noUpdateNoticeWhenTheServerSaidNo() throws Exception {
        SharedPreferences settings = context.getSharedPreferences("SettingGame", 0);
        launch();
        // With the stub's own data, the check still stores saveisUpdate, just not as true.
        idleUntil(() -> settings.contains("saveisUpdate"));
        // The check requests next.php with id=41.
        assertTrue(stub.requests.contains("GET https://updates.example/AntiLemes/next.php?id=41"));
        launch();
        // No notice when the stored flag is not true.
        assertNull(shownDialog(0, "PERHATIAN!!!"));
    }
}
