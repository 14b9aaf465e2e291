// Stand-in for the uni-app x host's two Vue reactivity lanes, under the names the generated renderers read.
package io.dcloud.uniappxv.vue

import io.dcloud.uniappxv.vue.reactivity.VueReactivity

val __elementVueReactivity = VueReactivity("element")
val __nativeViewVueReactivity = VueReactivity("nativeView")
val _elementVueReactivity get() = __elementVueReactivity
val _nativeViewVueReactivity get() = __nativeViewVueReactivity
