package uts.sdk.modules.autoBookkeeping

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * The phone maker's family, its keep-alive settings pages (autostart, battery) and the hints that
 * tell the user where they are. A vendor page that does not resolve falls back to app details.
 */
object AutoBookkeepingVendorKeepAlive {
	private val AUTOSTART_PAGES = mapOf(
		AutoBookkeepingDeviceFamily.XIAOMI to listOf("com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity"),
		AutoBookkeepingDeviceFamily.HUAWEI to listOf("com.huawei.systemmanager/com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
		AutoBookkeepingDeviceFamily.HONOR to listOf("com.hihonor.systemmanager/com.hihonor.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
		AutoBookkeepingDeviceFamily.OPPO to listOf("com.coloros.safecenter/com.coloros.safecenter.permission.startup.StartupAppListActivity"),
		AutoBookkeepingDeviceFamily.ONEPLUS to listOf("com.oneplus.security/com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"),
		AutoBookkeepingDeviceFamily.REALME to listOf("com.coloros.safecenter/com.coloros.safecenter.permission.startup.StartupAppListActivity"),
		AutoBookkeepingDeviceFamily.VIVO to listOf("com.vivo.permissionmanager/com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
		AutoBookkeepingDeviceFamily.MEIZU to listOf("com.meizu.safe/com.meizu.safe.permission.SmartBGActivity")
	)
	private val BATTERY_PAGES = mapOf(
		AutoBookkeepingDeviceFamily.XIAOMI to listOf("com.miui.powerkeeper/com.miui.powerkeeper.ui.HiddenAppsConfigActivity"),
		AutoBookkeepingDeviceFamily.HUAWEI to listOf("com.huawei.systemmanager/com.huawei.systemmanager.power.ui.HwPowerManagerActivity"),
		AutoBookkeepingDeviceFamily.HONOR to listOf("com.hihonor.systemmanager/com.hihonor.systemmanager.power.ui.HwPowerManagerActivity"),
		AutoBookkeepingDeviceFamily.VIVO to listOf("com.iqoo.secure/com.iqoo.secure.ui.phoneoptimize.BgPowerManagerActivity"),
		AutoBookkeepingDeviceFamily.SAMSUNG to listOf("com.samsung.android.lool/com.samsung.android.sm.battery.ui.BatteryActivity")
	)

	fun deviceFamily(): AutoBookkeepingDeviceFamily {
		val name = "${Build.MANUFACTURER ?: ""} ${Build.BRAND ?: ""}".lowercase()
		return when {
			listOf("xiaomi", "redmi", "poco").any { name.contains(it) } -> AutoBookkeepingDeviceFamily.XIAOMI
			name.contains("huawei") -> AutoBookkeepingDeviceFamily.HUAWEI
			name.contains("honor") -> AutoBookkeepingDeviceFamily.HONOR
			name.contains("oneplus") -> AutoBookkeepingDeviceFamily.ONEPLUS
			name.contains("realme") -> AutoBookkeepingDeviceFamily.REALME
			name.contains("oppo") -> AutoBookkeepingDeviceFamily.OPPO
			name.contains("vivo") || name.contains("iqoo") -> AutoBookkeepingDeviceFamily.VIVO
			name.contains("samsung") -> AutoBookkeepingDeviceFamily.SAMSUNG
			name.contains("meizu") -> AutoBookkeepingDeviceFamily.MEIZU
			else -> AutoBookkeepingDeviceFamily.OTHER
		}
	}

	fun isHuaweiFamily(): Boolean = deviceFamily().let {
		it == AutoBookkeepingDeviceFamily.HUAWEI || it == AutoBookkeepingDeviceFamily.HONOR
	}

	fun batteryOptRomHint(): String = when (deviceFamily()) {
		AutoBookkeepingDeviceFamily.XIAOMI -> "设置 > 应用设置 > 应用管理 > 鲸鲨记账 > 省电策略 > 无限制"
		AutoBookkeepingDeviceFamily.HUAWEI, AutoBookkeepingDeviceFamily.HONOR -> "设置 > 电池 > 更多电池设置 > 休眠时始终保持网络连接"
		AutoBookkeepingDeviceFamily.OPPO, AutoBookkeepingDeviceFamily.ONEPLUS, AutoBookkeepingDeviceFamily.REALME -> "设置 > 电池 > 应用耗电管理 > 鲸鲨记账 > 允许后台运行"
		AutoBookkeepingDeviceFamily.VIVO -> "设置 > 电池 > 后台耗电管理 > 鲸鲨记账 > 允许后台高耗电"
		AutoBookkeepingDeviceFamily.SAMSUNG -> "设置 > 电池 > 后台使用限制 > 从未休眠的应用 > 添加鲸鲨记账"
		AutoBookkeepingDeviceFamily.MEIZU -> "手机管家 > 省电模式 > 后台耗电管理 > 鲸鲨记账 > 允许后台运行"
		AutoBookkeepingDeviceFamily.OTHER -> "设置 > 应用 > 鲸鲨记账 > 电池 > 不限制"
	}

	fun autostartRomHint(): String = when (deviceFamily()) {
		AutoBookkeepingDeviceFamily.XIAOMI -> "手机管家 > 应用管理 > 权限 > 自启动管理 > 鲸鲨记账"
		AutoBookkeepingDeviceFamily.HUAWEI, AutoBookkeepingDeviceFamily.HONOR -> "手机管家 > 应用启动管理 > 鲸鲨记账 > 手动管理"
		AutoBookkeepingDeviceFamily.OPPO, AutoBookkeepingDeviceFamily.ONEPLUS, AutoBookkeepingDeviceFamily.REALME -> "设置 > 应用 > 自启动 > 鲸鲨记账"
		AutoBookkeepingDeviceFamily.VIVO -> "i管家 > 应用管理 > 权限管理 > 自启动 > 鲸鲨记账"
		AutoBookkeepingDeviceFamily.SAMSUNG -> "设置 > 应用程序 > 鲸鲨记账 > 电池 > 允许后台活动"
		AutoBookkeepingDeviceFamily.MEIZU -> "手机管家 > 权限管理 > 后台管理 > 鲸鲨记账"
		AutoBookkeepingDeviceFamily.OTHER -> "设置 > 应用 > 鲸鲨记账 > 允许自启动"
	}

	fun huaweiStartupPathHint(): String = "手机管家 > 应用启动管理 > 关闭鲸鲨记账的「自动管理」，打开自启动、关联启动、后台活动"

	fun honorStartupPathHint(): String = "设置 > 应用和服务 > 应用启动管理 > 关闭鲸鲨记账的「自动管理」，打开三项手动开关"

	fun lockBackgroundHint(family: AutoBookkeepingDeviceFamily): String = when (family) {
		AutoBookkeepingDeviceFamily.XIAOMI, AutoBookkeepingDeviceFamily.VIVO, AutoBookkeepingDeviceFamily.MEIZU -> "打开最近任务，下拉鲸鲨记账的卡片加锁"
		AutoBookkeepingDeviceFamily.HUAWEI, AutoBookkeepingDeviceFamily.HONOR -> "打开最近任务，下拉鲸鲨记账的卡片出现锁形图标"
		AutoBookkeepingDeviceFamily.OPPO, AutoBookkeepingDeviceFamily.ONEPLUS, AutoBookkeepingDeviceFamily.REALME -> "打开最近任务，点卡片右上角菜单选择「锁定」"
		AutoBookkeepingDeviceFamily.SAMSUNG -> "打开最近任务，点鲸鲨记账图标选择「锁定此应用」"
		AutoBookkeepingDeviceFamily.OTHER -> "打开最近任务，将鲸鲨记账锁定在后台"
	}

	fun openAutostartSettings(context: Context): Boolean =
		openFirstResolvable(context, AUTOSTART_PAGES[deviceFamily()].orEmpty()) || openAppDetailsSettings(context)

	fun openBatteryOptSettings(context: Context): Boolean =
		openFirstResolvable(context, BATTERY_PAGES[deviceFamily()].orEmpty()) || openAppDetailsSettings(context)

	fun openAppDetailsSettings(context: Context): Boolean =
		start(context, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${context.packageName}")))

	private fun openFirstResolvable(context: Context, components: List<String>): Boolean =
		components.any { flat ->
			val component = ComponentName.unflattenFromString(flat) ?: return@any false
			// Only a page this phone has: getActivityInfo throws for a missing one.
			runCatching { context.packageManager.getActivityInfo(component, 0) }.isSuccess &&
				start(context, Intent().setComponent(component))
		}

	private fun start(context: Context, intent: Intent): Boolean = runCatching {
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
		true
	}.getOrDefault(false)
}
