/*
 * Keeps one remembered berth in a SQLite table and reads it back as a RememberCarBerthInfo holding
 * the park's id and name, the dataKeys and the berth id.
 */
package com.zalmevex.mapview.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The map's local store: the berth the user remembered. */
public class SQLiteData extends SQLiteOpenHelper {

	public class RememberCarBerthInfo {
		public CarParkDataList.SinglePark sp;
		public String dataKeys;
		public int carberthID;
	}

	public SQLiteData(Context context) {
		// The file is mapdata.db at schema version 1, and onCreate runs the first time
		// getReadableDatabase opens it.
		super(context, "mapdata.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE remember_carberth (carparkid INTEGER, name TEXT, dataKeys TEXT, carberthID INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The remembered berth, or null when none is. */
	public RememberCarBerthInfo getRememberCarberth() {
		// LIMIT 1 without ORDER BY returns whichever row SQLite finds first. The columns are read
		// by index, so this select order must match the indices used below.
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT carparkid, name, dataKeys, carberthID FROM remember_carberth LIMIT 1", null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			RememberCarBerthInfo info = new RememberCarBerthInfo();
			info.sp = new CarParkDataList.SinglePark();
			info.sp.carparkid = c.getInt(0);
			info.sp.name = c.getString(1);
			info.dataKeys = c.getString(2);
			info.carberthID = c.getInt(3);
			return info;
		} finally {
			// The finally also closes the cursor on the empty path that returns null.
			c.close();
		}
	}
}
