package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's factory, which is not here. WeChat is not installed, so every
 * request is refused: sendReq answers false.
 */
public class WXAPIFactory {

	/**
	 * The context and appId go unused, unlike in WeChat's factory.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
