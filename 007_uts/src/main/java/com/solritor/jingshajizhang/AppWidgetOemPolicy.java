/*
 * Chooses per-launcher widget layout values: detectOem maps the device manufacturer string to a
 * LauncherOem constant, and each getter looks that constant up in one of the static tables,
 * returning a fixed fallback when the table has no entry. The tables are filled once in the static
 * initializer and are only read afterwards by the shown code. Every getter calls detectOem afresh,
 * so there is no cached device state and no call order to respect. getBudgetPolicy bundles a
 * host-dimension flag with a BudgetDataPanelSpacing value, whose default when a launcher has no
 * entry is (5, 7, 5) dp.
 */
package com.solritor.jingshajizhang;

import android.os.Build;

import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AppWidgetOemPolicy {
    /**
     * Same value as the fallback literal in getItemSpacingDp, which returns 4.0F directly rather
     * than reading this field, so the two must be changed together.
     */
    public static final float DEFAULT_ITEM_SPACING_DP = 4.0F;
    /**
     * Same value as the fallback literal in getSectionSpacingDp, which does not read this field
     * either.
     */
    public static final float DEFAULT_SECTION_SPACING_DP = 5.0F;
    /**
     * Shared instance used by the widget code; the class holds no per-instance fields.
     */
    public static final AppWidgetOemPolicy INSTANCE = new AppWidgetOemPolicy();
    /**
     * Only one launcher has custom data-panel spacing, and getBudgetPolicy substitutes the (5, 7,
     * 5) default for every other constant.
     */
    public static final Map<LauncherOem, BudgetDataPanelSpacing> DATA_PANEL_SPACING;
    /**
     * Each table lists only launchers that differ from its getter's fallback. A constant missing
     * from a map gets that fallback, so DEFAULT gets 3 columns.
     */
    public static final Map<LauncherOem, Integer> COLUMN_COUNTS;
    public static final Map<LauncherOem, Integer> SUMMARY_ITEM_COUNTS;
    public static final Map<LauncherOem, Integer> PANEL_MAX_ITEMS;
    public static final Map<LauncherOem, Integer> MAX_HOST_ITEMS;
    public static final Map<LauncherOem, Integer> LIST_ITEM_COUNTS;
    public static final Map<LauncherOem, Integer> EXTRA_ROW_COUNTS;
    public static final Map<LauncherOem, Float> ITEM_SPACING_DP;
    public static final Map<LauncherOem, Float> SECTION_SPACING_DP;

    static {
        // The array is sized for the three pairs assigned further down, and all three slots are
        // filled before MAX_HOST_ITEMS is built from it.
        Pair[] maxHostPairs = new Pair[3];
        LauncherOem oppo = LauncherOem.OPPO;
        DATA_PANEL_SPACING = MapsKt.mapOf(TuplesKt.to(oppo, new BudgetDataPanelSpacing(2.0F, 4.0F, 2.0F)));
        // Sized for the four pairs assigned below, all of which are set before SUMMARY_ITEM_COUNTS
        // is built.
        Pair[] summaryPairs = new Pair[4];
        Integer four = 4;
        COLUMN_COUNTS = MapsKt.mapOf(TuplesKt.to(oppo, four));
        LauncherOem xiaomi = LauncherOem.XIAOMI;
        Integer five = 5;
        summaryPairs[0] = TuplesKt.to(xiaomi, five);
        LauncherOem huawei = LauncherOem.HUAWEI;
        summaryPairs[1] = TuplesKt.to(huawei, five);
        LauncherOem honor = LauncherOem.HONOR;
        summaryPairs[2] = TuplesKt.to(honor, five);
        summaryPairs[3] = TuplesKt.to(LauncherOem.VIVO, four);
        SUMMARY_ITEM_COUNTS = MapsKt.mapOf(summaryPairs);
        Integer eight = 8;
        PANEL_MAX_ITEMS = MapsKt.mapOf(TuplesKt.to(huawei, eight), TuplesKt.to(honor, eight));
        maxHostPairs[0] = TuplesKt.to(oppo, eight);
        maxHostPairs[1] = TuplesKt.to(huawei, eight);
        maxHostPairs[2] = TuplesKt.to(honor, eight);
        MAX_HOST_ITEMS = MapsKt.mapOf(maxHostPairs);
        // Read by both getSnapshotItemLimit and getListItemCount, so a change here alters both the
        // parsed item cap and the list count.
        LIST_ITEM_COUNTS = MapsKt.mapOf(TuplesKt.to(xiaomi, four), TuplesKt.to(huawei, four), TuplesKt.to(honor, four));
        Integer one = 1;
        // A value of 1 against the getter's fallback of 0 adds one extra row only for the two
        // mapped launchers.
        EXTRA_ROW_COUNTS = MapsKt.mapOf(TuplesKt.to(huawei, one), TuplesKt.to(honor, one));
        ITEM_SPACING_DP = MapsKt.mapOf(TuplesKt.to(xiaomi, 2.0F));
        SECTION_SPACING_DP = MapsKt.mapOf(TuplesKt.to(xiaomi, 1.0F));
    }

    /**
     * Caps how many JSON array slots parseSnapshot examines, with the same result as
     * getListItemCount: 4 for the three mapped launchers and 3 otherwise.
     */
    public final int getSnapshotItemLimit() {
        Integer count = LIST_ITEM_COUNTS.get(detectOem());
        if (count != null) {
            return count;
        }
        return 3;
    }

    public final BudgetPolicy getBudgetPolicy() {
        LauncherOem oem = detectOem();
        BudgetDataPanelSpacing spacing;
        // The flag is true for two launchers only. The spacing is the table entry if there is one,
        // otherwise the mask-7 constructor sets all three fields to their defaults, giving (5, 7,
        // 5).
        return new BudgetPolicy(oem == LauncherOem.XIAOMI || oem == LauncherOem.HUAWEI,
                (spacing = DATA_PANEL_SPACING.get(oem)) == null
                        ? new BudgetDataPanelSpacing(0.0F, 0.0F, 0.0F, 7, null) : spacing);
    }

    public final float getSectionSpacingDp() {
        Float spacing = SECTION_SPACING_DP.get(detectOem());
        if (spacing != null) {
            return spacing;
        }
        return 5.0F;
    }

    /**
     * Delegates to getVivoInsetDp, so it is 2 dp on one launcher and 0 elsewhere.
     */
    public final float getDataPanelInsetDp() {
        return getVivoInsetDp();
    }

    public final int getColumnCount() {
        Integer count = COLUMN_COUNTS.get(detectOem());
        if (count != null) {
            return count;
        }
        return 3;
    }

    /**
     * The fallback of 6 matches getMaxHostItems, but MAX_HOST_ITEMS maps a third launcher as well,
     * so on that device the two getters return 8 and 6.
     */
    public final int getPanelMaxItems() {
        Integer count = PANEL_MAX_ITEMS.get(detectOem());
        if (count != null) {
            return count;
        }
        return 6;
    }

    public final int getSummaryItemCount() {
        Integer count = SUMMARY_ITEM_COUNTS.get(detectOem());
        if (count != null) {
            return count;
        }
        return 3;
    }

    public final int getMaxHostItems() {
        Integer count = MAX_HOST_ITEMS.get(detectOem());
        if (count != null) {
            return count;
        }
        return 6;
    }

    public final int getExtraRowCount() {
        Integer count = EXTRA_ROW_COUNTS.get(detectOem());
        if (count != null) {
            return count;
        }
        return 0;
    }

    public final int getListItemCount() {
        Integer count = LIST_ITEM_COUNTS.get(detectOem());
        if (count != null) {
            return count;
        }
        return 3;
    }

    public final float getItemSpacingDp() {
        Float spacing = ITEM_SPACING_DP.get(detectOem());
        if (spacing != null) {
            return spacing;
        }
        return 4.0F;
    }

    public final float getVivoInsetDp() {
        if (detectOem() == LauncherOem.VIVO) {
            return 2.0F;
        }
        return 0.0F;
    }

    public final LauncherOem detectOem() {
        String manufacturer = Build.MANUFACTURER;
        // Locale.ROOT keeps lower-casing independent of the device language, so the comparisons
        // below match the ASCII case labels everywhere.
        String lowerCase = manufacturer.toLowerCase(Locale.ROOT);
        // Several strings map to the same constant. The three cases that break fall through to the
        // shared return after the switch, and any unlisted manufacturer yields DEFAULT.
        switch (lowerCase) {
            case "oneplus":
                break;
            case "huawei":
                return LauncherOem.HUAWEI;
            case "realme":
                break;
            case "xiaomi":
                return LauncherOem.XIAOMI;
            case "iqoo":
                return LauncherOem.VIVO;
            case "oppo":
                break;
            case "vivo":
                return LauncherOem.VIVO;
            case "honor":
                return LauncherOem.HONOR;
            case "redmi":
                return LauncherOem.XIAOMI;
            default:
                return LauncherOem.DEFAULT;
        }
        // oneplus, realme and oppo share the OPPO launcher
        return LauncherOem.OPPO;
    }

    /**
     * Immutable value holding three dp paddings, with Kotlin data-class style equality, component
     * accessors and copying.
     */
    public static final class BudgetDataPanelSpacing {
        public final float topPaddingDp;
        public final float bottomPaddingDp;
        public final float categorySectionTopPaddingDp;

        /**
         * Produces (5, 7, 5) through the mask constructor with all three bits set.
         */
        public BudgetDataPanelSpacing() {
            this(0.0F, 0.0F, 0.0F, 7, null);
        }

        /**
         * Unlike the mask constructor, a set bit here keeps this instance's existing field rather
         * than a fixed default. Example: mask 6 with topPaddingDp 9 yields (9,
         * spacing.bottomPaddingDp, spacing.categorySectionTopPaddingDp).
         */
        public static BudgetDataPanelSpacing copy$default(BudgetDataPanelSpacing spacing, float topPaddingDp,
                float bottomPaddingDp, float categorySectionTopPaddingDp, int mask, Object marker) {
            return spacing.copy((mask & 1) != 0 ? spacing.topPaddingDp : topPaddingDp,
                    (mask & 2) != 0 ? spacing.bottomPaddingDp : bottomPaddingDp,
                    (mask & 4) != 0 ? spacing.categorySectionTopPaddingDp : categorySectionTopPaddingDp);
        }

        public final float component1() {
            return topPaddingDp;
        }

        public final float component2() {
            return bottomPaddingDp;
        }

        public final float component3() {
            return categorySectionTopPaddingDp;
        }

        public final BudgetDataPanelSpacing copy(float topPaddingDp, float bottomPaddingDp,
                float categorySectionTopPaddingDp) {
            return new BudgetDataPanelSpacing(topPaddingDp, bottomPaddingDp, categorySectionTopPaddingDp);
        }

        public final float getBottomPaddingDp() {
            return bottomPaddingDp;
        }

        public final float getCategorySectionTopPaddingDp() {
            return categorySectionTopPaddingDp;
        }

        public final float getTopPaddingDp() {
            return topPaddingDp;
        }

        public BudgetDataPanelSpacing(float topPaddingDp, float bottomPaddingDp, float categorySectionTopPaddingDp) {
            this.topPaddingDp = topPaddingDp;
            this.bottomPaddingDp = bottomPaddingDp;
            this.categorySectionTopPaddingDp = categorySectionTopPaddingDp;
        }

        // Each set bit in mask replaces the matching argument with its default (5, 7, 5)
        public BudgetDataPanelSpacing(float topPaddingDp, float bottomPaddingDp, float categorySectionTopPaddingDp,
                int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? 5.0F : topPaddingDp, (mask & 2) != 0 ? 7.0F : bottomPaddingDp,
                    (mask & 4) != 0 ? 5.0F : categorySectionTopPaddingDp);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof BudgetDataPanelSpacing)) {
                return false;
            }
            BudgetDataPanelSpacing other = (BudgetDataPanelSpacing) o;
            // Float.compare treats NaN as equal to itself and tells 0.0 from -0.0, which is
            // consistent with Float.hashCode, so equal values hash alike.
            if (Float.compare(topPaddingDp, other.topPaddingDp) != 0) {
                return false;
            }
            if (Float.compare(bottomPaddingDp, other.bottomPaddingDp) != 0) {
                return false;
            }
            return Float.compare(categorySectionTopPaddingDp, other.categorySectionTopPaddingDp) == 0;
        }

        @Override
        public int hashCode() {
            // Combines the three field hashes with multiplier 31 in declaration order.
            return (Float.hashCode(topPaddingDp) * 31 + Float.hashCode(bottomPaddingDp)) * 31
                    + Float.hashCode(categorySectionTopPaddingDp);
        }

        @Override
        public String toString() {
            return "BudgetDataPanelSpacing(topPaddingDp=" + topPaddingDp + ", bottomPaddingDp=" + bottomPaddingDp
                    + ", categorySectionTopPaddingDp=" + categorySectionTopPaddingDp + ")";
        }
    }

    /**
     * Pairs the host-dimension flag passed to WidgetSizeResolver with the data-panel spacing, and
     * is built by getBudgetPolicy.
     */
    public static final class BudgetPolicy {
        public final boolean useMinHostDimensions;
        public final BudgetDataPanelSpacing dataPanelSpacing;

        public BudgetPolicy(boolean useMinHostDimensions, BudgetDataPanelSpacing dataPanelSpacing) {
            this.useMinHostDimensions = useMinHostDimensions;
            this.dataPanelSpacing = dataPanelSpacing;
        }

        public static BudgetPolicy copy$default(BudgetPolicy policy, boolean useMinHostDimensions,
                BudgetDataPanelSpacing dataPanelSpacing, int mask, Object marker) {
            return policy.copy((mask & 1) != 0 ? policy.useMinHostDimensions : useMinHostDimensions,
                    (mask & 2) != 0 ? policy.dataPanelSpacing : dataPanelSpacing);
        }

        public final boolean component1() {
            return useMinHostDimensions;
        }

        public final BudgetDataPanelSpacing component2() {
            return dataPanelSpacing;
        }

        public final BudgetPolicy copy(boolean useMinHostDimensions, BudgetDataPanelSpacing dataPanelSpacing) {
            return new BudgetPolicy(useMinHostDimensions, dataPanelSpacing);
        }

        public final BudgetDataPanelSpacing getDataPanelSpacing() {
            return dataPanelSpacing;
        }

        public final boolean getUseMinHostDimensions() {
            return useMinHostDimensions;
        }

        /**
         * Only bit 2 has a default, a fresh (5, 7, 5) spacing. The flag has none, so bit 1 is
         * ignored.
         */
        public BudgetPolicy(boolean useMinHostDimensions, BudgetDataPanelSpacing dataPanelSpacing, int mask,
                DefaultConstructorMarker marker) {
            this(useMinHostDimensions,
                    (mask & 2) != 0 ? new BudgetDataPanelSpacing(0.0F, 0.0F, 0.0F, 7, null) : dataPanelSpacing);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof BudgetPolicy)) {
                return false;
            }
            BudgetPolicy other = (BudgetPolicy) o;
            if (useMinHostDimensions != other.useMinHostDimensions) {
                return false;
            }
            // Intrinsics.areEqual compares with equals and accepts null on either side.
            if (!Intrinsics.areEqual(dataPanelSpacing, other.dataPanelSpacing)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return Boolean.hashCode(useMinHostDimensions) * 31 + dataPanelSpacing.hashCode();
        }

        @Override
        public String toString() {
            return "BudgetPolicy(useMinHostDimensions=" + useMinHostDimensions + ", dataPanelSpacing="
                    + dataPanelSpacing + ")";
        }
    }

    /**
     * Launcher families that key the policy tables. DEFAULT covers any manufacturer that detectOem
     * does not list.
     */
    public enum LauncherOem {
        DEFAULT,
        XIAOMI,
        HUAWEI,
        OPPO,
        HONOR,
        VIVO;

        /**
         * Built once from values(), so getEntries returns the constants in declaration order.
         */
        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<LauncherOem> getEntries() {
            return $ENTRIES;
        }
    }
}
