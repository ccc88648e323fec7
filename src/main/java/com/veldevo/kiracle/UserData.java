/*
 * Keeps one device identifier shared among a list of packages through their ShareProvider tables.
 * initialize reads the value stored in this package. searchUUIDFile adopts the first non-empty
 * value found in another listed package, and createNewUUID generates a random one. Both of these,
 * and setUUID, then write androidUUID to every listed package through createUUIDFile. saveUUID
 * writes whatever androidUUID holds at that moment, so the field must be set before createUUIDFile
 * runs.
 */
package com.veldevo.kiracle;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.veldevo.googleplay.util.Logger;

import java.util.List;
import java.util.UUID;

public class UserData {

	public static final String TAG = "UserData";

	private String androidUUID = null;

	public UserData(){}

	public void initialize(Context context){
		androidUUID = loadUUID(context, ShareProvider.USERDATA.CONTENT_URI);
	}

	public void setUUID(Activity activity, String UUID, List<String> packageList){
		androidUUID = UUID;
		createUUIDFile(activity, packageList);
	}

	public String getUUID(){
		return androidUUID;
	}

	public String loadUUID(Context context, Uri uri){
		String ret = null;

		Cursor cs = null;

		try{
			cs = context.getContentResolver().query(
					uri,
					null,
					null,
					null,
					null);
			// Only the first row is read. A null or empty cursor, or any exception such as a
			// missing provider or column, leaves the result null.
			if (cs != null && cs.getCount() > 0){
				cs.moveToFirst();

				int colnum = cs.getColumnIndexOrThrow(ShareProvider.USERDATA.Columns.UUID);

				ret = cs.getString(colnum);
			}

		}
		catch (Exception e){
			if (Logger.isEnable()){
				Logger.error(TAG, "loadUUID error : " + e);
			}
		}
		finally {
			if (cs != null){
				cs.close();
			}
		}

		return ret;
	}

	private void saveUUID(Context context, Uri uri){
		Cursor cs = null;

		try{
			cs = context.getContentResolver().query(
					uri,
					null,
					null,
					null,
					null);

			if (cs != null){
				ContentValues values = new ContentValues();
				values.put(ShareProvider.USERDATA.Columns.UUID, androidUUID);

				// An existing first row is overwritten only when its value differs; an empty table
				// gets a new row instead.
				if (cs.getCount() > 0){
					cs.moveToFirst();

					int id = cs.getInt(cs.getColumnIndexOrThrow(ShareProvider.USERDATA.Columns.ID));
					String uuidStr = cs.getString(cs.getColumnIndexOrThrow(ShareProvider.USERDATA.Columns.UUID));

					if (!androidUUID.equals(uuidStr)){
						context.getContentResolver().update(
								uri,
								values,
								ShareProvider.USERDATA.Columns.ID + "=?",
								new String[]{"" + id});
					}
				}
				else{
					context.getContentResolver().insert(
							uri,
							values);
				}
			}
		}
		catch (Exception e){
			if (Logger.isEnable()){
				Logger.error(TAG, "saveUUID error : " + e);
			}
		}
		finally {
			if (cs != null){
				cs.close();
			}
		}	
	}

	public String searchUUIDFile(Activity activity, List<String> packageList){
		String uuid = null;

		for (String packName : packageList){
			// This package is skipped, so the search covers only other packages.
			if (packName.equals(activity.getPackageName())){
				continue;
			}

			try{
				String authority = packName + ".shareprovider";
				Uri uri = Uri.parse("content://" + authority + "/" + ShareDbHelper.TABLE_NAME);

				uuid = loadUUID(activity, uri);

				if (uuid != null && uuid.length() > 0){
					androidUUID = uuid;
					// The found value is written back to every listed package, including this one,
					// so a later initialize finds it locally.
					createUUIDFile(activity, packageList);

					break;
				}
			}
			catch (Exception e){
				if (Logger.isEnable()){
					Logger.error(TAG, "searchUUIDFile : " + packName + " : error : " + e);
				}
			}
		}

		return uuid;
	}

	public void createNewUUID(Activity activity, List<String> packageList){
		String uuid = createRandomUUID();
		Logger.error(TAG, "createNewUUID : uuid = " + uuid);
		androidUUID = uuid;
		createUUIDFile(activity, packageList);
	}

	public String createRandomUUID(){
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	private void createUUIDFile(Activity activity, List<String> packageList){
		for (String packName : packageList){
			try{
				String authority = packName + ".shareprovider";
				Uri uri = Uri.parse("content://" + authority + "/" + ShareDbHelper.TABLE_NAME);

				// Each package gets its own try block, so one failing provider does not stop
				// writes to the others.
				saveUUID(activity, uri);
			}
			catch (Exception e){
				if (Logger.isEnable()){
					Logger.error(TAG, "createUUIDFile : " + packName + " : error : " + e);
				}
			}
		}
	}
}
