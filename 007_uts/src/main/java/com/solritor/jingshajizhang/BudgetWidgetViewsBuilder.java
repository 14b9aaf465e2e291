/*
 * Builds the RemoteViews for the budget home-screen widget from a BudgetSnapshot and the host's
 * reported size. build is the only entry point. It derives a scale from the smaller widget side
 * and turns it into a Metrics set of sizes. It then applies typography, fills the header percent
 * and capsule progress bar, and picks either the empty panel with its whale image or the data
 * panel with up to four category rows from ROWS. Each bitmap is drawn in its own try, so one
 * failed drawing hides or skips only that view. AppWidgetOemPolicy supplies the extra text size,
 * the data-panel spacing and the category limit, and OverlayHost is attached last in both
 * branches.
 */
package com.solritor.jingshajizhang;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import widgets.BudgetCategory;
import widgets.BudgetSnapshot;
import widgets.CategoryIcons;
import widgets.OverlayHost;
import widgets.RecognitionJudge;
import widgets.RowSpacing;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

@SourceDebugExtension("SMAP\nBudgetWidgetViewsBuilder.kt\nKotlin\n*S Kotlin\n*F\n+ 1 BudgetWidgetViewsBuilder.kt\ncom/solritor/jingshajizhang/BudgetWidgetViewsBuilder\n+ 2 _Arrays.kt\nkotlin/collections/ArraysKt___ArraysKt\n*L\n1#1,285:1\n13537#2,3:286\n*S KotlinDebug\n*F\n+ 1 BudgetWidgetViewsBuilder.kt\ncom/solritor/jingshajizhang/BudgetWidgetViewsBuilder\n*L\n223#1:286,3\n*E\n")
public final class BudgetWidgetViewsBuilder {

    /**
     * Reference widget side in dp; computeScale divides by the same 170 as a literal.
     */
    private static final float BASE_SIDE_DP = 170.0f;
    /**
     * Slot i receives category i in bindRows, so the length of this array caps the visible rows at
     * four whatever the policy's item limit is.
     */
    @NotNull
    private static final RowSlot[] ROWS;
    /**
     * Shared instance; the constructor is private and build writes no fields, so calls share only
     * these constants.
     */
    @NotNull
    public static final BudgetWidgetViewsBuilder INSTANCE = new BudgetWidgetViewsBuilder();
    /**
     * Holds no row ids; passed to RowSpacing.applyTopGap in the data-panel branch of build.
     */
    @NotNull
    private static final int[] BUDGET_ROWS_WITH_TOP_GAP = {};

    private BudgetWidgetViewsBuilder() {
    }

    static {
        // Fixed row slots of the layout; slots without data are hidden.
        ROWS = new RowSlot[]{new RowSlot(R.id.row0, R.id.row0Icon, R.id.row0Name, R.id.row0Ring, R.id.row0Percent), new RowSlot(R.id.row1, R.id.row1Icon, R.id.row1Name, R.id.row1Ring, R.id.row1Percent), new RowSlot(R.id.row2, R.id.row2Icon, R.id.row2Name, R.id.row2Ring, R.id.row2Percent), new RowSlot(R.id.row3, R.id.row3Icon, R.id.row3Name, R.id.row3Ring, R.id.row3Percent)};
    }

    // Scale relative to a 170dp widget side, clamped to a narrow range.
    private final float computeScale(SnapshotResult.WidgetSizeSpec spec) {
        // The smaller side sets the scale. A 120x200 dp host gives 120/170 ≈ 0.71, raised to 0.85.
        // A 180x250 host gives ≈ 1.06, which is kept. A 250x250 host gives ≈ 1.47, capped at 1.15.
        return RangesKt.coerceIn(Math.min(spec.getWidthDp(), spec.getHeightDp()) / 170.0f, 0.85f, 1.15f);
    }

