// Stand-in for the uni-app x host's Vue reactive effect: a render job that a flush runs.
package io.dcloud.uniappxv.vue.reactivity

open class ReactiveEffect<T>(val fn: () -> T) {
    open fun run(): T = fn()
}
