/*
 * Provides the Android entry points of the album-save module, each resolving a UTSPromise with a
 * status string. saveImageToAlbum turns the path into an absolute one and hands off to
 * AlbumSaveAndroidNative.saveImage. requestAndroidRuntimePermissions wraps UTSAndroid's permission
 * request and uses timing to tell a denial apart from a blocked request. The settings helpers open
 * the system permission page, while batch saving always resolves "failed" and the Harmony path
 * conversion returns its input unchanged.
 */
package uts.sdk.modules.albumSave

import android.os.Build

import io.dcloud.uts.Date
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSPromise
import io.dcloud.uts._uA
import io.dcloud.uts.compareTo
import io.dcloud.uts.minus
import io.dcloud.uts.numberEquals

/**
 * A denial arriving sooner than this many milliseconds after the request is taken to mean no
 * dialog appeared, e.g. a denial after 120 ms gives "blocked" and one after 900 ms gives "denied".
 */
val PERMISSION_DIALOG_MIN_MS: Number = 400

fun resolveAndroidSourcePath(path: String): String {
  val trimmed = path.trim()
  if (trimmed.isEmpty() || trimmed.startsWith("content://")) {
    return trimmed
  }
  return try {
    // Falls back to the trimmed input when conversion gives null or blank, or throws.
    val resolved = UTSAndroid.convert2AbsFullPath(trimmed)?.trim() ?: ""
    if (resolved.isNotEmpty()) resolved else trimmed
  } catch (e: Throwable) {
    trimmed
  }
}

fun saveImageToAlbum(filePath: String): UTSPromise<String> {
  return UTSPromise { resolve, _ ->
    val activity = UTSAndroid.getUniActivity()
    val sourcePath = resolveAndroidSourcePath(filePath)
    // A missing or closing activity, or an empty path, ends in "failed" rather than a rejection.
    if (activity == null || activity.isFinishing || activity.isDestroyed || sourcePath.isEmpty()) {
      resolve("failed")
      return@UTSPromise
    }
    AlbumSaveAndroidNative.saveImage(activity, sourcePath) { result ->
      resolve(result)
    }
  }
}

fun saveImagesBatch(_paths: UTSArray<String>): UTSPromise<String> {
  return UTSPromise.resolve("failed")
}

fun isBatchAlbumSaveSupported(): Boolean = false

fun toHarmonyAlbumPath(path: String): String = path

fun requestAndroidRuntimePermissions(permissions: UTSArray<String>): UTSPromise<String> {
  return UTSPromise { resolve, _ ->
    val activity = UTSAndroid.getUniActivity()
    if (activity == null || activity.isFinishing || activity.isDestroyed || numberEquals(permissions.length, 0)) {
      // An empty list counts as granted; a non-empty list with no usable activity counts as
      // denied.
      resolve(if (numberEquals(permissions.length, 0)) "granted" else "denied")
      return@UTSPromise
    }
    val uts = UTSAndroid
    if (uts.checkSystemPermissionGranted(activity, permissions)) {
      resolve("granted")
      return@UTSPromise
    }

    // settle lets only the first callback resolve the promise, so a later grant or denial callback
    // is ignored.
    var settled = false
    fun settle(result: String) {
      if (settled) return
      settled = true
      resolve(result)
    }

    val startedAt = Date.now()
    uts.requestSystemPermission(
      activity,
      permissions,
      { allRight, _ -> settle(if (allRight) "granted" else "denied") },
      { _, _ ->
        // 回调过快说明系统未弹窗，视为已被永久拒绝
        if (Date.now() - startedAt >= PERMISSION_DIALOG_MIN_MS) {
          settle("denied")
        } else {
          settle("blocked")
        }
      },
      true
    )
  }
}

fun openAlbumSavePermissionSettings() {
  // API 33 and above checks READ_MEDIA_IMAGES; older versions check WRITE_EXTERNAL_STORAGE.
  openAndroidPermissionSettings(
    if (Build.VERSION.SDK_INT >= 33) {
      _uA<String>(
        android.Manifest.permission.READ_MEDIA_IMAGES
      )
    } else {
      _uA<String>(
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
      )
    }
  )
}

fun openAndroidPermissionSettings(permissions: UTSArray<String>) {
  val activity = UTSAndroid.getUniActivity() ?: return
  val uts = UTSAndroid
  // Does nothing without an activity or with an empty permission list.
  if (numberEquals(permissions.length, 0)) return
  uts.gotoSystemPermissionActivity(activity, permissions)
}
