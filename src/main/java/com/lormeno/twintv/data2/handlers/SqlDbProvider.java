package com.lormeno.twintv.data2.handlers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class SqlDbProvider extends ContentProvider {

	/**
	 * Null until onCreate has run.
	 */
	static public Uri contentUri = null;
	private SQLiteDatabase database;

	private String currentDatabaseName = "";
	
	private boolean errorReported = false;

	@Override
	public boolean onCreate() {

		contentUri = Uri.parse("content://" + getContext().getPackageName() + ".sqldbprovider/sqlcursor");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		try {
			synchronized (GuideCompilerHandler.dbLock) {
				// For ".../sqlcursor/epg_a" the name is "epg_a".
				String dbName = uri.toString().substring(uri.toString().lastIndexOf("/") + 1);
				if ((database == null || !dbName.equals(currentDatabaseName))
						&& !EpgDatabaseHelper.getInstance(getContext().getApplicationContext(), dbName).isEpgStale()) {
					currentDatabaseName = dbName;
					database = EpgDatabaseHelper.getInstance(getContext().getApplicationContext(), currentDatabaseName)
							.getWritableDatabase();
				}

				if (database != null) {
					database.isOpen();
					Cursor c = database.query("", projection, selection, selectionArgs, null, null, sortOrder);
					return c;
				}
			}
		} catch (Exception e) {
			// Only the first failure clears the EPG-loaded state, once per provider instance;
			// later failures just return null.
			if (!errorReported) {
				errorReported = true;
				GuideCompilerHandler.getInstance().clearEpgDataLoaded();
			}
		}

		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}


	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		return super.bulkInsert(uri, values);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		// Needs a database already opened by query, and conflicting rows are ignored.
		database.insertWithOnConflict("", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public void shutdown() {
		super.shutdown();
	}

}
