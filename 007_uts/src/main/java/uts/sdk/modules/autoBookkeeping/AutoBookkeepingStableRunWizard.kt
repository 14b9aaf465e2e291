/*
 * Builds the ordered list of keep-alive setup steps for a device family and opens the system
 * settings page that a step's button asks for. stepsForDevice gets the family from
 * AutoBookkeepingVendorKeepAlive and passes it to stepsForFamily. For each family handled here,
 * stepsForFamily adds two family-specific steps, then appends the lock and notification steps, and
 * turns every WizardStep into a string map. When a step's button is pressed, its action string
 * goes back through openStepAction. The ACTION_ and PROCEED_ constants are the only values the
 * steps built here put in those two fields.
 */
package uts.sdk.modules.autoBookkeeping

import android.content.Context

/**
 * 保活向导分步。
 * 每步可带「打开系统页」类型，由用户点按钮跳转设置，返回后再点完成。
 */
object AutoBookkeepingStableRunWizard {
  // 向导按钮打开的是哪一页系统设置
  const val ACTION_NONE = "NONE"
  /**
   * openStepAction handles only these three actions. ACTION_NONE falls to its else branch, so
   * asking it to open a NONE step returns false and opens nothing.
   */
  const val ACTION_OPEN_AUTOSTART = "OPEN_AUTOSTART"
  const val ACTION_OPEN_BATTERY_OPT = "OPEN_BATTERY_OPT"
  const val ACTION_OPEN_APP_DETAILS = "OPEN_APP_DETAILS"

  // 用户点完系统设置后，界面按钮变成哪种完成动作
  const val PROCEED_OPENED_SETTINGS = "OPENED_SETTINGS"
  /**
   * The battery step of ONEPLUS and OTHER uses AUTO_BATTERY. AUTO_NOTIFICATION appears only on the
   * final notification step, and USER_CONFIRM_LOCK only on the lock step. Every other step uses
   * OPENED_SETTINGS.
   */
  const val PROCEED_AUTO_BATTERY = "AUTO_BATTERY"
  const val PROCEED_AUTO_NOTIFICATION = "AUTO_NOTIFICATION"
  const val PROCEED_USER_CONFIRM_LOCK = "USER_CONFIRM_LOCK"

  /**
   * Every step built in this object sets vendor to family.label. Within one list the ids are all
   * distinct, so a caller can use id as a key.
   */
  data class WizardStep(
    val vendor: String,
    val id: String,
    val title: String,
    val hint: String,
    val footer: String,
    val buttonLabel: String,
    val action: String,
    val proceedType: String,
  ) {
    fun toMap(): Map<String, String> {
      // linkedMapOf keeps insertion order, so the keys iterate in the order the fields are
      // declared. Callers read these exact key strings.
      return linkedMapOf(
        "vendor" to vendor,
        "id" to id,
        "title" to title,
        "hint" to hint,
        "footer" to footer,
        "buttonLabel" to buttonLabel,
        "action" to action,
        "proceedType" to proceedType,
      )
    }
  }

  /** 当前设备对应步骤 */
  fun stepsForDevice(): List<Map<String, String>> {
    // Nothing is cached here, so each call asks for the family again and rebuilds the whole list.
    return stepsForFamily(AutoBookkeepingVendorKeepAlive.deviceFamily())
  }

  /** 根据向导按钮的 action 打开对应系统页，返回是否成功 */
  fun openStepAction(context: Context, action: String): Boolean {
    // The result is whatever the chosen helper returns. Any unknown or empty action yields false.
    return when (action) {
      ACTION_OPEN_AUTOSTART -> AutoBookkeepingVendorKeepAlive.openAutostartSettings(context)
      ACTION_OPEN_BATTERY_OPT -> AutoBookkeepingVendorKeepAlive.openBatteryOptSettings(context)
      ACTION_OPEN_APP_DETAILS -> AutoBookkeepingVendorKeepAlive.openAppDetailsSettings(context)
      else -> false
    }
  }

