/*
 * A read-only list of the ids 0 until exclusiveUpperBound that stores nothing; get(i) returns i
 * after a bounds check.
 */
package io.dcloud.uniappxv.vue.dynamic

import kotlin.collections.AbstractList

internal class TemplateRenderFactoryIdList(private val exclusiveUpperBound: Int) :
    AbstractList<Int>() {
    override val size: Int
        get() = exclusiveUpperBound

    override fun get(index: Int): Int {
        if (index !in 0 until exclusiveUpperBound) {
            throw IndexOutOfBoundsException("Index: $index, Size: $exclusiveUpperBound")
        }
        return index
    }
}
