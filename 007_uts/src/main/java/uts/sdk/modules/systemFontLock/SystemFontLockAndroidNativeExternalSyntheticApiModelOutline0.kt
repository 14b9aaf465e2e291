/*
 * Declares an empty abstract class with no members or behavior.
 */
package uts.sdk.modules.systemFontLock

abstract class SystemFontLockAndroidNativeExternalSyntheticApiModelOutline0 {
}
