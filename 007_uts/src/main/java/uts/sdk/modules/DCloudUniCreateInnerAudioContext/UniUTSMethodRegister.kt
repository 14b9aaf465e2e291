/*
 * Lets a JavaScript caller drive a native InnerAudioContext through one handler, registered under
 * the module name "_uni-createInnerAudioContext". The handler takes a numeric method id and an
 * argument array. A when-chain sends each id to a constructor, a top-level function, a property
 * getter or setter, a playback control, or an event subscribe or unsubscribe call on the context
 * passed as args[0]. JS callbacks arrive as UTSCallback objects and are wrapped in Kotlin lambdas
 * that forward to invoke. Each wrapper is cached in the callback's fnJS, so later calls with the
 * same UTSCallback object reuse the same function instance. createUTSSetInnerAudioOptionOptions
 * turns a JSON options object into typed options in the same way.
 */
package uts.sdk.modules.DCloudUniCreateInnerAudioContext

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Holds no instance state; everything sits in the companion so the bridge handler and the options
 * converter can be reached without creating an instance.
 */
open class UniUTSMethodRegister {
	companion object {
		/**
		 * Builds typed options field by field. Each Boolean is cast with as Boolean?, so a null
		 * value stays null and a non-Boolean value throws ClassCastException. A callback field is
		 * filled only when its key exists and holds a non-null value.
		 */
		fun createUTSSetInnerAudioOptionOptions(options: UTSJSONObject): SetInnerAudioOptionOptions {
			return SetInnerAudioOptionOptions(mixWithOther = options.get("mixWithOther") as Boolean?, speakerOn = options.get("speakerOn") as Boolean?, obeyMuteSwitch = options.get("obeyMuteSwitch") as Boolean?, success = if (options.hasOwnProperty("success") && options.get("success") != null) {
				// Reuse the wrapper cached on the callback so the same JS function maps to the same Kotlin function
				((options.get("success") as UTSCallback).fnJS ?: run {
					// The wrapper looks up options.get("success") again on every call. The final
					// cast to the function type is unchecked because of erasure, so a fnJS cached
					// earlier with another signature would fail only when it is invoked.
					val fn = fun(res: SetInnerAudioOptionSuccess) {
						(options.get("success") as UTSCallback).invoke(res)
					}
					(options.get("success") as UTSCallback).fnJS = fn
					fn
				}) as (res: SetInnerAudioOptionSuccess) -> Unit
			} else {
				// An absent or null success key leaves the options without a success handler
				// rather than with a no-op.
				null
			}, fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
				((options.get("fail") as UTSCallback).fnJS ?: run {
					// The fail wrapper is typed to ICreateInnerAudioContextFail, so the failure
					// object reaches invoke unchanged.
					val fn = fun(res: ICreateInnerAudioContextFail) {
						(options.get("fail") as UTSCallback).invoke(res)
					}
					(options.get("fail") as UTSCallback).fnJS = fn
					fn
				}) as (res: ICreateInnerAudioContextFail) -> Unit
			} else {
				null
			}, complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
				((options.get("complete") as UTSCallback).fnJS ?: run {
					// complete accepts Any, so whatever result the options consumer passes,
					// success or failure, is forwarded as is.
					val fn = fun(res: Any) {
						(options.get("complete") as UTSCallback).invoke(res)
					}
					(options.get("complete") as UTSCallback).fnJS = fn
					fn
				}) as (res: Any) -> Unit
			} else {
				null
			})
		}

		/**
		 * No handler exists for the module name until this runs, so it must be called before any
		 * JS call reaches the module.
		 */
		@UTSAutoRegister
		fun registerUTSMethod() {
			// methodId arrives as a Number, and numberEquals is used instead of ==. Kotlin == on
			// boxed numbers of different types, such as Int and Double, is false.
			UTSBridge.registerUTSMethod("_uni-createInnerAudioContext") { methodId, args ->
				when {
					// Id 0 builds a CreateInnerAudioContextFailImpl from a single errCode. It
					// returns the value that registerJavaScriptClassInstance yields for it, not
					// the raw object.
					numberEquals(methodId, 0) -> {
						if (args.size != 1) {
							throw UTSError("CreateInnerAudioContextFailImpl.constructor parameters length error, got ${args.size} parameters")
						}
						return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(CreateInnerAudioContextFailImpl(errCode = args[0] as Number))
					}
					// Id 1 takes no arguments; any other count throws before a context is created.
					numberEquals(methodId, 1) -> {
						if (args.size != 0) {
							throw UTSError("createInnerAudioContext parameters length error, got ${args.size} parameters")
						}
						return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(createInnerAudioContext())
					}
					numberEquals(methodId, 2) -> {
						if (args.size != 1) {
							throw UTSError("setInnerAudioOption parameters length error, got ${args.size} parameters")
						}
						// The JSON object in args[0] goes through the converter above, and
						// whatever setInnerAudioOption returns is passed back to the caller.
						return@registerUTSMethod setInnerAudioOption(createUTSSetInnerAudioOptionOptions(args[0] as UTSJSONObject))
					}
					// Ids 3 to 26 come in pairs: the odd id reads a property of args[0] and the
					// next even id writes args[1] to it. None of these ids checks args.size.
					// args[0] must be an InnerAudioContext, or the cast throws.
					numberEquals(methodId, 3) -> {
						return@registerUTSMethod (args[0] as InnerAudioContext).duration
					}
					// Setters return true so the caller always gets a value. Example: id 22 with
					// [ctx, 0.5] sets volume to 0.5 and returns true.
					numberEquals(methodId, 4) -> {
						(args[0] as InnerAudioContext).duration = args[1] as Number
						return@registerUTSMethod true
					}
					numberEquals(methodId, 5) -> {
						return@registerUTSMethod (args[0] as InnerAudioContext).currentTime
					}
					numberEquals(methodId, 6) -> {
						(args[0] as InnerAudioContext).currentTime = args[1] as Number
						return@registerUTSMethod true
					}
					numberEquals(methodId, 7) -> {
						return@registerUTSMethod (args[0] as InnerAudioContext).paused
					}
					numberEquals(methodId, 8) -> {
						(args[0] as InnerAudioContext).paused = args[1] as Boolean
						return@registerUTSMethod true
					}
					numberEquals(methodId, 9) -> {
						return@registerUTSMethod (args[0] as InnerAudioContext).src
					}
					numberEquals(methodId, 10) -> {
						(args[0] as InnerAudioContext).src = args[1] as String
						return@registerUTSMethod true
					}
					numberEquals(methodId, 11) -> {
						return@registerUTSMethod (args[0] as InnerAudioContext).startTime
					}
					numberEquals(methodId, 12) -> {
						(args[0] as InnerAudioContext).startTime = args[1] as Number
						return@registerUTSMethod true
					}
					numberEquals(methodId, 13) -> {
						return@registerUTSMethod (args[0] as InnerAudioContext).buffered
					}
					numberEquals(methodId, 14) -> {
						(args[0] as InnerAudioContext).buffered = args[1] as Number
						return@registerUTSMethod true
					}
					// Ids 15 to 20 carry Boolean properties; a numeric args[1] here throws
					// ClassCastException.
					numberEquals(methodId, 15) -> {
						return@registerUTSMethod (args[0] as InnerAudioContext).autoplay
					}
					numberEquals(methodId, 16) -> {
						(args[0] as InnerAudioContext).autoplay = args[1] as Boolean
						return@registerUTSMethod true
					}
					numberEquals(methodId, 17) -> {
						return@registerUTSMethod (args[0] as InnerAudioContext).loop
					}
					numberEquals(methodId, 18) -> {
						(args[0] as InnerAudioContext).loop = args[1] as Boolean
						return@registerUTSMethod true
					}
					numberEquals(methodId, 19) -> {
						return@registerUTSMethod (args[0] as InnerAudioContext).obeyMuteSwitch
					}
					numberEquals(methodId, 20) -> {
						(args[0] as InnerAudioContext).obeyMuteSwitch = args[1] as Boolean
						return@registerUTSMethod true
					}
					numberEquals(methodId, 21) -> {
						return@registerUTSMethod (args[0] as InnerAudioContext).volume
					}
					numberEquals(methodId, 22) -> {
						(args[0] as InnerAudioContext).volume = args[1] as Number
						return@registerUTSMethod true
					}
					numberEquals(methodId, 23) -> {
						return@registerUTSMethod (args[0] as InnerAudioContext).playbackRate
					}
					// playbackRate alone is cast to Number?, so a null args[1] is accepted here,
					// while the other setters reject null.
					numberEquals(methodId, 24) -> {
						(args[0] as InnerAudioContext).playbackRate = args[1] as Number?
						return@registerUTSMethod true
					}
					numberEquals(methodId, 25) -> {
						return@registerUTSMethod (args[0] as InnerAudioContext).cache
					}
					numberEquals(methodId, 26) -> {
						(args[0] as InnerAudioContext).cache = args[1] as Boolean
						return@registerUTSMethod true
					}
					// Ids 27 to 31 are control calls. args.size includes the context, so the error
					// message reports args.size - 1, the count the caller passed. Example: pause
					// with [ctx, 1] has size 2 and reports 1 parameter.
					numberEquals(methodId, 27) -> {
						if (args.size != 1) {
							throw UTSError("InnerAudioContext.pause parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).pause()
						// Control calls return Unit instead of true, unlike the property setters.
						return@registerUTSMethod Unit
					}
					numberEquals(methodId, 28) -> {
						if (args.size != 1) {
							throw UTSError("InnerAudioContext.stop parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).stop()
						return@registerUTSMethod Unit
					}
					numberEquals(methodId, 29) -> {
						if (args.size != 1) {
							throw UTSError("InnerAudioContext.play parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).play()
						return@registerUTSMethod Unit
					}
					// seek needs exactly the context plus one Number. [ctx, 12] has size 2 and
					// calls seek(12); [ctx] reports 0 parameters and throws.
					numberEquals(methodId, 30) -> {
						if (args.size != 2) {
							throw UTSError("InnerAudioContext.seek parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).seek(args[1] as Number)
						return@registerUTSMethod Unit
					}
					numberEquals(methodId, 31) -> {
						if (args.size != 1) {
							throw UTSError("InnerAudioContext.destroy parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).destroy()
						return@registerUTSMethod Unit
					}
					// Ids 32 to 41 subscribe and 42 to 51 unsubscribe, and each wraps args[1]
					// through the fnJS cache. Example: onPlay with callback C stores fn in C.fnJS.
					// A later offPlay with the same C passes that identical fn object.
					numberEquals(methodId, 32) -> {
						if (args.size != 2) {
							throw UTSError("InnerAudioContext.onCanplay parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).onCanplay(((args[1] as UTSCallback).fnJS ?: run {
							// The wrapper reads args[1] at call time from the captured argument
							// array rather than from a separate local.
							val fn = fun(res: Any) {
								(args[1] as UTSCallback).invoke(res)
							}
							(args[1] as UTSCallback).fnJS = fn
							fn
						}) as (res: Any) -> Unit)
						return@registerUTSMethod Unit
					}
					numberEquals(methodId, 33) -> {
						if (args.size != 2) {
							throw UTSError("InnerAudioContext.onPlay parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).onPlay(((args[1] as UTSCallback).fnJS ?: run {
							val fn = fun(res: Any) {
								(args[1] as UTSCallback).invoke(res)
							}
							(args[1] as UTSCallback).fnJS = fn
							fn
						}) as (res: Any) -> Unit)
						return@registerUTSMethod Unit
					}
					numberEquals(methodId, 34) -> {
						if (args.size != 2) {
							throw UTSError("InnerAudioContext.onPause parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).onPause(((args[1] as UTSCallback).fnJS ?: run {
							val fn = fun(res: Any) {
								(args[1] as UTSCallback).invoke(res)
							}
							(args[1] as UTSCallback).fnJS = fn
							fn
						}) as (res: Any) -> Unit)
						return@registerUTSMethod Unit
					}
					numberEquals(methodId, 35) -> {
						if (args.size != 2) {
							throw UTSError("InnerAudioContext.onStop parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).onStop(((args[1] as UTSCallback).fnJS ?: run {
							val fn = fun(res: Any) {
								(args[1] as UTSCallback).invoke(res)
							}
							(args[1] as UTSCallback).fnJS = fn
							fn
						}) as (res: Any) -> Unit)
						return@registerUTSMethod Unit
					}
					numberEquals(methodId, 36) -> {
						if (args.size != 2) {
							throw UTSError("InnerAudioContext.onEnded parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).onEnded(((args[1] as UTSCallback).fnJS ?: run {
							val fn = fun(res: Any) {
								(args[1] as UTSCallback).invoke(res)
							}
							(args[1] as UTSCallback).fnJS = fn
							fn
						}) as (res: Any) -> Unit)
						return@registerUTSMethod Unit
					}
					numberEquals(methodId, 37) -> {
						if (args.size != 2) {
							throw UTSError("InnerAudioContext.onTimeUpdate parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).onTimeUpdate(((args[1] as UTSCallback).fnJS ?: run {
							val fn = fun(res: Any) {
								(args[1] as UTSCallback).invoke(res)
							}
							(args[1] as UTSCallback).fnJS = fn
							fn
						}) as (res: Any) -> Unit)
						return@registerUTSMethod Unit
					}
					// onError is the only subscription whose wrapper takes
					// ICreateInnerAudioContextFail instead of Any, matching the fail type used in
					// the options converter.
					numberEquals(methodId, 38) -> {
						if (args.size != 2) {
							throw UTSError("InnerAudioContext.onError parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).onError(((args[1] as UTSCallback).fnJS ?: run {
							val fn = fun(res: ICreateInnerAudioContextFail) {
								(args[1] as UTSCallback).invoke(res)
							}
							(args[1] as UTSCallback).fnJS = fn
							fn
						}) as (res: ICreateInnerAudioContextFail) -> Unit)
						return@registerUTSMethod Unit
					}
					numberEquals(methodId, 39) -> {
						if (args.size != 2) {
							throw UTSError("InnerAudioContext.onWaiting parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).onWaiting(((args[1] as UTSCallback).fnJS ?: run {
							val fn = fun(res: Any) {
								(args[1] as UTSCallback).invoke(res)
							}
							(args[1] as UTSCallback).fnJS = fn
							fn
						}) as (res: Any) -> Unit)
						return@registerUTSMethod Unit
					}
					numberEquals(methodId, 40) -> {
						if (args.size != 2) {
							throw UTSError("InnerAudioContext.onSeeking parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).onSeeking(((args[1] as UTSCallback).fnJS ?: run {
							val fn = fun(res: Any) {
								(args[1] as UTSCallback).invoke(res)
							}
							(args[1] as UTSCallback).fnJS = fn
							fn
						}) as (res: Any) -> Unit)
						return@registerUTSMethod Unit
					}
					numberEquals(methodId, 41) -> {
						if (args.size != 2) {
							throw UTSError("InnerAudioContext.onSeeked parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).onSeeked(((args[1] as UTSCallback).fnJS ?: run {
							val fn = fun(res: Any) {
								(args[1] as UTSCallback).invoke(res)
							}
							(args[1] as UTSCallback).fnJS = fn
							fn
						}) as (res: Any) -> Unit)
						return@registerUTSMethod Unit
					}
					// The off branches build a new wrapper only when C.fnJS is still empty. An off
					// call with a callback that was never subscribed therefore caches a fresh
					// wrapper on it.
					numberEquals(methodId, 42) -> {
						if (args.size != 2) {
							throw UTSError("InnerAudioContext.offCanplay parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).offCanplay(((args[1] as UTSCallback).fnJS ?: run {
							val fn = fun(res: Any) {
								(args[1] as UTSCallback).invoke(res)
							}
							(args[1] as UTSCallback).fnJS = fn
							fn
						}) as (res: Any) -> Unit)
						return@registerUTSMethod Unit
					}
					numberEquals(methodId, 43) -> {
						if (args.size != 2) {
							throw UTSError("InnerAudioContext.offPlay parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).offPlay(((args[1] as UTSCallback).fnJS ?: run {
							val fn = fun(res: Any) {
								(args[1] as UTSCallback).invoke(res)
							}
							(args[1] as UTSCallback).fnJS = fn
							fn
						}) as (res: Any) -> Unit)
						return@registerUTSMethod Unit
					}
					numberEquals(methodId, 44) -> {
						if (args.size != 2) {
							throw UTSError("InnerAudioContext.offPause parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).offPause(((args[1] as UTSCallback).fnJS ?: run {
							val fn = fun(res: Any) {
								(args[1] as UTSCallback).invoke(res)
							}
							(args[1] as UTSCallback).fnJS = fn
							fn
						}) as (res: Any) -> Unit)
						return@registerUTSMethod Unit
					}
					numberEquals(methodId, 45) -> {
						if (args.size != 2) {
							throw UTSError("InnerAudioContext.offStop parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).offStop(((args[1] as UTSCallback).fnJS ?: run {
							val fn = fun(res: Any) {
								(args[1] as UTSCallback).invoke(res)
							}
							(args[1] as UTSCallback).fnJS = fn
							fn
						}) as (res: Any) -> Unit)
						return@registerUTSMethod Unit
					}
					numberEquals(methodId, 46) -> {
						if (args.size != 2) {
							throw UTSError("InnerAudioContext.offEnded parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).offEnded(((args[1] as UTSCallback).fnJS ?: run {
							val fn = fun(res: Any) {
								(args[1] as UTSCallback).invoke(res)
							}
							(args[1] as UTSCallback).fnJS = fn
							fn
						}) as (res: Any) -> Unit)
						return@registerUTSMethod Unit
					}
					numberEquals(methodId, 47) -> {
						if (args.size != 2) {
							throw UTSError("InnerAudioContext.offTimeUpdate parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).offTimeUpdate(((args[1] as UTSCallback).fnJS ?: run {
							val fn = fun(res: Any) {
								(args[1] as UTSCallback).invoke(res)
							}
							(args[1] as UTSCallback).fnJS = fn
							fn
						}) as (res: Any) -> Unit)
						return@registerUTSMethod Unit
					}
					// offError uses the same ICreateInnerAudioContextFail wrapper type as onError,
					// so one UTSCallback object yields the same fn for both.
					numberEquals(methodId, 48) -> {
						if (args.size != 2) {
							throw UTSError("InnerAudioContext.offError parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).offError(((args[1] as UTSCallback).fnJS ?: run {
							val fn = fun(res: ICreateInnerAudioContextFail) {
								(args[1] as UTSCallback).invoke(res)
							}
							(args[1] as UTSCallback).fnJS = fn
							fn
						}) as (res: ICreateInnerAudioContextFail) -> Unit)
						return@registerUTSMethod Unit
					}
					numberEquals(methodId, 49) -> {
						if (args.size != 2) {
							throw UTSError("InnerAudioContext.offWaiting parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).offWaiting(((args[1] as UTSCallback).fnJS ?: run {
							val fn = fun(res: Any) {
								(args[1] as UTSCallback).invoke(res)
							}
							(args[1] as UTSCallback).fnJS = fn
							fn
						}) as (res: Any) -> Unit)
						return@registerUTSMethod Unit
					}
					numberEquals(methodId, 50) -> {
						if (args.size != 2) {
							throw UTSError("InnerAudioContext.offSeeking parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).offSeeking(((args[1] as UTSCallback).fnJS ?: run {
							val fn = fun(res: Any) {
								(args[1] as UTSCallback).invoke(res)
							}
							(args[1] as UTSCallback).fnJS = fn
							fn
						}) as (res: Any) -> Unit)
						return@registerUTSMethod Unit
					}
					// 51 is the highest id handled. Any other value falls to the final branch,
					// which throws a UTSError naming the id in base 10.
					numberEquals(methodId, 51) -> {
						if (args.size != 2) {
							throw UTSError("InnerAudioContext.offSeeked parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as InnerAudioContext).offSeeked(((args[1] as UTSCallback).fnJS ?: run {
							val fn = fun(res: Any) {
								(args[1] as UTSCallback).invoke(res)
							}
							(args[1] as UTSCallback).fnJS = fn
							fn
						}) as (res: Any) -> Unit)
						return@registerUTSMethod Unit
					}
					else -> throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-createInnerAudioContext")
				}
			}
		}
	}
}
