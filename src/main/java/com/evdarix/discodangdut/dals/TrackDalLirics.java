/*
 * Data access for a SQLite table of song lyrics, where each row holds an id, a title, an artist,
 * encrypted lyric text, an integer chord value and a link. getConnect opens the writable database
 * and stores it in the shared database field, so it must run before any query; close releases it.
 * SQL is built by string concatenation, and text arguments pass through sql_Statement first. List
 * queries blank out the lyric and link, while the single-row lookups decrypt the lyric through
 * AESDecStringText. The two-argument getTracksByTitle matches a loose title and artist pair
 * against the table and returns a row id.
 */
package com.evdarix.discodangdut.dals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evdarix.discodangdut.models.DataLiric;
import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

@SuppressWarnings("ALL")
public class TrackDalLirics {

    /**
     * Table and column names that every raw SQL string in this class is built from; insertTrack
     * also uses them as ContentValues keys.
     */
    public static String TBL_LIRICS = "_lirics";
    public static String COL_ID = "_id";
    public static String COL_TITLE = "_title";
    public static String COL_ARTIST = "_artist";
    public static String COL_LIRICSTEXT = "_textlirics";
    public static String COL_CORDGITAR = "_cord";
    public static String COL_LINK = "_link";
    /**
     * Key passed to AESCrypt.decrypt in AESDecStringText.
     */
    private final String encryptionKey = "public58GT";
    /**
     * Null until getConnect runs; every query method dereferences it directly.
     */
    SQLiteDatabase database;
    Context context;
    ContentResolver contentResolver;
    TrackDalDataBaseHelper dbLirics;

    /**
     * Leaves context unset, and getConnect passes context to the database helper, so this instance
     * needs a context before it connects.
     */
    public TrackDalLirics(){

    }
    public  TrackDalLirics(Context context){
        this.context=context;
        this.contentResolver = context.getContentResolver();
    }

    /**
     * Deletes everything from the first '(' to the last ')', then a trailing " feat ..." part
     * (case-insensitive), then trims; e.g. "Abc (Remix) feat Xyz" becomes "Abc  feat Xyz" and then
     * "Abc".
     */
    private static String cleanUpTitle(String s) {
        s = s.replaceAll("\\(.*\\)", "");
        s = s.replaceAll("(?i)\\s+(feat|feat.)\\s+.*$", "");
        return s.trim();
    }

