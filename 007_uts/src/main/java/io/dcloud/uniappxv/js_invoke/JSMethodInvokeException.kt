package io.dcloud.uniappxv.js_invoke

/** A failed JS call or Kotlin closure dispatch, with the failure as its cause. */
class JSMethodInvokeException(message: String, cause: Throwable) : RuntimeException(message, cause)
