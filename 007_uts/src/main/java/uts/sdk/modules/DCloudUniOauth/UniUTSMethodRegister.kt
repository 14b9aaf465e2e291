/*
 * Converts the JSON-style option maps passed across the UTS bridge into typed option objects, and
 * routes bridge calls for module "_uni-oauth" by numeric method id. Each success, fail or complete
 * entry that is present and non-null becomes a Kotlin function that forwards to
 * UTSCallback.invoke. That wrapper is cached in the callback's fnJS, so converting the same
 * callback object again reuses the same function. Method id 0 goes to login and id 1 to
 * getUserInfo, and each expects exactly one argument.
 */
package uts.sdk.modules.DCloudUniOauth

import io.dcloud.uniapp.IUniError
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        /**
         * Plain fields are cast straight from the map, so a value of another type fails the cast.
         * A callback's existing fnJS is reused; otherwise a new forwarding lambda is built and
         * stored there before use.
         */
        fun createUTSGetUserInfoOptions(options: UTSJSONObject): GetUserInfoOptions {
            return GetUserInfoOptions(options["provider"] as String?, options["withCredentials"] as Boolean?, options["lang"] as String?, options["timeout"] as Number?, if (options.hasOwnProperty("success") && options["success"] != null) ((options["success"] as UTSCallback).fnJS ?: { value: GetUserInfoSuccess -> (options["success"] as UTSCallback).invoke(value) }.also { fn -> (options["success"] as UTSCallback).fnJS = fn }) as (GetUserInfoSuccess) -> Unit else null, if (options.hasOwnProperty("fail") && options["fail"] != null) ((options["fail"] as UTSCallback).fnJS ?: { value: IUniError -> (options["fail"] as UTSCallback).invoke(value) }.also { fn -> (options["fail"] as UTSCallback).fnJS = fn }) as (IUniError) -> Unit else null, if (options.hasOwnProperty("complete") && options["complete"] != null) ((options["complete"] as UTSCallback).fnJS ?: { value: Any -> (options["complete"] as UTSCallback).invoke(
                value
            ) }.also { fn -> (options["complete"] as UTSCallback).fnJS = fn }) as (Any) -> Unit else null)
        }
        /**
         * Follows the same pattern as the user-info builder, but scopes is passed through without
         * a cast and fail takes an IOauthFail rather than an IUniError.
         */
        fun createUTSLoginOptions(options: UTSJSONObject): LoginOptions {
            return LoginOptions(options["provider"] as String?, options["scopes"], options["timeout"] as Number?, options["onlyAuthorize"] as Boolean?, if (options.hasOwnProperty("success") && options["success"] != null) ((options["success"] as UTSCallback).fnJS ?: { value: LoginSuccess -> (options["success"] as UTSCallback).invoke(value) }.also { fn -> (options["success"] as UTSCallback).fnJS = fn }) as (LoginSuccess) -> Unit else null, if (options.hasOwnProperty("fail") && options["fail"] != null) ((options["fail"] as UTSCallback).fnJS ?: { value: IOauthFail -> (options["fail"] as UTSCallback).invoke(value) }.also { fn -> (options["fail"] as UTSCallback).fnJS = fn }) as (IOauthFail) -> Unit else null, if (options.hasOwnProperty("complete") && options["complete"] != null) ((options["complete"] as UTSCallback).fnJS ?: { value: Any -> (options["complete"] as UTSCallback).invoke(
                value
            ) }.also { fn -> (options["complete"] as UTSCallback).fnJS = fn }) as (Any) -> Unit else null)
        }

        /**
         * Registers the module's methods with the UTS bridge; calls are dispatched by method id.
         */
        @UTSAutoRegister
        fun registerUTSMethod() {
            // Each matched branch returns the called method's result through the labelled return.
            // A call that matches no branch falls through to the throw below.
            UTSBridge.registerUTSMethod("_uni-oauth") { methodId: Number, args: Array<Any?> ->
                when {
                    numberEquals(methodId, 0) -> {
                        // Two arguments, for example, throw "login parameters length error, got 2
                        // parameters".
                        if (args.size != 1) {
                            throw UTSError("login parameters length error, got ${args.size} parameters")
                        }
                        // The single argument must be a UTSJSONObject, or the cast fails before
                        // login is reached.
                        return@registerUTSMethod login(createUTSLoginOptions((args[0] as UTSJSONObject)))
                    }

                    numberEquals(methodId, 1) -> {
                        if (args.size != 1) {
                            throw UTSError("getUserInfo parameters length error, got ${args.size} parameters")
                        }
                        return@registerUTSMethod getUserInfo(createUTSGetUserInfoOptions((args[0] as UTSJSONObject)))
                    }
                }
                // The id is rendered in base 10, so id 5 gives "methodId 5 not found in module
                // _uni-oauth".
                throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-oauth")
            }
        }
    }
}
