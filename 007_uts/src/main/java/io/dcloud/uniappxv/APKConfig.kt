/*
 * Loads debug and app-id settings from the application's manifest meta-data once per process into
 * global fields. isBase triggers that load lazily, so DEBUG and DEFAULT_APPID hold their defaults
 * until initApkConfig or isBase has run.
 */
package io.dcloud.uniappxv

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils

object APKConfig {
    var DEBUG: Boolean = false
    var DEFAULT_APPID: String = ""
    var AUTO_TEST: Boolean = false
    private var initialized = false

    fun initApkConfig(context: Context) {
        if (!initialized) {
            val ai = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            ai.metaData?.let {
                if (it.containsKey("DCLOUD_DEBUG")) {
                    DEBUG = it.getBoolean("DCLOUD_DEBUG")
                }
            }
            ai.metaData?.let {
                if (it.containsKey("DCLOUD_UNI_APPID")) {
                    DEFAULT_APPID = it.getString("DCLOUD_UNI_APPID", DEFAULT_APPID)
                }
            }
            initialized = true

       // Runs only on first initialization: in this one package, a missing or empty
       // DCLOUD_UNI_APPID falls back to a fixed id.
       if (context.packageName == "io.dcloud.uniappx") {
            if (TextUtils.isEmpty(DEFAULT_APPID)) {
                DEFAULT_APPID ="__UNI__uniappx" // 未配置appid时默认使用uniappx
            }
       }

        }
    }

    fun isBase(context: Context): Boolean {
        if (!initialized){
            initApkConfig(context)
        }
        return DEBUG && context.packageName == "io.dcloud.uniappx"
    }
}
