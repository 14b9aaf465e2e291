/*
 * Forwards event bus calls for the current app to the JS methods $on, $once, $off and $emit
 * through JSMethodInvoke, after each call resolves the appId from HostEngine.currentApp. Callbacks
 * are registered as closures with a numeric closure id. A converter registered for that id turns
 * every JSAble argument into a UTSJSONObject before the callback runs. The id returned by on or
 * once can be passed to off later to look up the closure, unregister it and release it.
 */
package io.dcloud.uniappxv.js_invoke

import io.dcloud.uniappxv.HostEngine
import io.dcloud.uts.UTSJSONObject

public object Emitter {
	// Calls the `invoke` overload with the most parameters; missing arguments are passed as null.
	private fun invokeFunction(function: Function<*>, args: Array<out Any?>): Any? {
		val method = function::class.java.methods
			.filter { it.name == "invoke" }
			.maxByOrNull { it.parameterCount }
			?: throw IllegalArgumentException("Unsupported Kotlin function type: ${function::class.java.name}")

		method.isAccessible = true
		// Arguments past the parameter count are dropped, and missing ones become null. For
		// example, three args passed to a two-parameter invoke keep the first two, and one arg
		// leaves the second parameter null.
		val finalArgs = Array(method.parameterCount) { index -> args.getOrNull(index) }
		return method.invoke(function, *finalArgs)
	}

	private fun normalizeEmitterCallbackArgs(args: Array<Any?>): Array<Any?> {
		// Builds a new array, so the caller's array is not changed. Each JSAble is wrapped in a
		// ProxyJSAble over its native handle and turned into a map, and all other values pass
		// through as they are.
		return Array(args.size) { index ->
			when (val arg = args[index]) {
				is JSAble -> UTSJSONObject(ProxyJSAble(arg.nativeHandle).toMap())
				else -> arg
			}
		}
	}

	public fun on(eventName: String, callback: Function<*>): Number {
		if (eventName.isBlank()) {
			throw IllegalArgumentException("eventName must not be blank")
		}
		val assemblyId = when (val app = HostEngine.currentApp) {
			null -> {
				throw IllegalStateException("Emitter requires an active UniApp to resolve appId")
			}
			else -> {
				app.appId
			}
		}
		val closureId = JSMethodInvoke.getClosureId(assemblyId, callback)
		try {
			JSMethodInvoke.setClosureArgsConverter(assemblyId, closureId, object : JSMethodInvoke.ClosureArgsConverter {
				override fun convert(args: Array<Any?>): Array<Any?> {
					return normalizeEmitterCallbackArgs(args)
				}
			})
			JSMethodInvoke.invoke(assemblyId, "\$on", eventName, callback)
			return closureId
		} catch (t: Throwable) {
			JSMethodInvoke.release(assemblyId, callback)
			throw t
		}
	}

	public fun once(eventName: String, callback: Function<*>): Number {
		if (eventName.isBlank()) {
			throw IllegalArgumentException("eventName must not be blank")
		}
		val assemblyId = when (val app = HostEngine.currentApp) {
			null -> {
				throw IllegalStateException("Emitter requires an active UniApp to resolve appId")
			}
			else -> {
				app.appId
			}
		}
		// The wrapper releases itself after its first call.
		lateinit var wrapper: JSMethodInvoke.Closure
		wrapper = JSMethodInvoke.Closure { args ->
			try {
				invokeFunction(callback, args)
			} finally {
				JSMethodInvoke.release(assemblyId, wrapper)
			}
		}
		val closureId = JSMethodInvoke.getClosureId(assemblyId, wrapper)
		try {
			JSMethodInvoke.setClosureArgsConverter(assemblyId, closureId, object : JSMethodInvoke.ClosureArgsConverter {
				override fun convert(args: Array<Any?>): Array<Any?> {
					return normalizeEmitterCallbackArgs(args)
				}
			})
			JSMethodInvoke.invoke(assemblyId, "\$once", eventName, wrapper)
			return closureId
		} catch (t: Throwable) {
			JSMethodInvoke.release(assemblyId, wrapper)
			throw t
		}
	}

	public fun off(eventName: String, callback: Any? = null) {
		if (eventName.isBlank()) {
			throw IllegalArgumentException("eventName must not be blank")
		}
		val assemblyId = when (val app = HostEngine.currentApp) {
			null -> {
				throw IllegalStateException("Emitter requires an active UniApp to resolve appId")
			}
			else -> {
				app.appId
			}
		}
		when (callback) {
			null -> {
				JSMethodInvoke.invoke(assemblyId, "\$off", eventName)
			}
			is Number -> {
				val closureId = callback.toInt()
				// An unknown id returns quietly without calling $off.
				val closure = JSMethodInvoke.getRegisteredClosure(assemblyId, closureId) ?: return
				JSMethodInvoke.invoke(assemblyId, "\$off", eventName, closure)
				JSMethodInvoke.release(assemblyId, closureId)
			}
			is JSMethodInvoke.Closure, is Function<*> -> {
				JSMethodInvoke.invoke(assemblyId, "\$off", eventName, callback)
				JSMethodInvoke.release(assemblyId, callback)
			}
			else -> {
				throw IllegalArgumentException("Unsupported emitter callback type: ${callback::class.java.name}")
			}
		}
	}

	public fun emit(eventName: String, vararg args: Any?) {
		if (eventName.isBlank()) {
			throw IllegalArgumentException("eventName must not be blank")
		}
		// The args are spread, so each value is passed as its own argument after eventName.
		when (val app = HostEngine.currentApp) {
			null -> {
				throw IllegalStateException("Emitter requires an active UniApp to resolve appId")
			}
			else -> JSMethodInvoke.invoke(
				app.appId,
				"\$emit",
				eventName,
				*args
			)
		}
	}
}
