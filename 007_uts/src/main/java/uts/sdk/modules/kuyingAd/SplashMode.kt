/*
 * Two ways a splash session runs, stored in SplashSession.mode.
 */
package uts.sdk.modules.kuyingAd

internal enum class SplashMode {
    PRELOAD,
    LOAD_AND_SHOW
}
