/*
 * A single shared RongIM listener for unread-count changes. Whenever the count rises above zero,
 * it sends an empty message with what = 1 to the handler stored by init or reset. init only stores
 * the handler, and setOtherListener must still be called, once the connection is up, to register
 * this instance with RongIM.
 */
package com.almelix.rongyu;

import android.content.Context;
import android.os.Handler;

import io.rong.imkit.RongIM;

/**
 * 融云的事件监听:有未读消息时向首页的handler发送1
 */
public class RongCloudEvent implements RongIM.OnReceiveUnreadCountChangedListener {

	/**
	 * Created lazily on first use, and kept for the life of the process.
	 */
	private static RongCloudEvent mRongCloudInstance;
	private Handler mHandler;

	public static RongCloudEvent getInstance() {
		if (mRongCloudInstance == null) {
			mRongCloudInstance = new RongCloudEvent();
		}
		return mRongCloudInstance;
	}

	/**
	 * 初始化:记下接收消息通知的handler
	 */
	public static void init(Context context, Handler handler) {
		// The context is not used. A later call replaces the handler, so only the most recent one
		// gets messages.
		getInstance().mHandler = handler;
	}

	public static void reset(Context context, Handler handler) {
		init(context, handler);
	}

	/**
	 * 连接成功后设置未读消息的监听
	 */
	public void setOtherListener() {
		RongIM.getInstance().setOnReceiveUnreadCountChangedListener(this);
	}

	@Override
	public void onMessageIncreased(int count) {
		// A zero count, or no handler yet, is ignored without sending anything.
		if (count > 0 && mHandler != null) {
			mHandler.sendEmptyMessage(1);
		}
	}
}
