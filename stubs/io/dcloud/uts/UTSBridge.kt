// Stand-in for the uni-app x host's UTS bridge: the module registry the script side calls by name and method id.
package io.dcloud.uts

object UTSBridge {
    private val modules = HashMap<String, (Number, Array<Any?>) -> Any?>()
    private val instances = ArrayList<Any>()

    /** The names of the registered modules. */
    val moduleNames: Set<String>
        get() = modules.keys

    fun registerUTSMethod(name: String, fn: (Number, Array<Any?>) -> Any?) {
        modules[name] = fn
    }

    /** Keeps a class instance the script side holds; the host hands it back as the receiver. */
    fun <T> registerJavaScriptClassInstance(instance: T): T {
        if (instance != null) instances.add(instance)
        return instance
    }

    fun instanceId(instance: Any?): Int = instances.indexOfFirst { it === instance }

    fun instanceAt(id: Int): Any = instances[id]

    /** The host's entry: calls method [methodId] of [module] as the script side does. */
    fun callMethod(module: String, methodId: Number, args: Array<Any?>): Any? {
        val fn = modules[module] ?: throw UTSError("module $module not found")
        return fn(methodId, args)
    }
}
