/*
 * Exposes the DCloudUniEvent event bus as top-level members. $on, $once and $off are the module's
 * own function values, $emit forwards its arguments, and once is another name for $once.
 */
package io.dcloud.uniapp.extapi

import kotlin.Function

/**
 * 监听事件
 */
val `$on`: (eventName: String, callback: Function<*>) -> Number = uts.sdk.modules.DCloudUniEvent.`$on`

/**
 * 监听事件，只执行一次
 */
val `$once`: (eventName: String, callback: Function<*>) -> Number = uts.sdk.modules.DCloudUniEvent.`$once`

/**
 * 移除监听
 */
val `$off`: (eventName: String, callbackID: Any?) -> Unit = uts.sdk.modules.DCloudUniEvent.`$off`

/**
 * 触发事件
 */
fun `$emit`(eventName: String, vararg args: Any?) {
    // The spread operator passes args on as separate arguments, not as one array.
    return uts.sdk.modules.DCloudUniEvent.`$emit`(eventName, *args)
}

/**
 * 监听事件，只执行一次（`$once` 的别名）
 */
val once: (eventName: String, callback: Function<*>) -> Number = `$once`
