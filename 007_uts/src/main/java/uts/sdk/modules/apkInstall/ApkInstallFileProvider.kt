/*
 * A FileProvider subclass for sharing the APK; authoritySuffix gives the ending that installApk
 * appends.
 */
package uts.sdk.modules.apkInstall

import androidx.core.content.FileProvider

class ApkInstallFileProvider : FileProvider() {
    companion object {
        @JvmStatic
        fun authoritySuffix(): String = "apk.fileprovider"
    }
}
