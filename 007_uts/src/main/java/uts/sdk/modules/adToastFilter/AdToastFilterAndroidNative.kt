package uts.sdk.modules.adToastFilter

import android.app.Application
import android.widget.Toast
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy

/**
 * 拦截广告 SDK 弹出的 Toast：Toast 的通知服务被换成一层代理，调用栈里有广告 SDK 的入队请求被丢弃，
 * 应用自己的 Toast 照常显示。
 */
object AdToastFilterAndroidNative {
    private val AD_SDK_PACKAGES = arrayOf("com.anythink.", "com.smartdigimkt.", "com.kc.openset.", "com.jd.ad.")

    @Volatile
    private var installed = false

    /** Idempotent and never throws; DeviceReportApplication calls it before and after the host start. */
    @JvmStatic
    fun install(application: Application) {
        if (installed) return
        try {
            val getService = Toast::class.java.getDeclaredMethod("getService").apply { isAccessible = true }
            val service = getService.invoke(null) ?: return
            val serviceType = Class.forName("android.app.INotificationManager")
            val filter = Proxy.newProxyInstance(serviceType.classLoader, arrayOf(serviceType)) { _, method, args ->
                if (method.name.startsWith("enqueue") && method.name.endsWith("Toast") && isAdToast(Throwable().stackTrace)) {
                    return@newProxyInstance null
                }
                try {
                    method.invoke(service, *(args ?: emptyArray()))
                } catch (e: InvocationTargetException) {
                    throw e.targetException
                }
            }
            Toast::class.java.getDeclaredField("sService").apply { isAccessible = true }.set(null, filter)
            installed = true
        } catch (_: Throwable) {
            // 系统不允许替换时不过滤
        }
    }

    /** A toast counts as an ad toast when a frame of an ad SDK package raised it. */
    @JvmStatic
    fun isAdToast(stack: Array<StackTraceElement>): Boolean =
        stack.any { frame -> AD_SDK_PACKAGES.any { frame.className.startsWith(it) } }
}
