/*
 * Loads a library class by name through reflection and asks it whether the device supports OAID.
 * If so, it requests the OAID with a dynamic proxy standing in for the library's callback
 * interface. Every exit path goes through finishOnce, whether it is the callback, an error, an
 * exception or the 8-second timeout. finishOnce posts to the main thread, so onComplete runs there
 * once, with a trimmed non-empty value or null.
 */
package uts.sdk.modules.deviceReport

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/**
 * MSA 无结果时通过开源 Android_CN_OAID 库（反射调用）获取 OAID。
 */
object OaidFallbackHelper {

	private const val TAG = "DeviceReport"

	private const val DEVICE_ID_CLASS = "com.github.gzuliyujiang.oaid.DeviceID"
	private const val GETTER_CLASS = "com.github.gzuliyujiang.oaid.IGetter"
	private const val ASYNC_TIMEOUT_MS = 8000L

	fun fetchViaOpenSource(
		context: Context,
		trace: (String?) -> Unit,
		onComplete: (String?) -> Unit,
	) {
		trace("开始 Android_CN_OAID 异步获取 OAID")
		val finished = AtomicBoolean(false)
		val mainHandler = Handler(Looper.getMainLooper())
		val timeoutRef = Ref.ObjectRef<Runnable>()

		// Removing the pending timeout first lets a callback result cancel it. The compareAndSet
		// then drops any later result, e.g. a callback that arrives after the timeout has already
		// finished.
		fun finishOnce(result: String?) {
			mainHandler.post {
				timeoutRef.element?.let { mainHandler.removeCallbacks(it) }
				if (!finished.compareAndSet(false, true)) return@post
				val trimmed = result?.trim()
				onComplete(if (!trimmed.isNullOrEmpty()) trimmed else null)
			}
		}

		try {
			val classLoader = context.classLoader
			val deviceIdClass = Class.forName(DEVICE_ID_CLASS, true, classLoader)
			// The cast to Boolean throws if the call returns anything else, and the catch below
			// turns that into a null result.
			val supported = deviceIdClass
				.getMethod("supportedOAID", Context::class.java)
				.invoke(null, context) as Boolean
			if (!supported) {
				trace("supportedOAID=false，设备不支持 OAID（Android_CN_OAID）")
				finishOnce(null)
				return
			}

			val asyncTimeout = Runnable {
				if (finished.get()) return@Runnable
				trace("异步获取超时 ${ASYNC_TIMEOUT_MS}ms")
				finishOnce(null)
			}
			timeoutRef.element = asyncTimeout
			mainHandler.postDelayed(asyncTimeout, ASYNC_TIMEOUT_MS)

			val getterClass = Class.forName(GETTER_CLASS, true, classLoader)
			val getter = Proxy.newProxyInstance(
				classLoader,
				arrayOf(getterClass),
			) { _, method, args ->
				when (method.name) {
					"onOAIDGetComplete" -> {
						val raw = (args?.getOrNull(0) as? String)?.trim()
						trace(if (!raw.isNullOrEmpty()) "onOAIDGetComplete len=${raw.length}" else "onOAIDGetComplete 返回空值")
						finishOnce(raw)
						null
					}
					"onOAIDGetError" -> {
						val error = args?.getOrNull(0) as? Throwable
						trace("onOAIDGetError ${error?.let { formatThrowable(it) } ?: "unknown"}")
						Log.w(TAG, "CN_OAID onOAIDGetError", error)
						finishOnce(null)
						null
					}
					else -> null
				}
			}

			deviceIdClass
				.getMethod("getOAID", Context::class.java, getterClass)
				.invoke(null, context, getter)
		} catch (e: Throwable) {
			trace("调用异常: ${formatThrowable(e)}")
			Log.e(TAG, "CN_OAID 调用异常", e)
			finishOnce(null)
		}
	}

	private fun formatThrowable(error: Throwable): String {
		// Reflective calls wrap the library's own exception in InvocationTargetException, so its
		// cause carries the useful message.
		val invocation = error as? InvocationTargetException
		val root = invocation?.cause ?: error
		return root.message ?: root.javaClass.simpleName
	}
}
