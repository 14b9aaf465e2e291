package app

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.deviceReport.DeviceIdentifierSnapshot
import uts.sdk.modules.privacyCompliance.TrackingAuthorizationResult
import uts.sdk.modules.systemFontLock.SystemFontLockAndroidHook
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SmallModulesTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun appMoveToBackgroundMovesTheTaskBack() {
        val controller = Host.launch().windowFocusChanged(true)
        assertEquals(Unit, Host.call("app-move-to-background", 0))
        Host.idle(100)
        assertTrue(shadowOf(controller.get()).isTaskMovedToBack)
    }

    @Test
    fun systemFontLockForcesScaleOne() {
        val resources = app.resources
        val scaled = Configuration(resources.configuration).apply { fontScale = 1.3f }
        resources.updateConfiguration(scaled, resources.displayMetrics)
        Host.call("system-font-lock", 2)
        assertEquals(1.0f, resources.configuration.fontScale)

        resources.updateConfiguration(scaled, resources.displayMetrics)
        val hook = Host.call("system-font-lock", 0) as SystemFontLockAndroidHook
        Host.call("system-font-lock", 1, hook, app)
        assertEquals(1.0f, resources.configuration.fontScale)
    }

    @Test
    fun flutterLegacyStorageReadsAndDeletesTheBox() {
        val dir = File(app.applicationInfo.dataDir, "app_flutter").apply { mkdirs() }
        File(dir, "BxStorage.gs").writeText("{\"token\":\"t\"}")
        File(dir, "BxStorage.bak").writeText("{}")
        assertEquals("{\"token\":\"t\"}", Host.call("flutter-legacy-storage", 0))
        Host.call("flutter-legacy-storage", 1)
        assertFalse(File(dir, "BxStorage.gs").exists() || File(dir, "BxStorage.bak").exists())
        assertEquals("", Host.call("flutter-legacy-storage", 0))
    }

    @Test
    fun deviceInfoReadsNavigationAndExtendsUnderTheBar() {
        val activity = Host.launch().get()
        assertEquals(true, Host.call("device-info", 0))
        assertEquals("ok:device-info:app-android", Host.call("device-info", 1))
        Settings.Secure.putInt(app.contentResolver, "navigation_mode", 0)
        assertEquals(0, Host.call("device-info", 2))
        // A vendor gesture flag wins over navigation_mode.
        Settings.Global.putInt(app.contentResolver, "force_fsg_nav_bar", 1)
        assertEquals(2, Host.call("device-info", 2))
        assertTrue(Host.call("device-info", 3) in listOf(0, 1))
        Host.call("device-info", 4)
        assertEquals(Color.TRANSPARENT, activity.window.navigationBarColor)
        assertFalse(activity.window.isNavigationBarContrastEnforced)
    }

    @Test
    fun deepLinkRoutesFromLaunchQueueAndListener() {
        val controller = Host.launch("jingshajizhang://Record/?from=widget")
        assertEquals("ok:deep-link:app-android:intent-resume-hook", Host.call("deep-link", 1))
        assertEquals("record", Host.call("deep-link", 2))
        assertNull(Host.call("deep-link", 2))
        assertNull(Host.call("deep-link", 3))

        val routes = Recorder()
        Host.call("deep-link", 4, routes)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("jingshajizhang://budget_manage#top"))).pause().resume()
        assertEquals(listOf(listOf<Any?>("budget_manage")), routes.calls)

        Host.call("deep-link", 5)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("jingshajizhang://unknown"))).pause().resume()
        assertEquals(1, routes.calls.size)
        assertEquals("home", Host.call("deep-link", 3))
    }

    @Test
    fun settingsAndSchemaOpenTheRightIntents() {
        val activity = Host.launch().get()
        assertEquals(true, Host.call("system-location-settings", 0))
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        Host.call("uts-openSchema", 0, "https://example.com/help")
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://example.com/help", view.dataString)
        assertEquals(true, Host.call("uts-openSchema", 1, "jingshajizhang://home"))
        assertEquals(false, Host.call("uts-openSchema", 1, "nosuchscheme://x"))
    }

    @Test
    fun privacyAgreementRoundTripAndTracking() {
        assertEquals("ready:privacy-compliance:app-android", Host.call("privacy-compliance", 1))
        assertEquals(false, Host.call("privacy-compliance", 3))
        Host.call("privacy-compliance", 2, true)
        assertEquals(true, Host.call("privacy-compliance", 3))
        assertTrue(app.getSharedPreferences("privacy_compliance", Context.MODE_PRIVATE).getBoolean("has_agreed_privacy", false))
        assertEquals(-1, Host.call("privacy-compliance", 4))
        val result = Recorder()
        Host.call("privacy-compliance", 5, result)
        assertEquals("not_supported", (result.calls.single().single() as TrackingAuthorizationResult).code)
    }

    @Test
    fun deviceReportGatesIdentifiersAndCachesOaid() {
        Host.call("device-report", 1, Host.call("device-report", 0), app)
        assertEquals(true, Host.call("device-report", 2))
        assertEquals("ready:device-report:app-android", Host.call("device-report", 3))
        // The DIE key is a placeholder, so encryption fails and answers "".
        assertEquals("", Host.call("device-report", 4, "{}"))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2")
        assertEquals("", (Host.call("device-report", 5, false) as DeviceIdentifierSnapshot).androidId)
        assertEquals("a1b2", (Host.call("device-report", 5, true) as DeviceIdentifierSnapshot).androidId)

        val oaid = Recorder()
        Host.call("device-report", 6, true, oaid)
        Host.idle(9000)
        assertEquals(listOf(listOf<Any?>("")), oaid.calls)
        app.getSharedPreferences("oaid_cache", Context.MODE_PRIVATE).edit().putString("cached_oaid", "oaid-1").commit()
        assertNull(Host.call("device-report", 7, false))
        assertEquals("oaid-1", Host.call("device-report", 7, true))
        Host.call("device-report", 6, false, oaid)
        Host.call("device-report", 6, true, oaid)
        assertEquals(listOf("", "", "oaid-1"), oaid.calls.map { it.single() })
        Host.call("device-report", 8)
        assertNull(Host.call("device-report", 7, true))
    }
}
