/*
 * Carries the recorded file path given to stop listeners, and exposes it under the key
 * "tempFilePath" both in its JSON form and in its log map.
 */
package uts.sdk.modules.DCloudUniRecorder

import io.dcloud.uts.Map
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.json.IJsonStringify
import io.dcloud.uts.log.LogSelfV2

class RecorderManagerOnStopResultCallback:RecorderManagerOnStopResult,IJsonStringify,LogSelfV2{
	override var tempFilePath:String
	constructor(filePath:String) : super() {
		this.tempFilePath = filePath
	}
	override fun toJSON(): Any {
		val map = UTSJSONObject()
		map["tempFilePath"] = this.tempFilePath
		return map
	}
	override fun toLogMap(): Map<String,Any>{
		val result = Map<String,Any>()
		result["tempFilePath"] = this.tempFilePath
		return result
	}

	
}
