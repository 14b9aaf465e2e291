// Stand-in for the uni-app x host's uni.getSystemInfoSync, with the fields native modules read.
package io.dcloud.uniapp.extapi

import android.os.Build

class GetSystemInfoResult(val model: String?, val brand: String?, val system: String?)

fun getSystemInfoSync(): GetSystemInfoResult =
    GetSystemInfoResult(Build.MODEL, Build.BRAND, "Android " + Build.VERSION.RELEASE)
