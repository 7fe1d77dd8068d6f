/*
 * Exposes the saved-timers table through a content provider. query passes its arguments straight
 * to SQLite, insert returns a row URI built from CONTENT_URI and the new id, and delete removes
 * the single row whose id ends the given URI, whatever selection is passed. The helper is built
 * once in onCreate and every call opens its database from it; updates are refused.
 */
package com.zalrafen.timeswipe;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the saved timers' table to the drawer's loader. Rows are addressed as CONTENT_URI/<id>.
 */
public class DatabaseContentProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.zalrafen.timeswipe.provider/" + DatabaseHelper.DATABASE_TABLE_SAVED_TIMERS);

	private DatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return dbHelper.getReadableDatabase().query(DatabaseHelper.DATABASE_TABLE_SAVED_TIMERS, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 when the row can't be written, and that id is then
		// appended to the returned URI unchanged.
		long id = dbHelper.getWritableDatabase().insert(DatabaseHelper.DATABASE_TABLE_SAVED_TIMERS, null, values);
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] whereArgs = {String.valueOf(ContentUris.parseId(uri))};
		return dbHelper.getWritableDatabase().delete(DatabaseHelper.DATABASE_TABLE_SAVED_TIMERS, "_id=?", whereArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Saved timers are not updated");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
