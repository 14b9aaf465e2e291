/*
 * Installs an APK from a local path, and plays a local video in a fullscreen dialog, for an
 * Activity the caller passes in. installApk copies the source into the app cache directory and
 * turns that copy into a content URI through a FileProvider authority built from the package name
 * and ApkInstallFileProvider's suffix. It grants read access to every installer it resolves and to
 * a fixed list of installer packages, then starts an ACTION_VIEW intent. The install-permission
 * helpers check for API 26, where unknown-source installs need per-app approval. installApk and
 * openLocalVideo catch every exception and return false.
 */
package uts.sdk.modules.apkInstall

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.VideoView

import androidx.core.content.FileProvider

import java.io.File

class ApkInstallAndroidNative private constructor() {

    companion object {
        private const val APK_MIME = "application/vnd.android.package-archive"

        /** Read URI grant for the installers. */
        private val URI_GRANT_FLAGS: Int =
            Intent.FLAG_GRANT_READ_URI_PERMISSION

        /**
         * These packages are granted read access on top of those found by queryIntentActivities;
         * any exception from one grant is swallowed.
         */
        private val OEM_INSTALLERS = arrayOf(
            "com.android.packageinstaller",
            "com.google.android.packageinstaller",
            "com.oplus.packageinstaller",
            "com.oneplus.security",
            "com.coloros.safecenter",
            "com.oppo.safe",
            "com.bbk.packageinstaller",
            "com.vivo.packageinstaller",
            "com.bbk.iqoo.secure",
            "com.iqoo.secure",
            "com.miui.packageinstaller",
            "com.huawei.packageinstaller",
            "com.samsung.android.packageinstaller"
        )

        @JvmStatic
        fun canRequestPackageInstalls(activity: Activity): Boolean {
            // Below API 26 there is no per-app install permission, so the method answers true.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                return activity.packageManager.canRequestPackageInstalls()
            }
            return true
        }

        @JvmStatic
        fun openInstallPermissionSettings(activity: Activity): Boolean {
            // There is no per-app settings screen below API 26, so this returns false, the same
            // value a failure gives.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                return false
            }
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                // The package URI opens the screen for this app rather than the list of all apps.
                data = Uri.parse("package:${activity.packageName}")
            }
            // This call is not caught, so if no activity handles the intent, the exception reaches
            // the caller.
            activity.startActivity(intent)
            return true
        }

        @JvmStatic
        fun openLocalVideo(activity: Activity, filePath: String): Boolean {
            try {
                val source = File(normalizePath(filePath))
                // A missing or empty file, or a finishing Activity, returns false before any
                // dialog is created.
                if (!source.exists() || source.length() <= 0L || activity.isFinishing) {
                    return false
                }
                val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                val videoView = VideoView(activity).apply {
                    setBackgroundColor(Color.BLACK)
                }
                val mediaController = MediaController(activity).apply {
                    setAnchorView(videoView)
                }
                videoView.setMediaController(mediaController)
                videoView.setVideoPath(source.absolutePath)
                // Playback starts only once the media is prepared, and the controller is shown at
                // that point so the controls appear at once.
                videoView.setOnPreparedListener {
                    videoView.start()
                    mediaController.show()
                }
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the fullscreen dialog just closes.
                videoView.setOnErrorListener { _, _, _ ->
                    dialog.dismiss()
                    true
                }
                // Whatever closes the dialog, by back key or by error, also stops playback.
                dialog.setOnDismissListener { videoView.stopPlayback() }
                dialog.setContentView(videoView, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ))
                dialog.show()
                return true
            } catch (_: Exception) {
                return false
            }
        }

        @JvmStatic
        fun installApk(activity: Activity, filePath: String): Boolean {
            try {
                val source = File(normalizePath(filePath))
                if (!source.exists() || source.length() <= 0L) {
                    return false
                }

                // FileProvider.getUriForFile throws if this cache path is not covered by the
                // provider's path configuration, and the outer catch then returns false.
                val targetFile = File(activity.cacheDir, resolveApkFileName(source))
                // With overwrite set, copyTo deletes the target first, so copying a file onto
                // itself would destroy it; that case is skipped.
                if (source.absolutePath != targetFile.absolutePath) {
                    source.copyTo(targetFile, overwrite = true)
                }

                // For a package "com.example.app" the authority becomes
                // "com.example.app.apk.fileprovider", and it must match the authority declared for
                // the provider.
                val uri = FileProvider.getUriForFile(
                    activity,
                    "${activity.packageName}.${ApkInstallFileProvider.authoritySuffix()}",
                    targetFile
                )

                // The grants are made before startActivity, so the installer can already read the
                // URI when it opens.
                grantUriToInstallers(activity, uri)

                val intent = buildInstallIntent(uri)
                // The first attempt is made without NEW_TASK; if it throws, the intent is retried
                // with NEW_TASK, and a failure on the retry falls to the outer catch.
                try {
                    activity.startActivity(intent)
                    return true
                } catch (_: Exception) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(intent)
                    return true
                }
            } catch (_: Exception) {
                return false
            }
        }

        /**
         * The grant flag together with ClipData carries read access to whichever activity handles
         * the intent, in addition to the explicit grants.
         */
        private fun buildInstallIntent(uri: Uri): Intent {
            return Intent(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                setDataAndType(uri, APK_MIME)
                addFlags(URI_GRANT_FLAGS)
                clipData = ClipData.newRawUri("apk", uri)
            }
        }

        /**
         * MATCH_DEFAULT_ONLY lists only activities that accept CATEGORY_DEFAULT, matching the
         * category buildInstallIntent adds. A package found in both lists is simply granted twice.
         */
        private fun grantUriToInstallers(activity: Activity, uri: Uri) {
            val probe = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, APK_MIME)
            }
            val resolved = activity.packageManager.queryIntentActivities(probe, PackageManager.MATCH_DEFAULT_ONLY)
            for (info in resolved) {
                val pkg = info.activityInfo?.packageName ?: continue
                grantSafely(activity, pkg, uri)
            }
            for (pkg in OEM_INSTALLERS) {
                grantSafely(activity, pkg, uri)
            }
        }

        /**
         * A failed grant is ignored, so one bad package does not stop the grants to the rest.
         */
        private fun grantSafely(activity: Activity, packageName: String, uri: Uri) {
            try {
                activity.grantUriPermission(packageName, uri, URI_GRANT_FLAGS)
            } catch (_: Exception) {
            }
        }

        private fun normalizePath(filePath: String): String {
            return if (filePath.startsWith("file://")) {
                filePath.removePrefix("file://")
            } else {
                filePath
            }
        }

        /**
         * A name ending in ".apk" in any case, e.g. "App.APK", is kept. Any other name, e.g.
         * "update.bin", is replaced with the fixed fallback.
         */
        private fun resolveApkFileName(source: File): String {
            val original = source.name
            if (original.endsWith(".apk", ignoreCase = true) && original.isNotBlank()) {
                return original
            }
            return "jsjz-update.apk"
        }
    }
}
