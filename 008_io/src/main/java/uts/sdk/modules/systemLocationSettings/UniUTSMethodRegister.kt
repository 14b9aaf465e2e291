/*
 * Registers one handler under the name system-location-settings that maps a numeric method id and
 * its argument array to a module call, or else throws a UTSError.
 */
package uts.sdk.modules.systemLocationSettings

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        @UTSAutoRegister
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("system-location-settings") { methodId: Number, params: Any? ->
                    val methodIds = methodId;
                // The cast assumes the bridge passes the arguments as an array.
                val paramsTemp = params as Array<Any?>;
                // Only id 0 is mapped, and it takes exactly zero arguments; for example, a
                // one-element array goes to the length error.
                if (numberEquals(methodIds, 0)) {
                    if (paramsTemp.size == 0) {
                        return@registerUTSMethod openSystemLocationSettings();
                    } else {
                        throw UTSError("openSystemLocationSettings parameters length error, got " +
                                paramsTemp.size.toString() +
                                " parameters");
                    }
                }
                // Any other id, such as 3, falls through to here, and the id appears in base 10 in
                // the message.
                throw UTSError(("methodId " + methodIds.toString(10)).toString() + " not found in module system-location-settings");
            };
        }
    }
}
