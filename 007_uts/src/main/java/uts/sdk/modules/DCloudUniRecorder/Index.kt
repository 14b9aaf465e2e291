/*
 * Holds the shared recorder manager, its default duration and format, the table mapping error
 * codes to messages, and a helper that builds output paths in the app cache.
 */
package uts.sdk.modules.DCloudUniRecorder

import io.dcloud.uts.Date
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts.toLocaleLowerCase
import io.dcloud.uts.toString

import java.io.File

val RecorderManagerUniErrorSubject = "uni-recorder"

var recordManager : RecorderManagerImpl? = null
val DEFAULT_DURATION: Number = 60000
val DEFAULT_FORMAT = "aac"
/**
 * Creates the RecorderManagerImpl on the first call and returns that same instance afterwards.
 */
val getRecorderManager = fun(): RecorderManager {
    if (recordManager == null) {
        recordManager = RecorderManagerImpl()
    }
    return recordManager as RecorderManager
}

val RecorderManagerUniErrors : Map<Number, String> = Map(
    _uA(
        _uA(
            1107601,
            "No microphone permissions."
        ),
        _uA(
            1107602,
            "This sample rate is not supported."
        ),
        _uA(
            1107603,
            "The sample rate does not match the encoding bitrate."
        ),
        _uA(
            1107604,
            "Failed to start."
        ),
        _uA(
            1107605,
            "This audio format is not supported."
        ),
        _uA(
            1107606,
            "Other errors."
        ),
        _uA(
            1107607,
            "Audio interrupted."
        ),
        _uA(
            1107608,
            "Audio is recording."
        )
    )
)
/**
 * Makes the uni-recorder cache folder if needed and names the file by the value of Date.now(); for
 * example, 12345 with format "AAC" gives ".../uni-recorder/12345.aac".
 */
fun createFile(format:String): String {
    val file = File(UTSAndroid.getAppCachePath(),"uni-recorder/")
    if (!file.exists()){
        file.mkdirs()
    }
    val name = Date.now().toString(10) + "." + format.toLocaleLowerCase()
    return file.path+"/"+name
}
