// Stand-in for the uni-app x host's uni.getSystemInfoSync: the _uni-getSystemInfo module's answer.
package io.dcloud.uniapp.extapi

import uts.sdk.modules.DCloudUniGetSystemInfo.GetSystemInfoResult

fun getSystemInfoSync(): GetSystemInfoResult = uts.sdk.modules.DCloudUniGetSystemInfo.getSystemInfoSync()
