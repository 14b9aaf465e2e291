/*
 * Provides a static helper that assigns the given fontWeightAdjustment to a Configuration and does
 * nothing beyond that one assignment.
 */
package uts.sdk.modules.systemFontLock

import android.content.res.Configuration

abstract class SystemFontLockAndroidNativeExternalSyntheticApiModelOutline1 {
    companion object {
        @JvmStatic
        fun setFontWeightAdjustment(
            receiver: Configuration,
            fontWeightAdjustment: Int
        ) {
                receiver.fontWeightAdjustment = fontWeightAdjustment
        }
    }
}
