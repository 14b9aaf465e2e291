/*
 * Maps the device manufacturer to a LauncherOem value and answers per-launcher layout tweaks for
 * desktop widgets: item limits, row gaps, panel padding, extra text size, and whether to render at
 * the host's minimum size. Each public getter calls launcherOem() again and looks the result up in
 * a private map keyed by LauncherOem. When the OEM has no entry, the getter falls back to a fixed
 * default. No state is kept between calls, so results follow the current device only.
 */
package uts.sdk.modules.desktopWidget

import android.os.Build

object AppWidgetOemPolicy {

    /**
     * Groups manufacturers by launcher behaviour; DEFAULT covers every manufacturer string that
     * launcherOem() does not match.
     */
    enum class LauncherOem {
        DEFAULT,
        XIAOMI,
        HUAWEI,
        OPPO,
        HONOR,
        VIVO
    }

    /**
     * Settings for budget widgets, built by budgetPolicy(); without an override, spacing takes the
     * BudgetDataPanelSpacing defaults of 5, 7 and 5 dp.
     */
    data class BudgetPolicy(
        val useMinHostDimensions: Boolean,
        val dataPanelSpacing: BudgetDataPanelSpacing = BudgetDataPanelSpacing()
    )

    data class BudgetDataPanelSpacing(
        val topPaddingDp: Float = 5f,
        val bottomPaddingDp: Float = 7f,
        val categorySectionTopPaddingDp: Float = 5f
    )

    /**
     * Fallbacks returned by budgetRowGapTopDp and incomeExpenditureSmallRowGapTopDp when the OEM
     * has no entry in their maps.
     */
    private const val DEFAULT_BUDGET_ROW_GAP_TOP_DP = 5f
    private const val DEFAULT_IES_SMALL_ROW_GAP_TOP_DP = 4f

    /**
     * Only one OEM overrides the panel spacing here, and it lowers each of the three defaults by 3
     * dp.
     */
    private val budgetDataPanelSpacingByOem = mapOf(
        LauncherOem.OPPO to BudgetDataPanelSpacing(
            topPaddingDp = 2f,
            bottomPaddingDp = 4f,
            categorySectionTopPaddingDp = 2f
        )
    )

    /** 倒数日中尺寸组件按 OEM 的最大展示条数。 */
    private val countdownMediumMaxItemsByOem = mapOf(
        LauncherOem.OPPO to 4
    )

    private val incomeExpenditureCountdownComboMaxItemsByOem = mapOf(
        LauncherOem.XIAOMI to 5,
        LauncherOem.HUAWEI to 5,
        LauncherOem.HONOR to 5,
        LauncherOem.VIVO to 4
    )

    private val incomeExpenditureCountdownComboIesMaxItemsByOem = mapOf(
        LauncherOem.HUAWEI to 8,
        LauncherOem.HONOR to 8
    )

    private val incomeExpenditureMediumMaxItemsByOem = mapOf(
        LauncherOem.OPPO to 8,
        LauncherOem.HUAWEI to 8,
        LauncherOem.HONOR to 8
    )

    private val smallSquareMaxItemsByOem = mapOf(
        LauncherOem.XIAOMI to 4,
        LauncherOem.HUAWEI to 4,
        LauncherOem.HONOR to 4
    )

    /**
     * Pixels to subtract from the medium row gap; any OEM missing from this map gets 0, meaning no
     * reduction.
     */
    private val incomeExpenditureMediumRowGapReducePxByOem = mapOf(
        LauncherOem.HUAWEI to 1,
        LauncherOem.HONOR to 1
    )

    private val incomeExpenditureSmallRowGapTopDpByOem = mapOf(
        LauncherOem.XIAOMI to 2f
    )

    private val budgetRowGapTopDpByOem = mapOf(
        LauncherOem.XIAOMI to 1f
    )

