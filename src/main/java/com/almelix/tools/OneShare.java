/*
 * Opens the ShareSDK one-key share panel filled with the caller's title, text, image URL and link.
 * One listener is registered on it, and all three outcomes (complete, error and cancel) go through
 * close(), so the caller's dialog is dismissed however the share ends.
 */
package com.almelix.tools;

import java.util.HashMap;

import android.app.Dialog;
import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 一键分享(ShareSDK)
 */
public class OneShare {

	/**
	 * 打开分享面板;分享结束(成功、失败或取消)后关闭dialog
	 */
	public static void share(Context context, String title, String text, String imageUrl,
			String url, final Dialog dialog) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setText(text);
		oks.setImageUrl(imageUrl);
		oks.setUrl(url);
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				close();
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				close();
			}

			@Override
			public void onCancel(Platform platform, int action) {
				close();
			}

			// A null dialog is allowed and is skipped.
			private void close() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		oks.show(context);
	}
}
