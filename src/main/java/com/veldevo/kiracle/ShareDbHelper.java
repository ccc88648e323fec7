/*
 * Opens the SQLite database behind ShareProvider. It holds one table of auto-numbered rows with a
 * uuid text column. onCreate builds that table the first time the database is opened. onUpgrade
 * does nothing, so raising DB_VERSION leaves the existing table and its rows as they were.
 */
package com.veldevo.kiracle;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ShareDbHelper extends SQLiteOpenHelper{

	private static final String DB_NAME = "btd_share_db";
	
 	/**
 	 * SQLiteOpenHelper compares this with the stored version to decide whether to call onUpgrade.
 	 */
 	private static final int DB_VERSION = 1;

 	public static final String TABLE_NAME   = "user_data";

 	public static final String COLUMN_ID    = "_id";
 	public static final String COLUMN_UUID = "uuid";
 	
 	  private static final String CREATE_STRING =
 	        "CREATE TABLE " + TABLE_NAME + " (" +
 	        COLUMN_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
 	        COLUMN_UUID + " TEXT);";
 	  
 	 public ShareDbHelper(final Context context) {
 	        super(context, DB_NAME, null, DB_VERSION);
 	    }
 	 @Override
 	     public void onCreate(final SQLiteDatabase db) {
 	        db.execSQL(CREATE_STRING);
 	    }
 	 @Override
 	     public void onUpgrade(final SQLiteDatabase db,
 	                           final int oldver, final int newver) {
 	    }
}