    private final Metrics metricsForScale(float scale) {
        // The launcher's extra text size (2 on VIVO) is added to the text sizes after scaling.
        float extraSp = AppWidgetOemPolicy.INSTANCE.getDataPanelInsetDp();
        float headerTitleBase = 13.0f * scale;
        float progressBarHeight = 5.0f * scale;
        float bodyTitleBase = 14.0f * scale;
        float whaleIcon = 32.0f * scale;
        float rowFontBase = 12.0f * scale;
        float iconSize = 16.0f * scale;
        float ringSize = scale * 14.0f;
        // Arguments are positional in Metrics constructor order. Empty text and empty action reuse
        // the header and body sizes. The last two, headerPaddingPx and bodyPaddingHPx, are
        // round(12*scale) with no density, e.g. 14 at scale 1.15 (13.8 rounded).
        return new Metrics(headerTitleBase + extraSp, progressBarHeight, bodyTitleBase + extraSp, whaleIcon, rowFontBase + extraSp, iconSize, ringSize, 2.5f, headerTitleBase + extraSp, bodyTitleBase + extraSp, MathKt.roundToInt(rowFontBase), MathKt.roundToInt(rowFontBase));
    }

    /**
     * Rounds once, after both factors: 12dp at scale 1.0 and density 2.75 gives round(33.0) = 33
     * pixels.
     */
    private static final int scaledPx(float v, float scale, float density) {
        return MathKt.roundToInt(v * scale * density);
    }

    /**
     * Left and right padding of the data panel are a fixed 12dp, scaled. Its top and bottom
     * padding, and the category list's top padding, come from the policy spacing. The list's other
     * three sides are set to 0.
     */
    private final void applyDataPanelSpacing(RemoteViews views, float scale, float density, AppWidgetOemPolicy.BudgetPolicy policy) {
        int horizontalPx = BudgetWidgetViewsBuilder.scaledPx(12.0f, scale, density);
        views.setViewPadding(R.id.dataPanel, horizontalPx, BudgetWidgetViewsBuilder.scaledPx(policy.getSpacing().getDataPanelTopDp(), scale, density), horizontalPx, BudgetWidgetViewsBuilder.scaledPx(policy.getSpacing().getDataPanelBottomDp(), scale, density));
        views.setViewPadding(R.id.categoryList, 0, BudgetWidgetViewsBuilder.scaledPx(policy.getSpacing().getCategoryListTopDp(), scale, density), 0, 0);
    }

    /**
     * Only sizes and title styling are set here; the texts are filled by build and bindRows.
     * headerPercent shares the header title size, and emptyHint gets a size but is left out of
     * styleTitles.
     */
    private final void applyTypography(RemoteViews views, Metrics metrics) {
        RecognitionJudge recognitionJudge = RecognitionJudge.INSTANCE;
        recognitionJudge.setTextSizeSp(views, R.id.headerTitle, metrics.getHeaderTitleSpAlt());
        recognitionJudge.setTextSizeSp(views, R.id.headerPercent, metrics.getHeaderTitleSpAlt());
        recognitionJudge.setTextSizeSp(views, R.id.dataTitle, metrics.getBodyTitleSpAlt());
        recognitionJudge.setTextSizeSp(views, R.id.emptyHint, metrics.getEmptyTextSpAlt());
        recognitionJudge.setTextSizeSp(views, R.id.emptyAction, metrics.getEmptyActionSpAlt());
        recognitionJudge.styleTitles(views, new int[]{R.id.headerTitle, R.id.headerPercent, R.id.dataTitle, R.id.emptyAction});
    }

    /**
     * The bar is sized in pixels from the smaller host side minus the header padding on both
     * sides, with that padding taken as a raw pixel count. With a 170dp side, density 3 and
     * padding 12, the width is 510 - 24 = 486px, and the height at scale 1.0 is round(15) = 15px.
     * Floors of 8px wide and 2px high keep the drawing call from getting a zero or negative size.
     */
    private final void bindHeaderProgressBar(RemoteViews views, Context context, SnapshotResult.WidgetSizeSpec host, float density, Metrics metrics, float progress01, int percent) {
        float minSideDp = Math.min(host.getWidthDp(), host.getHeightDp());
        int widthPx = RangesKt.coerceAtLeast(RangesKt.coerceAtLeast(MathKt.roundToInt(minSideDp * density), 1) - (metrics.getHeaderPaddingPxAlt() * 2), 8);
        int heightPx = RangesKt.coerceAtLeast(MathKt.roundToInt(metrics.getProgressBarHeightDpAlt() * density), 2);
        BudgetWidgetGraphics budgetWidgetGraphics = BudgetWidgetGraphics.INSTANCE;
        // The color follows the clamped whole percent, while the fill fraction passed on is the
        // raw progress01 from build.
        int color = budgetWidgetGraphics.progressColorArgb(percent);
        try {
            views.setImageViewBitmap(R.id.headerProgressBar, budgetWidgetGraphics.drawCapsuleProgressBar(widthPx, heightPx, progress01, color, density));
        } catch (Exception unused) {
            // 8 is View.GONE: a failed drawing removes only the bar, and the header percent text
            // stays.
            views.setViewVisibility(R.id.headerProgressBar, 8);
        }
    }

