/*
 * Turns a JSON string into an instance of the given class using a new Gson for each call.
 */
package com.almelix.tools;

import com.google.gson.Gson;

/**
 * JSON转对象
 */
public class GsonUtils {

	public static <T> T getModelfromJson(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}
}
