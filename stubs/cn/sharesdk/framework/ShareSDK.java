package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK, which is not here, nor the QQ, WeChat and Weibo services behind it:
 * its platforms sign nobody in (see {@link Platform}).
 */
public class ShareSDK {

	/**
	 * Empty here, unlike ShareSDK's initSDK, which sets the SDK up.
	 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
