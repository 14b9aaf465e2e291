// Stand-in for the uni-app x host's auto-registration marker and entry type.
package io.dcloud.uts.autoregister

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
annotation class UTSAutoRegister

interface UTSAutoRegisterEntry {
    fun registerMethods()
    fun registerComponents()
}
