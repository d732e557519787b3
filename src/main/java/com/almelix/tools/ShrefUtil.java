/*
 * Thin wrapper over one private SharedPreferences file chosen by name, so instances built with the
 * same name read and write the same file.
 */
package com.almelix.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写
 */
public class ShrefUtil {

	private SharedPreferences sp;

	public ShrefUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void write(String key, String value) {
		// commit() writes before returning, and its success flag is discarded.
		sp.edit().putString(key, value).commit();
	}

	/**
	 * 没有这个键时返回null
	 */
	public String readString(String key) {
		return sp.getString(key, null);
	}
}
