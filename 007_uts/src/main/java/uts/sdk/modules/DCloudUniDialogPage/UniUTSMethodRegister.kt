/*
 * Registers the "_uni-dialogPage" bridge handler, which sends numeric method ids to
 * closeDialogPage (id 0) and openDialogPage (id 1). Before each call, the untyped UTSJSONObject
 * argument is turned into a typed options object. The two factory methods read each field by key
 * with a cast. They also wrap any success, fail and complete UTSCallback as a Kotlin function and
 * store that wrapper in the callback's fnJS, so a callback passed again gets the same wrapper. An
 * unknown id or an unsupported argument count throws UTSError, and the message gives the count or
 * id.
 */
package uts.sdk.modules.DCloudUniDialogPage

import io.dcloud.uniapp.extapi.AsyncApiResult
import io.dcloud.uniapp.extapi.AsyncApiSuccessResult
import io.dcloud.uniappxv.runtime.UniPage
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
         * Every field is optional here: a null value casts to null, while a value of another type
         * makes the cast throw ClassCastException.
         */
        fun createUTSCloseDialogPageOptions(options: UTSJSONObject): CloseDialogPageOptions {
            val dialogPage = options["dialogPage"] as UniPage?

            val animationType = options["animationType"] as String?

            val animationDuration = options["animationDuration"] as Number?

            var success: ((AsyncApiSuccessResult) -> Unit)? = null
            // Both checks are needed, so a key that is absent and a key set to null both leave the
            // callback null instead of failing the UTSCallback cast.
            if (options.hasOwnProperty("success") && options["success"] != null) {
                // The Kotlin wrapper of a JS callback is created once and cached on the callback
                var fnJS = (options["success"] as UTSCallback).fnJS
                if (fnJS == null) {
                    // The wrapper reads options["success"] again each time it runs instead of
                    // holding the callback object.
                    fnJS = fun(result: AsyncApiSuccessResult) {
                        (options["success"] as UTSCallback).invoke(result)
                    }
                    (options["success"] as UTSCallback).fnJS = fnJS
                }
                // Type erasure means this cast accepts any function object, and a parameter-type
                // mismatch would only show when the function is invoked.
                @Suppress("UNCHECKED_CAST")
                success = fnJS as (AsyncApiSuccessResult) -> Unit
            }

            // Same lookup, caching and cast as success, typed to CloseDialogPageFail.
            var fail: ((CloseDialogPageFail) -> Unit)? = null
            if (options.hasOwnProperty("fail") && options["fail"] != null) {
                var fnJS = (options["fail"] as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(result: CloseDialogPageFail) {
                        (options["fail"] as UTSCallback).invoke(result)
                    }
                    (options["fail"] as UTSCallback).fnJS = fnJS
                }
                @Suppress("UNCHECKED_CAST")
                fail = fnJS as (CloseDialogPageFail) -> Unit
            }

            // Same lookup, caching and cast as success, typed to the general AsyncApiResult.
            var complete: ((AsyncApiResult) -> Unit)? = null
            if (options.hasOwnProperty("complete") && options["complete"] != null) {
                var fnJS = (options["complete"] as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(result: AsyncApiResult) {
                        (options["complete"] as UTSCallback).invoke(result)
                    }
                    (options["complete"] as UTSCallback).fnJS = fnJS
                }
                @Suppress("UNCHECKED_CAST")
                complete = fnJS as (AsyncApiResult) -> Unit
            }

            // Callbacks that were not supplied are passed as null.
            return CloseDialogPageOptions(
                dialogPage = dialogPage,
                animationType = animationType,
                animationDuration = animationDuration,
                success = success,
                fail = fail,
                complete = complete
            )

        }


        /**
         * url is the only required field: a null url fails the cast to non-null String with
         * NullPointerException, and a non-string url fails with ClassCastException.
         */
        fun createUTSOpenDialogPageOptions(options: UTSJSONObject): OpenDialogPageOptions {
            val url = options["url"] as String

            val animationType = options["animationType"] as String?

            val animationDuration = options["animationDuration"] as Number?

            val disableEscBack = options["disableEscBack"] as Boolean?

            val parentPage = options["parentPage"] as UniPage?

            val triggerParentHide = options["triggerParentHide"] as Boolean?

            var success: ((OpenDialogPageSuccess) -> Unit)? = null
            // A present but null callback is skipped, just as a missing key is.
            if (options.hasOwnProperty("success") && options["success"] != null) {
                // The Kotlin wrapper of a JS callback is created once and cached on the callback
                var fnJS = (options["success"] as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(result: OpenDialogPageSuccess) {
                        (options["success"] as UTSCallback).invoke(result)
                    }
                    (options["success"] as UTSCallback).fnJS = fnJS
                }
                @Suppress("UNCHECKED_CAST")
                success = fnJS as (OpenDialogPageSuccess) -> Unit
            }

            // Same pattern as success, typed to OpenDialogPageFail.
            var fail: ((OpenDialogPageFail) -> Unit)? = null
            if (options.hasOwnProperty("fail") && options["fail"] != null) {
                var fnJS = (options["fail"] as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(result: OpenDialogPageFail) {
                        (options["fail"] as UTSCallback).invoke(result)
                    }
                    (options["fail"] as UTSCallback).fnJS = fnJS
                }
                @Suppress("UNCHECKED_CAST")
                fail = fnJS as (OpenDialogPageFail) -> Unit
            }

            var complete: ((AsyncApiResult) -> Unit)? = null
            if (options.hasOwnProperty("complete") && options["complete"] != null) {
                var fnJS = (options["complete"] as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(result: AsyncApiResult) {
                        (options["complete"] as UTSCallback).invoke(result)
                    }
                    (options["complete"] as UTSCallback).fnJS = fnJS
                }
                @Suppress("UNCHECKED_CAST")
                complete = fnJS as (AsyncApiResult) -> Unit
            }

            // Absent optional fields and callbacks are passed as null.
            return OpenDialogPageOptions(
                url = url,
                animationType = animationType,
                animationDuration = animationDuration,
                disableEscBack = disableEscBack,
                parentPage = parentPage,
                triggerParentHide = triggerParentHide,
                success = success,
                fail = fail,
                complete = complete
            )

        }

        /**
         * One lambda serves the whole module: methodId picks the API and params.size picks the
         * allowed call shape.
         */
        @UTSAutoRegister
        fun registerUTSMethod() {

            // The label lets each branch return the API's result to the bridge through
            // return@lambda.
            UTSBridge.registerUTSMethod("_uni-dialogPage") lambda@{ methodId: Number, params: Array<Any?> ->

                if (numberEquals(methodId, 0)) {
                    when (params.size) {
                        0 -> {
                            // With no arguments, closeDialogPage receives null options.
                            return@lambda uts.sdk.modules.DCloudUniDialogPage.closeDialogPage(null)
                        }

                        1 -> {
                            // Through ?.let, a single null argument also yields null options, so
                            // [null] acts like [].
                            return@lambda uts.sdk.modules.DCloudUniDialogPage.closeDialogPage(
                                params[0]?.let {
                                    createUTSCloseDialogPageOptions(it as UTSJSONObject)
                                }
                            )
                        }
                    }
                    // Reached for two or more arguments, e.g. three give "got 3 parameters".
                    throw UTSError("closeDialogPage parameters length error, got ${params.size} parameters")
                }

                if (numberEquals(methodId, 1)) {
                    // openDialogPage takes exactly one argument, and a null argument fails the
                    // UTSJSONObject cast.
                    when (params.size) {
                        1 -> {
                            return@lambda uts.sdk.modules.DCloudUniDialogPage.openDialogPage(
                                createUTSOpenDialogPageOptions(params[0] as UTSJSONObject)
                            )
                        }
                    }
                    throw UTSError("openDialogPage parameters length error, got ${params.size} parameters")
                }

                // toString(10) writes the id in base 10, e.g. id 5 gives "methodId 5 not found in
                // module _uni-dialogPage".
                throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-dialogPage")
            }
        }
    }
}
