/* Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: WeChat is not installed here. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