  /**
   * Each branch below adds exactly two steps, and addCommonEnding then adds two more. For example,
   * XIAOMI gives four maps: xiaomi_power_policy, xiaomi_autostart, lock_background and
   * notification.
   */
  internal fun stepsForFamily(family: AutoBookkeepingDeviceFamily): List<Map<String, String>> {
    val steps = arrayListOf<WizardStep>()
    when (family) {
      // This battery step opens the battery-optimisation page and moves on with OPENED_SETTINGS.
      // The autostart step opens the autostart page.
      AutoBookkeepingDeviceFamily.XIAOMI -> {
        addTwoSettingSteps(
          steps,
          family = family,
          batteryId = "xiaomi_power_policy",
          batteryTitle = "允许后台运行",
          batteryHint = AutoBookkeepingVendorKeepAlive.batteryOptRomHint(),
          batteryFooter = "将省电策略设为「无限制」，避免后台被清理。",
          batteryButtonLabel = "去应用信息",
          batteryAction = ACTION_OPEN_BATTERY_OPT,
          batteryProceedType = PROCEED_OPENED_SETTINGS,
          autostartId = "xiaomi_autostart",
          autostartHint = AutoBookkeepingVendorKeepAlive.autostartRomHint(),
          autostartFooter = "开启鲸鲨记账的后台自启动开关。",
          autostartButtonLabel = "去自启动管理",
          autostartAction = ACTION_OPEN_AUTOSTART,
        )
      }
      AutoBookkeepingDeviceFamily.HUAWEI, AutoBookkeepingDeviceFamily.HONOR -> {
        // The prefix sets the step ids. HUAWEI gives huawei_background and huawei_autostart, and
        // HONOR gives honor_background and honor_autostart. The start-up path hint is picked by
        // the same test and shared by both steps.
        val prefix = if (family == AutoBookkeepingDeviceFamily.HUAWEI) "huawei" else "honor"
        val hint = if (family == AutoBookkeepingDeviceFamily.HUAWEI) {
          AutoBookkeepingVendorKeepAlive.huaweiStartupPathHint()
        } else {
          AutoBookkeepingVendorKeepAlive.honorStartupPathHint()
        }
        addHuaweiFamilySteps(steps, family, prefix, hint)
      }
      // Both OPPO steps use ACTION_OPEN_APP_DETAILS, so both buttons lead to the same app details
      // page.
      AutoBookkeepingDeviceFamily.OPPO -> {
        addTwoSettingSteps(
          steps,
          family = family,
          batteryId = "oppo_power_bg",
          batteryTitle = "允许后台运行",
          batteryHint = AutoBookkeepingVendorKeepAlive.batteryOptRomHint(),
          batteryFooter = "允许后台活动，避免息屏后服务被暂停。",
          batteryButtonLabel = "去应用信息",
          batteryAction = ACTION_OPEN_APP_DETAILS,
          batteryProceedType = PROCEED_OPENED_SETTINGS,
          autostartId = "oppo_autostart",
          autostartHint = AutoBookkeepingVendorKeepAlive.autostartRomHint(),
          autostartFooter = "开启自启动，便于服务在后台恢复。",
          autostartButtonLabel = "去应用信息",
          autostartAction = ACTION_OPEN_APP_DETAILS,
        )
      }
      // Matches OPPO except for the ids and the autostart step, which here opens the autostart
      // page.
      AutoBookkeepingDeviceFamily.REALME -> {
        addTwoSettingSteps(
          steps,
          family = family,
          batteryId = "realme_power_bg",
          batteryTitle = "允许后台运行",
          batteryHint = AutoBookkeepingVendorKeepAlive.batteryOptRomHint(),
          batteryFooter = "允许后台活动，避免息屏后服务被暂停。",
          batteryButtonLabel = "去应用信息",
          batteryAction = ACTION_OPEN_APP_DETAILS,
          batteryProceedType = PROCEED_OPENED_SETTINGS,
          autostartId = "realme_autostart",
          autostartHint = AutoBookkeepingVendorKeepAlive.autostartRomHint(),
          autostartFooter = "开启自启动，便于服务在后台恢复。",
          autostartButtonLabel = "去自启动管理",
          autostartAction = ACTION_OPEN_AUTOSTART,
        )
      }
      AutoBookkeepingDeviceFamily.VIVO -> {
        addTwoSettingSteps(
          steps,
          family = family,
          batteryId = "vivo_bg_power",
          batteryTitle = "允许后台运行",
          batteryHint = AutoBookkeepingVendorKeepAlive.batteryOptRomHint(),
          batteryFooter = "允许后台高耗电，避免自动记账服务被系统限制。",
          batteryButtonLabel = "去应用信息",
          batteryAction = ACTION_OPEN_APP_DETAILS,
          batteryProceedType = PROCEED_OPENED_SETTINGS,
          autostartId = "vivo_autostart",
          autostartHint = AutoBookkeepingVendorKeepAlive.autostartRomHint(),
          autostartFooter = "允许鲸鲨记账自启动。",
          autostartButtonLabel = "去自启动管理",
          autostartAction = ACTION_OPEN_AUTOSTART,
        )
      }
      // The battery step uses PROCEED_AUTO_BATTERY instead of OPENED_SETTINGS, so its completion
      // follows a different path than most brands.
      AutoBookkeepingDeviceFamily.ONEPLUS -> {
        addTwoSettingSteps(
          steps,
          family = family,
          batteryId = "oneplus_battery_opt",
          batteryTitle = "允许后台运行",
          batteryHint = AutoBookkeepingVendorKeepAlive.batteryOptRomHint(),
          batteryFooter = "部分系统更新后会重置此项，若服务中断请重新检查。",
          batteryButtonLabel = "去开启",
          batteryAction = ACTION_OPEN_BATTERY_OPT,
          batteryProceedType = PROCEED_AUTO_BATTERY,
          autostartId = "oneplus_autostart",
          autostartHint = AutoBookkeepingVendorKeepAlive.autostartRomHint(),
          autostartFooter = "不同系统版本名称可能为「自动启动」或「关联启动」。",
          autostartButtonLabel = "去自启动管理",
          autostartAction = ACTION_OPEN_AUTOSTART,
        )
      }
      // The autostart step is given the id samsung_never_sleep, but it still uses
      // ACTION_OPEN_AUTOSTART.
      AutoBookkeepingDeviceFamily.SAMSUNG -> {
        addTwoSettingSteps(
          steps,
          family = family,
          batteryId = "samsung_bg_activity",
          batteryTitle = "允许后台运行",
          batteryHint = AutoBookkeepingVendorKeepAlive.batteryOptRomHint(),
          batteryFooter = "不要选择「已优化」或「受限制」。",
          batteryButtonLabel = "去应用信息",
          batteryAction = ACTION_OPEN_APP_DETAILS,
          batteryProceedType = PROCEED_OPENED_SETTINGS,
          autostartId = "samsung_never_sleep",
          autostartHint = AutoBookkeepingVendorKeepAlive.autostartRomHint(),
          autostartFooter = "三星没有独立自启动开关，加入「永不休眠的应用」可达到对应效果。",
          autostartButtonLabel = "去电池管理",
          autostartAction = ACTION_OPEN_AUTOSTART,
        )
      }
      AutoBookkeepingDeviceFamily.MEIZU -> {
        addTwoSettingSteps(
          steps,
          family = family,
          batteryId = "meizu_standby_power",
          batteryTitle = "允许后台运行",
          batteryHint = AutoBookkeepingVendorKeepAlive.batteryOptRomHint(),
          batteryFooter = "允许待机耗电，避免后台被清理。",
          batteryButtonLabel = "去设置",
          batteryAction = ACTION_OPEN_BATTERY_OPT,
          batteryProceedType = PROCEED_OPENED_SETTINGS,
          autostartId = "meizu_autostart",
          autostartHint = AutoBookkeepingVendorKeepAlive.autostartRomHint(),
          autostartFooter = "开启自启动后返回本页继续。",
          autostartButtonLabel = "去自启动管理",
          autostartAction = ACTION_OPEN_AUTOSTART,
        )
      }
      // This is the only branch whose battery hint is a fixed literal rather than
      // batteryOptRomHint(). Together with ONEPLUS, it is one of two branches that pair
      // ACTION_OPEN_BATTERY_OPT with PROCEED_AUTO_BATTERY.
      AutoBookkeepingDeviceFamily.OTHER -> {
        addTwoSettingSteps(
          steps,
          family = family,
          batteryId = "default_battery_opt",
          batteryTitle = "允许后台运行",
          batteryHint = "设置顶部搜索「电池优化」→ 选择「所有应用」→ 鲸鲨记账 → 设为「不允许优化」",
          batteryFooter = "系统可自动检测此项，开启后才能进入下一步。",
          batteryButtonLabel = "去开启",
          batteryAction = ACTION_OPEN_BATTERY_OPT,
          batteryProceedType = PROCEED_AUTO_BATTERY,
          autostartId = "default_autostart",
          autostartHint = AutoBookkeepingVendorKeepAlive.autostartRomHint(),
          autostartFooter = "按系统提示允许自启动和后台运行。",
          autostartButtonLabel = "去设置",
          autostartAction = ACTION_OPEN_AUTOSTART,
        )
      }
    }

    // 所有保活设备共用的收尾步骤
    addCommonEnding(steps, family)
    // map keeps list order, so the caller receives the steps in the order they were added: the
    // family steps first, then lock, then notification.
    return steps.map { it.toMap() }
  }

