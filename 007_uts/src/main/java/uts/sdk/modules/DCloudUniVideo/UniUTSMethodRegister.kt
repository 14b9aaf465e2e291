/*
 * Routes numbered calls that arrive through UTSBridge under the module name "_uni-video" to
 * members of Video, AudioManager, Brightness, UniVideoElement and VideoContext, plus the top-level
 * createVideoContext. registerUTSMethod installs one handler, so calls can only be dispatched
 * after it has run. Each call brings a methodId and an args list, and a single when picks the
 * branch. Object arguments arrive as UTSJSONObject and are turned into typed option objects by the
 * companion's create* helpers before they are passed on. Property reads return the value, property
 * writes return true, constructors return the result of registerJavaScriptClassInstance, and
 * methods return whatever the target method returns.
 */
package uts.sdk.modules.DCloudUniVideo

import io.dcloud.uniapp.extapi.ComponentPublicInstance
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.toString

/**
 * Has only companion functions and no fields, so calls share no state except what the target
 * objects keep themselves.
 */
class UniUTSMethodRegister {
	companion object {
		/**
		 * src is cast to a non-null String, so an options object without a string src throws here.
		 * previewUri may be missing and then becomes null.
		 */
		fun createUTSBuilderVideoOptions(options:UTSJSONObject): BuilderVideoOptions {
			return BuilderVideoOptions(
				src = options["src"] as String,
				previewUri = options["previewUri"] as String?
			)
		}
		/**
		 * The "options" key must hold a nested UTSJSONObject, which goes through
		 * createUTSBuilderVideoOptions. eventSeed is the only other required value. The remaining
		 * keys are nullable casts and stay null when absent. event must already be a VideoEvent
		 * object, because no conversion is applied to it.
		 */
		fun createUTSBuilderVideoParams(options:UTSJSONObject): BuilderVideoParams {
			return BuilderVideoParams(
				options = createUTSBuilderVideoOptions(options = options["options"] as UTSJSONObject),
				event = options["event"] as VideoEvent?,
				objectFit = options["objectFit"] as String?,
				muted = options["muted"] as Boolean?,
				autoplay = options["autoplay"] as Boolean?,
				loop = options["loop"] as Boolean?,
				controls = options["controls"] as Boolean?,
				eventSeed = options["eventSeed"] as Number
			)
		}
		/**
		 * Every field is optional. For example, {"text":"hi"} gives a Danmu with color and time
		 * set to null.
		 */
		fun createUTSDanmu(options:UTSJSONObject): Danmu {
			return Danmu(
				text = options["text"] as String?,
				color = options["color"] as String?,
				time = options["time"] as Number?
			)
		}
		/**
		 * direction is optional, so an empty object yields options with a null direction.
		 */
		fun createUTSRequestFullScreenOptions(options:UTSJSONObject): RequestFullScreenOptions {
			return RequestFullScreenOptions(
				direction = options["direction"] as Number?
			)
		}
		/**
		 * The branches are keyed by plain integers, so a caller must send the same number for the
		 * same member. Renumbering a branch changes which member an existing id reaches. Ids 0–36
		 * serve Video, 37–45 AudioManager, 46–48 Brightness, 49–61 UniVideoElement, 62
		 * createVideoContext, and 63–70 VideoContext.
		 */
		@UTSAutoRegister
		fun registerUTSMethod () {
			// Dispatches bridge calls by method id; args[0] is the target instance for member calls.
			UTSBridge.registerUTSMethod("_uni-video"){ methodId,args ->
				when{
					// Property reads like this one (ids 0, 3, 5 … 23) check no argument count and
					// return the field straight from the receiver in args[0].
					methodId == (0) -> (args[0] as Video).videoImpl
					// Each property write sits at the read's id plus one. It assigns args[1]
					// without checking the argument count and returns true so the caller gets a
					// value back.
					methodId == (1) -> {
						(args[0] as Video).videoImpl = args[1] as VideoImpl?
						true
					}
					// A constructor call has no receiver, so both slots are real arguments: the
					// native view element and the params JSON. For that reason the error reports
					// the whole args.size, not args.size - 1.
					methodId == (2) -> {
						if (args.size != 2) {
							throw UTSError("Video.constructor parameters length error, got ${args.size} parameters")
						}
						UTSBridge.registerJavaScriptClassInstance(Video(args[0] as UniNativeViewElement,createUTSBuilderVideoParams(args[1] as UTSJSONObject)))
					}
					methodId == (3) -> (args[0] as Video).src
					// src is cast to a non-null String, so writing null throws. poster (ids 5/6)
					// accepts null.
					methodId == (4) -> {
						(args[0] as Video).src = args[1] as String
						true
					}
					methodId == (5) -> (args[0] as Video).poster
					methodId == (6) -> {
						(args[0] as Video).poster = args[1] as String?
						true
					}
					methodId == (7) -> (args[0] as Video).objectFit
					methodId == (8) -> {
						(args[0] as Video).objectFit = args[1] as String
						true
					}
					methodId == (9) -> (args[0] as Video).autoplay
					methodId == (10) -> {
						(args[0] as Video).autoplay = args[1] as Boolean
						true
					}
					methodId == (11) -> (args[0] as Video).loop
					methodId == (12) -> {
						(args[0] as Video).loop = args[1] as Boolean
						true
					}
					methodId == (13) -> (args[0] as Video).muted
					methodId == (14) -> {
						(args[0] as Video).muted = args[1] as Boolean
						true
					}
					methodId == (15) -> (args[0] as Video).playbackRate
					methodId == (16) -> {
						(args[0] as Video).playbackRate = args[1] as Number
						true
					}
					methodId == (17) -> (args[0] as Video).httpCache
					methodId == (18) -> {
						(args[0] as Video).httpCache = args[1] as Boolean
						true
					}
					methodId == (19) -> (args[0] as Video).header
					methodId == (20) -> {
						(args[0] as Video).header = args[1] as UTSJSONObject?
						true
					}
					methodId == (21) -> (args[0] as Video).duration
					methodId == (22) -> {
						(args[0] as Video).duration = args[1] as Number
						true
					}
					methodId == (23) -> (args[0] as Video).codec
					methodId == (24) -> {
						(args[0] as Video).codec = args[1] as String
						true
					}
					// For member methods args.size includes the receiver, so play expects exactly
					// 1. The message subtracts the receiver; for example, play(5) gives size 2 and
					// reports "got 1 parameters".
					methodId == (25) -> {
						if (args.size != 1) {
							throw UTSError("Video.play parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as Video).play()
					}
					methodId == (26) -> {
						if (args.size != 1) {
							throw UTSError("Video.pause parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as Video).pause()
					}
					// seek needs the receiver plus one Number, so size must be 2.
					methodId == (27) -> {
						if (args.size != 2) {
							throw UTSError("Video.seek parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as Video).seek(args[1] as Number)
					}
					methodId == (28) -> {
						if (args.size != 1) {
							throw UTSError("Video.stop parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as Video).stop()
					}
					// The danmu argument is a plain JSON object, converted with createUTSDanmu
					// before it reaches Video.
					methodId == (29) -> {
						if (args.size != 2) {
							throw UTSError("Video.sendDanmu parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as Video).sendDanmu(createUTSDanmu(args[1] as UTSJSONObject))
					}
					// This is the method form. Ids 15/16 read and write the playbackRate property
					// on the same Video.
					methodId == (30) -> {
						if (args.size != 2) {
							throw UTSError("Video.playbackRateInternal parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as Video).playbackRateInternal(args[1] as Number)
					}
					// The argument is optional. Both an omitted argument (size 1) and an explicit
					// null (size 2) reach requestFullscreen as null. Size 3 throws and reports 2
					// parameters.
					methodId == (31) -> {
						when (args.size) {
							1 -> {
								(args[0] as Video).requestFullscreen(null)
							}
							2 -> {
								(args[0] as Video).requestFullscreen(if (args[1] != null) {
									createUTSRequestFullScreenOptions(args[1] as UTSJSONObject)
								} else {
									null
								})
							}
							else -> throw UTSError("Video.requestFullscreen parameters length error, got ${args.size - 1} parameters")
						}
					}
					methodId == (32) -> {
						if (args.size != 1) {
							throw UTSError("Video.exitFullscreen parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as Video).exitFullscreen()
					}
					// updateLayout takes two Numbers after the receiver, so size must be 3.
					methodId == (33) -> {
						if (args.size != 3) {
							throw UTSError("Video.updateLayout parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as Video).updateLayout(args[1] as Number,args[2] as Number)
					}
					methodId == (34) -> {
						if (args.size != 1) {
							throw UTSError("Video.displayTheFirstFrame parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as Video).displayTheFirstFrame()
					}
					methodId == (35) -> {
						if (args.size != 2) {
							throw UTSError("Video.changeVolume parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as Video).changeVolume(args[1] as Number)
					}
					methodId == (36) -> {
						if (args.size != 1) {
							throw UTSError("Video.destroy parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as Video).destroy()
					}
					// AudioManager volume fields (ids 37–42) follow the same read and
					// write-plus-one pattern as Video's properties.
					methodId == (37) -> (args[0] as AudioManager).currentVolume
					methodId == (38) -> {
						(args[0] as AudioManager).currentVolume = args[1] as Number
						true
					}
					methodId == (39) -> (args[0] as AudioManager).maxVolume
					methodId == (40) -> {
						(args[0] as AudioManager).maxVolume = args[1] as Number
						true
					}
					methodId == (41) -> (args[0] as AudioManager).minVolume
					methodId == (42) -> {
						(args[0] as AudioManager).minVolume = args[1] as Number
						true
					}
					// AudioManager takes no constructor arguments, so any argument at all triggers
					// the error.
					methodId == (43) -> {
						if (args.size != 0) {
							throw UTSError("AudioManager.constructor parameters length error, got ${args.size} parameters")
						}
						UTSBridge.registerJavaScriptClassInstance(AudioManager())
					}
					// When fnJS is null, a new Kotlin function is built that forwards each volume
					// Number to invoke, and it is stored in fnJS through also. In both paths the
					// stored object is cast to (Number) -> Unit before it is handed to
					// onVolumeChange.
					methodId == (44) -> {
						if (args.size != 2) {
							throw UTSError("AudioManager.onVolumeChange parameters length error, got ${args.size - 1} parameters")
						}
						// Reuse the wrapper cached on the callback so the same JS function maps to one listener.
						(args[0] as AudioManager).onVolumeChange((if ((args[1] as UTSCallback).fnJS != null) {
							(args[1] as UTSCallback).fnJS
						} else {
							(fun (value:Number){
								(args[1] as UTSCallback).invoke(value);
							}).also {
								(args[1] as UTSCallback).fnJS = it
							}
						}) as (Number) -> Unit)
					}
					// Only the receiver is passed; no callback is given to identify a listener.
					methodId == (45) -> {
						if (args.size != 1) {
							throw UTSError("AudioManager.offVolumeChange parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as AudioManager).offVolumeChange()
					}
					// Like AudioManager, the Brightness constructor takes no arguments.
					methodId == (46) -> {
						if (args.size != 0) {
							throw UTSError("Brightness.constructor parameters length error, got ${args.size} parameters")
						}
						UTSBridge.registerJavaScriptClassInstance(Brightness())
					}
					methodId == (47) -> {
						if (args.size != 1) {
							throw UTSError("Brightness.getBrightness parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as Brightness).getBrightness()
					}
					// setBrightness receives the value unchanged as a Number. This branch applies
					// no range check.
					methodId == (48) -> {
						if (args.size != 2) {
							throw UTSError("Brightness.setBrightness parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as Brightness).setBrightness(args[1] as Number)
					}
					// tagName and nodeName are written as non-null Strings, so writing null throws
					// at the cast.
					methodId == (49) -> (args[0] as UniVideoElement).tagName
					methodId == (50) -> {
						(args[0] as UniVideoElement).tagName = args[1] as String
						true
					}
					methodId == (51) -> (args[0] as UniVideoElement).nodeName
					methodId == (52) -> {
						(args[0] as UniVideoElement).nodeName = args[1] as String
						true
					}
					// The video argument is optional. Omitting it (size 1) passes null, the same
					// as passing an explicit null.
					methodId == (53) -> {
						when (args.size) {
							1 -> {
								(args[0] as UniVideoElement).setNativeVideo(null)
							}
							2 -> {
								(args[0] as UniVideoElement).setNativeVideo(args[1] as Video?)
							}
							else -> throw UTSError("UniVideoElement.setNativeVideo parameters length error, got ${args.size - 1} parameters")
						}
					}
					methodId == (54) -> {
						if (args.size != 1) {
							throw UTSError("UniVideoElement.play parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as UniVideoElement).play()
					}
					methodId == (55) -> {
						if (args.size != 1) {
							throw UTSError("UniVideoElement.pause parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as UniVideoElement).pause()
					}
					methodId == (56) -> {
						if (args.size != 2) {
							throw UTSError("UniVideoElement.seek parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as UniVideoElement).seek(args[1] as Number)
					}
					methodId == (57) -> {
						if (args.size != 1) {
							throw UTSError("UniVideoElement.stop parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as UniVideoElement).stop()
					}
					methodId == (58) -> {
						if (args.size != 2) {
							throw UTSError("UniVideoElement.sendDanmu parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as UniVideoElement).sendDanmu(createUTSDanmu(args[1] as UTSJSONObject))
					}
					// On UniVideoElement, playbackRate is a method that takes the rate. On Video
					// it is a property, and the method is playbackRateInternal.
					methodId == (59) -> {
						if (args.size != 2) {
							throw UTSError("UniVideoElement.playbackRate parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as UniVideoElement).playbackRate(args[1] as Number)
					}
					// Same optional-argument handling as Video's id 31, but this member is spelled
					// requestFullScreen.
					methodId == (60) -> {
						when (args.size) {
							1 -> {
								(args[0] as UniVideoElement).requestFullScreen(null)
							}
							2 -> {
								(args[0] as UniVideoElement).requestFullScreen(if (args[1] != null) {
									createUTSRequestFullScreenOptions(args[1] as UTSJSONObject)
								} else {
									null
								})
							}
							else -> throw UTSError("UniVideoElement.requestFullScreen parameters length error, got ${args.size - 1} parameters")
						}
					}
					methodId == (61) -> {
						if (args.size != 1) {
							throw UTSError("UniVideoElement.exitFullScreen parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as UniVideoElement).exitFullScreen()
					}
					// createVideoContext is not a member call, so args[0] is the id String rather
					// than a receiver, and the error counts all args. The second argument, a
					// component instance, is optional and becomes null when omitted.
					methodId == (62) -> {
						when (args.size) {
							1 -> {
								UTSBridge.registerJavaScriptClassInstance(createVideoContext(args[0] as String,null))
							}
							2 -> {
								UTSBridge.registerJavaScriptClassInstance(createVideoContext(args[0] as String,args[1] as ComponentPublicInstance?))
							}
							else -> throw UTSError("createVideoContext parameters length error, got ${args.size} parameters")
						}
					}
					// VideoContext ids 63–70 take the same members and argument shapes as
					// UniVideoElement ids 54–61, except setNativeVideo.
					methodId == (63) -> {
						if (args.size != 1) {
							throw UTSError("VideoContext.play parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as VideoContext).play()
					}
					methodId == (64) -> {
						if (args.size != 1) {
							throw UTSError("VideoContext.pause parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as VideoContext).pause()
					}
					methodId == (65) -> {
						if (args.size != 2) {
							throw UTSError("VideoContext.seek parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as VideoContext).seek(args[1] as Number)
					}
					methodId == (66) -> {
						if (args.size != 1) {
							throw UTSError("VideoContext.stop parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as VideoContext).stop()
					}
					methodId == (67) -> {
						if (args.size != 2) {
							throw UTSError("VideoContext.sendDanmu parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as VideoContext).sendDanmu(createUTSDanmu(args[1] as UTSJSONObject))
					}
					methodId == (68) -> {
						if (args.size != 2) {
							throw UTSError("VideoContext.playbackRate parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as VideoContext).playbackRate(args[1] as Number)
					}
					methodId == (69) -> {
						when (args.size) {
							1 -> {
								(args[0] as VideoContext).requestFullScreen(null)
							}
							2 -> {
								(args[0] as VideoContext).requestFullScreen(if (args[1] != null) {
									createUTSRequestFullScreenOptions(args[1] as UTSJSONObject)
								} else {
									null
								})
							}
							else -> throw UTSError("VideoContext.requestFullScreen parameters length error, got ${args.size - 1} parameters")
						}
					}
					methodId == (70) -> {
						if (args.size != 1) {
							throw UTSError("VideoContext.exitFullScreen parameters length error, got ${args.size - 1} parameters")
						}
						(args[0] as VideoContext).exitFullScreen()
					}
					else -> {
						// Any id outside 0–70 (for example 71) ends here and throws, with the id
						// printed in base 10.
						throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-video")
					}
				}
			}
		}
	}
}
