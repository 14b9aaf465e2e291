/*
 * Registers the "_uni-event" bridge handler, which maps method ids 0 to 3 onto $on, $off, $once
 * and $emit. Each branch checks the argument count, casts the arguments and passes back the
 * function's result. A wrong count throws UTSError naming the function and the count, and an
 * unknown id throws as well.
 */
package uts.sdk.modules.DCloudUniEvent

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {


    companion object {
        @UTSAutoRegister
        fun registerUTSMethod() {

            // Through return@lambda, $on and $once give the bridge the Number returned by the
            // emitter.
            UTSBridge.registerUTSMethod("_uni-event") lambda@{ methodId: Number, params: Array<Any?> ->

                if (numberEquals(methodId, 0)) {
                    when (params.size) {
                        // params[1] must be a Kotlin function, or the cast throws
                        // ClassCastException.
                        2 -> {
                            return@lambda `$on`(
                                params[0] as String,
                                params[1] as Function<*>
                            )
                        }
                    }
                    // The backslash keeps a literal $ in the text, e.g. "$on parameters length
                    // error, got 3 parameters".
                    throw UTSError("\$on parameters length error, got ${params.size} parameters")
                }

                if (numberEquals(methodId, 1)) {
                    when (params.size) {
                        // With one argument, $off is called with a null callback, the same as an
                        // explicit null second argument.
                        1 -> {
                            return@lambda `$off`(
                                params[0] as String,
                                null
                            )
                        }

                        // The second argument is passed on without a cast, so any value reaches
                        // emitter.off.
                        2 -> {
                            return@lambda `$off`(
                                params[0] as String,
                                params[1]
                            )
                        }
                    }
                    throw UTSError("\$off parameters length error, got ${params.size} parameters")
                }

                if (numberEquals(methodId, 2)) {
                    when (params.size) {
                        2 -> {
                            return@lambda `$once`(
                                params[0] as String,
                                params[1] as Function<*>
                            )
                        }
                    }
                    throw UTSError("\$once parameters length error, got ${params.size} parameters")
                }

                if (numberEquals(methodId, 3)) {
                    when (params.size) {
                        2 -> {
                            // The bridge forwards a single payload, which may be null.
                            `$emit`(
                                params[0] as String,
                                params[1]
                            )
                            // $emit has no result, so Unit is returned explicitly to the bridge.
                            return@lambda Unit
                        }
                    }
                    throw UTSError("\$emit parameters length error, got ${params.size} parameters")
                }

                throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-event")
            }
        }
    }
}
