// Stand-in for the uni-app x host's Android context holder: app context, the uni activity and its listeners.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import androidx.core.content.FileProvider
import io.dcloud.uniappxv.runtime.UniActivityCallback
import io.dcloud.uniappxv.runtime.UniActivityLifeCycleCallback
import io.dcloud.uniappxv.runtime.UniActivityParams
import java.io.File

object UTSAndroid {
    private var context: Context? = null
    private var activity: Activity? = null
    private val resumeListeners = ArrayList<() -> Unit>()
    private val permissionRequests = HashMap<Int, (Array<out String>, IntArray) -> Unit>()
    private var nextRequestCode = 0x5500
    private val activityCallbacks = ArrayList<UniActivityCallback>()
    private val lifeCycleCallbacks = ArrayList<Pair<String, UniActivityLifeCycleCallback>>()

    @get:JvmName("appContextValue")
    val appContext: Context?
        get() = context

    @get:JvmName("uniActivityValue")
    val uniActivity: Activity?
        get() = activity

    fun getAppContext(): Context? = context

    fun getUniActivity(): Activity? = activity

    /** The activity of the top page on the page stack. */
    fun getTopPageActivity(): Activity? = io.dcloud.uniappxv.ActivityPage.stack.lastOrNull()?.activity ?: activity

    /** The app's cache directory. */
    fun getAppCachePath(): String? = context?.cacheDir?.path

    fun setAppContext(value: Context) {
        context = value
    }

    fun setUniActivity(value: Activity?) {
        activity = value
    }

    fun onAppActivityResume(listener: () -> Unit) {
        resumeListeners.add(listener)
    }

    fun dispatchActivityResume() {
        resumeListeners.toList().forEach { it() }
    }

    fun onActivityCallback(callback: UniActivityCallback) {
        activityCallbacks.add(callback)
    }

    fun offActivityCallback(callback: UniActivityCallback) {
        activityCallbacks.remove(callback)
    }

    /** [callback] follows the lifecycle of the activity showing the page of [route]. */
    fun onActivityCallback(callback: UniActivityLifeCycleCallback, route: String) {
        lifeCycleCallbacks.add(route to callback)
    }

    fun offActivityCallback(callback: UniActivityLifeCycleCallback) {
        lifeCycleCallbacks.removeAll { it.second === callback }
    }

    fun dispatchActivityLifeCycle(route: String, event: (UniActivityLifeCycleCallback, UniActivityParams) -> Unit) {
        lifeCycleCallbacks.filter { it.first == route }.forEach { event(it.second, UniActivityParams()) }
    }

    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityCallbacks.toList().forEach { it.onActivityResult(UniActivityParams(), requestCode, resultCode, data) }
    }

    /** An app path ("_doc/a.png", "file:///...") as an absolute file path. */
    fun convert2AbsFullPath(path: String): String {
        val plain = path.removePrefix("file://")
        if (plain.startsWith("/")) return plain
        return context?.let { File(it.filesDir, plain).absolutePath } ?: plain
    }

    /** A content:// uri of [file] through the host's file provider, for other apps to read. */
    fun getFileProviderUri(file: File): Uri = FileProvider.getUriForFile(context!!, context!!.packageName + ".dc.fileprovider", file)

    /** The host's task queues by name ("io": a background thread; else the main looper). */
    fun getDispatcher(name: String?): UTSTaskDispatcher = UTSTaskDispatcher(name == "io")

    fun checkSystemPermissionGranted(activity: Activity, permissions: UTSArray<String>): Boolean =
        permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    /** Asks for [permissions]; [success] gets (true, granted) when all are granted, else [fail] gets (false, denied). */
    fun requestSystemPermission(
        activity: Activity,
        permissions: UTSArray<String>,
        success: (Boolean, UTSArray<String>) -> Unit,
        fail: (Boolean, UTSArray<String>) -> Unit,
        showRequestPermissionTip: Boolean = false
    ) {
        val requestCode = nextRequestCode++
        permissionRequests[requestCode] = { asked, results ->
            // Empty results mean the request was cancelled: every permission counts as denied.
            val granted = asked.filterIndexed { i, _ -> results[i] == PackageManager.PERMISSION_GRANTED }
            val denied = permissions.filter { it !in granted }
            if (denied.isEmpty()) success(true, permissions) else fail(false, _uA(*denied.toTypedArray()))
        }
        activity.requestPermissions(permissions.toTypedArray(), requestCode)
    }

    fun dispatchPermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        permissionRequests.remove(requestCode)?.invoke(permissions, grantResults)
    }

    /** A CSS colour (#rgb, #rrggbb, #aarrggbb, rgb(), rgba() or a name) as an Android colour; [defaultColor] when it is none. */
    fun convertToNativeColor(color: String, defaultColor: Int): Int {
        val text = color.trim().lowercase()
        val parts = Regex("^rgba?\\((.*)\\)$").find(text)?.groupValues?.get(1)?.split(",")?.map { it.trim() }
        return try {
            when {
                parts != null -> Color.argb(if (parts.size > 3) (parts[3].toFloat() * 255).toInt() else 255, parts[0].toInt(), parts[1].toInt(), parts[2].toInt())
                text.length == 4 && text.startsWith("#") -> Color.parseColor("#" + text.drop(1).map { "$it$it" }.joinToString(""))
                else -> Color.parseColor(text)
            }
        } catch (e: IllegalArgumentException) {
            defaultColor
        }
    }

    /** A CSS colour as an Android colour; it throws IllegalArgumentException when the text is none. */
    fun colorWithString(color: String): Int {
        val value = convertToNativeColor(color, 0)
        // Only text that is no colour gives back either default.
        if (value == 0 && convertToNativeColor(color, 1) == 1) throw IllegalArgumentException("Unknown color: $color")
        return value
    }

    /** The script's `typeof` of a value. */
    fun `typeof`(value: Any?): String = when (value) {
        null -> "object"
        is Boolean -> "boolean"
        is String -> "string"
        is Number -> "number"
        is Function<*> -> "function"
        else -> "object"
    }

    /** The system navigation: "gestureIndicator" under gesture navigation, else "navigationBar". */
    fun getNavigationMode(): String =
        if (Settings.Secure.getInt(context?.contentResolver, "navigation_mode", 0) == 2) "gestureIndicator" else "navigationBar"

    /** The typeface of a font family, as the system resolves its name. */
    fun getFontFamily(family: String): android.graphics.Typeface? = android.graphics.Typeface.create(family, android.graphics.Typeface.NORMAL)

    /** The script's release of a native instance it held; the instance table of this stand-in keeps no other state of it. */
    fun destroyInstance(instance: Any) {
    }

    fun gotoSystemPermissionActivity(activity: Activity, permissions: UTSArray<String>) {
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName)))
    }
}

/** A task queue of the host: tasks run on a background thread or on the main looper. */
class UTSTaskDispatcher(private val background: Boolean) {
    fun async(task: (Any?) -> Unit, param: Any? = null) {
        if (background) Thread { task(param) }.start() else android.os.Handler(android.os.Looper.getMainLooper()).post { task(param) }
    }
}
