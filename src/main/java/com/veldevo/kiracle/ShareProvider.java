package com.veldevo.kiracle;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;

import java.util.HashMap;

public class ShareProvider extends ContentProvider{

	ShareDbHelper helper;

	public static final String AUTHORITY = "com.veldevo.kiracle.shareprovider";
	
	public static class USERDATA{
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + ShareDbHelper.TABLE_NAME);

		public static class Columns{
			public static final String ID = ShareDbHelper.COLUMN_ID;
			public static final String UUID = ShareDbHelper.COLUMN_UUID;
		}
	}


	public boolean onCreate(){
		helper = new ShareDbHelper(getContext());
		return false;
	}

	public Cursor query(final Uri uri,
			final String[] projection,
			final String selection,
			final String[] selectionArgs,
			final String sortOrder){
		final SQLiteDatabase db = helper.getReadableDatabase();
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(ShareDbHelper.TABLE_NAME);
		
		// The projection map limits results to the requested columns. With strict mode on API 14
		// and later, the builder rejects projections outside that map.
		if (projection != null){
			final HashMap<String, String> columnMap = new HashMap<String, String>();
			for (String column : projection){
				columnMap.put(column, column);
			}
			builder.setProjectionMap(columnMap);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			builder.setStrict(true);
		}

		return builder.query(db, projection, selection, selectionArgs,
				null, null, sortOrder, null);
	}

	public String getType(final Uri uri){
		return null;
	}

	public Uri insert(final Uri uri, final ContentValues values){
		Uri insertedUri = null;

		final SQLiteDatabase db = helper.getWritableDatabase();
		final long rowId = db.insert(ShareDbHelper.TABLE_NAME, null, values);
		// SQLiteDatabase.insert returns -1 on failure, so only a successful insert produces a URI
		// ending in the new row id.
		if (rowId >= 0){
			insertedUri = Uri.withAppendedPath(uri, String.valueOf(rowId));
		}
		db.close();

		return insertedUri;
	}

	public int delete(final Uri uri,
			final String selection,
			final String[] selectionArgs){
		final SQLiteDatabase db = helper.getWritableDatabase();
		// The selection argument is ignored; the id to delete must be the first entry of
		// selectionArgs.
		return db.delete(ShareDbHelper.TABLE_NAME, "_id = ?", selectionArgs);
	}

	public int update(final Uri uri,
			final ContentValues values,
			final String selection,
			final String[] selectionArgs){
		final SQLiteDatabase db = helper.getWritableDatabase();
		// As with delete, the caller's selection is replaced by an _id match, and the id comes
		// from selectionArgs.
		return db.update(ShareDbHelper.TABLE_NAME, values, "_id = ?", selectionArgs);
	}
	
}
