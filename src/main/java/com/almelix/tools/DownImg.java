/*
 * Image-loading helpers: the display options come from MyTools, and ImageLoader is set up through
 * the application's configuration when it has not been set up yet.
 */
package com.almelix.tools;

import android.content.Context;

import com.almelix.oldpractioner.FBApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 轮播图片的下载
 */
public class DownImg {

	public static DisplayImageOptions createOptions(int drawableId) {
		return MyTools.createOptions(drawableId);
	}

	/**
	 * ImageLoader还没初始化时按应用的配置初始化
	 */
	public static void initImageLoader(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			// The application context is passed so that the loader holds no reference to an
			// activity.
			FBApplication.initImageLoader(context.getApplicationContext());
		}
	}
}
