/*
 * Asks for one storage permission, taken from the extra or defaulting to write external storage,
 * and reports a single granted or denied outcome through
 * AlbumSaveAndroidNative.onLegacyPermissionResult before finishing. The completed flag keeps that
 * report to one call: finishWithResult sets it, and onDestroy reports false only when the activity
 * is finishing without having reported.
 */
package uts.sdk.modules.albumSave

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * 旧版存储权限请求页，结果回传给 AlbumSaveAndroidNative。
 */
class AlbumSavePermissionActivity : Activity() {
  private var completed: Boolean = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val permission = intent.getStringExtra(EXTRA_PERMISSION) ?: Manifest.permission.WRITE_EXTERNAL_STORAGE
    // Already granted: report true at once without showing a dialog.
    if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
      finishWithResult(true)
      return
    }
    requestPermissions(arrayOf(permission), REQUEST_WRITE_PERMISSION)
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    if (requestCode != REQUEST_WRITE_PERMISSION) return
    // An empty grantResults counts as denied; only the first entry is read because exactly one
    // permission is requested.
    val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
    finishWithResult(granted)
  }

  override fun onDestroy() {
    // The isFinishing check skips destruction for a configuration change, so a rotation does not
    // report false while the dialog is pending.
    if (!completed && isFinishing) {
      AlbumSaveAndroidNative.onLegacyPermissionResult(false)
    }
    super.onDestroy()
  }

  private fun finishWithResult(granted: Boolean) {
    if (completed) return
    completed = true
    AlbumSaveAndroidNative.onLegacyPermissionResult(granted)
    finish()
  }

  companion object {
    const val EXTRA_PERMISSION = "extra_permission"
    /**
     * Only results carrying this code are handled in onRequestPermissionsResult; any other code is
     * ignored.
     */
    private const val REQUEST_WRITE_PERMISSION = 7301
  }
}
