// Stand-in for the uni-app x host's Vue shared helpers: the dev flag, value kinds, change checks and calls of script functions.
package io.dcloud.uniappxv.vue.shared

import io.dcloud.uts.UTSArray

const val __DEV__ = false

fun isArray(value: Any?): Boolean = value is UTSArray<*>

fun isFunction(value: Any?): Boolean = value is Function<*>

/** Whether a value differs from the old one as the script's Object.is sees it: numbers by value, objects by identity. */
fun hasChanged(value: Any?, oldValue: Any?): Boolean = when {
    value is Number && oldValue is Number -> value.toDouble() != oldValue.toDouble() && !(value.toDouble().isNaN() && oldValue.toDouble().isNaN())
    value is String || value is Boolean -> value != oldValue
    else -> value !== oldValue
}

/** Calls a function with [args], cut or padded with null to its arity. */
fun callFunction(fn: Any?, args: UTSArray<Any?>): Any? {
    val invoke = fn!!.javaClass.methods.filter { it.name == "invoke" }.maxBy { it.parameterCount }
    invoke.isAccessible = true
    return invoke.invoke(fn, *Array(invoke.parameterCount) { args.getOrNull(it) })
}
