package uts.sdk.modules.DCloudUniForm

/**
 * A field the keyboard manager reports to: it gives the page's logical window height and takes the
 * keyboard height in that unit.
 */
interface UniAndroidKeyboardClient {
  fun getKeyboardLogicalWindowHeight(): Number

  fun onKeyboardHeightChangedFromManager(height: Number, duration: Number)
}
