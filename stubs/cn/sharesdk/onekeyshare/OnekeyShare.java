package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Stand-in for ShareSDK's one-key share panel. The platforms behind it are not here, so what is
 * shared goes nowhere: the share that {@link #show} starts reports a cancel to the callback, on
 * the main thread. What the panel was asked to share is kept in {@link #shown}.
 */
public class OnekeyShare {

	/** Title, text, image and link of the last share shown. */
	public static String[] shown;

	private PlatformActionListener callback;
	private String title, text, imageUrl, url;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/**
	 * Shows no panel, unlike ShareSDK's OnekeyShare, which opens its platform picker; the context
	 * goes unused.
	 */
	public void show(Context context) {
		shown = new String[] { title, text, imageUrl, url };
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onCancel(null, Platform.ACTION_SHARE);
				}
			}
		});
	}
}
