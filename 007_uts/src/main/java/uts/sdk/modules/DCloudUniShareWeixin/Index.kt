/*
 * Holds constants for the WeChat share provider. These are a table from ShareWeixinErrorCode__1
 * values to messages, the key name for the app id, the default scene, size limits for title and
 * summary named in bytes, a numeric version threshold named for file-provider support, and a map
 * from scene names to integer scene values. It also creates the provider instance exported as
 * `default`.
 */
package uts.sdk.modules.DCloudUniShareWeixin

import io.dcloud.uts.Map
import io.dcloud.uts._uA

val SHARE_WEIXIN_UNI_ERROR_CODES: Map<Number, String> = Map(
	_uA(
		_uA(ShareWeixinErrorCode__1.APP_ID_NOT_FOUND.value, "未找到微信APPID,请确认 manifest.json 中配置信息是否正确"),
		_uA(ShareWeixinErrorCode__1.SCENE_NOT_SUPPORT.value, "该场景字段当前不支持"),
		_uA(ShareWeixinErrorCode__1.SCENE_NOT_FOUND.value, "该场景字段未匹配到"),
		_uA(ShareWeixinErrorCode__1.TYPE_NOT_FOUND.value, "分享类型不匹配，请确认类型是否正确"),
		_uA(ShareWeixinErrorCode__1.PARAMETERS_INVALID.value, "参数填写错误"),
		_uA(ShareWeixinErrorCode__1.SEND_REQUEST_FAILED.value, "请求微信接口失败"),
		_uA(ShareWeixinErrorCode__1.TYPE_NOT_SUPPORT.value, "暂不支持该类型的分享"),
		_uA(ShareWeixinErrorCode__1.DOWNLOAD_IMAGE_ERROR.value, "图片下载失败"),
		_uA(ShareWeixinErrorCode__1.LOAD_LOCAL_FILEPATH_ERROR.value, "加载本地文件失败"),
		_uA(ShareWeixinErrorCode__1.GET_THUMB_IMAGE_ERROR.value, "获取缩略图失败"),
		_uA(ShareWeixinErrorCode__1.WEI_XIN_APP_MAYBE_NOT_INSTALL.value, "微信可能未安装"),
		_uA(ShareWeixinErrorCode__1.TYPE_SHARE_FAIL.value, "分享失败")
	)
)

val WX_APPID = "WX_APPID"

/**
 * This name is a key of SCENES, which maps it to 0, the same scene value the option classes use by
 * default.
 */
val DEFAULT_SCENE = "WXSceneSession"

val TITLE_MAX_BYTES: Number = 512

val SUMMARY_MAX_BYTES: Number = 1024

val WX_MIN_VERSION_FOR_FILE_PROVIDER: Number = 654314752

/**
 * 应用场景
 */
val SCENES: Map<String, Int> = Map(
	_uA(
		_uA("WXSceneSession", 0),
		_uA("WXSceneTimeline", 1)
	)
)

/**
 * Created once when this file's top-level values are initialised, so every use of `default` shares
 * one provider.
 */
val `default` = UniShareWeixinProviderImpl()
