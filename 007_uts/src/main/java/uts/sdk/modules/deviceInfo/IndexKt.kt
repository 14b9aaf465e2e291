/*
 * Device-info functions for the UTS bridge that read navigation settings and window insets from
 * the current uni activity. readSettingsInt wraps Settings lookups and folds a missing resolver or
 * any error into -1. readOemGestureMode probes vendor-specific keys, and getNavigationMode
 * consults it before the standard navigation_mode value. Each public query returns -1 when the
 * activity is absent, finishing or destroyed, or when anything throws.
 */
@file:JvmName("IndexKt")

package uts.sdk.modules.deviceInfo

import android.content.ContentResolver
import android.os.Build
import android.provider.Settings
import android.view.WindowInsets

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.compareTo
import io.dcloud.uts.numberEquals

fun isSupported(): Boolean {
    return true
}

fun getPluginStatus(): String {
    return "ok:device-info:app-android"
}

/**
 * Reads from Settings.Secure when secure is true, otherwise from Settings.Global; a missing key
 * also yields -1 through the default.
 */
fun readSettingsInt(resolver: ContentResolver?, secure: Boolean, key: String): Number {
    if (resolver == null) {
        return -1
    }
    return try {
        if (secure) {
            Settings.Secure.getInt(resolver, key, -1)
        } else {
            Settings.Global.getInt(resolver, key, -1)
        }
    } catch (_: Throwable) {
        -1
    }
}

/** 检测各厂商的全面屏手势开关：命中返回 2，否则返回 -1 */
fun readOemGestureMode(resolver: ContentResolver?): Number {
    if (numberEquals(readSettingsInt(resolver, false, "force_fsg_nav_bar"), 1)) {
        return 2
    }
    if (readSettingsInt(resolver, true, "navigation_gesture_on") >= 1) {
        return 2
    }
    if (readSettingsInt(resolver, true, "hide_navigationbar_enable") >= 1) {
        return 2
    }
    if (numberEquals(readSettingsInt(resolver, false, "navigationbar_is_min"), 1)) {
        return 2
    }
    if (numberEquals(readSettingsInt(resolver, true, "secure_gesture_navigation"), 1)) {
        return 2
    }
    return -1
}

fun getNavigationMode(): Number {
    try {
        val activity = UTSAndroid.getUniActivity()
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            val resolver = activity.contentResolver
            // A vendor gesture flag wins and reports 2 even when navigation_mode holds a different
            // value.
            val oemMode = readOemGestureMode(resolver)
            if (numberEquals(oemMode, 2)) {
                return 2
            }
            val value = readSettingsInt(resolver, true, "navigation_mode")
            // Only 0, 1 or 2 are passed on; any other value, including the -1 default, ends in -1.
            if (value >= 0 && value <= 2) {
                return value
            }
        }
    } catch (_: Throwable) {
        // 任意异常兜底
    }
    return -1
}

/**
 * 底部是否存在可点击的虚拟导航区域（依据 `Type.tappableElement()` 的底部 inset）。
 * -1 未知/不适用；0 无；1 有。
 */
fun getVirtualNavigationState(): Number {
    try {
        // The tappableElement inset type needs API 30, so older versions report unknown.
        if (Build.VERSION.SDK_INT < 30) {
            return -1
        }
        val activity = UTSAndroid.getUniActivity()
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return -1
        }
        val window = activity.window ?: return -1
        val decor = window.decorView ?: return -1
        val root = decor.rootWindowInsets ?: return -1

        // A positive bottom inset gives 1 and zero gives 0; a null window, decor or
        // rootWindowInsets above has already returned -1.
        return if (root.getInsets(WindowInsets.Type.tappableElement()).bottom > 0) 1 else 0
    } catch (_: Throwable) {
        // 异常兜底
    }
    return -1
}

fun extendContentUnderGestureBar() {
    try {
        val activity = UTSAndroid.getUniActivity()
        // Does nothing when there is no live activity, and any error is swallowed.
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            GestureBarEdgeAndroidNative.apply(activity)
        }
    } catch (_: Throwable) {
        // 异常兜底
    }
}
