/*
 * Holds the options for a WebViewContext loadData call: a required data string with optional
 * baseURL, mimeType and encoding, filled from script JSON by UniUTSMethodRegister.
 */
package uts.sdk.modules.DCloudUniWebView

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class UniWebViewContextLoadDataOptions(_data: String, _baseURL: String? = null, _mimeType: String? = null, _encoding: String? = null) : UTSObject() {
    @JsonNotNull open var data: String = _data
    open var baseURL: String? = null
    open var mimeType: String? = null
    open var encoding: String? = null
    init {
        data = _data
        baseURL = _baseURL
        mimeType = _mimeType
        encoding = _encoding
    }
}
