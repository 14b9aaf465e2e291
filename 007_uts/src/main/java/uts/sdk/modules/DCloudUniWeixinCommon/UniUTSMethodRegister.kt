/*
 * Registers a dispatcher under the module name "_uni-weixin-common" that maps numeric method ids
 * to WXEntryActivity calls. Id 0 builds a new instance and registers it with the bridge. Ids 1 and
 * 2 expect that instance in params[0] and the SDK response or request in params[1]. Any other id
 * throws.
 */
package uts.sdk.modules.DCloudUniWeixinCommon

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
companion object {
@UTSAutoRegister
public fun registerUTSMethod(): Unit {
UTSBridge.registerUTSMethod("_uni-weixin-common", {
methodId: Number,
params: Array<out Any?>
 ->
if (numberEquals(methodId, 0)) {
if (params.size != 0) {
throw UTSError("WXEntryActivity.constructor parameters length error, got " + params.size + " parameters")
}
return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(WXEntryActivity())
}
if (numberEquals(methodId, 1)) {
if (params.size != 2) {
// The reported count leaves out the instance in params[0], so a call with three params reports 2.
throw UTSError("WXEntryActivity.onResp parameters length error, got " + (params.size - 1) + " parameters")
}
val ins = params[0] as WXEntryActivity
ins.onResp(params[1] as BaseResp)
return@registerUTSMethod Unit
}
if (numberEquals(methodId, 2)) {
if (params.size != 2) {
throw UTSError("WXEntryActivity.onReq parameters length error, got " + (params.size - 1) + " parameters")
}
val ins = params[0] as WXEntryActivity
ins.onReq(params[1] as BaseReq)
return@registerUTSMethod Unit
}
// Reached only when no branch above returned, so the id is unknown to this module.
throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-weixin-common")
})
}
}
}
