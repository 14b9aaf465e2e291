/*
 * Offers one static helper that casts any value to a screenshot callback; null or other types make
 * the cast throw.
 */
package uts.sdk.modules.autoBookkeeping

import android.accessibilityservice.AccessibilityService

internal abstract class AutoBookkeepingAccessibilityServiceExternalSyntheticApiModelOutline1 {
    companion object {
        @JvmStatic
        fun m(m: Any?): AccessibilityService.TakeScreenshotCallback = (m as AccessibilityService.TakeScreenshotCallback)
    }
}
