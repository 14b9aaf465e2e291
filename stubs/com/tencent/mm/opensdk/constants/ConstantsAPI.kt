// Stand-in for the WeChat OpenSDK's command types (the SDK is served only as an AAR).
package com.tencent.mm.opensdk.constants

object ConstantsAPI {
    const val COMMAND_SENDAUTH = 1
    const val COMMAND_SENDMESSAGE_TO_WX = 2
}