  /** 华为/荣耀：同一项操作拆成后台 + 自启动两步 */
  private fun addHuaweiFamilySteps(
    out: MutableList<WizardStep>,
    family: AutoBookkeepingDeviceFamily,
    idPrefix: String,
    hint: String,
  ) {
    // Both Huawei-family steps share the same hint, button label, action and proceed type. Only
    // the id, title and footer tell them apart. The background step is added before the autostart
    // step.
    out.add(
      WizardStep(
        family.label,
        "${idPrefix}_background",
        "允许后台运行",
        hint,
        "关闭自动管理，先开启「允许后台活动」。",
        "去启动管理",
        ACTION_OPEN_AUTOSTART,
        PROCEED_OPENED_SETTINGS,
      ),
    )
    // The second step repeats ACTION_OPEN_AUTOSTART, so pressing either button opens the same
    // page.
    out.add(
      WizardStep(
        family.label,
        "${idPrefix}_autostart",
        "自启动",
        hint,
        "继续开启「允许自启动」和「允许关联启动」。",
        "去启动管理",
        ACTION_OPEN_AUTOSTART,
        PROCEED_OPENED_SETTINGS,
      ),
    )
  }

  /** 多数品牌：后台运行 + 自启动 两个标准步骤 */
  private fun addTwoSettingSteps(
    out: MutableList<WizardStep>,
    family: AutoBookkeepingDeviceFamily,
    batteryId: String,
    batteryTitle: String,
    batteryHint: String,
    batteryFooter: String,
    batteryButtonLabel: String,
    batteryAction: String,
    batteryProceedType: String,
    autostartId: String,
    autostartHint: String,
    autostartFooter: String,
    autostartButtonLabel: String,
    autostartAction: String,
  ) {
    // The battery step always comes first, and its title and proceed type come from the caller.
    out.add(
      WizardStep(
        family.label,
        batteryId,
        batteryTitle,
        batteryHint,
        batteryFooter,
        batteryButtonLabel,
        batteryAction,
        batteryProceedType,
      ),
    )
    // Here the title is fixed to "自启动" and the proceed type to OPENED_SETTINGS. Only the battery
    // step's proceed type can differ between brands.
    out.add(
      WizardStep(
        family.label,
        autostartId,
        "自启动",
        autostartHint,
        autostartFooter,
        autostartButtonLabel,
        autostartAction,
        PROCEED_OPENED_SETTINGS,
      ),
    )
  }

