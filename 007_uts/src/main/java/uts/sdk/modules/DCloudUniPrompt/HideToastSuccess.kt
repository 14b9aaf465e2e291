/*
 * Result object for a successful hideToast, carrying a non-null errMsg string.
 */
package uts.sdk.modules.DCloudUniPrompt

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class HideToastSuccess (
    @JsonNotNull
    var errMsg: String
) : UTSObject() {}
