/*
 * Bridges Kotlin and a JS engine through a swappable native interface: invoke calls a named JS
 * method for an app, and registered Kotlin callables can be run back by app id and closure id
 * through dispatchClosure. Outgoing arguments pass through preprocessArgsForNative, which turns
 * callables into ClosureReference entries in a per-app AppClosureRegistry and JSAble values into
 * JSObjectArgReference. Values coming back pass through normalizeResult, which widens numbers to
 * Double and boxes primitive arrays. A registry is created on the first registration for an app
 * and is dropped when release empties it or clearApp removes it; either path also frees the
 * closure's native function handle. Every native call goes through the natives field, so a host
 * can replace it before use.
 */
package io.dcloud.uniappxv.js_invoke

import android.os.Looper

import io.dcloud.uniappxv.HostEngine
import io.dcloud.uts.UTSJSONObject

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

object JSMethodInvoke {
    /**
     * Alternative to a Kotlin Function type; invokeCallable calls it directly with the spread
     * arguments, with no reflection or per-parameter conversion.
     */
    fun interface Closure {
        fun invoke(vararg args: Any?): Any?
    }

    /**
     * Applied in dispatchClosure after the arguments are normalized; returning null keeps the
     * normalized arguments unchanged.
     */
    fun interface ClosureArgsConverter {
        fun convert(args: Array<Any?>): Array<Any?>?
    }

    /**
     * Passed to native code in place of a JSAble argument; nativeHandle is never 0 because
     * toJSObjectArgReference rejects 0.
     */
    class JSObjectArgReference(
        val appId: Int,
        val nativeHandle: Long
    )

    /**
     * Each method locks on the registry instance; the outer registries map is thread-safe.
     */
    class AppClosureRegistry {
        /**
         * Keyed by closure id; each callable instance appears at most once because register scans
         * for it first.
         */
        val closures = mutableMapOf<Int, ClosureReference>()

        /**
         * Starts at 1 and only grows, so 0 is never an id and ids are not reused: register A gets
         * 1, B gets 2, release 1, then register C gets 3.
         */
        var nextClosureId: Int = 1

        @Synchronized
        fun register(appId: Int, callable: Any): ClosureReference {
            // The same callable instance always maps to the same closure id.
            for (closure in closures.values) {
                // Identity comparison, so two distinct lambda instances with the same body get
                // separate ids; the scan is linear in the number of closures.
                if (closure.callable === callable) {
                    return closure
                }
            }

            val closureId = nextClosureId
            nextClosureId += 1

            val reference = ClosureReference(
                appId = appId,
                closureId = closureId,
                callable = callable,
            )
            closures[closureId] = reference
            return reference
        }

        @Synchronized
        fun get(closureId: Int): ClosureReference? {
            return closures[closureId]
        }

        @Synchronized
        fun release(closureId: Int): ClosureReference? {
            return closures.remove(closureId)
        }

        @Synchronized
        fun release(callable: Any): ClosureReference? {
            // The iterator's remove lets the entry be deleted mid-iteration; only the first match
            // is removed, which is enough because register stores each instance once.
            val iterator = closures.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (entry.value.callable === callable) {
                    iterator.remove()
                    return entry.value
                }
            }

            return null
        }

        @Synchronized
        fun clear(): List<ClosureReference> {
            // The snapshot is taken before clearing so the caller can still free each reference's
            // native function handle.
            val references = closures.values.toList()
            closures.clear()
            return references
        }

