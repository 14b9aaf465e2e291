// Stand-in for the WeChat OpenSDK's sign-in and share messages (the SDK is served only as an AAR): plain data.
package com.tencent.mm.opensdk.modelmsg

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp

class SendAuth {
    class Req : BaseReq() {
        @JvmField var scope: String? = null
        @JvmField var state: String? = null
        override fun getType() = ConstantsAPI.COMMAND_SENDAUTH
    }

    class Resp : BaseResp() {
        @JvmField var code: String? = null
        @JvmField var state: String? = null
        @JvmField var lang: String? = null
        @JvmField var country: String? = null
        @JvmField var url: String? = null
        @JvmField var authResult: Boolean = false
        override fun getType() = ConstantsAPI.COMMAND_SENDAUTH
    }
}

class SendMessageToWX {
    class Req : BaseReq() {
        @JvmField var message: WXMediaMessage? = null
        @JvmField var scene: Int = 0
        override fun getType() = ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX
    }

    class Resp : BaseResp() {
        override fun getType() = ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX
    }
}

class WXMediaMessage {
    @JvmField var mediaObject: Any? = null
    @JvmField var title: String? = null
    @JvmField var description: String? = null
    @JvmField var thumbData: ByteArray? = null
}

class WXTextObject {
    @JvmField var text: String? = null
}

class WXImageObject {
    @JvmField var imagePath: String? = null
    fun setImagePath(path: String?) {
        imagePath = path
    }
}

class WXWebpageObject {
    @JvmField var webpageUrl: String? = null
}

class WXVideoObject {
    @JvmField var videoUrl: String? = null
}

class WXMiniProgramObject {
    @JvmField var userName: String? = null
    @JvmField var path: String? = null
    @JvmField var miniprogramType: Int = 0
    @JvmField var webpageUrl: String? = null
}
