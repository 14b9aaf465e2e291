/*
 * Declares the audio module's error subject and its code-to-message table, a factory that returns
 * a new AudioPlayer on each call, and setInnerAudioOption, which writes two flags onto the shared
 * AudioFocusHelper and then calls success and complete.
 */
@file:JvmName("IndexKt")

package uts.sdk.modules.DCloudUniCreateInnerAudioContext

import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts._uO

val CreateInnerAudioUniErrorSubject = "uni-createInnerAudioContext"

val CreateInnerAudioContextUniErrors = Map<Number, String>(
	_uA(
		_uA(1107601, "system error."),
		_uA(1107602, "network error."),
		_uA(1107603, "file error."),
		_uA(1107604, "format error."),
		_uA(1107605, "unknown error."),
		_uA(1107609, "empty src."),
	)
)

val createInnerAudioContext = fun(): InnerAudioContext {
	return AudioPlayer();
}

val setInnerAudioOption = fun(options: SetInnerAudioOptionOptions) {
	// Options left null default to true, so an empty options object turns on both mixing and the
	// speaker.
	val mixWithOther = options.mixWithOther ?: true

	val speakerOn = options.speakerOn ?: true
	AudioFocusHelper.getInstance(UTSAndroid.getAppContext()!!).mixWithOther = mixWithOther
	AudioFocusHelper.getInstance(UTSAndroid.getAppContext()!!).speakerOn = speakerOn
	options.success?.invoke(SetInnerAudioOptionSuccess())
	options.complete?.invoke(_uO())
}
