// Stand-in for the uni-app x host's Vue vapor helpers in receiver form (page or node first), as some generated renderers call them.
package io.dcloud.uniappxv.vue

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniPage

fun <T> UniPage.elementFactory(function: (UniPage) -> T, useCache: Boolean = false): () -> T = elementFactory(this, function, useCache)

fun <T> UniPage.nativeViewFactory(function: (UniPage) -> Array<T>, useCache: Boolean = false): () -> Array<T> = nativeViewFactory(this, function, useCache)

fun UniPage.createElementIf(function: () -> Boolean, function2: () -> Any?, function3: (() -> Any?)? = null): Any = createElementIf(this, function, function2, function3)

fun UniPage.createNativeViewIf(function: () -> Boolean, function2: () -> Any?, function3: (() -> Any?)? = null): Any = createNativeViewIf(this, function, function2, function3)

fun UniPage.createElementFor(source: () -> Any?, render: (Any, Any?, Number) -> Any?, getKey: ((Any, Any?, Number) -> Any?)? = null, flags: Int = 0): Any =
    createElementFor(this, source, render, getKey, flags)

fun UniPage.createNativeViewFor(source: () -> Any?, render: (Any, Any?, Number) -> Any?, getKey: ((Any, Any?, Number) -> Any?)? = null, flags: Int = 0): Any =
    createNativeViewFor(this, source, render, getKey, flags)

fun UniPage.createElementSlot(name: String, props: Any?): Any = createElementSlot(this, name, props)

fun UniPage.createNativeViewSlot(name: String, props: Any?): Any = createNativeViewSlot(this, name, props)

fun UniPage.createElementComponentWithFallback(component: Any?, props: Any? = null, slots: Any? = null): Any = createElementComponentWithFallback(this, component, props, slots)

fun UniPage.createNativeViewComponentWithFallback(component: Any?, props: Any? = null, slots: Any? = null): Any =
    createNativeViewComponentWithFallback(this, component, props, slots)

fun Any?.childElement(): UniElement = childElement(this)

fun Any?.nextElement(): UniElement = nextElement(this)

fun Any?.setElementText(value: Any?) = setElementText(this, value)

fun Any?.setElementInsertionState(anchor: Any?) = setElementInsertionState(this, anchor)

fun Any?.toVueForItemKey(): Any? = toVueForItemKey(this)
