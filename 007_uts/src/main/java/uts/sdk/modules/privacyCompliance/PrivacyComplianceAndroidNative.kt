/*
 * Stores the privacy-agreement flag as one boolean in a private SharedPreferences file, reached
 * through the application context so every caller shares the same store.
 */
package uts.sdk.modules.privacyCompliance

import android.content.Context

class PrivacyComplianceAndroidNative private constructor() {
    companion object {
        private const val PREFERENCES_NAME = "privacy_compliance"
        private const val KEY_HAS_AGREED_PRIVACY = "has_agreed_privacy"

        @JvmStatic
        fun syncPrivacyAgreement(context: Context, agreed: Boolean) {
            val preferences = context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            // Skips the write when the stored value already equals agreed. contains() is checked
            // first, so a first false is still written instead of matching the default.
            if (preferences.contains(KEY_HAS_AGREED_PRIVACY) && preferences.getBoolean(KEY_HAS_AGREED_PRIVACY, false) == agreed) {
                return
            }
            preferences.edit().putBoolean(KEY_HAS_AGREED_PRIVACY, agreed).commit()
        }

        @JvmStatic
        fun getNativePrivacyAgreement(context: Context): Boolean {
            // A missing key reads as false.
            return context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_HAS_AGREED_PRIVACY, false)
        }
    }
}
