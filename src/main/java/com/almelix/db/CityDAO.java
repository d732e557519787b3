/*
 * Looks up a city's CitySort value in table T_City by exact name. It returns 0 when no row matches
 * and the last row's value when several rows match.
 */
package com.almelix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CityDAO {
	
	private SQLiteDatabase db;
	private CityDBHelper helper;
	
	public CityDAO(Context context){
		helper = new CityDBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * 根据 数据库city 查询cityID
	 */
	public int findIdByCity(String city){
		int cityID = 0;
		
		Cursor cursor = db.rawQuery("select CitySort from T_City where CityName =?", new String[]{city});
		while (cursor.moveToNext()){
			cityID = cursor.getInt(0);
		}
		cursor.close();
		// Both the helper and the database are closed after one query, so each CityDAO instance
		// serves a single lookup.
		helper.close();
		db.close();
		return cityID;
	}
}
