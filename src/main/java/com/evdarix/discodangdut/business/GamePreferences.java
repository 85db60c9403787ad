/*
 * Static helpers that read and write app settings one key at a time, so callers never handle
 * SharedPreferences themselves. Most values live in a private file named by GAME_INFO, but the
 * last-ad-shown value and the num_launch_tglupdate count live in the default shared preferences
 * instead. Each save writes one key and returns the synchronous commit() result, and each restore
 * reads the same key from the same store, with a fixed default when the key is absent.
 */
package com.evdarix.discodangdut.business;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class GamePreferences {
    /**
     * Name of the private preferences file; changing it makes every value stored under the old
     * name unreadable through this class.
     */
    private final static String GAME_INFO = "wallpaper4khdforbatman";

    /**
     * Returns 0 when no fragment tag has been saved yet.
     */
    public static int restoreCurrentFragment(Context context) {
        SharedPreferences myScores = context.getSharedPreferences(GAME_INFO,
                Activity.MODE_PRIVATE);
        return myScores.getInt("tag_fragment", 0);
    }

    public static boolean saveCurrentFragment(Context context, int tag_fragment) {
        SharedPreferences myScores = context.getSharedPreferences(GAME_INFO,
                Activity.MODE_PRIVATE);

        SharedPreferences.Editor scoreEdit = myScores.edit();

        scoreEdit.putInt("tag_fragment", tag_fragment);

        // commit edits!
        return scoreEdit.commit();
    }


    /**
     * Reads the default preferences, not GAME_INFO, so clearHighScore leaves this value in place;
     * returns 0 if nothing was saved.
     */
    public static int restoreLastDateAdShown(Context context) {
        SharedPreferences mySettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mySettings.getInt("last_played_date", 0);
    }


    public static boolean saveLastDateAdShown(Context context, int last_ads) {
        SharedPreferences mySettings = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor scoreEdit = mySettings.edit();

        scoreEdit.putInt("last_played_date", last_ads);

        // commit edits!
        return scoreEdit.commit();
    }


    /**
     * Also kept in the default preferences with a default of 0, and likewise untouched by
     * clearHighScore.
     */
    public static int restoreNumTanggalUpdate(Context context) {
        SharedPreferences mySettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mySettings.getInt("num_launch_tglupdate", 0);
    }

    public static boolean saveNumTanggalUpdate(Context context, int last_ads) {
        SharedPreferences mySettings = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor scoreEdit = mySettings.edit();

        scoreEdit.putInt("num_launch_tglupdate", last_ads);

        // commit edits!
        return scoreEdit.commit();
    }

    /**
     * Defaults to 1 rather than 0, so a caller that reads before any save gets 1.
     */
    public static int restoreNumGameLaunch(Context context) {
        SharedPreferences myScores = context.getSharedPreferences(GAME_INFO,
                Activity.MODE_PRIVATE);
        return myScores.getInt("num_launch", 1);
    }

    public static boolean saveNumGameLaunch(Context context, int num_launch) {
        SharedPreferences myScores = context.getSharedPreferences(GAME_INFO,
                Activity.MODE_PRIVATE);

        SharedPreferences.Editor scoreEdit = myScores.edit();

        scoreEdit.putInt("num_launch", num_launch);

        // commit edits!
        return scoreEdit.commit();
    }


    public static boolean restoreIsFiveStarRating(Context context) {
        SharedPreferences myScores = context.getSharedPreferences(GAME_INFO,
                Activity.MODE_PRIVATE);
        return myScores.getBoolean("is_5_stars", false);
    }

    public static boolean saveIsFiveStarRating(Context context, boolean is5Stars) {
        SharedPreferences myScores = context.getSharedPreferences(GAME_INFO,
                Activity.MODE_PRIVATE);

        SharedPreferences.Editor scoreEdit = myScores.edit();

        scoreEdit.putBoolean("is_5_stars", is5Stars);

        // commit edits!
        return scoreEdit.commit();
    }

    public static boolean restoreIsPlayerApi(Context context) {
        SharedPreferences myScores = context.getSharedPreferences(GAME_INFO,
                Activity.MODE_PRIVATE);
        return myScores.getBoolean("getSettingPlayer", false);
    }

    public static boolean saveIsPlayerApi(Context context, boolean isPlayerAPI) {
        SharedPreferences myScores = context.getSharedPreferences(GAME_INFO,
                Activity.MODE_PRIVATE);

        SharedPreferences.Editor scoreEdit = myScores.edit();

        scoreEdit.putBoolean("getSettingPlayer", isPlayerAPI);

        // commit edits!
        return scoreEdit.commit();
    }

    /**
     * Returns null when no value has been stored, so callers must check before use.
     */
    public static String restoreCurrentApi(Context context) {
        SharedPreferences myScores = context.getSharedPreferences(GAME_INFO,
                Activity.MODE_PRIVATE);
        return myScores.getString("api_drive", null);
    }

    /**
     * Passing null to putString removes the key, after which restoreCurrentApi returns null again.
     */
    public static boolean saveCurrentApi(Context context, String api) {
        SharedPreferences myScores = context.getSharedPreferences(GAME_INFO,
                Activity.MODE_PRIVATE);

        SharedPreferences.Editor scoreEdit = myScores.edit();

        scoreEdit.putString("api_drive", api);

        // commit edits!
        return scoreEdit.commit();
    }

    /**
     * Erases every key in the GAME_INFO file (fragment tag, launch count, rating flag, player
     * setting and stored API string) but not the two values kept in the default preferences.
     */
    public static void clearHighScore(Context context) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(
                GAME_INFO, Activity.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

}
