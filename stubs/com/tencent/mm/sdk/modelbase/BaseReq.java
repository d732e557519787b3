package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base class, which is not here.
 */
public abstract class BaseReq {
}
