package uts.sdk.modules.deviceReport

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 设备标识快照字段。
 */
open class DeviceIdentifierSnapshot(
    @JsonNotNull
    var imei: String,
    @JsonNotNull
    var oaid: String,
    @JsonNotNull
    var androidId: String,
    @JsonNotNull
    var idfa: String,
    @JsonNotNull
    var model: String,
    @JsonNotNull
    var brand: String,
    @JsonNotNull
    var osVersion: String,
    @JsonNotNull
    var ext: String,
    /** iOS 投放归因；仅 iOS 有值 */
    var attribution: Boolean? = null,
    /** iOS 投放归因组织 ID */
    var orgId: Number? = null,
    var campaignId: Number? = null,
    var conversionType: String? = null,
    var clickDate: String? = null,
    var adGroupId: Number? = null,
    var countryOrRegion: String? = null,
    var keywordId: Number? = null,
) : UTSObject() {}