  /** 所有保活设备收尾: 锁定后台 + 通知权限 */
  private fun addCommonEnding(out: MutableList<WizardStep>, family: AutoBookkeepingDeviceFamily) {
    // The id is the same for every family, while the hint comes from lockBackgroundHint(family).
    // With ACTION_NONE, openStepAction returns false, so the step moves forward only through
    // PROCEED_USER_CONFIRM_LOCK.
    out.add(
      WizardStep(
        vendor = family.label,
        id = "lock_background",
        title = "锁定后台",
        hint = AutoBookkeepingVendorKeepAlive.lockBackgroundHint(family),
        footer = "完成后点「我已锁定」再继续。",
        buttonLabel = "未开启",
        action = ACTION_NONE,
        proceedType = PROCEED_USER_CONFIRM_LOCK,
      ),
    )
    // The notification step is always the last one added. Its hint and footer are the same
    // literals for every family.
    out.add(
      WizardStep(
        vendor = family.label,
        id = "notification",
        title = "通知权限",
        hint = "用于显示自动记账服务状态，便于及时发现服务被系统关闭。",
        footer = "开启通知权限后点「完成」。",
        buttonLabel = "未开启",
        action = ACTION_NONE,
        proceedType = PROCEED_AUTO_NOTIFICATION,
      ),
    )
  }
}
