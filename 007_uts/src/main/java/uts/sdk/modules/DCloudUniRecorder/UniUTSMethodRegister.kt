/*
 * Connects the JavaScript side of the "_uni-recorder" module to Kotlin recorder objects through a
 * numeric method id. registerUTSMethod registers one dispatcher lambda with UTSBridge. For each
 * call, the lambda checks methodId against 0 through 21 in order, checks the argument count and
 * casts the arguments. It then either builds an object and returns it registered as a JavaScript
 * class instance, or calls a method on the RecorderManager passed as the first argument. Listener
 * calls wrap the incoming UTSCallback in a Kotlin function cached on the callback's fnJS field,
 * and an unmatched id or a wrong count throws UTSError.
 */
package uts.sdk.modules.DCloudUniRecorder

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Carries no instance state; everything callers use lives in the companion object.
 */
open class UniUTSMethodRegister {
    companion object {
        /**
         * Reads six keys and passes them by position, so their order here must match the
         * RecorderManagerStartOptions constructor parameters. The nullable casts let a null value
         * through. A value of another type, such as a string under "duration", makes the cast
         * throw ClassCastException.
         */
        fun createUTSRecorderManagerStartOptions(options:UTSJSONObject):RecorderManagerStartOptions {
            return RecorderManagerStartOptions(
              options.get("duration") as Number?,
              options.get("sampleRate") as Number?,
              options.get("numberOfChannels") as Number?,
              options.get("encodeBitRate") as Number?,
              options.get("format") as String?,
              options.get("frameSize") as Number?
            )
        }
        @io.dcloud.uts.autoregister.UTSAutoRegister
        fun registerUTSMethod() {// 开始注册uts extension方法

         // Each branch leaves the lambda through the return@registerUTSMethod label, so the first
         // id that matches ends the dispatch. Ids are checked from 0 upward, and since no two
         // branches share an id, the order does not change which branch runs.
         io.dcloud.uts.UTSBridge.registerUTSMethod("_uni-recorder") { methodId:Number, args:Array<Any?> -> 
          if (numberEquals(methodId, 0)) {
            // Id 0 picks a RecorderManagerFailImpl constructor by argument count. One argument is
            // cast to Number; two are cast to Number and String. Zero or three or more arguments
            // fall to the else branch and throw.
            when(args.count()){
              // The freshly built object is registered with the bridge, and the value returned by
              // that registration is what the JavaScript caller receives.
              1 -> return@registerUTSMethod io.dcloud.uts.UTSBridge.registerJavaScriptClassInstance(RecorderManagerFailImpl(args[0] as Number))
              2 -> return@registerUTSMethod io.dcloud.uts.UTSBridge.registerJavaScriptClassInstance(RecorderManagerFailImpl(args[0] as Number, args[1] as String))
              else -> throw io.dcloud.uts.UTSError("RecorderManagerFailImpl.constructor parameters length error, got " + args.count() + " parameters" )
            }
          }
          // Id 1 is a plain function call, not a method call, so it takes no receiver and any
          // argument at all is an error.
          if (numberEquals(methodId, 1)) {
            if (args.count() == 0) return@registerUTSMethod io.dcloud.uts.UTSBridge.registerJavaScriptClassInstance(getRecorderManager())
            throw io.dcloud.uts.UTSError("getRecorderManager parameters length error, got " + args.count() + " parameters" )
          }
          // From here on, args[0] is the RecorderManager receiver and counts toward args.count(),
          // so start needs exactly 2: the receiver plus the options object.
          if(numberEquals(methodId,2)) {
            if (args.count() == 2) {
              val arg0 = args[0] as RecorderManager
              // The second argument must be a UTSJSONObject; anything else throws
              // ClassCastException before start is called.
              arg0.start(createUTSRecorderManagerStartOptions(args[1] as UTSJSONObject))
              // Methods with no result hand Unit back to the bridge.
              return@registerUTSMethod Unit
            }
            // The message subtracts one to leave out the receiver. Calling start with only the
            // receiver gives args.count() = 1, and the message reports "got 0 parameters".
            throw io.dcloud.uts.UTSError("RecorderManager.start parameters length error, got " + (args.count()-1) + " parameters" )
          }
          // Ids 3, 4 and 5 take the receiver alone and call pause, resume and stop respectively.
          if(numberEquals(methodId,3)) {
            if (args.count() == 1) {
              val arg0 = args[0] as RecorderManager
              arg0.pause()
              return@registerUTSMethod Unit
            }
            throw io.dcloud.uts.UTSError("RecorderManager.pause parameters length error, got " + (args.count()-1) + " parameters" )
          }
          if(numberEquals(methodId,4)) {
            if (args.count() == 1) {
              val arg0 = args[0] as RecorderManager
              arg0.resume()
              return@registerUTSMethod Unit
            }
            throw io.dcloud.uts.UTSError("RecorderManager.resume parameters length error, got " + (args.count()-1) + " parameters" )
          }
          if(numberEquals(methodId,5)) {
            if (args.count() == 1) {
              val arg0 = args[0] as RecorderManager
              arg0.stop()
              return@registerUTSMethod Unit
            }
            throw io.dcloud.uts.UTSError("RecorderManager.stop parameters length error, got " + (args.count()-1) + " parameters" )
          }
          // Even ids from 6 to 20 register a listener and need the receiver plus a UTSCallback.
          // The odd id after each one removes that listener.
          if(numberEquals(methodId,6)) {
            if (args.count() == 2) {
              val arg0 = args[0] as RecorderManager
              val arg1 = args[1] as io.dcloud.uts.UTSCallback
              // reuse the wrapper already stored on this callback, otherwise create and store one
              var fnJS = arg1.fnJS
              if (fnJS == null) {
                fnJS = fun(res: Any){ arg1.invoke(res) }
                arg1.fnJS = fnJS
              }
              // fnJS is held untyped on the callback, so it is cast to the listener's function
              // type here. Type erasure means this cast checks only that the value is a
              // one-argument function, not its parameter type.
              arg0.onStart(fnJS as (Any) -> Unit)
              return@registerUTSMethod Unit
            }
            throw io.dcloud.uts.UTSError("RecorderManager.onStart parameters length error, got " + (args.count()-1) + " parameters" )
          }
          // Off calls carry no callback, so offStart is called with no argument naming which
          // function to remove.
          if(numberEquals(methodId,7)) {
            if (args.count() == 1) {
              val arg0 = args[0] as RecorderManager
              arg0.offStart()
              return@registerUTSMethod Unit
            }
            throw io.dcloud.uts.UTSError("RecorderManager.offStart parameters length error, got " + (args.count()-1) + " parameters" )
          }
          // Id 8 follows the same wrap-and-cache steps as id 6, but passes the wrapper to onPause.
          if(numberEquals(methodId,8)) {
            if (args.count() == 2) {
              val arg0 = args[0] as RecorderManager
              val arg1 = args[1] as io.dcloud.uts.UTSCallback
              var fnJS = arg1.fnJS
              if (fnJS == null) {
                fnJS = fun(res: Any){ arg1.invoke(res) }
                arg1.fnJS = fnJS
              }
              arg0.onPause(fnJS as (Any) -> Unit)
              return@registerUTSMethod Unit
            }
            throw io.dcloud.uts.UTSError("RecorderManager.onPause parameters length error, got " + (args.count()-1) + " parameters" )
          }
          if(numberEquals(methodId,9)) {
            if (args.count() == 1) {
              val arg0 = args[0] as RecorderManager
              arg0.offPause()
              return@registerUTSMethod Unit
            }
            throw io.dcloud.uts.UTSError("RecorderManager.offPause parameters length error, got " + (args.count()-1) + " parameters" )
          }
          if(numberEquals(methodId,10)) {
            if (args.count() == 2) {
              val arg0 = args[0] as RecorderManager
              val arg1 = args[1] as io.dcloud.uts.UTSCallback
              var fnJS = arg1.fnJS
              if (fnJS == null) {
                // This wrapper takes a RecorderManagerOnStopResult instead of Any, which matches
                // the function type onStop is called with below.
                fnJS = fun(res: RecorderManagerOnStopResult){ arg1.invoke(res) }
                arg1.fnJS = fnJS
              }
              arg0.onStop(fnJS as (RecorderManagerOnStopResult) -> Unit)
              return@registerUTSMethod Unit
            }
            throw io.dcloud.uts.UTSError("RecorderManager.onStop parameters length error, got " + (args.count()-1) + " parameters" )
          }
          if(numberEquals(methodId,11)) {
            if (args.count() == 1) {
              val arg0 = args[0] as RecorderManager
              arg0.offStop()
              return@registerUTSMethod Unit
            }
            throw io.dcloud.uts.UTSError("RecorderManager.offStop parameters length error, got " + (args.count()-1) + " parameters" )
          }
          // Id 12 registers the frame listener through the same cached-wrapper steps; id 13
          // removes it.
          if(numberEquals(methodId,12)) {
            if (args.count() == 2) {
              val arg0 = args[0] as RecorderManager
              val arg1 = args[1] as io.dcloud.uts.UTSCallback
              var fnJS = arg1.fnJS
              if (fnJS == null) {
                fnJS = fun(res: Any){ arg1.invoke(res) }
                arg1.fnJS = fnJS
              }
              arg0.onFrameRecorded(fnJS as (Any) -> Unit)
              return@registerUTSMethod Unit
            }
            throw io.dcloud.uts.UTSError("RecorderManager.onFrameRecorded parameters length error, got " + (args.count()-1) + " parameters" )
          }
          if(numberEquals(methodId,13)) {
            if (args.count() == 1) {
              val arg0 = args[0] as RecorderManager
              arg0.offFrameRecorded()
              return@registerUTSMethod Unit
            }
            throw io.dcloud.uts.UTSError("RecorderManager.offFrameRecorded parameters length error, got " + (args.count()-1) + " parameters" )
          }
          // Id 14 wraps the callback for onError.
          if(numberEquals(methodId,14)) {
            if (args.count() == 2) {
              val arg0 = args[0] as RecorderManager
              val arg1 = args[1] as io.dcloud.uts.UTSCallback
              var fnJS = arg1.fnJS
              if (fnJS == null) {
                // The error wrapper takes an IRecorderManagerFail, and whatever onError delivers
                // is passed straight to the JavaScript callback.
                fnJS = fun(fail: IRecorderManagerFail){ arg1.invoke(fail) }
                arg1.fnJS = fnJS
              }
              arg0.onError(fnJS as (IRecorderManagerFail) -> Unit)
              return@registerUTSMethod Unit
            }
            throw io.dcloud.uts.UTSError("RecorderManager.onError parameters length error, got " + (args.count()-1) + " parameters" )
          }
          if(numberEquals(methodId,15)) {
            if (args.count() == 1) {
              val arg0 = args[0] as RecorderManager
              arg0.offError()
              return@registerUTSMethod Unit
            }
            throw io.dcloud.uts.UTSError("RecorderManager.offError parameters length error, got " + (args.count()-1) + " parameters" )
          }
          // Ids 16 and 17 register and remove the resume listener. Like every on branch, id 16
          // throws if only the receiver is supplied.
          if(numberEquals(methodId,16)) {
            if (args.count() == 2) {
              val arg0 = args[0] as RecorderManager
              val arg1 = args[1] as io.dcloud.uts.UTSCallback
              var fnJS = arg1.fnJS
              if (fnJS == null) {
                fnJS = fun(res: Any){ arg1.invoke(res) }
                arg1.fnJS = fnJS
              }
              arg0.onResume(fnJS as (Any) -> Unit)
              return@registerUTSMethod Unit
            }
            throw io.dcloud.uts.UTSError("RecorderManager.onResume parameters length error, got " + (args.count()-1) + " parameters" )
          }
          if(numberEquals(methodId,17)) {
            if (args.count() == 1) {
              val arg0 = args[0] as RecorderManager
              arg0.offResume()
              return@registerUTSMethod Unit
            }
            throw io.dcloud.uts.UTSError("RecorderManager.offResume parameters length error, got " + (args.count()-1) + " parameters" )
          }
          // Ids 18 to 21 handle the interruption begin and end listeners in the same
          // register/remove pairs.
          if(numberEquals(methodId,18)) {
            if (args.count() == 2) {
              val arg0 = args[0] as RecorderManager
              val arg1 = args[1] as io.dcloud.uts.UTSCallback
              var fnJS = arg1.fnJS
              if (fnJS == null) {
                fnJS = fun(res: Any){ arg1.invoke(res) }
                arg1.fnJS = fnJS
              }
              arg0.onInterruptionBegin(fnJS as (Any) -> Unit)
              return@registerUTSMethod Unit
            }
            throw io.dcloud.uts.UTSError("RecorderManager.onInterruptionBegin parameters length error, got " + (args.count()-1) + " parameters" )
          }
          if(numberEquals(methodId,19)) {
            if (args.count() == 1) {
              val arg0 = args[0] as RecorderManager
              arg0.offInterruptionBegin()
              return@registerUTSMethod Unit
            }
            throw io.dcloud.uts.UTSError("RecorderManager.offInterruptionBegin parameters length error, got " + (args.count()-1) + " parameters" )
          }
          if(numberEquals(methodId,20)) {
            if (args.count() == 2) {
              val arg0 = args[0] as RecorderManager
              val arg1 = args[1] as io.dcloud.uts.UTSCallback
              var fnJS = arg1.fnJS
              if (fnJS == null) {
                fnJS = fun(res: Any){ arg1.invoke(res) }
                arg1.fnJS = fnJS
              }
              arg0.onInterruptionEnd(fnJS as (Any) -> Unit)
              return@registerUTSMethod Unit
            }
            throw io.dcloud.uts.UTSError("RecorderManager.onInterruptionEnd parameters length error, got " + (args.count()-1) + " parameters" )
          }
          if(numberEquals(methodId,21)) {
            if (args.count() == 1) {
              val arg0 = args[0] as RecorderManager
              arg0.offInterruptionEnd()
              return@registerUTSMethod Unit
            }
            throw io.dcloud.uts.UTSError("RecorderManager.offInterruptionEnd parameters length error, got " + (args.count()-1) + " parameters" )
          }
          
          // Reached only when methodId matched none of 0 to 21. The id is written in base 10 into
          // the message, so an id of 22 gives "methodId 22 not found in module _uni-recorder".
          throw io.dcloud.uts.UTSError("methodId "+methodId.toString(10)+" not found in module _uni-recorder")
        }
        
        
    }
}
}
