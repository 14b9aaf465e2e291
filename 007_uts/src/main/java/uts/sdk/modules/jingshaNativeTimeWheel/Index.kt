package uts.sdk.modules.jingshaNativeTimeWheel

import io.dcloud.uts.Math
import io.dcloud.uts.compareTo

/** 截断取整为 Int，负数钳到 0，用于 UTS 向 Android 桥接参数 */
fun toWheelInt(value: Number): Int {
	val rounded = Math.trunc(value)
	// For example, -2.9 truncates to -2 and is returned as 0.
	if (rounded < 0) return 0
	return rounded.toInt()
}
