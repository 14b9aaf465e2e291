/*
 * Sends a share request to the share provider registered under the requested name, using weixin
 * when no name is given. If no provider is found, it reports error 4000600 to fail and then
 * complete. The error table maps each code to the message that ShareFailImpl uses.
 */
package uts.sdk.modules.DCloudUniShare

import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts.getProvider

val ShareUniErrorSubject = "uni-share"

val ShareUniErrors: Map<Number, String> = Map(
	_uA(
		_uA(4000600, "未找到分享服务提供商,请确认 manifest.json 中配置信息是否正确"),
		_uA(4000601, "该场景字段当前不支持"),
		_uA(4000602, "该场景字段未匹配到"),
		_uA(4000603, "分享类型不匹配，请确认类型是否正确"),
		_uA(4000604, "参数填写错误"),
		_uA(4000605, "请求分享接口失败"),
		_uA(4000606, "暂不支持该类型的分享"),
		_uA(4000607, "图片下载失败"),
		_uA(4000608, "加载本地文件失败"),
		_uA(4000609, "获取缩略图失败")
	)
)

val DEFAULT_PROVIDER = "weixin"

val share = fun(options: ShareOptions){
	// A null or empty provider both fall back to the default, so provider "" looks up "weixin".
	val provider = options.provider?.takeIf({ (it.length) > 0 }) ?: DEFAULT_PROVIDER
	val shareProvider = UTSAndroid.getProvider("share", provider) as UniShareProvider?
	if (shareProvider != null) {
		shareProvider.share(options)
	} else {
		// The same error object goes to both callbacks, fail first.
		val error = ShareFailImpl(4000600)
		options.fail?.invoke(error)
		options.complete?.invoke(error)
	}
}
