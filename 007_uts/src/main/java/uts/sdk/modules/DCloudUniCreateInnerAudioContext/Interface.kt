package uts.sdk.modules.DCloudUniCreateInnerAudioContext

import io.dcloud.uniapp.IUniError
import io.dcloud.uts.UTSObject

interface ICreateInnerAudioContextFail : IUniError

/** setInnerAudioOption takes an omitted mixWithOther or speakerOn as true. */
open class SetInnerAudioOptionOptions(
    open var mixWithOther: Boolean? = null,
    open var speakerOn: Boolean? = null,
    open var obeyMuteSwitch: Boolean? = null,
    open var success: ((res: SetInnerAudioOptionSuccess) -> Unit)? = null,
    open var fail: ((res: ICreateInnerAudioContextFail) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()

open class SetInnerAudioOptionSuccess : UTSObject()

/** An audio player: times in seconds, volume 0 to 1; each on… callback stays until its off… or destroy. */
interface InnerAudioContext {
    var duration: Number
    var currentTime: Number
    var paused: Boolean
    var src: String
    var startTime: Number
    var buffered: Number
    var autoplay: Boolean
    var loop: Boolean
    var obeyMuteSwitch: Boolean
    var volume: Number
    var playbackRate: Number?
    var cache: Boolean
    fun pause()
    fun stop()
    fun play()
    fun seek(position: Number)
    fun destroy()
    fun onCanplay(callback: (result: Any) -> Unit)
    fun onPlay(callback: (result: Any) -> Unit)
    fun onPause(callback: (result: Any) -> Unit)
    fun onStop(callback: (result: Any) -> Unit)
    fun onEnded(callback: (result: Any) -> Unit)
    fun onTimeUpdate(callback: (result: Any) -> Unit)
    fun onError(callback: (result: ICreateInnerAudioContextFail) -> Unit)
    fun onWaiting(callback: (result: Any) -> Unit)
    fun onSeeking(callback: (result: Any) -> Unit)
    fun onSeeked(callback: (result: Any) -> Unit)
    fun offCanplay(callback: (result: Any) -> Unit)
    fun offPlay(callback: (result: Any) -> Unit)
    fun offPause(callback: (result: Any) -> Unit)
    fun offStop(callback: (result: Any) -> Unit)
    fun offEnded(callback: (result: Any) -> Unit)
    fun offTimeUpdate(callback: (result: Any) -> Unit)
    fun offError(callback: (result: ICreateInnerAudioContextFail) -> Unit)
    fun offWaiting(callback: (result: Any) -> Unit)
    fun offSeeking(callback: (result: Any) -> Unit)
    fun offSeeked(callback: (result: Any) -> Unit)
}
