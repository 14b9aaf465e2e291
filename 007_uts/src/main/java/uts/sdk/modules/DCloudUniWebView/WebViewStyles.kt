/*
 * Holds webview style settings whose progress value is marked not-null for JSON.
 */
package uts.sdk.modules.DCloudUniWebView

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class WebViewStyles (
    @JsonNotNull
    var progress: Any
) : UTSObject() {
}
