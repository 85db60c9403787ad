/*
 * Reads and writes downloaded or bookmarked audio tracks in the _track table that
 * TrackDalDataBaseHelper creates. Construct with a Context and call getConnect before any other
 * method, because every query uses the database field that getConnect sets; close releases it.
 * Most queries are built by joining strings, and string values first pass through sql_Statement so
 * they can sit inside single-quoted SQL literals. Rows come back as DataMp3 objects through
 * convertOwnDBCursorToArrayList. The bookmark and downloaded columns hold the 1/0 flag constants
 * defined here.
 */
package com.evdarix.discodangdut.dals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evdarix.discodangdut.models.DataMp3;

import java.util.ArrayList;

public class TrackDal {

	/**
	 * Null until getConnect runs, so any query made before that throws NullPointerException.
	 */
	SQLiteDatabase database;
	TrackDalDataBaseHelper dbHelper;
	Context context;

	/**
	 * Table and column names are shared with TrackDalDataBaseHelper.onCreate, so renaming one here
	 * also changes the schema it creates.
	 */
	public static String TBL_TRACKS = "_track";

	public static String COL_ID = "_id";
	public static String COL_TITLE = "_title";
	public static String COL_AUTHOR = "_author";
	public static String COL_DURATION = "_duration";
	public static String COL_PATH = "_path";
	public static String COL_SIZE = "_size";
	public static String COL_DOWNLOAD_PATH = "_download_path";
	public static String COL_BOOKMARK = "_bookmark";
	public static String COL_CONTENT = "_content";
	public static String COL_DOWNLOADED = "_downloaded";
	public static String COL_IMAGELINK = "_image_link";
	public static String COL_UPLOADER = "_uploader";
	public static String COL_PLAYBACKCOUNT = "_playback_count";
	public static String COL_TAGLIRIK = "_tag_lirik";
	/**
	 * Set by the Context constructor but not read by any method here.
	 */
	ContentResolver contentResolver;

	public static final int FLAG_BOOKMARK = 1;
	public static final int FLAG_UNBOOKMARK = 0;

	public static final int FLAG_DOWNLOADED = 1;
	public static final int FLAG_DOWNLOAD_CANCEL = 0;

	/**
	 * Leaves context null, so getConnect cannot be used on an instance built this way.
	 */
	public TrackDal() {

	}

	public TrackDal(Context context) {
		this.context = context;
		this.contentResolver = context.getContentResolver();
	}

