package uts.sdk.modules.DCloudUniRecorder

import io.dcloud.uniapp.IUniError
import io.dcloud.uts.UTSObject

interface IRecorderManagerFail : IUniError

interface RecorderManagerOnStopResult {
    var tempFilePath: String
}

/** duration in ms; format aac, mp3, pcm or wav; start fills in the defaults of what is omitted. */
open class RecorderManagerStartOptions(
    open var duration: Number? = null,
    open var sampleRate: Number? = null,
    open var numberOfChannels: Number? = null,
    open var encodeBitRate: Number? = null,
    open var format: String? = null,
    open var frameSize: Number? = null
) : UTSObject()

/** The app's one recorder; each on… keeps a single callback, which its off… removes. */
interface RecorderManager {
    fun start(options: RecorderManagerStartOptions)
    fun pause()
    fun resume()
    fun stop()
    fun onStart(options: (res: Any) -> Unit)
    fun offStart()
    fun onPause(options: (res: Any) -> Unit)
    fun offPause()
    fun onStop(options: (res: RecorderManagerOnStopResult) -> Unit)
    fun offStop()
    fun onFrameRecorded(options: (res: Any) -> Unit)
    fun offFrameRecorded()
    fun onError(options: (res: IRecorderManagerFail) -> Unit)
    fun offError()
    fun onResume(options: (res: Any) -> Unit)
    fun offResume()
    fun onInterruptionBegin(options: (res: Any) -> Unit)
    fun offInterruptionBegin()
    fun onInterruptionEnd(options: (res: Any) -> Unit)
    fun offInterruptionEnd()
}
