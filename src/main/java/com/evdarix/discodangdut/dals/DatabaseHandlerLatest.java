/*
 * Keeps a local SQLite list of wallpaper entries, each a name, an image URL and a second URL, with
 * at most one row per image URL. AddtoFavoriteLatest inserts a row and RemoveFav deletes it by
 * image URL. getAllData and getFavRow read rows back into Item_RecentWallpaper objects. The nested
 * DatabaseManager enum holds a single shared writable connection and a flag saying whether it is
 * open, and expects init before closeDatabase.
 */
package com.evdarix.discodangdut.dals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evdarix.discodangdut.models.Item_RecentWallpaper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandlerLatest extends SQLiteOpenHelper {
	
    /**
     * Column names; onCreate declares them in this order, so the readers below can fetch name, URL
     * and second URL at positions 1, 2 and 3.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_IMAGE_LATESTNAME = "imagelatestname";
    private static final String KEY_IMAGE_LATESTURL = "imageurl";
    private static final String KEY_IMAGE_LATESTURLASLI = "imageurl_asli";

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "Latest";
    private static final String TABLE_NAME = "Latesttable";

    public DatabaseHandlerLatest(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Because id is an INTEGER PRIMARY KEY and is never supplied on insert, SQLite assigns it;
        // UNIQUE on the image URL limits the table to one row per URL.
        String CREATE_LATEST_TABLE = "CREATE TABLE Latesttable" + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_IMAGE_LATESTNAME + " TEXT,"
        		+ KEY_IMAGE_LATESTURL + " TEXT," + KEY_IMAGE_LATESTURLASLI + " TEXT," + "UNIQUE("+KEY_IMAGE_LATESTURL+")" + ")";
         
        db.execSQL(CREATE_LATEST_TABLE);
         
        
    }
    
    /**
     * A second insert with an image URL already stored breaks the UNIQUE rule, so
     * SQLiteDatabase.insert returns -1 and the table stays unchanged; the connection is closed
     * afterwards, so every call opens it again.
     */
    public void AddtoFavoriteLatest(Item_RecentWallpaper objLatestData)
    {
        SQLiteDatabase db = this.getWritableDatabase();

	    ContentValues values = new ContentValues();
	
        values.put(KEY_IMAGE_LATESTNAME, objLatestData.getCategoryName());
        
        values.put(KEY_IMAGE_LATESTURL, objLatestData.getImageurl());
        
        values.put(KEY_IMAGE_LATESTURLASLI, objLatestData.getImageurlAsli());
       
        
        db.insert(TABLE_NAME, null, values);

        db.close();
    }

    public 	void RemoveFav(Item_RecentWallpaper wallpaper)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        // String.valueOf turns a null URL into the text "null", so a null URL matches only a row
        // whose URL is literally that text.
        db.delete(TABLE_NAME, KEY_IMAGE_LATESTURL + " = ?",new String[] { String.valueOf(wallpaper.getImageurl()) });
        db.close();
    }
    
    
    public List<Item_RecentWallpaper> getAllData() {
        List<Item_RecentWallpaper> dataList = new ArrayList<Item_RecentWallpaper>();
        
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
         
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        if (cursor.moveToFirst()) {
            do {
            	Item_RecentWallpaper objWallpaper = new Item_RecentWallpaper();
            	// Position 0 is the id and is not copied, so the returned objects carry no row id.
            	objWallpaper.setCategoryName(cursor.getString(1));
            	objWallpaper.setImageurl(cursor.getString(2));
            	objWallpaper.setImageurlAsli(cursor.getString(3));
            	dataList.add(objWallpaper);
            } while (cursor.moveToNext());
        }
        cursor.close();
         
        
        return dataList;
    }
    
    
    /**
     * Because image URLs are unique this list has at most one element, and it is empty when the
     * URL is not stored, so isEmpty works as a "not stored" test.
     */
    public List<Item_RecentWallpaper> getFavRow(String url) {
        List<Item_RecentWallpaper> dataList = new ArrayList<Item_RecentWallpaper>();
         
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + KEY_IMAGE_LATESTURL + "=?";
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(url) });
         
        if (cursor.moveToFirst()) {
            do {
            	Item_RecentWallpaper objWallpaper = new Item_RecentWallpaper();
            	objWallpaper.setCategoryName(cursor.getString(1));
            	objWallpaper.setImageurl(cursor.getString(2));
            	objWallpaper.setImageurlAsli(cursor.getString(3));
            	dataList.add(objWallpaper);
            } while (cursor.moveToNext());
        }
        cursor.close();
         
        return dataList;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Every stored entry is lost on an upgrade, since the table is dropped and rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
         onCreate(db);
    }
    
    /**
     * Single shared instance whose isDbClosed starts true, so the first init is the one that opens
     * the connection.
     */
    public enum DatabaseManager {
        INSTANCE;
        DatabaseHandlerLatest handler;
        private SQLiteDatabase db;
        private boolean isDbClosed=true;

        /**
         * Does nothing unless init has opened a connection; it sets the flag first and then closes
         * both the database and its helper.
         */
        public void closeDatabase() {
            if (!isDbClosed) {
                if (db != null) {
                    isDbClosed=true;
                    db.close();
                    handler.close();
                }
            }
        }



        /**
         * A new handler is made on every call, but a new connection is opened only while the flag
         * says closed, so calling init twice keeps the first connection.
         */
        public void init(Context context) {
            handler = new DatabaseHandlerLatest(context);
            if (isDbClosed) {
                isDbClosed=false;
                db = handler.getWritableDatabase();
            }

        }

        public boolean isDatabaseClosed(){
            return isDbClosed;
        }



    }
}
