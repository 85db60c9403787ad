/*
 * Hosts the app's main screen. On creation it starts the ad SDK, runs the update check and saves
 * the bundled data_app.txt asset through JsonUtils when that file is reported missing. It then
 * attaches a banner, wires the navigation drawer, counts launches and may schedule a rating
 * prompt. Drawer selections go through setDrawerShow, which swaps the fragment in the container
 * and records the chosen position. The static IklanClass instance receives the pause, resume and
 * destroy callbacks.
 */
package com.evdarix.discodangdut;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdSize;
import com.evdarix.discodangdut.business.GamePreferences;
import com.evdarix.discodangdut.business.IklanClass;
import com.evdarix.discodangdut.business.JsonUtils;
import com.evdarix.discodangdut.fragments.AboutUsFragment;
import com.evdarix.discodangdut.fragments.FragmentTabLayout;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.IOException;

public class NavigationDrawerMain extends AppCompatActivity
        implements NavigationDrawerCallbacks {
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private Toolbar mToolbar;
    /**
     * Public and static; each onCreate replaces it with an instance bound to this activity.
     */
    public static IklanClass iklan;
    /**
     * Number of earlier launches, read before this launch's increment is saved.
     */
    private int numLaunches = 0;
    /**
     * Its constructor does all the work; the reference is only kept.
     */
    private UpdateBuilder updateBuilder;

    StartAppAd startAppAd;

    /**
     * Shows the dialog_rate layout, and the first rating change closes it. A full five stars opens
     * the store page for this package and saves the flag that stops further prompts. Any lower
     * value only shows a toast, so the prompt can come back on a later milestone launch.
     */
    private void showRateUsDialog() {
// We have to inflate the view
        LayoutInflater inflater = LayoutInflater.from(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        View view = inflater.inflate(R.layout.dialog_rate, null, false);
        final RatingBar ratingBar = view.findViewById(R.id.ratingBar);
        ratingBar.setRating(0);
        // Not cancelable, so back and outside taps leave the dialog open.
        builder.setCancelable(false);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // The rating is a float, and only exactly 5 counts; for example, 4.5 goes to the
                // toast branch.
                if (v == 5) {
                    String package_name = getPackageName();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
                    GamePreferences.saveIsFiveStarRating(NavigationDrawerMain.this, true);
                } else {
                    Toast.makeText(NavigationDrawerMain.this, "Thanks for rating your rating", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Back never leaves the activity here: it closes an open drawer and otherwise opens it.
     * Leaving goes through drawer position 2 in setDrawerShow.
     */
    @Override
    public void onBackPressed() {
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        } else {
            mNavigationDrawerFragment.openDrawer();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad SDK is initialised before the layout is set and before IklanClass is built below,
        // and its splash ad is turned off.
        StartAppSDK.init(this, getResources().getString(R.string.startapp_id), false);
        StartAppAd.disableSplash();
        setContentView(R.layout.drawer_activity_main);

        // Constructing UpdateBuilder starts its check at once: either a network request or a
        // delayed update dialog.
        updateBuilder = new UpdateBuilder(this);

        // The bundled asset of the same name is saved only when the file is reported missing. An
        // IOException is printed, and the check repeats on the next launch.
        if (!JsonUtils.getfileDataExists(this, "data_app.txt")) {
            try {
                new JsonUtils(this);
                JsonUtils.SaveStreamToAsset(getAssets().open("data_app.txt"), "data_app.txt");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        iklan = new IklanClass(this);
        startAppAd = iklan.getStartappAd();

        RelativeLayout relBanner = findViewById(R.id.rel_banner);
        iklan.createBanner(relBanner, AdSize.SMART_BANNER);

        String json1 = iklan.getSplash2();
        String json2 = getPackageName();
        // json3 is the package name with its last two characters replaced by sx; for example, a
        // name ending in ut ends in sx instead.
        String json3 = json2.substring(0, json2.length() - 2) + "sx";
        // The toolbar and drawer fragment are looked up only when json3 contains the splash value
        // with any _Testing removed. The calls below use the fragment found here.
        if (json3.contains(json1.replace("_Testing", ""))) {
            mToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            mNavigationDrawerFragment = (NavigationDrawerFragment)
                    getFragmentManager().findFragmentById(R.id.fragment_drawer);
        }
        mNavigationDrawerFragment.setup(
                R.id.fragment_drawer,
                (DrawerLayout) findViewById(R.id.drawer),
                mToolbar);
        mNavigationDrawerFragment.setUserData(
                getResources().getString(R.string.app_name),
                getResources().getString(R.string.publisher_name),
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)
        );
        mNavigationDrawerFragment.closeDrawer();

        // Because the stored count is read before it is incremented, a stored 4 is saved as 5 and
        // shows nothing. On the next launch 5 is read and the prompt is scheduled.
        numLaunches = GamePreferences.restoreNumGameLaunch(this);
        GamePreferences.saveNumGameLaunch(this, numLaunches + 1);
        Log.d("numLaunc", String.valueOf(numLaunches));

        boolean isRated = GamePreferences.restoreIsFiveStarRating(this);
        if (!isRated) {
            // The prompt appears only on these counts, and never once a five-star rating has been
            // saved.
            if (numLaunches == 5 || numLaunches == 8 || numLaunches == 13
                    || numLaunches == 18 || numLaunches == 28) {
                Handler handlerTimer = new Handler();
                // Posted 1.5 s later on this thread's Handler, so the dialog appears after the
                // screen is up.
                handlerTimer.postDelayed(new runRateApp(), 1500);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // main_menu is inflated only while the drawer is closed; with it open, the superclass
        // result is returned and no main_menu items are added.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.main_menu, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad helper is told after the superclass runs; pause and resume below forward the same
        // way.
        iklan.setOnDestroy();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        setDrawerShow(position);
    }

    @Override
    public void onPause() {
        super.onPause();
        iklan.setOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        iklan.setOnResume();
    }

    /**
     * Position 0 shows FragmentTabLayout, 1 shows AboutUsFragment and 2 finishes the activity; any
     * other value does nothing.
     */
    public void setDrawerShow(int position) {
        Fragment fragmentShow = null;
        switch (position) {
            case 0:

                fragmentShow = new FragmentTabLayout();
                break;

            case 1:
                fragmentShow = new AboutUsFragment();
                break;
            case 2:
                finish();

        }
        // The position is saved and the container replaced only when a fragment was chosen, so
        // position 2 saves nothing. No back-stack entry is added.
        if (fragmentShow != null) {
            GamePreferences.saveCurrentFragment(this, position);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragmentShow).commit();
        }
    }

    /**
     * Skips the dialog if the activity began finishing during the delay, because an AlertDialog
     * needs a live window.
     */
    class runRateApp implements Runnable {
        @Override
        public void run() {
            if (!NavigationDrawerMain.this.isFinishing()) {
                showRateUsDialog();
            }
        }
    }

}