    /**
     * Builds list rows without decrypting anything: lyric and link are set to "" so that list
     * screens avoid a decrypt per row. An empty cursor gives an empty list, and the cursor is
     * closed either way.
     */
    private ArrayList<DataLiric> convertOwnDBCursorToArrayList(Cursor cursor) {
        ArrayList<DataLiric> listOfDataLiric = new ArrayList<DataLiric>();
        if (cursor.moveToFirst() && cursor != null) {
            do {
                DataLiric localDataLiric = new DataLiric();
                localDataLiric.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
                localDataLiric.setTitle(cursor.getString(cursor.getColumnIndex(COL_TITLE)));
                localDataLiric.setArtis(cursor.getString(cursor.getColumnIndex(COL_ARTIST)));

                localDataLiric.setLiric("");
                localDataLiric.setCord(cursor.getInt(cursor.getColumnIndex(COL_CORDGITAR)));
                localDataLiric.setLink("");
                listOfDataLiric.add(localDataLiric);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listOfDataLiric;
    }
    /**
     * Same mapping as the list version, but each row's lyric is decrypted and its link is read.
     * The single-row lookups use only element 0.
     */
    private ArrayList<DataLiric> convertOwnDBCursorToArrayListWithLirics(Cursor cursor) {
        ArrayList<DataLiric> listOfDataLiric = new ArrayList<DataLiric>();
        if (cursor.moveToFirst() && cursor != null) {
            do {
                DataLiric localDataLiric = new DataLiric();
                localDataLiric.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
                localDataLiric.setTitle(cursor.getString(cursor.getColumnIndex(COL_TITLE)));
                localDataLiric.setArtis(cursor.getString(cursor.getColumnIndex(COL_ARTIST)));

                localDataLiric.setLiric(AESDecStringText(cursor.getString(cursor.getColumnIndex(COL_LIRICSTEXT))));
                localDataLiric.setCord(cursor.getInt(cursor.getColumnIndex(COL_CORDGITAR)));
                localDataLiric.setLink(cursor.getString(cursor.getColumnIndex(COL_LINK)));
                listOfDataLiric.add(localDataLiric);
            } while (cursor.moveToNext());
            cursor.close();
        }
        return listOfDataLiric;
    }

    /**
     * Splits on '-' if present, otherwise on " by ", otherwise returns null. A limit of -1 keeps
     * trailing empty strings, so "Abc-" gives ["Abc", ""]. More than two parts are possible, but
     * callers read only indexes 0 and 1.
     */
    private static String[] getArtistUpTitle(String title, String artist) {
        String[] fixedParts = null;

        if (title.contains("-")) {
            fixedParts = title.split("-", -1);
        } else if (title.contains(" by ")) {
            fixedParts = title.split(" by ", -1);
        } else {
            fixedParts = null;
        }

        return fixedParts;
    }

    /**
     * Returns the decrypted text, or "" when AESCrypt throws GeneralSecurityException, so callers
     * never receive null from a failed decrypt.
     */
    public String AESDecStringText(String encryptedText) {
        String decryptData = "";

        try {
            decryptData = AESCrypt.decrypt(encryptionKey, encryptedText);

        } catch (GeneralSecurityException e) {
            //handle error - could be due to incorrect password or tampered encryptedMsg
            e.printStackTrace();
        }
        return decryptData;
    }

    /**
     * True when at least one row has this id.
     */
    public boolean checkExistTrackById(int lirikid) {

        String selectQuery = "SELECT * FROM " + TBL_LIRICS + " WHERE " + COL_ID + "='" + lirikid + "'";
        Cursor cursor = database.rawQuery(selectQuery, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Exact, case-sensitive title match after escaping quotes.
     */
    public boolean checkExistTrackByTitle(String title) {
        title = sql_Statement(title);
        String selectQuery = "SELECT * FROM " + TBL_LIRICS + " WHERE " + COL_TITLE + "='" + title + "'";
        Cursor cursor = database.rawQuery(selectQuery, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    public void close(){
        if (database!=null){
            database.close();
        }
    }

    /**
     * Creates a new helper and handle on each call; all query methods need this to have run.
     */
    public void getConnect(){
         dbLirics = new TrackDalDataBaseHelper(context);
         database = dbLirics.getWritableDatabase();
    }

    /**
     * All rows in ascending id order, with lyric and link left blank.
     */
    public ArrayList<DataLiric> getTracks() {

        String returnQueryListAllTrack = "SELECT * FROM " + TBL_LIRICS + " ORDER BY " + COL_ID + " ASC";
        Cursor cursor = database.rawQuery(returnQueryListAllTrack, null);
        return convertOwnDBCursorToArrayList(cursor);
    }

    /**
     * Returns the first matching row with its lyric decrypted, or null when no row has this id.
     * The int id needs no quoting.
     */
    public DataLiric getTracksByID(int idLirik) {

        String returnQueryById = "SELECT * FROM " + TBL_LIRICS + " WHERE " + COL_ID + "=" + idLirik + " ORDER BY " + COL_ID + " DESC";
        Cursor cursor = database.rawQuery(returnQueryById, null);
        if (cursor.moveToFirst() && cursor != null) {

            return this.convertOwnDBCursorToArrayListWithLirics(cursor).get(0);

        } else {

            cursor.close();
            return null;
        }
    }

    /**
     * Exact title match; returns the first row with its decrypted lyric, or null.
     */
    public DataLiric getTracksByTitle(String titleLirik) {
        titleLirik = sql_Statement(titleLirik);
        String returnQueryById = "SELECT * FROM " + TBL_LIRICS + " WHERE " + COL_TITLE + "='" + titleLirik + "'";
        Cursor cursor = database.rawQuery(returnQueryById, null);
        if (cursor.moveToFirst() && cursor != null) {

            return this.convertOwnDBCursorToArrayListWithLirics(cursor).get(0);

        } else {

            cursor.close();
            return null;
        }
    }

    /**
     * Returns the id of a row whose artist contains one part and whose title equals the other
     * part, or -1 when none is found. Both passes compare titles after removing spaces and hyphens
     * and lowercasing.
     */
    public Integer getTracksByTitle(String titleLirik, String titleAlbum) {
        titleLirik = sql_Statement(titleLirik);
        titleAlbum = cleanUpTitle(sql_Statement(titleAlbum));

        titleLirik = cleanUpTitle(titleLirik);

        // Only the first argument is split. When it splits, parts[0] becomes the title and
        // parts[1] the artist, and the second argument is discarded; e.g. "Abc - Xyz" gives title
        // "abc" and artist "xyz".
        String[] parts = getArtistUpTitle(titleLirik, titleAlbum);

        if (parts != null) {

            titleAlbum = parts[1];
            titleLirik = parts[0];
        }
        titleAlbum = titleAlbum.trim();
        titleLirik = titleLirik.trim();
        String titleLiriKlower = titleLirik.toLowerCase();
        String titleAlbumklower = titleAlbum.toLowerCase();
        Integer lyricId = -1;

        // lyricId is still -1 here, so the first pass always runs.
        if (lyricId == -1) {
            // Match the second argument against the artist column
            String returnQueryByIdT = "SELECT * FROM " + TBL_LIRICS + " WHERE " + COL_ARTIST + " COLLATE NOCASE LIKE '%" + titleAlbumklower + "%'";
            Log.d("FIND", returnQueryByIdT);
            Cursor cursor = database.rawQuery(returnQueryByIdT, null);
            String strLirik;
            // Normalises the wanted title; "Abc-Def Ghi" becomes "abcdefghi".
            String strLiriklowerNonSpace = titleLiriKlower.toLowerCase();

            strLiriklowerNonSpace = strLiriklowerNonSpace.replaceAll(" ", "");
            strLiriklowerNonSpace = strLiriklowerNonSpace.replaceAll("-", "");

            if (cursor.moveToFirst() && cursor != null) {

                do {


                    // Each row title gets the same space and hyphen removal, so "Abc Def" matches
                    // the wanted title "abc-def".
                    strLirik = cursor.getString(cursor.getColumnIndex(COL_TITLE)).replaceAll(" ", "");
                    strLirik = strLirik.replaceAll("-", "");

                    Log.d("Find Liric", strLirik);

                    if (strLirik.toLowerCase().equals(strLiriklowerNonSpace)) {
                        // The loop condition stops at the first match, so the earliest matching
                        // row in cursor order wins.
                        lyricId = cursor.getInt(cursor.getColumnIndex(COL_ID));
                    }


                } while (cursor.moveToNext() && lyricId == -1);

                cursor.close();

            }
            if (cursor!=null){
                cursor.close();
            }
        }


        // Second pass with the roles swapped: the title part is searched in the artist column and
        // the other part is compared with row titles. This covers input given as artist then
        // title.
        if (lyricId == -1) {
            if (parts != null) {

                // parts[0] is not lowercased here; the NOCASE LIKE makes case irrelevant for the
                // artist search.
                titleLiriKlower = parts[0].trim();
                titleAlbumklower = parts[1];
            }
            // Retry with the roles of both parts swapped
            String returnQueryByIdT = "SELECT * FROM " + TBL_LIRICS + " WHERE " + COL_ARTIST + " COLLATE NOCASE LIKE '%" + titleLiriKlower + "%'";
            Log.d("FIND", returnQueryByIdT);
            Cursor cursor = database.rawQuery(returnQueryByIdT, null);
            String strLirik;
            String strLiriklowerNonSpace = titleAlbumklower.toLowerCase();

            strLiriklowerNonSpace = strLiriklowerNonSpace.replaceAll(" ", "");
            strLiriklowerNonSpace = strLiriklowerNonSpace.replaceAll("-", "");
            if (cursor.moveToFirst() && cursor != null) {

                do {


                    strLirik = cursor.getString(cursor.getColumnIndex(COL_TITLE)).replaceAll(" ", "");
                    strLirik = strLirik.replaceAll("-", "");

                    Log.d("Find Liric", strLirik);

                    if (strLirik.toLowerCase().equals(strLiriklowerNonSpace)) {
                        lyricId = cursor.getInt(cursor.getColumnIndex(COL_ID));
                    }


                } while (cursor.moveToNext() && lyricId == -1);

                cursor.close();

            }
            if (cursor!=null){
                cursor.close();
            }
        }


        return lyricId;
    }

    /**
     * SQLite "LIMIT skip, take" means offset then count; skip 20 and take 10 return the 21st to
     * 30th rows by id.
     */
    public ArrayList<DataLiric> getTracksLimit(int skip, int take) {

        String returnQueryListAllTrack = "SELECT * FROM " + TBL_LIRICS + " ORDER BY " + COL_ID + " limit " + String.valueOf(skip) + ", " + String.valueOf(take);
        Cursor cursor = database.rawQuery(returnQueryListAllTrack, null);
        return convertOwnDBCursorToArrayList(cursor);
    }

    /**
     * Stores lirics exactly as given, with an empty link. Returns the new row id, or -1 on failure
     * as SQLiteDatabase.insert does.
     */
    public Long insertTrack(String title, String artist, String lirics, Integer chord) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_TITLE, title);
        contentValues.put(COL_ARTIST, artist);
        contentValues.put(COL_LIRICSTEXT, lirics);
        contentValues.put(COL_CORDGITAR, chord);
        contentValues.put(COL_LINK, "");
        return database.insert(TBL_LIRICS, null, contentValues);
    }

    /**
     * Case-insensitive substring search over title or artist; returned rows carry no lyric or
     * link.
     */
    public ArrayList<DataLiric> searchDataLiric(String querySearch) {
        querySearch = sql_Statement(querySearch);

        String query = "SELECT * FROM " + TBL_LIRICS + " WHERE " + COL_TITLE + " COLLATE NOCASE like '%" + querySearch + "%'" + " or " + COL_ARTIST + " COLLATE NOCASE like '%" + querySearch + "%'";

        Cursor cursor = database.rawQuery(query, null);

        return convertOwnDBCursorToArrayList(cursor);
    }

    /**
     * Doubles single quotes so the text can sit inside a '...' SQL literal; "it's" becomes
     * "it''s". A null argument throws NullPointerException.
     */
    public String sql_Statement(String query) {
        return query.replace("'", "''");
    }
}
