/*
 * Stand-in for the device's media store (content authority "media"), used by the tests and the start
 * run in place of the host's own media provider, which refuses the "_data" column that the app writes.
 * It keeps image rows in an SQLite table: insert, query, update and delete on
 * content://media/<volume>/images/media and on a row's URI with its id appended.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
	private SQLiteDatabase database;

	@Override
	public boolean onCreate() {
		// The table lives in an in-memory database, so rows last only as long as this provider
		// instance, unlike the device's media store, which keeps them on disk.
		database = SQLiteDatabase.create(null);
		database.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, _data TEXT,"
				+ " title TEXT, _display_name TEXT, description TEXT, mime_type TEXT, orientation INTEGER,"
				+ " bucket_id TEXT, bucket_display_name TEXT, _size INTEGER, date_added INTEGER,"
				+ " datetaken INTEGER, date_modified INTEGER, latitude REAL, longitude REAL)");
		return true;
	}

	/** The rows a URI names: its volume's, and the one row when the URI ends with an id, within the selection. */
	private static String where(Uri uri, String selection) {
		String where = "volume = ?" + (isRow(uri) ? " AND _id = ?" : "");
		return selection == null ? where : where + " AND (" + selection + ")";
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		List<String> args = new java.util.ArrayList<String>();
		args.add(uri.getPathSegments().get(0));
		if (isRow(uri)) args.add(uri.getLastPathSegment());
		if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
		return args.toArray(new String[0]);
	}

	private static boolean isRow(Uri uri) {
		return uri.getLastPathSegment().matches("[0-9]+");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (projection != null && projection.length == 0) projection = new String[] { "_id" };
		return database.query("images", projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put("volume", uri.getPathSegments().get(0));
		return ContentUris.withAppendedId(uri, database.insert("images", null, row));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return database.update("images", values, where(uri, selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return database.delete("images", where(uri, selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		// Every row reports image/jpeg whatever its mime_type column holds, where the device's
		// media store answers with the stored type.
		return isRow(uri) ? "image/jpeg" : "vnd.android.cursor.dir/image";
	}
}
