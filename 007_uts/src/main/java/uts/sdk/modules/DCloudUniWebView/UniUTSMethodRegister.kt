/*
 * Exposes the native web view API to script through one numeric dispatcher registered with
 * UTSBridge under the module name "_uni-web-view". Each call arrives as a methodId plus an args
 * array. Instance calls expect the receiver (a UniWebViewElement, NativeWebView or WebViewContext)
 * in args[0] with the real parameters after it. The static call, the NativeWebView constructor and
 * the two context factories take parameters only. JSON option objects for loadData are turned into
 * typed option classes by the two companion builders before reaching the target, and any id
 * outside 0 to 41 ends in a UTSError.
 */
package uts.sdk.modules.DCloudUniWebView

import io.dcloud.uniapp.extapi.ComponentPublicInstance
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    /**
     * All entry points live in the companion object, so they are called on the class without an
     * instance.
     */
    companion object {
        /**
         * Builds the option type used by WebViewContext.loadData (id 41). The data value is cast
         * to non-null String, so a missing, null or non-string value throws at the cast. baseURL,
         * mimeType and encoding are cast to String?, so a null there is passed on as null.
         */
        fun createUTSUniWebViewContextLoadDataOptions(options: UTSJSONObject): UniWebViewContextLoadDataOptions {
            return UniWebViewContextLoadDataOptions(options.get("data") as String, options.get("baseURL") as String?, options.get("mimeType") as String?, options.get("encoding") as String?);
        }
        /**
         * Same key mapping as the context builder, but it yields UniWebViewElementLoadDataOptions;
         * both UniWebViewElement.loadData (id 11) and NativeWebView.loadData (id 30) go through
         * it.
         */
        fun createUTSUniWebViewElementLoadDataOptions(options: UTSJSONObject): UniWebViewElementLoadDataOptions {
            return UniWebViewElementLoadDataOptions(options.get("data") as String, options.get("baseURL") as String?, options.get("mimeType") as String?, options.get("encoding") as String?);
        }
        /**
         * One lambda serves the whole module, and the methodId numbering is the contract with the
         * script side, so renumbering or reordering branches changes which call each id reaches.
         */
        @UTSAutoRegister()
        fun registerUTSMethod() {
            // Every branch leaves through the registerUTSMethod label, either returning a value or
            // throwing, so at most one branch runs per call and an unmatched id falls through to
            // the final throw.
            UTSBridge.registerUTSMethod("_uni-web-view", { methodId: Number, args: Array<Any?> ->
                // dispatch the call to the uts method selected by methodId
                if (numberEquals(methodId, 0)) {
                    // Ids 0 to 3 are property accessors on UniWebViewElement: even ids read
                    // tagName or nodeName, and odd ids assign args[1] and answer true. They have
                    // no length check, so a missing args[1] fails on indexing rather than with a
                    // UTSError.
                    return@registerUTSMethod (args[0] as UniWebViewElement).tagName;
                } else if (numberEquals(methodId, 1)) {
                    (args[0] as UniWebViewElement).tagName = args[1] as String;
                    return@registerUTSMethod true;
                } else if (numberEquals(methodId, 2)) {
                    return@registerUTSMethod (args[0] as UniWebViewElement).nodeName;
                } else if (numberEquals(methodId, 3)) {
                    (args[0] as UniWebViewElement).nodeName = args[1] as String;
                    return@registerUTSMethod true;
                } else if (numberEquals(methodId, 4)) {
                    when {
                        args.size == 1 -> {
                            // This is an optional parameter. With only the receiver (size 1),
                            // setNativeWebView gets null. With size 2, args[1] is passed, and
                            // because the cast is nullable it may itself be null.
                            return@registerUTSMethod (args[0] as UniWebViewElement).setNativeWebView(null);
                        }
                        args.size == 2 -> {
                            return@registerUTSMethod (args[0] as UniWebViewElement).setNativeWebView(args[1] as NativeWebView?);
                        }
                        else -> {
                            // The count in the message leaves out the receiver, so args of size 3
                            // report 2 parameters.
                            throw UTSError("UniWebViewElement.setNativeWebView parameters length error, got " + (args.size - 1) + " parameters");
                        }
                    }
                } else if (numberEquals(methodId, 5)) {
                    // Arity checks for instance methods count the receiver: size 1 means no
                    // parameters and size 2 means one. A call to back with args of size 2
                    // therefore reports "got 1 parameters".
                    if (args.size != 1) {
                        throw UTSError("UniWebViewElement.back parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    return@registerUTSMethod (args[0] as UniWebViewElement).back();
                } else if (numberEquals(methodId, 6)) {
                    if (args.size != 1) {
                        throw UTSError("UniWebViewElement.forward parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    return@registerUTSMethod (args[0] as UniWebViewElement).forward();
                } else if (numberEquals(methodId, 7)) {
                    if (args.size != 1) {
                        throw UTSError("UniWebViewElement.reload parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    return@registerUTSMethod (args[0] as UniWebViewElement).reload();
                } else if (numberEquals(methodId, 8)) {
                    if (args.size != 1) {
                        throw UTSError("UniWebViewElement.stop parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    return@registerUTSMethod (args[0] as UniWebViewElement).stop();
                } else if (numberEquals(methodId, 9)) {
                    if (args.size != 2) {
                        throw UTSError("UniWebViewElement.evalJS parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    // The script text in args[1] must be a String; null or any other type fails
                    // the cast with a Kotlin exception, not a UTSError.
                    return@registerUTSMethod (args[0] as UniWebViewElement).evalJS(args[1] as String);
                } else if (numberEquals(methodId, 10)) {
                    if (args.size != 1) {
                        throw UTSError("UniWebViewElement.getContentHeight parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    return@registerUTSMethod (args[0] as UniWebViewElement).getContentHeight();
                } else if (numberEquals(methodId, 11)) {
                    if (args.size != 2) {
                        throw UTSError("UniWebViewElement.loadData parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    // args[1] is converted to element options first, so a missing data key throws
                    // inside the builder before loadData runs.
                    return@registerUTSMethod (args[0] as UniWebViewElement).loadData(createUTSUniWebViewElementLoadDataOptions(args[1] as UTSJSONObject));
                } else if (numberEquals(methodId, 12)) {
                    // enableWholeDraw is called on the class, not an instance, so there is no
                    // receiver in args. The expected size is 0 and the message reports args.size
                    // unchanged.
                    if (args.size != 0) {
                        throw UTSError("UniWebViewElement.enableWholeDraw parameters length error, got " + args.size + " parameters");
                    }
                    return@registerUTSMethod UniWebViewElement.enableWholeDraw();
                } else if (numberEquals(methodId, 13)) {
                    // Ids 13 and 14 read and write webViewImpl on a NativeWebView with no length
                    // check. The write accepts null and answers true.
                    return@registerUTSMethod (args[0] as NativeWebView).webViewImpl;
                } else if (numberEquals(methodId, 14)) {
                    (args[0] as NativeWebView).webViewImpl = args[1] as NativeWebViewImpl?;
                    return@registerUTSMethod true;
                } else if (numberEquals(methodId, 15)) {
                    if (args.size != 1) {
                        // The constructor has no receiver either, so its message reports
                        // args.size; exactly one UniNativeViewElement is required.
                        throw UTSError("NativeWebView.constructor parameters length error, got " + args.size + " parameters");
                    }
                    // The new NativeWebView is passed to
                    // UTSBridge.registerJavaScriptClassInstance, and that call's result, not the
                    // raw object, goes back to script.
                    return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(NativeWebView(args[0] as UniNativeViewElement));
                } else if (numberEquals(methodId, 16)) {
                    when {
                        args.size == 1 -> {
                            // This uses the same optional-parameter pattern as id 4: setSrc(null)
                            // runs when only the receiver is present.
                            return@registerUTSMethod (args[0] as NativeWebView).setSrc(null);
                        }
                        args.size == 2 -> {
                            return@registerUTSMethod (args[0] as NativeWebView).setSrc(args[1] as String?);
                        }
                        else -> {
                            throw UTSError("NativeWebView.setSrc parameters length error, got " + (args.size - 1) + " parameters");
                        }
                    }
                } else if (numberEquals(methodId, 17)) {
                    if (args.size != 2) {
                        throw UTSError("NativeWebView.setWebViewStyles parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    // args[1] is cast to non-null Any, so only a null style value fails here; its
                    // shape is left to setWebViewStyles.
                    return@registerUTSMethod (args[0] as NativeWebView).setWebViewStyles(args[1] as Any);
                } else if (numberEquals(methodId, 18)) {
                    if (args.size != 2) {
                        throw UTSError("NativeWebView.setHorizontalScrollBarAccess parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    // Ids 18, 19, 20, 23 and 24 cast args[1] to Boolean, while 21 and 22 cast it
                    // to String. A value of the other type fails the cast.
                    return@registerUTSMethod (args[0] as NativeWebView).setHorizontalScrollBarAccess(args[1] as Boolean);
                } else if (numberEquals(methodId, 19)) {
                    if (args.size != 2) {
                        throw UTSError("NativeWebView.setVerticalScrollBarAccess parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    return@registerUTSMethod (args[0] as NativeWebView).setVerticalScrollBarAccess(args[1] as Boolean);
                } else if (numberEquals(methodId, 20)) {
                    if (args.size != 2) {
                        throw UTSError("NativeWebView.setBounces parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    return@registerUTSMethod (args[0] as NativeWebView).setBounces(args[1] as Boolean);
                } else if (numberEquals(methodId, 21)) {
                    if (args.size != 2) {
                        throw UTSError("NativeWebView.setNestedScroll parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    return@registerUTSMethod (args[0] as NativeWebView).setNestedScroll(args[1] as String);
                } else if (numberEquals(methodId, 22)) {
                    if (args.size != 2) {
                        throw UTSError("NativeWebView.setAssociativeContainer parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    return@registerUTSMethod (args[0] as NativeWebView).setAssociativeContainer(args[1] as String);
                } else if (numberEquals(methodId, 23)) {
                    if (args.size != 2) {
                        throw UTSError("NativeWebView.setDarkMode parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    return@registerUTSMethod (args[0] as NativeWebView).setDarkMode(args[1] as Boolean);
                } else if (numberEquals(methodId, 24)) {
                    if (args.size != 2) {
                        throw UTSError("NativeWebView.setDisableUserSelectMenu parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    return@registerUTSMethod (args[0] as NativeWebView).setDisableUserSelectMenu(args[1] as Boolean);
                } else if (numberEquals(methodId, 25)) {
                    if (args.size != 1) {
                        throw UTSError("NativeWebView.back parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    // Ids 25 to 32 mirror the element's navigation, script and height calls on
                    // NativeWebView. Each checks for exactly the receiver plus its listed
                    // parameters.
                    return@registerUTSMethod (args[0] as NativeWebView).back();
                } else if (numberEquals(methodId, 26)) {
                    if (args.size != 1) {
                        throw UTSError("NativeWebView.forward parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    return@registerUTSMethod (args[0] as NativeWebView).forward();
                } else if (numberEquals(methodId, 27)) {
                    if (args.size != 1) {
                        throw UTSError("NativeWebView.reload parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    return@registerUTSMethod (args[0] as NativeWebView).reload();
                } else if (numberEquals(methodId, 28)) {
                    if (args.size != 1) {
                        throw UTSError("NativeWebView.stop parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    return@registerUTSMethod (args[0] as NativeWebView).stop();
                } else if (numberEquals(methodId, 29)) {
                    if (args.size != 2) {
                        throw UTSError("NativeWebView.evalJS parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    return@registerUTSMethod (args[0] as NativeWebView).evalJS(args[1] as String);
                } else if (numberEquals(methodId, 30)) {
                    if (args.size != 2) {
                        throw UTSError("NativeWebView.loadData parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    // NativeWebView.loadData reuses the element options builder, so it receives
                    // the same UniWebViewElementLoadDataOptions type as id 11.
                    return@registerUTSMethod (args[0] as NativeWebView).loadData(createUTSUniWebViewElementLoadDataOptions(args[1] as UTSJSONObject));
                } else if (numberEquals(methodId, 31)) {
                    if (args.size != 1) {
                        throw UTSError("NativeWebView.getContentHeight parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    return@registerUTSMethod (args[0] as NativeWebView).getContentHeight();
                } else if (numberEquals(methodId, 32)) {
                    if (args.size != 1) {
                        throw UTSError("NativeWebView.destroy parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    return@registerUTSMethod (args[0] as NativeWebView).destroy();
                } else if (numberEquals(methodId, 33)) {
                    when {
                        args.size == 1 -> {
                            // createWebViewContext takes an id string and an optional component
                            // instance; with args of size 1 the instance is null. Its result is
                            // passed through registerJavaScriptClassInstance, whereas id 34
                            // returns createWebviewContext's result directly.
                            return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(createWebViewContext(args[0] as String, null));
                        }
                        args.size == 2 -> {
                            return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(createWebViewContext(args[0] as String, args[1] as ComponentPublicInstance?));
                        }
                        else -> {
                            // The two factories have no receiver, so the count is args.size: args
                            // of size 3 report 3 parameters.
                            throw UTSError("createWebViewContext parameters length error, got " + args.size + " parameters");
                        }
                    }
                } else if (numberEquals(methodId, 34)) {
                    when {
                        args.size == 1 -> {
                            return@registerUTSMethod createWebviewContext(args[0] as String, null);
                        }
                        args.size == 2 -> {
                            return@registerUTSMethod createWebviewContext(args[0] as String, args[1] as ComponentPublicInstance?);
                        }
                        else -> {
                            throw UTSError("createWebviewContext parameters length error, got " + args.size + " parameters");
                        }
                    }
                } else if (numberEquals(methodId, 35)) {
                    if (args.size != 1) {
                        throw UTSError("WebViewContext.forward parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    // Ids 35 to 41 forward to a WebViewContext in args[0], with the same
                    // receiver-counting arity checks as the element and native view calls.
                    return@registerUTSMethod (args[0] as WebViewContext).forward();
                } else if (numberEquals(methodId, 36)) {
                    if (args.size != 1) {
                        throw UTSError("WebViewContext.back parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    return@registerUTSMethod (args[0] as WebViewContext).back();
                } else if (numberEquals(methodId, 37)) {
                    if (args.size != 1) {
                        throw UTSError("WebViewContext.reload parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    return@registerUTSMethod (args[0] as WebViewContext).reload();
                } else if (numberEquals(methodId, 38)) {
                    if (args.size != 1) {
                        throw UTSError("WebViewContext.stop parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    return@registerUTSMethod (args[0] as WebViewContext).stop();
                } else if (numberEquals(methodId, 39)) {
                    if (args.size != 2) {
                        throw UTSError("WebViewContext.evalJS parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    return@registerUTSMethod (args[0] as WebViewContext).evalJS(args[1] as String);
                } else if (numberEquals(methodId, 40)) {
                    if (args.size != 1) {
                        throw UTSError("WebViewContext.getContentHeight parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    return@registerUTSMethod (args[0] as WebViewContext).getContentHeight();
                } else if (numberEquals(methodId, 41)) {
                    if (args.size != 2) {
                        throw UTSError("WebViewContext.loadData parameters length error, got " + (args.size - 1) + " parameters");
                    }
                    // Unlike ids 11 and 30, this id converts args[1] with the context options
                    // builder, matching the parameter type of WebViewContext.loadData.
                    return@registerUTSMethod (args[0] as WebViewContext).loadData(createUTSUniWebViewContextLoadDataOptions(args[1] as UTSJSONObject));
                }
                // This is reached only when no branch matched; for example, methodId 42 passes
                // every comparison and is named in the message.
                throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-web-view");
            }
            );
        }
    }
}
