/*
 * Creates and opens the SQLite database holding the _track table used by TrackDal and the lyrics
 * table used by TrackDalLirics. onCreate builds both tables in a fresh database, while
 * openDataBase can instead copy a prebuilt database file of the same name from the app assets into
 * the databases folder and open it directly. The Context is kept in a static field, so the static
 * path helper and the copy routine use whichever instance was constructed last.
 */
package com.evdarix.discodangdut.dals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TrackDalDataBaseHelper extends SQLiteOpenHelper {

    /**
     * Static, so constructing any instance overwrites the Context every instance uses.
     */
    static Context context;
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "multilpodcast_player";
    private static final String DB_PATH_SUFFIX = "/databases/";

    public TrackDalDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        TrackDalDataBaseHelper.context = context;
    }

    /**
     * Builds <dataDir>/databases/<DATABASE_NAME>, the file the asset copy writes to.
     */
    private static String getDatabasePath()
    {
        return context.getApplicationInfo().dataDir + DB_PATH_SUFFIX
                + DATABASE_NAME;
    }

    /**
     * Runs only when the helper opens a database that has no tables yet; a database opened through
     * openDataBase does not pass through here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TrackDal.TBL_TRACKS + " (" + TrackDal.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TrackDal.COL_TITLE + " TEXT, " + TrackDal.COL_AUTHOR + " TEXT, " + TrackDal.COL_DURATION + " TEXT, "
                + TrackDal.COL_PATH + " TEXT, " + TrackDal.COL_SIZE + " TEXT, " + TrackDal.COL_DOWNLOAD_PATH + " TEXT, "
                + TrackDal.COL_BOOKMARK + " INTEGER, " + TrackDal.COL_CONTENT + " TEXT, " + TrackDal.COL_DOWNLOADED + " INTEGER, "
                + TrackDal.COL_IMAGELINK + " TEXT, " + TrackDal.COL_UPLOADER + " TEXT, " + TrackDal.COL_PLAYBACKCOUNT + " TEXT, "
                + TrackDal.COL_TAGLIRIK + " INTEGER)");
        db.execSQL("CREATE TABLE " + TrackDalLirics.TBL_LIRICS + " (" + TrackDalLirics.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TrackDalLirics.COL_TITLE + " TEXT, " + TrackDalLirics.COL_ARTIST + " TEXT, " + TrackDalLirics.COL_LIRICSTEXT + " TEXT, "
                + TrackDalLirics.COL_CORDGITAR + " INTEGER, " + TrackDalLirics.COL_LINK + " TEXT)");
    }
    /**
     * Overwrites any existing file at the target path. The asset must have the same name as the
     * database, and only the last directory level is created if it is missing.
     */
    public void CopyDataBaseFromAsset() throws IOException {

        InputStream myInput = context.getAssets().open(DATABASE_NAME);
        // Path to the just created empty db
        String outFileName = getDatabasePath();

        File f = new File(context.getApplicationInfo().dataDir + DB_PATH_SUFFIX);
        if (!f.exists())
            f.mkdir();
        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop; each pass writes only the bytes
        // actually read into the 1024-byte buffer.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }
    /**
     * Copies from assets only when no database file exists yet, then opens the file without the
     * helper, so onCreate and the version check are not applied to it.
     */
    public SQLiteDatabase openDataBase() {
        File dbFile = context.getDatabasePath(DATABASE_NAME);
        if (!dbFile.exists()) {
            try {
                CopyDataBaseFromAsset();
                System.out.println("Copying sucess from Assets folder");
            } catch (IOException e) {
                // Wraps the IOException so callers need no checked exception, but a failed copy
                // still stops the open.
                throw new RuntimeException("Error creating source database", e);
            }
        }
        // NO_LOCALIZED_COLLATORS skips the locale setup Android would otherwise do;
        // CREATE_IF_NECESSARY creates an empty file if it is still missing.
        return SQLiteDatabase.openDatabase(dbFile.getPath(), null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
    }
    /**
     * Left empty, so raising DATABASE_VERSION would change no tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
