package app

import android.widget.Toast
import org.robolectric.RuntimeEnvironment
import io.dcloud.uts.UTSAndroid
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uts.sdk.modules.adToastFilter.AdToastFilterAndroidNative
import uts.sdk.modules.deviceReport.DeviceReportApplication
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    @Config(fontScale = 1.3f)
    fun manifestApplicationRunsHooksAndRegistersModules() {
        val app = RuntimeEnvironment.getApplication() as DeviceReportApplication
        assertSame(app, UTSAndroid.getAppContext())
        // SystemFontLockAndroidHook from the manifest ran at start.
        assertTrue(app.resources.configuration.fontScale == 1.0f)
        // The toast filter replaced Toast's notification service.
        val service = Toast::class.java.getDeclaredField("sService").apply { isAccessible = true }.get(null)
        assertTrue(Proxy.isProxyClass(service.javaClass))
        Host.callFails("methodId 0 not found in module ad-toast-filter", "ad-toast-filter", 0)
        Host.callFails("methodId 0 not found in module installed-app-report", "installed-app-report", 0)
        Host.callFails("methodId 99 not found in module device-info", "device-info", 99)
        Host.callFails("isSupported parameters length error, got 1 parameters", "device-info", 0, 1)
    }

    @Test
    fun toastFilterKeepsAdSdkToastsOnly() {
        val ad = arrayOf(StackTraceElement("com.anythink.core.Toaster", "show", null, 1), StackTraceElement("android.widget.Toast", "show", null, 1))
        val own = arrayOf(StackTraceElement("uts.sdk.modules.albumSave.IndexKt", "save", null, 1))
        assertTrue(AdToastFilterAndroidNative.isAdToast(ad))
        assertFalse(AdToastFilterAndroidNative.isAdToast(own))
    }
}
