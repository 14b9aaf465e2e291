// Stand-in for the uni-app x host's style value factory, which the host registers for bundle renders: plain values.
package io.dcloud.uniappxv.vue.dynamic

import io.dcloud.uniappxv.runtime.UniCSSTransformFunction
import io.dcloud.uniappxv.runtime.UniCSSTransitionTimingFunction
import io.dcloud.uniappxv.runtime.UniCSSUnitValue
import io.dcloud.uniappxv.runtime.UniCSSValue
import java.lang.reflect.Proxy

/**
 * Unit values are UniCSSUnitValue; transform items and timing functions their host types; lists (a transform, timing
 * functions, transition properties) are lists; every other value a UniCSSValue of its kind and arguments.
 */
val hostStyleHostFactory: ITemplateRenderStyleHostFactory = Proxy.newProxyInstance(
    ITemplateRenderStyleHostFactory::class.java.classLoader, arrayOf(ITemplateRenderStyleHostFactory::class.java),
) { proxy, method, arguments ->
    val args = arguments?.toList() ?: emptyList()
    val kind = method.name.removePrefix("create")
    when {
        method.name == "hashCode" -> System.identityHashCode(proxy)
        method.name == "equals" -> proxy === args[0]
        method.name == "toString" -> "hostStyleHostFactory"
        kind == "UniCSSUnitValue" -> UniCSSUnitValue(args[0] as Float, args[1] as Int)
        kind == "UniCSSTransform" || kind == "UniCSSTransitionTimingFunctions" -> (args[0] as List<*>).toList()
        kind == "UniCSSTransitionProperty" -> listOf(args[0])
        kind == "UniCSSTransitionProperties" -> (args[0] as IntArray).toList()
        kind.startsWith("UniCSSTransformOrigin") -> UniCSSValue(kind, args)
        kind.startsWith("UniCSSTransform") -> UniCSSTransformFunction(kind, args)
        kind.startsWith("UniCSSTransitionTimingFunction") -> UniCSSTransitionTimingFunction(kind, args)
        else -> UniCSSValue(kind, args)
    }
} as ITemplateRenderStyleHostFactory
