package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's API: sends a request to the WeChat app.
 */
public interface IWXAPI {

	boolean sendReq(BaseReq req);
}
