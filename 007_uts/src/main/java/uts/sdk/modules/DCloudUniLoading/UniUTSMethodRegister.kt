/*
 * Routes bridged calls for module "_uni-loading" to NativeLoading by numeric method id. Id 2
 * builds and registers a new instance. Every other id expects the target instance in args[0] and
 * the call's own arguments after it. Field writes return true, and numbers from the bridge arrive
 * as Double and are truncated to Int. An unknown id, or an argument count that does not fit,
 * throws UTSError.
 */
package uts.sdk.modules.DCloudUniLoading

import android.graphics.drawable.AnimatedVectorDrawable
import android.widget.LinearLayout
import android.widget.ProgressBar

import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        @UTSAutoRegister
        fun registerUTSMethod() {
            // Dispatches bridged NativeLoading calls by method id; args[0] is the target instance
            UTSBridge.registerUTSMethod("_uni-loading", fun(methodId: Number, args: Array<Any?>): Any? {
                return when {
                    // Ids 0 and 1 read and write `$element`; from 3 to 18 each odd id reads a
                    // field and the next even id writes it.
                    numberEquals(methodId, 0) -> (args[0] as NativeLoading).`$element`
                    numberEquals(methodId, 1) -> {
                        (args[0] as NativeLoading).`$element` = args[1] as UniNativeViewElement
                        true
                    }
                    numberEquals(methodId, 2) -> when (args.size) {
                        // Here args[0] is the element rather than an instance. Construction binds
                        // the view at once, and the result of registering the instance is returned
                        // to the caller.
                        1 -> UTSBridge.registerJavaScriptClassInstance(NativeLoading(args[0] as UniNativeViewElement))
                        else -> throw UTSError("NativeLoading.constructor parameters length error, got ${args.size} parameters")
                    }
                    numberEquals(methodId, 3) -> (args[0] as NativeLoading).currentAnimatedVectorDrawable
                    numberEquals(methodId, 4) -> {
                        (args[0] as NativeLoading).currentAnimatedVectorDrawable = args[1] as AnimatedVectorDrawable?
                        true
                    }
                    numberEquals(methodId, 5) -> (args[0] as NativeLoading).newColor
                    numberEquals(methodId, 6) -> {
                        (args[0] as NativeLoading).newColor = (args[1] as Double).toInt()
                        true
                    }
                    numberEquals(methodId, 7) -> (args[0] as NativeLoading).customBorder
                    numberEquals(methodId, 8) -> {
                        (args[0] as NativeLoading).customBorder = args[1] as String
                        true
                    }
                    numberEquals(methodId, 9) -> (args[0] as NativeLoading).drawableId
                    numberEquals(methodId, 10) -> {
                        (args[0] as NativeLoading).drawableId = (args[1] as Double).toInt()
                        true
                    }
                    numberEquals(methodId, 11) -> (args[0] as NativeLoading).pbContainer
                    numberEquals(methodId, 12) -> {
                        (args[0] as NativeLoading).pbContainer = args[1] as LinearLayout?
                        true
                    }
                    numberEquals(methodId, 13) -> (args[0] as NativeLoading).progressBarView
                    numberEquals(methodId, 14) -> {
                        (args[0] as NativeLoading).progressBarView = args[1] as ProgressBar?
                        true
                    }
                    numberEquals(methodId, 15) -> (args[0] as NativeLoading).mPaused
                    numberEquals(methodId, 16) -> {
                        (args[0] as NativeLoading).mPaused = args[1] as Boolean
                        true
                    }
                    numberEquals(methodId, 17) -> (args[0] as NativeLoading).layoutParams
                    numberEquals(methodId, 18) -> {
                        (args[0] as NativeLoading).layoutParams = args[1] as LinearLayout.LayoutParams
                        true
                    }
                    numberEquals(methodId, 19) -> when (args.size) {
                        // For methods, args.size includes the instance, so the error reports
                        // args.size - 1, and a call with no arguments reports "got 0 parameters".
                        1 -> (args[0] as NativeLoading).bindView()
                        else -> throw UTSError("NativeLoading.bindView parameters length error, got ${args.size - 1} parameters")
                    }
                    numberEquals(methodId, 20) -> when (args.size) {
                        2 -> (args[0] as NativeLoading).updatePaused(args[1] as Boolean)
                        else -> throw UTSError("NativeLoading.updatePaused parameters length error, got ${args.size - 1} parameters")
                    }
                    numberEquals(methodId, 21) -> when (args.size) {
                        // Missing trailing arguments become null, which gives a black color and
                        // the normal border.
                        1 -> (args[0] as NativeLoading).updateStyle(null, null)
                        // Only the color is given, so the border falls back to normal.
                        2 -> (args[0] as NativeLoading).updateStyle(args[1] as String?, null)
                        3 -> (args[0] as NativeLoading).updateStyle(args[1] as String?, args[2] as String?)
                        else -> throw UTSError("NativeLoading.updateStyle parameters length error, got ${args.size - 1} parameters")
                    }
                    numberEquals(methodId, 22) -> when (args.size) {
                        1 -> (args[0] as NativeLoading).updateUI()
                        else -> throw UTSError("NativeLoading.updateUI parameters length error, got ${args.size - 1} parameters")
                    }
                    numberEquals(methodId, 23) -> when (args.size) {
                        // After this, later ids 20–22 on the same instance find no progress bar
                        // and do nothing.
                        1 -> (args[0] as NativeLoading).destroy()
                        else -> throw UTSError("NativeLoading.destroy parameters length error, got ${args.size - 1} parameters")
                    }
                    else -> throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-loading")
                }
            }
            )
        }
    }
}
