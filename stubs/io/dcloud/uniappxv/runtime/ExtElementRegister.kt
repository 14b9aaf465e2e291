// Stand-in for the uni-app x host's registry of custom elements: modules register an element class by tag, pages make elements by tag.
package io.dcloud.uniappxv.runtime

import kotlin.reflect.KClass

object ExtElementRegister {
    private val elements = HashMap<String, KClass<out UniElement>>()

    fun registerElement(name: String, cls: KClass<out UniElement>) {
        elements[name.lowercase()] = cls
    }

    /** A new element of the class registered for [name], in any letter case; null when none is. */
    fun createElement(name: String): UniElement? = elements[name.lowercase()]?.java?.getDeclaredConstructor()?.newInstance()
}