    /**
     * Matching is done on the lowercased manufacturer string, so differences in letter case do not
     * matter. Several manufacturer strings map to the same LauncherOem.
     */
    fun launcherOem(): LauncherOem {
        return when (Build.MANUFACTURER.lowercase()) {
            "xiaomi", "redmi" -> LauncherOem.XIAOMI
            "huawei" -> LauncherOem.HUAWEI
            "oppo", "oneplus", "realme" -> LauncherOem.OPPO
            "honor" -> LauncherOem.HONOR
            "vivo", "iqoo" -> LauncherOem.VIVO
            else -> LauncherOem.DEFAULT
        }
    }

    /**
     * Minimum host dimensions are requested for exactly two OEMs; spacing comes from
     * budgetDataPanelSpacingByOem, or a default-constructed BudgetDataPanelSpacing for the rest.
     */
    fun budgetPolicy(): BudgetPolicy {
        val oem = launcherOem()
        return BudgetPolicy(
            useMinHostDimensions = oem == LauncherOem.XIAOMI || oem == LauncherOem.HUAWEI,
            dataPanelSpacing = budgetDataPanelSpacingByOem[oem] ?: BudgetDataPanelSpacing()
        )
    }

    /** 倒数日中尺寸组件在本机 Launcher 上的最大展示条数；未列写在表中的 OEM 为 3。 */
    fun countdownMediumMaxItems(): Int {
        return countdownMediumMaxItemsByOem[launcherOem()] ?: 3
    }

    /** 倒数日与收支组合组件在本机 Launcher 上的最大展示条数；未列写在表中的 OEM 使用默认值 3。 */
    fun incomeExpenditureCountdownComboMaxItems(): Int {
        return incomeExpenditureCountdownComboMaxItemsByOem[launcherOem()]
            ?: 3
    }

    /** 倒数日 IES 组合组件在 Huawei/Honor 上的专用条数；未列写的 OEM 为 6。 */
    fun incomeExpenditureCountdownComboIesMaxItems(): Int {
        return incomeExpenditureCountdownComboIesMaxItemsByOem[launcherOem()] ?: 6
    }

    /** 收支中尺寸组件在特定 OEM 上的最大展示条数；未列写时为 6。 */
    fun incomeExpenditureMediumMaxItems(): Int {
        return incomeExpenditureMediumMaxItemsByOem[launcherOem()] ?: 6
    }

    /** 收支小尺寸组件在特定 OEM 上的最大展示条数；未列写时为 3。 */
    fun incomeExpenditureSmallMaxItems(): Int {
        // Reads the same smallSquareMaxItemsByOem table as budgetMaxItems, so editing that table
        // changes the limits of both widgets.
        return smallSquareMaxItemsByOem[launcherOem()]
            ?: 3
    }

    /** 预算规划小方组件在特定 OEM 上的最大展示条数；未列写时为 3。 */
    fun budgetMaxItems(): Int {
        return smallSquareMaxItemsByOem[launcherOem()] ?: 3
    }

    /** 收支中尺寸：Huawei/Honor 行间距减少 1px */
    fun incomeExpenditureMediumRowGapReducePx(): Int {
        return incomeExpenditureMediumRowGapReducePxByOem[launcherOem()] ?: 0
    }

    /** 收支小尺寸：各行 top 间距（dp）；默认 4dp，Xiaomi 为 2dp */
    fun incomeExpenditureSmallRowGapTopDp(): Float {
        return incomeExpenditureSmallRowGapTopDpByOem[launcherOem()] ?: DEFAULT_IES_SMALL_ROW_GAP_TOP_DP
    }

    /** 预算规划小尺寸：各行 top 间距（dp）；默认 5dp，Xiaomi 为 1dp */
    fun budgetRowGapTopDp(): Float {
        return budgetRowGapTopDpByOem[launcherOem()] ?: DEFAULT_BUDGET_ROW_GAP_TOP_DP
    }

    /**
     * 事项展示字号扩展（sp）：vivo 上 +2sp，其余为 0。
     */
    fun incomeExpenditureTextSizeExtraSp(): Float {
        return when (launcherOem()) {
            LauncherOem.VIVO -> 2f
            else -> 0f
        }
    }

    /**
     * Delegates to the income-expenditure extra, so a change to either OEM rule changes both
     * widget families.
     */
    fun budgetTextSizeExtraSp(): Float = incomeExpenditureTextSizeExtraSp()
}