        @Synchronized
        fun isEmpty(): Boolean {
            return closures.isEmpty()
        }
    }

    class ClosureReference(
        val appId: Int,
        val closureId: Int,
        val callable: Any,
    ) {
        /**
         * Volatile because setClosureArgsConverter writes it outside the registry lock while
         * dispatchClosure reads it.
         */
        @Volatile
        var argsConverter: ClosureArgsConverter? = null
        /**
         * 0 means there is no native handle to free; every release path resets it to 0 before
         * calling releaseClosureHandle.
         */
        var nativeFunctionHandle: Long = 0
    }

    /**
     * One registry per app id, present only between the first registerClosure for that app and the
     * moment release empties it or clearApp removes it.
     */
    private val registries = ConcurrentHashMap<Int, AppClosureRegistry>()

    fun invokeNativeMethod(appId: Int, methodName: String, args: Array<Any?>): Any? {
        return natives.invokeUniJSMethod(appId, methodName, args)
    }

    private fun registerClosure(appId: Int, callable: Any): ClosureReference {
        lateinit var reference: ClosureReference
        // compute runs atomically for the key, so the computeIfPresent in release cannot drop an
        // empty registry between its creation here and the registration; the block always runs, so
        // reference is set on return.
        registries.compute(appId) { _, current ->
            val registry = current ?: AppClosureRegistry()
            reference = registry.register(appId, callable)
            registry
        }
        return reference
    }

    @JvmStatic
    fun dispatchClosure(appId: Int, closureId: Int, vararg args: Any?): Any? {
        // Lookup failures are thrown before the try, so they reach the caller as
        // IllegalArgumentException, not wrapped.
        val registry = registries[appId]
        if (registry == null) {
            throw IllegalArgumentException("Closure registry not found for appId=$appId")
        }

        val reference = registry.get(closureId)
        if (reference == null) {
            throw IllegalArgumentException("Closure not found for appId=$appId closureId=$closureId")
        }

        val result = try {
            val converter = reference.argsConverter
            val convertedArgs = if (converter != null) {
                // Arguments are normalized first, so the converter sees JS-shaped values: an Int 3
                // arrives as 3.0 and a Unit as null.
                val rawArgs = Array<Any?>(args.size) { index ->
                    normalizeResult(args[index])
                }
                converter.convert(rawArgs) ?: rawArgs
            } else {
                Array<Any?>(args.size) { index ->
                    normalizeResult(args[index])
                }
            }
            // Failures in normalizing, converting or calling the callable are all wrapped in
            // JSMethodInvokeException with the ids.
            invokeCallable(reference.callable, convertedArgs)
        } catch (error: Throwable) {
            throw JSMethodInvokeException(
                "Failed to invoke Kotlin closure for appId=$appId closureId=$closureId",
                error,
            )
        }
        // The result is normalized outside the try, so an unsupported result type escapes as a
        // plain IllegalArgumentException.
        return normalizeResult(result)
    }

    @JvmStatic
    fun getClosureId(appId: Int, closure: Any): Int {
        if (appId < 0) {
            throw IllegalArgumentException("appId must be >= 0")
        }

        if (closure !is Closure && closure !is Function<*>) {
            throw IllegalArgumentException("Unsupported Kotlin callable type: ${closure::class.java.name}")
        }

        // Registering the same instance again returns the id it already has.
        return registerClosure(appId, closure).closureId
    }

    @JvmStatic
    fun invoke(appId: Int, methodName: String, vararg args: Any?): Any? {
        if (appId < 0) {
            throw IllegalArgumentException("appId must be >= 0")
        }
        if (methodName.isBlank()) {
            throw IllegalArgumentException("methodName must not be blank")
        }

        // Arguments are converted before the app lookup, so callables in them are registered even
        // if the lookup then fails.
        val preparedArgs = preprocessArgsForNative(appId, args)

        try {
            val appEntry = HostEngine.findAppById(appId)
                ?: throw IllegalStateException("App not found for appId=$appId")
            if (!appEntry.engine.isJSEngine) {
                throw IllegalStateException("App is not running with JS engine for appId=$appId")
            }

            // Runs on the main thread; the result may be null, either from native code or from a
            // Unit-returning block.
            val rawResult = runOnMainThreadSync {
                invokeNativeMethod(
                    appId = appId,
                    methodName = methodName,
                    args = preparedArgs,
                )
            }
            return normalizeResult(rawResult)
        } catch (error: Throwable) {
            // Argument and state errors pass through unchanged, including the one
            // runOnMainThreadSync throws when the task never ran; anything else is wrapped with
            // the method name.
            if (error is IllegalArgumentException ||
                error is IllegalStateException
            ) {
                throw error
            }
            throw JSMethodInvokeException(
                "Failed to invoke JS method '$methodName' for appId=$appId",
                error,
            )
        }
    }

    @JvmStatic
    fun <T> invokeTyped(appId: Int, methodName: String, resultClass: Class<T>, vararg args: Any?): T {
        // convertToType only rebuilds values for JSAble targets and returns any other mismatch as
        // is, so the unchecked cast can fail later where the caller uses the value.
        val result = invoke(appId, methodName, *args)
        @Suppress("UNCHECKED_CAST")
        return convertToType(result, resultClass) as T
    }

    /**
     * Returns silently when the app has no registry or the id is not registered.
     */
    internal fun release(appId: Int, closureId: Int) {
        if (appId < 0) {
            throw IllegalArgumentException("appId must be >= 0")
        }
        if (closureId <= 0) {
            throw IllegalArgumentException("closureId must be > 0")
        }

        val registry = registries[appId] ?: return
        val reference = registry.release(closureId) ?: return
        val nativeFunctionHandle = reference.nativeFunctionHandle
        if (nativeFunctionHandle != 0L) {
            // The handle is zeroed on the reference before the native release is called.
            reference.nativeFunctionHandle = 0
            natives.releaseClosureHandle(nativeFunctionHandle)
        }
        // Drops the registry only if it is still empty when this runs; a closure registered in the
        // meantime through compute keeps it alive.
        registries.computeIfPresent(appId) { _, currentRegistry ->
            if (currentRegistry.isEmpty()) null else currentRegistry
        }
    }

    @JvmStatic
    fun release(appId: Int, closure: Any) {
        if (appId < 0) {
            throw IllegalArgumentException("appId must be >= 0")
        }
        if (closure !is Closure && closure !is Function<*>) {
            throw IllegalArgumentException("Unsupported Kotlin callable type: ${closure::class.java.name}")
        }

        // Same flow as the id-based release, but the closure is found by identity.
        val registry = registries[appId] ?: return
        val reference = registry.release(closure) ?: return
        val nativeFunctionHandle = reference.nativeFunctionHandle
        if (nativeFunctionHandle != 0L) {
            reference.nativeFunctionHandle = 0
            natives.releaseClosureHandle(nativeFunctionHandle)
        }
        registries.computeIfPresent(appId) { _, currentRegistry ->
            if (currentRegistry.isEmpty()) null else currentRegistry
        }
    }

    internal fun clearApp(appId: Int) {
        // Native JS object handles for the app are cleared first, even when the app has no closure
        // registry.
        natives.clearAppJSObjectHandles(appId)
        // The registry is removed from the map before it is cleared, so a later registration for
        // this app starts a fresh registry.
        val registry = registries.remove(appId) ?: return
        for (reference in registry.clear()) {
            val nativeFunctionHandle = reference.nativeFunctionHandle
            if (nativeFunctionHandle != 0L) {
                reference.nativeFunctionHandle = 0
                natives.releaseClosureHandle(nativeFunctionHandle)
            }
        }
    }

    @JvmStatic
    fun setClosureArgsConverter(appId: Int, closureId: Int, converter: ClosureArgsConverter?) {
        if (appId < 0) {
            throw IllegalArgumentException("appId must be >= 0")
        }
        if (closureId <= 0) {
            throw IllegalArgumentException("closureId must be > 0")
        }

        val registry = registries[appId]
        val reference = registry?.get(closureId)
        if (reference == null) {
            throw IllegalArgumentException("Closure not found for appId=$appId closureId=$closureId")
        }

        // Passing null removes the converter, and dispatchClosure then uses the normalized
        // arguments as they are.
        reference.argsConverter = converter
    }

    @JvmStatic
    fun setClosureArgsConverter(appId: Int, closure: Any, converter: ClosureArgsConverter?) {
        if (appId < 0) {
            throw IllegalArgumentException("appId must be >= 0")
        }
        if (closure !is Closure && closure !is Function<*>) {
            throw IllegalArgumentException("Unsupported Kotlin callable type: ${closure::class.java.name}")
        }

        // Unlike the id-based overload, this registers the callable if needed, so it never fails
        // because the closure is unknown.
        val reference = registerClosure(appId, closure)
        reference.argsConverter = converter
    }

    /**
     * One converted element per input, in the same order.
     */
    internal fun preprocessArgsForNative(appId: Int, args: Array<out Any?>): Array<Any?> {
        return Array<Any?>(args.size) { index ->
            convertArgument(appId, args[index])
        }
    }

    private fun convertArgument(appId: Int, arg: Any?): Any? {
        if (arg == null) {
            return null
        }

        // Numbers keep their type here; only results are widened to Double.
        if (arg is Boolean || arg is String || arg is Number) {
            return arg
        }
        // A Char becomes a one-character String.
        if (arg is Char) {
            return arg.toString()
        }
        if (arg is JSAble) {
            return toJSObjectArgReference(appId, arg)
        }
        // Callables are handed to native code as registered closure references.
        if (arg is Closure) {
            // The ClosureReference object itself is passed to native code, not just its id.
            return registerClosure(appId, arg)
        }
        if (arg is Function<*>) {
            return registerClosure(appId, arg)
        }
        // Object arrays are converted element by element; primitive arrays below pass through
        // untouched.
        if (arg is Array<*>) {
            return Array<Any?>(arg.size) { index ->
                convertArgument(appId, arg[index])
            }
        }

        when (arg) {
            is ByteArray -> return arg
            is ShortArray -> return arg
            is IntArray -> return arg
            is LongArray -> return arg
            is FloatArray -> return arg
            is DoubleArray -> return arg
            is BooleanArray -> return arg
            is CharArray -> return arg
        }

        // Checked before the general Map and Iterable branches; its toMap result gets the same key
        // check and recursive conversion.
        if (arg is UTSJSONObject) {
            return convertMap(appId, arg.toMap())
        }

        // Any Iterable becomes an Array: listOf(1, 'a') becomes arrayOf(1, "a").
        if (arg is Iterable<*>) {
            val values = mutableListOf<Any?>()
            for (element in arg) {
                values += convertArgument(appId, element)
            }
            return values.toTypedArray()
        }

        // Key order is kept, because convertMap builds a LinkedHashMap.
        if (arg is Map<*, *>) {
            return convertMap(appId, arg)
        }

        throw IllegalArgumentException("Unsupported JS invoke argument type: ${arg::class.java.name}")
    }

    /**
     * The return type is nullable, but the function either returns a reference or throws.
     */
    private fun toJSObjectArgReference(appId: Int, arg: JSAble): JSObjectArgReference? {
        val nativeHandle = arg.nativeHandle
        if (nativeHandle == 0L) {
            throw IllegalArgumentException("JSAble argument ${arg::class.java.name} has invalid nativeHandle=0")
        }
        return JSObjectArgReference(
            appId = appId,
            nativeHandle = nativeHandle,
        )
    }

    private fun convertMap(appId: Int, input: Map<*, *>): LinkedHashMap<String, Any?> {
        val result = LinkedHashMap<String, Any?>(input.size)
        for ((key, value) in input) {
            // Keys are not coerced; a single non-String key rejects the whole map.
            val stringKey = key as? String
            if (stringKey == null) {
                throw IllegalArgumentException("JS invoke map keys must be String")
            }
            result[stringKey] = convertArgument(appId, value)
        }
        return result
    }

    /** The host's native JS bridge: JNI by default; a host without the native library sets its own. */
    interface Natives {
        fun invokeUniJSMethod(appId: Int, methodName: String, args: Array<Any?>): Any?
        fun releaseClosureHandle(handle: Long)
        fun releaseJSObjectHandle(handle: Long)
        fun clearAppJSObjectHandles(appId: Int)
        /**
         * runOnMainThreadSync below expects the task to have run by the time this returns, and
         * throws otherwise.
         */
        fun runOnMainThreadSync(task: Runnable)
    }

    @Volatile
    var natives: Natives = object : Natives {
        override fun invokeUniJSMethod(appId: Int, methodName: String, args: Array<Any?>) = nativeInvokeUniJSMethod(appId, methodName, args)
        override fun releaseClosureHandle(handle: Long) = nativeReleaseClosureHandle(handle)
        override fun releaseJSObjectHandle(handle: Long) = nativeReleaseJSObjectHandle(handle)
        override fun clearAppJSObjectHandles(appId: Int) = nativeClearAppJSObjectHandles(appId)
        override fun runOnMainThreadSync(task: Runnable) = nativeRunOnMainThreadSync(task)
    }

    /**
     * These JNI functions need their native library loaded before the first call, or the JVM
     * throws UnsatisfiedLinkError.
     */
    @JvmStatic
    private external fun nativeInvokeUniJSMethod(appId: Int, methodName: String, args: Array<Any?>): Any?

    @JvmStatic
    private external fun nativeReleaseClosureHandle(handle: Long)

    @JvmStatic
    private external fun nativeReleaseJSObjectHandle(handle: Long)

    @JvmStatic
    private external fun nativeClearAppJSObjectHandles(appId: Int)

    @JvmStatic
    private external fun nativeRunOnMainThreadSync(task: Runnable)

    // Runs the block on the main thread through the native bridge and hands back its result or error.
    internal fun <T> runOnMainThreadSync(block: () -> T): T? {
        // On the main thread the block runs inline, with no native call.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return block()
        }

        // The block's outcome is carried back to the calling thread through these holders.
        val resultRef = AtomicReference<T?>()
        val errorRef = AtomicReference<Throwable?>()
        val completed = AtomicBoolean(false)

        natives.runOnMainThreadSync(Runnable {
            try {
                resultRef.set(block())
            } catch (error: Throwable) {
                errorRef.set(error)
            } finally {
                completed.set(true)
            }
        })

        // If the flag is still false after the native call returns, the task was not run.
        if (!completed.get()) {
            throw IllegalStateException("Native main-thread task was not executed")
        }

        // An error from the block is rethrown as is on the calling thread.
        errorRef.get()?.let { throw it }
        return resultRef.get()
    }

    private fun invokeCallable(callable: Any, args: Array<Any?>): Any? {
        if (callable is Closure) {
            return callable.invoke(*args)
        }
        if (callable is Function<*>) {
            return invokeKotlinFunction(callable, args)
        }
        throw IllegalArgumentException("Unsupported Kotlin callable type: ${callable::class.java.name}")
    }

    // Calls the "invoke" overload with the most parameters via reflection.
    internal fun invokeKotlinFunction(callable: Function<*>, args: Array<Any?>): Any? {
        // Ties on parameter count go to whichever method getMethods lists first, and the JVM does
        // not fix that order.
        val method = callable::class.java.methods
            .filter { it.name == "invoke" }
            .maxByOrNull { it.parameterCount }
            ?: throw IllegalArgumentException("Unsupported Kotlin function type: ${callable::class.java.name}")

        method.isAccessible = true
        val parameterCount = method.parameterCount
        // The array is sized by the method, not by args: extra arguments are dropped and missing
        // ones become null, so a two-parameter function called with one argument gets (arg0,
        // null).
        val invokeArgs = Array<Any?>(parameterCount) { index ->
            val arg = args.getOrNull(index)
            val targetType = method.parameterTypes[index]
            val converted = if (arg == null) {
                null
            } else {
                convertToType(arg, targetType) ?: arg
            }
            converted
        }

        // A null passed to a primitive parameter makes Method.invoke throw, and dispatchClosure
        // wraps that error.
        return method.invoke(callable, *invokeArgs)
    }

    internal fun normalizeResult(value: Any?): Any? {
        if (value == null) {
            return null
        }

        // Unit becomes null, so functions that return nothing give null to JS.
        if (value is Unit) {
            return null
        }

        if (value is Boolean || value is String) {
            return value
        }

        // Every number becomes a Double: Int 5 becomes 5.0, and a Long above 2^53 can lose
        // precision.
        if (value is Number) {
            return value.toDouble()
        }

        if (value is JSAble) {
            // A JSAble is returned unchanged but registered with JSAbleHandleWatcher.
            JSAbleHandleWatcher.watch(value)
            return value
        }

        if (value is Array<*>) {
            return Array<Any?>(value.size) { index ->
                normalizeResult(value[index])
            }
        }

        // Primitive arrays become boxed arrays: numeric elements as Double, booleans unchanged,
        // chars as one-character Strings.
        when (value) {
            is ByteArray -> return Array(value.size) { value[it].toDouble() }
            is ShortArray -> return Array(value.size) { value[it].toDouble() }
            is IntArray -> return Array(value.size) { value[it].toDouble() }
            is LongArray -> return Array(value.size) { value[it].toDouble() }
            is FloatArray -> return Array(value.size) { value[it].toDouble() }
            is DoubleArray -> return Array(value.size) { value[it] }
            is BooleanArray -> return Array(value.size) { value[it] }
            is CharArray -> return Array(value.size) { value[it].toString() }
        }

        // A new map is built with String keys and normalized values; a single non-String key
        // rejects the result.
        if (value is Map<*, *>) {
            val result = mutableMapOf<String, Any?>()
            for ((key, item) in value) {
                val stringKey = key as? String
                if (stringKey == null) {
                    throw IllegalArgumentException("JS result map keys must be String")
                }
                result[stringKey] = normalizeResult(item)
            }
            return result
        }

        // Any type not handled above, such as a Char, is rejected.
        throw IllegalArgumentException("Unsupported JS result type: ${value::class.java.name}")
    }

    /**
     * Returns null instead of throwing when the app or the closure is not registered.
     */
    internal fun getRegisteredClosure(appId: Int, closureId: Int): Any? {
        if (appId < 0) {
            throw IllegalArgumentException("appId must be >= 0")
        }
        if (closureId <= 0) {
            throw IllegalArgumentException("closureId must be > 0")
        }

        val registry = registries[appId] ?: return null
        return registry.get(closureId)?.callable
    }

    internal fun extractJSObjectNativeHandle(value: Any?): Long? {
        if (value is JSAble) {
            // A zero handle counts as no handle.
            return value.nativeHandle.takeIf { it != 0L }
        }
        // Otherwise only a map tagged as a jsObject counts; its handle may be a Number or a
        // numeric String, so "42" gives 42 and "abc" gives null.
        val map = value as? Map<*, *> ?: return null
        if (map["__dc_uni_type"] != "jsObject") {
            return null
        }

        val raw = map["__dc_uni_nativeHandle"]
        return when (raw) {
            is Number -> raw.toLong()
            is String -> raw.toLongOrNull()
            else -> null
        }
    }

    internal fun releaseJSObjectHandle(handle: Long) {
        // Zero is treated as no handle and never reaches native code.
        if (handle == 0L) {
            return
        }
        natives.releaseJSObjectHandle(handle)
    }

    // Wraps a JS object handle into a new instance of the requested JSAble type when needed.
    private fun convertToType(value: Any?, targetType: Class<*>): Any? {
        if (value == null) {
            return null
        }

        val target = targetType
        // A value that already has the target type is returned as is.
        if (target.isInstance(value)) {
            return value
        }

        // Targets that are not JSAble types are never converted.
        if (!JSAble::class.java.isAssignableFrom(target)) {
            return value
        }

        // The handle comes from a JSAble directly, otherwise from the tagged map form.
        val nativeHandle = value.takeIf { it is JSAble }?.let { (it as JSAble).nativeHandle }
            ?: extractJSObjectNativeHandle(value)
        if (nativeHandle == null) {
            return value
        }
        // This check runs only once a handle has been found, so abstract targets fail only when
        // there is something to wrap.
        if (target.isInterface || java.lang.reflect.Modifier.isAbstract(target.modifiers)) {
            throw IllegalArgumentException("JSAble target type ${target.name} must be a concrete class with a no-arg constructor")
        }

        val instance = try {
            // Needs a no-arg constructor; isAccessible lets a non-public one be used.
            val constructor = target.getDeclaredConstructor()
            constructor.isAccessible = true
            constructor.newInstance()
        } catch (error: Throwable) {
            throw IllegalArgumentException("Failed to instantiate JSAble target type ${target.name}", error)
        }

        val jsAble = instance as? JSAble
        if (jsAble == null) {
            throw IllegalArgumentException("Target type ${target.name} does not implement JSAble")
        }
        // The new instance shares the source's native handle and is registered with the watcher
        // like any returned JSAble.
        jsAble.nativeHandle = nativeHandle
        JSAbleHandleWatcher.watch(jsAble)
        return instance
    }
}
