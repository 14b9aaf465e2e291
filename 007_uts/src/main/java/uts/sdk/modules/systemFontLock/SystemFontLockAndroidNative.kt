/*
 * Keeps text from following the system font settings. It forces fontScale to 1, clears any font
 * weight adjustment and sets the legacy scaledDensity equal to density. install applies the lock
 * once and registers callbacks that reapply it on configuration changes and on each activity's
 * creation and resume. apply covers a context and its application context.
 */
package uts.sdk.modules.systemFontLock

import android.app.Application
import android.app.Activity
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.DisplayMetrics

/**
 * 将应用内 fontScale 固定为 1，避免系统字体设置导致界面按比例放大。
 */
class SystemFontLockAndroidNative private constructor() {
    companion object {
        private const val TARGET_FONT_SCALE = 1.0f
        /**
         * Set by the first install, so later calls only reapply the lock and do not register the
         * callbacks again.
         */
        private var callbacksRegistered = false

        @JvmStatic
        fun install(application: Application) {
            // Runs before the guard, so a repeated install still locks the current configuration.
            apply(application)
            if (callbacksRegistered) {
                return
            }
            callbacksRegistered = true

            application.registerComponentCallbacks(object : ComponentCallbacks {
                override fun onConfigurationChanged(newConfig: Configuration) {
                    apply(application)
                }

                override fun onLowMemory() = Unit
            })

            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: android.os.Bundle?) {
                    apply(activity)
                }

                override fun onActivityStarted(activity: Activity) = Unit
                // Resume is hooked as well as create, so an activity is locked again each time it
                // is resumed.
                override fun onActivityResumed(activity: Activity) = apply(activity)
                override fun onActivityPaused(activity: Activity) = Unit
                override fun onActivityStopped(activity: Activity) = Unit
                override fun onActivitySaveInstanceState(activity: Activity, outState: android.os.Bundle) = Unit
                override fun onActivityDestroyed(activity: Activity) = Unit
            })
        }

        @JvmStatic
        fun apply(context: Context) {
            applyToResources(context)
            context.applicationContext?.let { applicationContext ->
                if (applicationContext !== context) {
                    applyToResources(applicationContext)
                }
            }
        }

        private fun applyToResources(context: Context) {
            val resources = context.resources ?: return
            // Works on a copy, so the live configuration is left alone unless updateConfiguration
            // runs below.
            val configuration = Configuration(resources.configuration)
            var changed = false

            if (configuration.fontScale != TARGET_FONT_SCALE) {
                configuration.fontScale = TARGET_FONT_SCALE
                changed = true
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // A LinkageError from this access is swallowed, which leaves only the fontScale
                // change.
                try {
                    val weightAdjustment = configuration.fontWeightAdjustment
                    if (weightAdjustment != 0 && weightAdjustment != Int.MAX_VALUE) {
                        configuration.fontWeightAdjustment = 0
                        changed = true
                    }
                } catch (_: LinkageError) {
                }
            }

            val displayMetrics = resources.displayMetrics
            // Before Android 14 this changes the live DisplayMetrics in place, whether or not
            // changed is set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                syncLegacyScaledDensity(displayMetrics)
            }

            if (changed) {
                // Runs only when fontScale or the weight adjustment was rewritten, so a context
                // that is already locked causes no update.
                resources.updateConfiguration(configuration, displayMetrics)
            }
        }

        private fun syncLegacyScaledDensity(metrics: DisplayMetrics) {
            if (metrics.scaledDensity != metrics.density) {
                // For example, density 3.0 with scaledDensity 3.9 (font scale 1.3) becomes 3.0, so
                // sp sizes render like dp.
                metrics.scaledDensity = metrics.density
            }
        }
    }
}
