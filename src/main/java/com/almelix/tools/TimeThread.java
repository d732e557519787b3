/*
 * For time 60 the handler gets 59 down to 1, one second apart, then 60. For time 1 or less only
 * time is sent, at once. Clearing threadState or interrupting the sleep ends the thread without
 * the final message.
 */
package com.almelix.tools;

import android.content.Context;
import android.os.Handler;

/**
 * 短信验证码倒计时:每秒发送剩余秒数(time-1到1),结束时发送time本身
 */
public class TimeThread extends Thread {

	private Handler handler;
	private int time;
	private volatile boolean threadState = true;

	public TimeThread(Context context, Handler handler, int time) {
		this.handler = handler;
		this.time = time;
	}

	/**
	 * false停止倒计时,不再发送消息
	 */
	public void setThreadState(boolean threadState) {
		this.threadState = threadState;
	}

	@Override
	public void run() {
		try {
			for (int i = time - 1; i > 0 && threadState; i--) {
				handler.sendEmptyMessage(i);
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			return;
		}
		if (threadState) {
			handler.sendEmptyMessage(time);
		}
	}
}
