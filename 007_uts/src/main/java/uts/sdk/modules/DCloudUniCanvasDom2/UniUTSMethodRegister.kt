/*
 * Connects JavaScript calls to the canvas module. registerUTSMethod registers one dispatcher under
 * "_uni-canvas-dom2" that picks an action by numeric method id and casts the raw argument array to
 * the types that action expects. Ids 0 to 2 create and drive a UniNativeCanvas, ids 3 to 11 read
 * or write properties or call methods on a UniCanvasElement, and id 12 runs
 * createCanvasContextAsync. For id 12, createUTSCreateCanvasContextAsyncOptions first turns the
 * JSON argument into typed options, and it wraps each callback in a Kotlin function. Unknown ids
 * throw UTSError.
 */
package uts.sdk.modules.DCloudUniCanvasDom2

import io.dcloud.uniapp.UniError
import io.dcloud.uniapp.extapi.ComponentPublicInstance
import io.dcloud.uniappxv.js_invoke.JSAble
import io.dcloud.uniappxv.runtime.UniNativeViewElement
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
         * Each field is read by key and cast directly, so id must be a String and component may be
         * null; a value of any other type throws a ClassCastException. A callback key that is
         * missing or set to null becomes a null option.
         */
        fun createUTSCreateCanvasContextAsyncOptions(options: UTSJSONObject): CreateCanvasContextAsyncOptions {
            return CreateCanvasContextAsyncOptions(
                options.get("id") as String,
                options.get("component") as ComponentPublicInstance?,
                if (options.hasOwnProperty("success") && options.get("success") != null) {
                    // The wrapper is cached on the callback and created on first use
                    var fnJS = (options.get("success") as UTSCallback).fnJS
                    // The lambda looks up options.get("success") again each time it runs rather
                    // than holding the callback it was built from.
                    if (fnJS == null) {
                        fnJS = fun(res: JSAble) {
                            (options.get("success") as UTSCallback).invoke(res)
                        }
                        (options.get("success") as UTSCallback).fnJS = fnJS
                    }
                    // fnJS is stored untyped on UTSCallback, so this cast restores the function
                    // signature that CreateCanvasContextAsyncOptions takes.
                    fnJS as ((res: JSAble) -> Unit)
                } else null,
                if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                    var fnJS = (options.get("fail") as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(err: UniError) {
                            (options.get("fail") as UTSCallback).invoke(err)
                        }
                        (options.get("fail") as UTSCallback).fnJS = fnJS
                    }
                    fnJS as ((err: UniError) -> Unit)
                } else null,
                if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                    var fnJS = (options.get("complete") as UTSCallback).fnJS
                    if (fnJS == null) {
                        // complete receives no result, so its wrapper calls invoke with no
                        // arguments.
                        fnJS = fun() {
                            (options.get("complete") as UTSCallback).invoke()
                        }
                        (options.get("complete") as UTSCallback).fnJS = fnJS
                    }
                    fnJS as (() -> Unit)
                } else null
            )
        }

        /**
         * The annotation from io.dcloud.uts.autoregister marks this method for automatic
         * registration, so the dispatcher is installed without an explicit call.
         */
        @UTSAutoRegister
        fun registerUTSMethod() {
            // Each branch compares id with numberEquals against one constant in turn, and the
            // first match decides the action.
            UTSBridge.registerUTSMethod("_uni-canvas-dom2", fun(id:Number, args: Array<Any?>):Any{
                if (numberEquals(id, 0)) {
                    if (args.size != 1) {
                        // The constructor has no receiver, so the count in the message is
                        // args.size itself.
                        throw UTSError("UniNativeCanvas.constructor parameters length error, got " + args.size + " parameters")
                    }

                    // The new canvas is registered as a JavaScript class instance, and the value
                    // from that call is returned to the caller.
                    return UTSBridge.registerJavaScriptClassInstance(UniNativeCanvas(
                        args[0] as UniNativeViewElement
                    ))
                }

                if (numberEquals(id, 1)) {
                    if (args.size != 1) {
                        // For instance methods args[0] is the receiver, so the message subtracts
                        // it. For example, destroy called with args of size 1 reports 0
                        // parameters.
                        throw UTSError("UniNativeCanvas.destroy parameters length error, got " + (args.size - 1) + " parameters")
                    }

                    (args[0] as UniNativeCanvas).destroy()
                    // The dispatcher must return Any, so methods without a result return Unit.
                    return Unit
                }

                if (numberEquals(id, 2)) {
                    if (args.size != 2) {
                        throw UTSError("UniNativeCanvas.updateBackground parameters length error, got " + (args.size - 1) + " parameters")
                    }

                    (args[0] as UniNativeCanvas).updateBackground(
                        args[1] as String
                    )
                    return Unit
                }

                // Ids 3 and 4 are the getter and setter for tagName, and ids 5 and 6 do the same
                // for nodeName.
                if (numberEquals(id, 3)) {
                    return (args[0] as UniCanvasElement).tagName
                }

                if (numberEquals(id, 4)) {
                    (args[0] as UniCanvasElement).tagName = args[1] as String
                    // Setters signal completion by returning true.
                    return true
                }

                if (numberEquals(id, 5)) {
                    return (args[0] as UniCanvasElement).nodeName
                }

                if (numberEquals(id, 6)) {
                    (args[0] as UniCanvasElement).nodeName = args[1] as String
                    return true
                }

                if (numberEquals(id, 7)) {
                    if (args.size != 2) {
                        throw UTSError("UniCanvasElement.onViewReady parameters length error, got " + (args.size - 1) + " parameters")
                    }

                    val element = args[0] as UniCanvasElement
                    // The callback is wrapped and cached on fnJS, as in the options builder, so
                    // repeated registrations reuse the same function.
                    var fnJS = (args[1] as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun() {
                            (args[1] as UTSCallback).invoke()
                        }
                        (args[1] as UTSCallback).fnJS = fnJS
                    }
                    // The cast matches the no-argument signature that onViewReady takes.
                    element.onViewReady(fnJS as (() -> Unit))
                    return Unit
                }

                if (numberEquals(id, 8)) {
                    if (args.size != 1) {
                        throw UTSError("UniCanvasElement.notifyViewReady parameters length error, got " + (args.size - 1) + " parameters")
                    }

                    (args[0] as UniCanvasElement).notifyViewReady()
                    return Unit
                }

                if (numberEquals(id, 9)) {
                    if (args.size != 1) {
                        throw UTSError("UniCanvasElement.bindView parameters length error, got " + (args.size - 1) + " parameters")
                    }

                    (args[0] as UniCanvasElement).bindView()
                    return Unit
                }

                if (numberEquals(id, 10)) {
                    if (args.size != 1) {
                        throw UTSError("UniCanvasElement.getRenderView parameters length error, got " + (args.size - 1) + " parameters")
                    }

                    // The getRenderView id returns the renderView property rather than calling a
                    // method.
                    return (args[0] as UniCanvasElement).renderView
                }

                if (numberEquals(id, 11)) {
                    if (args.size != 1) {
                        throw UTSError("UniCanvasElement.uni_destroy parameters length error, got " + (args.size - 1) + " parameters")
                    }

                    (args[0] as UniCanvasElement).uni_destroy()
                    return Unit
                }

                // createCanvasContextAsync takes one options object with no receiver, so the whole
                // args.size is reported.
                if (numberEquals(id, 12)) {
                    if (args.size != 1) {
                        throw UTSError("createCanvasContextAsync parameters length error, got " + (args.size) + " parameters")
                    }

                    (createCanvasContextAsync as ((o: CreateCanvasContextAsyncOptions) -> Unit)).invoke(
                        UniUTSMethodRegister.createUTSCreateCanvasContextAsyncOptions(args[0] as UTSJSONObject)
                    );
                    return Unit
                }

                // Any id other than 0 to 12 ends here, and toString(10) writes the id in base 10
                // for the message.
                throw UTSError("methodId " + id.toString(10) + " not found in module _uni-canvas-dom2")
            })
        }
        
    }
}
