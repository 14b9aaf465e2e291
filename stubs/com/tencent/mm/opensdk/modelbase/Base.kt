// Stand-in for the WeChat OpenSDK's request and response bases (the SDK is served only as an AAR).
package com.tencent.mm.opensdk.modelbase

abstract class BaseReq {
    @JvmField var transaction: String? = null
    abstract fun getType(): Int
}

abstract class BaseResp {
    @JvmField var errCode: Int = 0
    @JvmField var errStr: String? = null
    @JvmField var transaction: String? = null
    abstract fun getType(): Int
}
