package uts.sdk.modules.DCloudUniArrayBufferToBase64

import android.util.Base64
import io.dcloud.uts.ArrayBuffer

fun arrayBufferToBase64(arrayBuffer: ArrayBuffer): String = Base64.encodeToString(arrayBuffer.bytes, Base64.NO_WRAP)