	/**
	 * Looks each column up by name, so the column order returned by SELECT * does not matter.
	 * COL_AUTHOR fills the link field and COL_CONTENT is not read. The cursor is closed here, so
	 * callers must not use it afterwards, and an empty result gives an empty list.
	 */
	private ArrayList<DataMp3> convertOwnDBCursorToArrayList(Cursor cursor) {
		ArrayList<DataMp3> tracks = new ArrayList<>();
		if (cursor.moveToFirst() && cursor != null) {
			do {
				DataMp3 track = new DataMp3();
				track.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
				track.setLink(cursor.getString(cursor.getColumnIndex(COL_AUTHOR)));
				track.setTitle(cursor.getString(cursor.getColumnIndex(COL_TITLE)));
				track.setPath(cursor.getString(cursor.getColumnIndex(COL_PATH)));
				track.setLength(cursor.getString(cursor.getColumnIndex(COL_DURATION)));
				track.setSize(cursor.getString(cursor.getColumnIndex(COL_SIZE)));
				track.setDownloadPath(cursor.getString(cursor.getColumnIndex(COL_DOWNLOAD_PATH)));
				track.setDownloaded(cursor.getInt(cursor.getColumnIndex(COL_DOWNLOADED)));
				track.setBookmark(cursor.getInt(cursor.getColumnIndex(COL_BOOKMARK)));
				track.setImageLink(cursor.getString(cursor.getColumnIndex(COL_IMAGELINK)));
				track.setUploader(cursor.getString(cursor.getColumnIndex(COL_UPLOADER)));
				track.setPlayBackCount(cursor.getString(cursor.getColumnIndex(COL_PLAYBACKCOUNT)));
				track.setTagLirik(cursor.getInt(cursor.getColumnIndex(COL_TAGLIRIK)));
				tracks.add(track);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return tracks;
	}

	/**
	 * True when at least one row has the given download path and bookmark flag; for example
	 * ("a'b.mp3", FLAG_BOOKMARK) produces the condition _bookmark=1 AND _download_path='a''b.mp3'.
	 */
	public boolean checkExisTrackByDownloadPathAndBookmarkFlag(String downloadPath ,int bookmark) {
		downloadPath = sql_Statement(downloadPath);
		String sql = "SELECT * FROM " + TBL_TRACKS + " WHERE " + COL_BOOKMARK + "=" + bookmark + " AND " + COL_DOWNLOAD_PATH + "='" + downloadPath + "'";
		Cursor cursor = this.database.rawQuery(sql, null);
		boolean exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}

	public boolean checkExisTrackByDownloadPathAndDownloadFlag(String downloadPath ,int downloadFlag) {
		downloadPath = sql_Statement(downloadPath);
		String sql = "SELECT * FROM " + TBL_TRACKS + " WHERE " + COL_DOWNLOADED + "=" + downloadFlag + " AND " + COL_DOWNLOAD_PATH + "='" + downloadPath + "'";
		Cursor cursor = this.database.rawQuery(sql, null);
		boolean exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}

	/**
	 * The id and flag are numbers, so they are joined into the SQL without quoting.
	 */
	public boolean checkExistTrackByDownloadFlag(int id ,int downloadFlag) {
		String sql = "SELECT * FROM " + TBL_TRACKS + " WHERE " + COL_DOWNLOADED + "=" + downloadFlag + " AND " + COL_ID + "=" + id;
		Cursor cursor = this.database.rawQuery(sql, null);
		boolean exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}

	public boolean checkExistTrackByDownloadPath(String downloadPath) {
		downloadPath = sql_Statement(downloadPath);
		String query = "SELECT * FROM " + TBL_TRACKS + " WHERE " + COL_DOWNLOAD_PATH + "='" + downloadPath + "'";
		Cursor cursor = this.database.rawQuery(query, null);
		boolean exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}

	public boolean checkExistTrackById(int id) {
		String query = "SELECT * FROM " + TBL_TRACKS + " WHERE " + COL_ID + "='" + id + "'";
		Cursor cursor = this.database.rawQuery(query, null);
		boolean exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}

	public boolean checkExistTrackByURL(String url) {
		url = sql_Statement(url);
		String query = "SELECT * FROM " + TBL_TRACKS + " WHERE " + COL_PATH + "='" + url + "'";
		Cursor cursor = this.database.rawQuery(query, null);
		boolean exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}
	/**
	 * Returns the lyric tag of the first row whose source path equals url, or -1 when there is no
	 * such row.
	 */
	public int checkTagLirik(String url) {
		url = sql_Statement(url);
		int tagLirik = -1;
		String query = "SELECT * FROM " + TBL_TRACKS + " WHERE " + COL_PATH + "='" + url + "'";
		Cursor cursor = this.database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			tagLirik = cursor.getInt(cursor.getColumnIndex(COL_TAGLIRIK));
		}
		cursor.close();
		return tagLirik;
	}

	/**
	 * Only the connection is closed; a later getConnect makes a new helper and opens it again.
	 */
	public void close() {
		if (this.database!= null) {
			this.database.close();
		}
	}


	/**
	 * Each call builds a new helper and opens a writable connection, replacing the one held
	 * before.
	 */
	public void getConnect() {
		dbHelper = new TrackDalDataBaseHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Expects a matching row to exist, since get(0) on an empty list throws
	 * IndexOutOfBoundsException; callers can check with checkExistTrackByDownloadPath first.
	 */
	public DataMp3 getTrackByDownloadPath(String downloadPath) {
		downloadPath = sql_Statement(downloadPath);
		String downloadquery = "SELECT * FROM " + TBL_TRACKS + " WHERE " + COL_DOWNLOAD_PATH + "='" + downloadPath + "'";
		Cursor cursorDownload = this.database.rawQuery(downloadquery, null);
		return convertOwnDBCursorToArrayList(cursorDownload).get(0);
	}

	public ArrayList<DataMp3> getTracks() {
		// Ordering by _id descending lists the most recently inserted tracks first.
		String query = "SELECT * FROM " + TBL_TRACKS + " ORDER BY " + COL_ID + " DESC";
		Cursor cursor = this.database.rawQuery(query, null);
		return convertOwnDBCursorToArrayList(cursor);
	}

	public ArrayList<DataMp3> getTracksByBookmarked() {
		String query = "SELECT * FROM " + TBL_TRACKS + " WHERE " + COL_BOOKMARK + "=" + FLAG_BOOKMARK + " ORDER BY " + COL_ID + " DESC";
		Cursor cursor = this.database.rawQuery(query, null);
		return convertOwnDBCursorToArrayList(cursor);
	}

	public ArrayList<DataMp3> getTracksByDownloaded() {
		String query = "SELECT * FROM " + TBL_TRACKS + " WHERE " + COL_DOWNLOADED + "=" + FLAG_DOWNLOADED + " ORDER BY " + COL_ID + " DESC";
		Cursor cursor = this.database.rawQuery(query, null);
		return convertOwnDBCursorToArrayList(cursor);
	}

	public DataMp3 getTracksByID(int id) {
		String query = "SELECT * FROM " + TBL_TRACKS + " WHERE " + COL_ID + "=" + id + " ORDER BY " + COL_ID + " DESC";
		Cursor cursor = this.database.rawQuery(query, null);
		// moveToFirst only tests for a match; the converter rewinds the cursor itself, and a
		// missing id gives null.
		if (cursor.moveToFirst() && cursor != null) {
			return convertOwnDBCursorToArrayList(cursor).get(0);
		}
		cursor.close();
		return null;
	}

	/**
	 * _id is left out so SQLite assigns it; the result is the new row id, or -1 when the insert
	 * fails.
	 */
	public Long insertTrack(DataMp3 track) {
		ContentValues values = new ContentValues();
		values.put(COL_TITLE, track.getTitle());
		values.put(COL_AUTHOR, track.getLink());
		values.put(COL_BOOKMARK, track.getBookmark());
		values.put(COL_DURATION, track.getLength());
		values.put(COL_SIZE, track.getSize());
		values.put(COL_DOWNLOAD_PATH, track.getDownloadPath());
		values.put(COL_PATH, track.getPath());
		values.put(COL_DOWNLOADED, track.getDownloaded());
		values.put(COL_IMAGELINK, track.getImageLink());
		values.put(COL_UPLOADER, track.getUploader());
		values.put(COL_PLAYBACKCOUNT, track.getPlayBackCount());
		values.put(COL_TAGLIRIK, track.getTagLirik());
		//insert row
		return this.database.insert(TBL_TRACKS, null, values);
	}

	/**
	 * True only when at least one row with this id was deleted.
	 */
	public boolean removeTracksByID(int id) {
		return this.database.delete(TBL_TRACKS, COL_ID
				+ "=" + id, null) > 0;
	}

	/**
	 * Doubles each single quote, so O'Brien becomes O''Brien and reads back as O'Brien inside a
	 * quoted SQL literal; a null argument throws NullPointerException.
	 */
	public String sql_Statement(String temp) {
		return temp.replace("'", "''");
	}

	public void updateBookmarked(int flag, int id) {
		// AUTOINCREMENT ids start at 1, so an id of 0 cannot match a stored row and the update is
		// skipped.
		if (id != 0) {
			ContentValues values = new ContentValues();
			values.put(COL_BOOKMARK, flag);
			this.database.update(TBL_TRACKS, values, COL_ID + "=" + id, null);
		}
	}

	public void updateBookmarkedByDownloadPath(int flag ,String downloadPath) {
		if (downloadPath != null) {
			ContentValues values = new ContentValues();
			values.put(COL_BOOKMARK, flag);
			downloadPath = sql_Statement(downloadPath);
			this.database.update(TBL_TRACKS, values, COL_DOWNLOAD_PATH + "='" + downloadPath+"'", null);
		}
	}

	public void updateDownloaded(int flag, int id) {
		if (id != 0) {
			ContentValues values = new ContentValues();
			values.put(COL_DOWNLOADED, flag);
			this.database.update(TBL_TRACKS, values, COL_ID + "=" + id, null);
			Log.i("Update","update downloaded");
		}
	}

	/**
	 * Matches rows by download path and writes the downloaded flag and the source path; any other
	 * column is left as it is.
	 */
	public void updateDownloadedByDownloadPath(DataMp3 track) {
		if (track.getDownloadPath() != null) {
			ContentValues values = new ContentValues();
			values.put(COL_DOWNLOADED, track.getDownloaded());
			String temp = sql_Statement(track.getDownloadPath());
			values.put(COL_PATH, track.getPath());
			this.database.update(TBL_TRACKS, values, COL_DOWNLOAD_PATH + "='" + temp + "'", null);
		}
	}

	/**
	 * Writes every column except the downloaded flag, so that flag keeps its stored value.
	 */
	public void updateTrack(DataMp3 track, int id) {
		if (id != 0) {
			ContentValues values = new ContentValues();
			values.put(COL_AUTHOR, track.getLink());
			values.put(COL_BOOKMARK, track.getBookmark());
			values.put(COL_DURATION, track.getLength());
			values.put(COL_DOWNLOAD_PATH, track.getDownloadPath());
			values.put(COL_PATH, track.getPath());
			values.put(COL_SIZE, track.getSize());
			values.put(COL_TITLE, track.getTitle());
			values.put(COL_IMAGELINK, track.getImageLink());
			values.put(COL_UPLOADER, track.getUploader());
			values.put(COL_PLAYBACKCOUNT, track.getPlayBackCount());
			values.put(COL_TAGLIRIK, track.getTagLirik());
			this.database.update(TBL_TRACKS, values, COL_ID + "=" + id, null);
		}
	}

	/**
	 * Despite its name, rows are matched on the download path; a null or empty path makes no
	 * change, and the downloaded flag is written as well.
	 */
	public void updateTrackByPath(DataMp3 track, String path) {
		if (path != null && !path.isEmpty()) {
			ContentValues values = new ContentValues();
			values.put(COL_AUTHOR, track.getLink());
			values.put(COL_BOOKMARK, track.getBookmark());
			values.put(COL_DURATION, track.getLength());
			values.put(COL_DOWNLOAD_PATH, track.getDownloadPath());
			values.put(COL_PATH, track.getPath());
			values.put(COL_SIZE, track.getSize());
			values.put(COL_TITLE, track.getTitle());
			values.put(COL_DOWNLOADED, track.getDownloaded());
			values.put(COL_IMAGELINK, track.getImageLink());
			values.put(COL_UPLOADER, track.getUploader());
			values.put(COL_PLAYBACKCOUNT, track.getPlayBackCount());
			values.put(COL_TAGLIRIK, track.getTagLirik());
			path = sql_Statement(path);
			this.database.update(TBL_TRACKS, values, COL_DOWNLOAD_PATH + "='" + path + "'", null);
		}
	}

	/**
	 * Matches rows on the source path rather than the download path; there is no null check, so a
	 * null path throws in sql_Statement.
	 */
	public void updateTrackByTagLirik(DataMp3 track, String path) {
			ContentValues values = new ContentValues();
			values.put(COL_AUTHOR, track.getLink());
			values.put(COL_BOOKMARK, track.getBookmark());
			values.put(COL_DURATION, track.getLength());
			values.put(COL_DOWNLOAD_PATH, track.getDownloadPath());
			values.put(COL_PATH, track.getPath());
			values.put(COL_SIZE, track.getSize());
			values.put(COL_TITLE, track.getTitle());
			values.put(COL_DOWNLOADED, track.getDownloaded());
			values.put(COL_IMAGELINK, track.getImageLink());
			values.put(COL_UPLOADER, track.getUploader());
			values.put(COL_PLAYBACKCOUNT, track.getPlayBackCount());
			path = sql_Statement(path);
			values.put(COL_TAGLIRIK, track.getTagLirik());
			this.database.update(TBL_TRACKS, values, COL_PATH + "='" + path + "'", null);

	}
}
