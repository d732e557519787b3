/*
 * Starts a third-party sign-in through ShareSDK and reports back through a Handler. Each public
 * method only picks a platform name. login stores the Handler and message code in fields, so the
 * callbacks, which arrive later on this same instance, report to whichever login call ran last.
 */
package com.almelix.tools;

import java.util.HashMap;

import android.content.Context;
import android.os.Handler;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.almelix.url.AllStaticMessage;

/**
 * 第三方登录(QQ、微信、新浪微博,ShareSDK)。成功时记下OpenId和头像地址,
 * 向handler发送what(obj为昵称);失败或取消时发送5。回调不在主线程,只经handler通知
 */
public class OtherLogin implements PlatformActionListener {

	private Handler handler;
	private int what;

	public OtherLogin(Context context) {
	}

	public void QQ_login(Handler handler, int what) {
		login("QQ", handler, what);
	}

	public void WeiXin_login(Handler handler, int what) {
		login("Wechat", handler, what);
	}

	public void Sina_login(Handler handler, int what) {
		login("SinaWeibo", handler, what);
	}

	private void login(String name, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		Platform platform = ShareSDK.getPlatform(name);
		// The listener must be set before showUser(null), which asks the platform for the current
		// user's own data; the outcome comes back to the three callbacks below.
		platform.setPlatformActionListener(this);
		platform.showUser(null);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// The PlatformDb holds the authorized user's id, icon and name. Id and icon are written to
		// the shared static fields before the message is sent, so the receiver can already read
		// them.
		PlatformDb db = platform.getDb();
		AllStaticMessage.OpenId = db.getUserId();
		AllStaticMessage.mtouxianglujing = db.getUserIcon();
		handler.sendMessage(handler.obtainMessage(what, db.getUserName()));
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		handler.sendEmptyMessage(5);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		handler.sendEmptyMessage(5);
	}
}
