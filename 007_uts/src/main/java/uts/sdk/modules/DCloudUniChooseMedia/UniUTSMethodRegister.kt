/*
 * Lets JavaScript call chooseMedia through a dispatcher registered under "_uni-chooseMedia". The
 * only id it handles, 0, takes one UTSJSONObject. createUTSChooseMediaOptions turns that object
 * into ChooseMediaOptions, which are then passed to chooseMedia. Each success, fail or complete
 * callback is wrapped in a Kotlin function and cached on its UTSCallback, so the same callback
 * object gets the same wrapper on later calls.
 */
package uts.sdk.modules.DCloudUniChooseMedia

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

class UniUTSMethodRegister {
    companion object {
        /**
         * Every plain field is nullable and cast directly, so a missing key gives null, while a
         * value of the wrong type throws a ClassCastException. mediaType and sourceType must
         * already be UTSArray instances.
         */
        fun createUTSChooseMediaOptions(options: UTSJSONObject): ChooseMediaOptions {
            return ChooseMediaOptions(
                options.get("pageOrientation") as String?,
                options.get("count") as Number?,
                options.get("mediaType") as UTSArray<String>?,
                options.get("sourceType") as UTSArray<String>?,
                options.get("maxDuration") as Number?,
                options.get("camera") as String?,
                if (options.hasOwnProperty("success") && options.get("success") != null) {
                    // The wrapper is cached on the callback and created on first use
                    var fnJS = (options.get("success") as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(result: ChooseMediaSuccess) {
                            (options.get("success") as UTSCallback).invoke(result)
                        }
                        (options.get("success") as UTSCallback).fnJS = fnJS
                    }
                    // fnJS is kept untyped, so the cast gives back the ChooseMediaSuccess
                    // signature that the options constructor expects.
                    fnJS as ((result: ChooseMediaSuccess) -> Unit)
                } else null,
                if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                    var fnJS = (options.get("fail") as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(result: IChooseMediaError) {
                            (options.get("fail") as UTSCallback).invoke(result)
                        }
                        (options.get("fail") as UTSCallback).fnJS = fnJS
                    }
                    fnJS as ((result: IChooseMediaError) -> Unit)
                } else null,
                if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                    var fnJS = (options.get("complete") as UTSCallback).fnJS
                    if (fnJS == null) {
                        // complete takes Any, so whatever result is passed to it goes to the
                        // JavaScript callback unchanged.
                        fnJS = fun(res: Any) {
                            (options.get("complete") as UTSCallback).invoke(res)
                        }
                        (options.get("complete") as UTSCallback).fnJS = fnJS
                    }
                    fnJS as ((res: Any) -> Unit)
                } else null
            )
        }

        @UTSAutoRegister
        fun registerUTSMethod() {
            // numberEquals compares id numerically, and only 0 is recognised.
            UTSBridge.registerUTSMethod("_uni-chooseMedia", fun(id:Number, args: Array<Any?>):Any{
                if (numberEquals(id, 0)) {
                    if (args.size != 1) {
                        // chooseMedia has no receiver, so the count reported is args.size itself.
                        throw UTSError("chooseMedia parameters length error, got " + args.size + " parameters")
                    }

                    (chooseMedia as ((o: ChooseMediaOptions) -> Unit)).invoke(
                        UniUTSMethodRegister.createUTSChooseMediaOptions(args[0] as UTSJSONObject)
                    );
                    // The result arrives later through the callbacks, so the call itself returns
                    // Unit.
                    return Unit
                }

                // Every id other than 0 ends here with an error that names the id in base 10.
                throw UTSError("methodId " + id.toString(10) + " not found in module _uni-chooseMedia")
            })
        }
        
    }
}
