/*
 * Enumerates the failure codes of the share module, each exposing its Int through UTSEnumInt; the
 * values run consecutively from 4000500 to 4000511, one per failure kind.
 */
package uts.sdk.modules.DCloudUniShareWeixin

import io.dcloud.uts.UTSEnumInt

enum class ShareWeixinErrorCode__1(override val value: Int) : UTSEnumInt {
    APP_ID_NOT_FOUND(4000500),
    SCENE_NOT_SUPPORT(4000501),
    SCENE_NOT_FOUND(4000502),
    TYPE_NOT_FOUND(4000503),
    PARAMETERS_INVALID(4000504),
    SEND_REQUEST_FAILED(4000505),
    TYPE_NOT_SUPPORT(4000506),
    DOWNLOAD_IMAGE_ERROR(4000507),
    LOAD_LOCAL_FILEPATH_ERROR(4000508),
    GET_THUMB_IMAGE_ERROR(4000509),
    WEI_XIN_APP_MAYBE_NOT_INSTALL(4000510),
    TYPE_SHARE_FAIL(4000511),
}
