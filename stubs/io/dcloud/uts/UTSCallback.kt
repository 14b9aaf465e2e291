// Stand-in for the uni-app x host's handle on a script function passed to native code.
package io.dcloud.uts

abstract class UTSCallback {
    /** Native wrapper the module caches for this function. */
    var fnJS: Any? = null

    abstract operator fun invoke(vararg args: Any?): Any?
}
