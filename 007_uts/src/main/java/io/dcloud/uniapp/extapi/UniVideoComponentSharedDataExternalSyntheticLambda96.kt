/*
 * Captures the same seven kinds of values as a no-argument function, but routes them to a
 * different helper.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

import kotlin.jvm.functions.Function0

// Forwards its captured values to UniVideoComponentSharedData when invoked.
class UniVideoComponentSharedDataExternalSyntheticLambda96(val `f$0`: Function0<Any?>, val `f$1`: UniPage, val `f$2`: UniVideoComponentSharedData, val `f$3`: VueReactivity, val `f$4`: Function0<Any?>, val `f$5`: Function0<Any?>, val `f$6`: Function0<Any?>) : Function0<Any?> {
    /**
     * Each invocation passes the fields `f$0` to `f$6` in order and returns the helper's result
     * directly.
     */
    override fun invoke(): Any? {
        return UniVideoComponentSharedData.`$r8$lambda$fa1ooFMJAtNfKVEDOOXMmbLpoEc`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`)
    }
}