    /**
     * Draws the whale at 22dp scaled, about 66px at scale 1.0 and density 3, and passes the host's
     * target pixel size, floored at 1, as the size argument. Metrics.whaleIconDp is not used here.
     * A null bitmap or an exception leaves the emptyWhale view as the layout defines it; nothing
     * is hidden.
     */
    private final void bindEmptyWhale(RemoteViews views, Context context, SnapshotResult.WidgetSizeSpec host, float density, float scale) {
        int sizePx = RangesKt.coerceAtLeast(host.getTargetSizePx(), 1);
        float whalePx = scale * 22.0f * density;
        try {
            Bitmap bitmap = BudgetWidgetGraphics.INSTANCE.drawEmptyWhaleBitmap(context, R.drawable.budget_whale_empty, sizePx, whalePx);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.emptyWhale, bitmap);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Visibility is set in both branches: 0 (VISIBLE) when CategoryIcons returns a bitmap for the
     * key, and 8 (GONE) when it returns null.
     */
    private final void bindRowIcon(Context context, RemoteViews views, int iconViewId, String iconName, int iconSizePx) {
        Bitmap bitmap = CategoryIcons.INSTANCE.loadBitmap(context, iconName, iconSizePx);
        if (bitmap != null) {
            views.setViewVisibility(iconViewId, 0);
            views.setImageViewBitmap(iconViewId, bitmap);
        } else {
            views.setViewVisibility(iconViewId, 8);
        }
    }

    /**
     * Sets the color through RemoteViews' reflective setInt by method name. Any exception raised
     * while recording it is swallowed, so the rest of the row still gets bound.
     */
    private final void setTextColorSafe(RemoteViews views, int viewId, int color) {
        try {
            views.setInt(viewId, "setTextColor", color);
        } catch (Exception unused) {
        }
    }

    private final void bindRows(Context context, RemoteViews views, List<BudgetCategory> items, Metrics metrics, float density) {
        int ringSizePx = RangesKt.coerceAtLeast(MathKt.roundToInt(metrics.getRingSizeDpAlt() * density), 2);
        int iconSizePx = RangesKt.coerceAtLeast(MathKt.roundToInt(metrics.getIconSizeDpAlt() * density), 1);
        float ringLineWidthPx = metrics.getRingLineWidthDpAlt() * density;
        int index = 0;
        for (RowSlot rowSlot : ROWS) {
            // next advances at the end of every iteration, whether or not the slot had data.
            int next = index + 1;
            if (index < items.size()) {
                BudgetCategory category = items.get(index);
                // The text percent is rounded and floored at 0 but not capped, while the ring
                // fraction is clamped to 0..1. For example, 130.4 gives "130%" with a full ring,
                // -5 gives "0%" with an empty ring, and 62.6 gives "63%" with 0.626.
                int percent = RangesKt.coerceAtLeast(MathKt.roundToInt(category.getPercent()), 0);
                float progress = RangesKt.coerceIn((float) (category.getPercent() / 100.0d), 0.0f, 1.0f);
                String percentText = percent + "%";
                // The same color goes to the percent text and the ring, so the two always match.
                int color = BudgetWidgetGraphics.INSTANCE.progressColorArgb(percent);
                views.setViewVisibility(rowSlot.getContainerIdAlt(), 0);
                views.setTextViewText(rowSlot.getNameIdAlt(), category.getName());
                views.setTextViewText(rowSlot.getPercentIdAlt(), percentText);
                RecognitionJudge recognitionJudge = RecognitionJudge.INSTANCE;
                // Name and percent share one size, the scaled row font plus extraSp.
                recognitionJudge.setTextSizeSp(views, rowSlot.getNameIdAlt(), metrics.getRowFontSpAlt());
                recognitionJudge.setTextSizeSp(views, rowSlot.getPercentIdAlt(), metrics.getRowFontSpAlt());
                recognitionJudge.styleNumber(views, rowSlot.getPercentIdAlt());
                BudgetWidgetViewsBuilder budgetWidgetViewsBuilder = INSTANCE;
                budgetWidgetViewsBuilder.setTextColorSafe(views, rowSlot.getPercentIdAlt(), color);
                budgetWidgetViewsBuilder.bindRowIcon(context, views, rowSlot.getIconIdAlt(), category.getIconKey(), iconSizePx);
                try {
                    // A failed ring drawing hides only the ring; the row's name, percent and icon
                    // stay bound.
                    views.setImageViewBitmap(rowSlot.getRingIdAlt(), BudgetWidgetGraphics.INSTANCE.drawRing(ringSizePx, progress, color, ringLineWidthPx));
                } catch (Exception unused) {
                    views.setViewVisibility(rowSlot.getRingIdAlt(), 8);
                }
            } else {
                views.setViewVisibility(rowSlot.getContainerIdAlt(), 8);
            }
            index = next;
        }
    }

    /**
     * Every call inflates a fresh RemoteViews from R.layout.budget_widget, so the visibilities set
     * here never depend on an earlier build. The steps run in order: density and scale, Metrics,
     * typography, header, one of the two panels, then the overlay.
     */
    @NotNull
    public final RemoteViews build(@NotNull Context context, @NotNull SnapshotResult.WidgetSizeSpec host, @NotNull BudgetSnapshot snapshot) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(snapshot, "snapshot");
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.budget_widget);
        float density = context.getResources().getDisplayMetrics().density;
        float scale = computeScale(host);
        Metrics metrics = metricsForScale(scale);
        applyTypography(remoteViews, metrics);
        // usedRatio becomes a whole percent clamped to 0..100: 0.734 gives 73, 1.2 gives 100 and
        // -0.1 gives 0. The progress bar still receives the unclamped ratio as its fraction.
        int percent = RangesKt.coerceIn(MathKt.roundToInt(snapshot.getUsedRatio() * 100), 0, 100);
        remoteViews.setTextViewText(R.id.headerPercent, percent + "%");
        bindHeaderProgressBar(remoteViews, context, host, density, metrics, (float) snapshot.getUsedRatio(), percent);
        // With no categories, the empty panel and whale are shown and the data panel is removed.
        // The header is filled in both cases.
        if (snapshot.getCategories().isEmpty()) {
            remoteViews.setViewVisibility(R.id.dataPanel, 8);
            remoteViews.setViewVisibility(R.id.emptyPanel, 0);
            bindEmptyWhale(remoteViews, context, host, density, scale);
        } else {
            remoteViews.setViewVisibility(R.id.emptyPanel, 8);
            remoteViews.setViewVisibility(R.id.dataPanel, 0);
            AppWidgetOemPolicy appWidgetOemPolicy = AppWidgetOemPolicy.INSTANCE;
            applyDataPanelSpacing(remoteViews, scale, density, appWidgetOemPolicy.getBudgetPolicy());
            // Only the first getSnapshotItemLimit categories reach bindRows, which shows at most
            // four of them. Kotlin's take throws IllegalArgumentException if the limit is
            // negative.
            bindRows(context, remoteViews, CollectionsKt.take(snapshot.getCategories(), appWidgetOemPolicy.getSnapshotItemLimit()), metrics, density);
            // Runs after the rows are bound, with the policy's category padding and 5.0f as its
            // last two arguments.
            RowSpacing.INSTANCE.applyTopGap(remoteViews, BUDGET_ROWS_WITH_TOP_GAP, appWidgetOemPolicy.getCategoryPaddingDp(), 5.0f);
        }
        // Attached in both branches, after every other binding.
        OverlayHost.INSTANCE.attach(remoteViews, context);
        return remoteViews;
    }

    /**
     * Immutable sizes for one scale, produced by metricsForScale. The sp values go to text sizes,
     * and the dp values are multiplied by density where they are read. Each field has a plain
     * getter and an Alt getter that return the same value; the builder's helpers call only the Alt
     * ones.
     */
    public static final class Metrics {
        public final float headerTitleSp;
        public final float progressBarHeightDp;
        public final float bodyTitleSp;
        public final float whaleIconDp;
        public final float rowFontSp;
        public final float iconSizeDp;
        public final float ringSizeDp;
        public final float ringLineWidthDp;
        public final float emptyTextSp;
        public final float emptyActionSp;
        public final int headerPaddingPx;
        public final int bodyPaddingHPx;

        public Metrics(float headerTitleSp, float progressBarHeightDp, float bodyTitleSp, float whaleIconDp, float rowFontSp, float iconSizeDp, float ringSizeDp, float ringLineWidthDp, float emptyTextSp, float emptyActionSp, int headerPaddingPx, int bodyPaddingHPx) {
            this.headerTitleSp = headerTitleSp;
            this.progressBarHeightDp = progressBarHeightDp;
            this.bodyTitleSp = bodyTitleSp;
            this.whaleIconDp = whaleIconDp;
            this.rowFontSp = rowFontSp;
            this.iconSizeDp = iconSizeDp;
            this.ringSizeDp = ringSizeDp;
            this.ringLineWidthDp = ringLineWidthDp;
            this.emptyTextSp = emptyTextSp;
            this.emptyActionSp = emptyActionSp;
            this.headerPaddingPx = headerPaddingPx;
            this.bodyPaddingHPx = bodyPaddingHPx;
        }

        /**
         * Each set mask bit keeps that field from metrics instead of the passed value, in
         * constructor order from bit 1 (headerTitleSp) to bit 2048 (bodyPaddingHPx). For example,
         * mask 3 keeps headerTitleSp and progressBarHeightDp and takes the rest from the
         * arguments. marker is not read.
         */
        public static Metrics copy$default(Metrics metrics, float headerTitleSp, float progressBarHeightDp, float bodyTitleSp, float whaleIconDp, float rowFontSp, float iconSizeDp, float ringSizeDp, float ringLineWidthDp, float emptyTextSp, float emptyActionSp, int headerPaddingPx, int bodyPaddingHPx, int mask, Object marker) {
            return metrics.copy((mask & 1) != 0 ? metrics.headerTitleSp : headerTitleSp, (mask & 2) != 0 ? metrics.progressBarHeightDp : progressBarHeightDp, (mask & 4) != 0 ? metrics.bodyTitleSp : bodyTitleSp, (mask & 8) != 0 ? metrics.whaleIconDp : whaleIconDp, (mask & 16) != 0 ? metrics.rowFontSp : rowFontSp, (mask & 32) != 0 ? metrics.iconSizeDp : iconSizeDp, (mask & 64) != 0 ? metrics.ringSizeDp : ringSizeDp, (mask & 128) != 0 ? metrics.ringLineWidthDp : ringLineWidthDp, (mask & 256) != 0 ? metrics.emptyTextSp : emptyTextSp, (mask & 512) != 0 ? metrics.emptyActionSp : emptyActionSp, (mask & 1024) != 0 ? metrics.headerPaddingPx : headerPaddingPx, (mask & 2048) != 0 ? metrics.bodyPaddingHPx : bodyPaddingHPx);
        }

        public final float getHeaderTitleSp() {
            return this.headerTitleSp;
        }

        public final float getEmptyActionSp() {
            return this.emptyActionSp;
        }

        public final int getHeaderPaddingPx() {
            return this.headerPaddingPx;
        }

        public final int getBodyPaddingHPx() {
            return this.bodyPaddingHPx;
        }

        public final float getProgressBarHeightDp() {
            return this.progressBarHeightDp;
        }

        public final float getBodyTitleSp() {
            return this.bodyTitleSp;
        }

        public final float getWhaleIconDp() {
            return this.whaleIconDp;
        }

        public final float getRowFontSp() {
            return this.rowFontSp;
        }

        public final float getIconSizeDp() {
            return this.iconSizeDp;
        }

        public final float getRingSizeDp() {
            return this.ringSizeDp;
        }

        public final float getRingLineWidthDp() {
            return this.ringLineWidthDp;
        }

        public final float getEmptyTextSp() {
            return this.emptyTextSp;
        }

        /**
         * Builds a new instance from the arguments only; the receiver's fields are not read.
         */
        @NotNull
        public final Metrics copy(float headerTitleSp, float progressBarHeightDp, float bodyTitleSp, float whaleIconDp, float rowFontSp, float iconSizeDp, float ringSizeDp, float ringLineWidthDp, float emptyTextSp, float emptyActionSp, int headerPaddingPx, int bodyPaddingHPx) {
            return new Metrics(headerTitleSp, progressBarHeightDp, bodyTitleSp, whaleIconDp, rowFontSp, iconSizeDp, ringSizeDp, ringLineWidthDp, emptyTextSp, emptyActionSp, headerPaddingPx, bodyPaddingHPx);
        }

        public final int getBodyPaddingHPxAlt() {
            return this.bodyPaddingHPx;
        }

        public final float getBodyTitleSpAlt() {
            return this.bodyTitleSp;
        }

        public final float getEmptyActionSpAlt() {
            return this.emptyActionSp;
        }

        public final float getEmptyTextSpAlt() {
            return this.emptyTextSp;
        }

        public final int getHeaderPaddingPxAlt() {
            return this.headerPaddingPx;
        }

        public final float getHeaderTitleSpAlt() {
            return this.headerTitleSp;
        }

        public final float getIconSizeDpAlt() {
            return this.iconSizeDp;
        }

        public final float getProgressBarHeightDpAlt() {
            return this.progressBarHeightDp;
        }

        public final float getRingLineWidthDpAlt() {
            return this.ringLineWidthDp;
        }

        public final float getRingSizeDpAlt() {
            return this.ringSizeDp;
        }

        public final float getRowFontSpAlt() {
            return this.rowFontSp;
        }

        public final float getWhaleIconDpAlt() {
            return this.whaleIconDp;
        }

        /**
         * Float fields are compared with Float.compare, so two NaN values count as equal and 0.0f
         * differs from -0.0f; the int paddings use ==.
         */
        @Override
        public boolean equals(@Nullable Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Metrics)) {
                return false;
            }
            Metrics metrics = (Metrics) other;
            if (Float.compare(this.headerTitleSp, metrics.headerTitleSp) != 0 || Float.compare(this.progressBarHeightDp, metrics.progressBarHeightDp) != 0 || Float.compare(this.bodyTitleSp, metrics.bodyTitleSp) != 0 || Float.compare(this.whaleIconDp, metrics.whaleIconDp) != 0 || Float.compare(this.rowFontSp, metrics.rowFontSp) != 0 || Float.compare(this.iconSizeDp, metrics.iconSizeDp) != 0 || Float.compare(this.ringSizeDp, metrics.ringSizeDp) != 0 || Float.compare(this.ringLineWidthDp, metrics.ringLineWidthDp) != 0 || Float.compare(this.emptyTextSp, metrics.emptyTextSp) != 0 || Float.compare(this.emptyActionSp, metrics.emptyActionSp) != 0 || this.headerPaddingPx != metrics.headerPaddingPx || this.bodyPaddingHPx != metrics.bodyPaddingHPx) {
                return false;
            }
            return true;
        }

        /**
         * Combines the fields in constructor order with multiplier 31. Float.hashCode uses the
         * same bit view as Float.compare, which keeps it consistent with equals.
         */
        @Override
        public int hashCode() {
            return (((((((((((((((((((((Float.hashCode(this.headerTitleSp) * 31) + Float.hashCode(this.progressBarHeightDp)) * 31) + Float.hashCode(this.bodyTitleSp)) * 31) + Float.hashCode(this.whaleIconDp)) * 31) + Float.hashCode(this.rowFontSp)) * 31) + Float.hashCode(this.iconSizeDp)) * 31) + Float.hashCode(this.ringSizeDp)) * 31) + Float.hashCode(this.ringLineWidthDp)) * 31) + Float.hashCode(this.emptyTextSp)) * 31) + Float.hashCode(this.emptyActionSp)) * 31) + Integer.hashCode(this.headerPaddingPx)) * 31) + Integer.hashCode(this.bodyPaddingHPx);
        }

        @Override
        @NotNull
        public String toString() {
            return "Metrics(headerTitleSp=" + this.headerTitleSp + ", progressBarHeightDp=" + this.progressBarHeightDp + ", bodyTitleSp=" + this.bodyTitleSp + ", whaleIconDp=" + this.whaleIconDp + ", rowFontSp=" + this.rowFontSp + ", iconSizeDp=" + this.iconSizeDp + ", ringSizeDp=" + this.ringSizeDp + ", ringLineWidthDp=" + this.ringLineWidthDp + ", emptyTextSp=" + this.emptyTextSp + ", emptyActionSp=" + this.emptyActionSp + ", headerPaddingPx=" + this.headerPaddingPx + ", bodyPaddingHPx=" + this.bodyPaddingHPx + ')';
        }
    }

    /**
     * View ids of one category row in R.layout.budget_widget: container, icon, name, ring and
     * percent. Each id has a plain and an Alt getter returning the same value, and bindRows reads
     * the Alt ones.
     */
    public static final class RowSlot {
        public final int containerId;
        public final int iconId;
        public final int nameId;
        public final int ringId;
        public final int percentId;

        public RowSlot(int containerId, int iconId, int nameId, int ringId, int percentId) {
            this.containerId = containerId;
            this.iconId = iconId;
            this.nameId = nameId;
            this.ringId = ringId;
            this.percentId = percentId;
        }

        /**
         * Mask bits 1, 2, 4, 8 and 16 keep containerId, iconId, nameId, ringId and percentId from
         * rowSlot; for example, mask 30 keeps everything except containerId.
         */
        public static RowSlot copy$default(RowSlot rowSlot, int containerId, int iconId, int nameId, int ringId, int percentId, int mask, Object marker) {
            if ((mask & 1) != 0) {
                containerId = rowSlot.containerId;
            }
            if ((mask & 2) != 0) {
                iconId = rowSlot.iconId;
            }
            if ((mask & 4) != 0) {
                nameId = rowSlot.nameId;
            }
            if ((mask & 8) != 0) {
                ringId = rowSlot.ringId;
            }
            if ((mask & 16) != 0) {
                percentId = rowSlot.percentId;
            }
            return rowSlot.copy(containerId, iconId, nameId, ringId, percentId);
        }

        public final int getContainerId() {
            return this.containerId;
        }

        public final int getIconId() {
            return this.iconId;
        }

        public final int getNameId() {
            return this.nameId;
        }

        public final int getRingId() {
            return this.ringId;
        }

        public final int getPercentId() {
            return this.percentId;
        }

        @NotNull
        public final RowSlot copy(int containerId, int iconId, int nameId, int ringId, int percentId) {
            return new RowSlot(containerId, iconId, nameId, ringId, percentId);
        }

        public final int getContainerIdAlt() {
            return this.containerId;
        }

        public final int getIconIdAlt() {
            return this.iconId;
        }

        public final int getNameIdAlt() {
            return this.nameId;
        }

        public final int getPercentIdAlt() {
            return this.percentId;
        }

        public final int getRingIdAlt() {
            return this.ringId;
        }

        /**
         * Two slots are equal only when all five view ids match.
         */
        @Override
        public boolean equals(@Nullable Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof RowSlot)) {
                return false;
            }
            RowSlot rowSlot = (RowSlot) other;
            if (this.containerId != rowSlot.containerId || this.iconId != rowSlot.iconId || this.nameId != rowSlot.nameId || this.ringId != rowSlot.ringId || this.percentId != rowSlot.percentId) {
                return false;
            }
            return true;
        }

        /**
         * Combines the five ids in constructor order with multiplier 31, matching the fields
         * equals compares.
         */
        @Override
        public int hashCode() {
            return (((((((Integer.hashCode(this.containerId) * 31) + Integer.hashCode(this.iconId)) * 31) + Integer.hashCode(this.nameId)) * 31) + Integer.hashCode(this.ringId)) * 31) + Integer.hashCode(this.percentId);
        }

        @Override
        @NotNull
        public String toString() {
            return "RowSlot(containerId=" + this.containerId + ", iconId=" + this.iconId + ", nameId=" + this.nameId + ", ringId=" + this.ringId + ", percentId=" + this.percentId + ')';
        }
    }
}
