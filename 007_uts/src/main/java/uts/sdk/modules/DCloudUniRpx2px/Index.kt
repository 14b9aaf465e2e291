package uts.sdk.modules.DCloudUniRpx2px

import uts.sdk.modules.DCloudUniGetSystemInfo.getWindowInfo

/** [rpx] in px: the window is 750rpx wide. */
fun rpx2px(rpx: Number): Number = rpx.toDouble() * getWindowInfo().windowWidth.toDouble() / 750
