/*
 * Holds the zip file path and the target path for a synchronous unzip; JSON requires both.
 */
package uts.sdk.modules.DCloudUniFileSystemManager

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class UnzipSyncOptions (
    @JsonNotNull
    open var zipFilePath: String,
    @JsonNotNull
    open var targetPath: String
) : UTSObject()
