/*
 * Opens city.db at schema version 1 and creates T_City only when it is missing, so the copied
 * file's data is kept.
 */
package com.almelix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 城市数据库 city.db,由FBApplication从 raw/city 复制而来,表 T_City(CityName, CitySort)
 */
public class CityDBHelper extends SQLiteOpenHelper {

	public CityDBHelper(Context context) {
		super(context, "city.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The copied file already holds the table; this only keeps an uncopied database usable.
		db.execSQL("CREATE TABLE IF NOT EXISTS T_City (CityName TEXT, CitySort INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
