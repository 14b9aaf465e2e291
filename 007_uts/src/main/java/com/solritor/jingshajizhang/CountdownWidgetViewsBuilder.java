/*
 * Builds the RemoteViews for a countdown home-screen widget in a MEDIUM or LARGE layout. build
 * picks the layout resource and computes one clamped scale factor from the host size. It then sets
 * the header and hides every decoration view. Next it branches on whether the snapshot has items.
 * An empty snapshot gets an empty panel with its own background, text sizes and illustration. A
 * non-empty one gets the data card, with rows filled slot by slot through bindRow and
 * applyDayDisplay. Text size and bold go through RecognitionJudge, and OverlayHost applies its
 * overlay as the last step.
 */
package com.solritor.jingshajizhang;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.RemoteViews;


import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SourceDebugExtension("SMAP\nCountdownWidgetViewsBuilder.kt\nKotlin\n*S Kotlin\n*F\n+ 1 CountdownWidgetViewsBuilder.kt\ncom/solritor/jingshajizhang/CountdownWidgetViewsBuilder\n+ 2 _Arrays.kt\nkotlin/collections/ArraysKt___ArraysKt\n*L\n1#1,299:1\n13537#2,3:300\n*S KotlinDebug\n*F\n+ 1 CountdownWidgetViewsBuilder.kt\ncom/solritor/jingshajizhang/CountdownWidgetViewsBuilder\n*L\n196#1:300,3\n*E\n")
public final class CountdownWidgetViewsBuilder {
    /**
     * Reference layout size in dp. computeScale divides by these same values, written inline, so a
     * change here must also be made there.
     */
    private static final float BASE_HEIGHT_LARGE = 382.0f;
    private static final float BASE_HEIGHT_MEDIUM = 170.0f;
    private static final float BASE_WIDTH_LARGE = 364.0f;
    private static final float BASE_WIDTH_MEDIUM = 364.0f;
    @NotNull
    public static final CountdownWidgetViewsBuilder INSTANCE = new CountdownWidgetViewsBuilder();
    /**
     * Extra space in dp added below the large empty state. applyLargeEmptyStateInsets uses the
     * literal 20 rather than this field.
     */
    private static final float LARGE_EMPTY_CONTENT_UP_OFFSET_DP = 20.0f;
    @NotNull
    private static final RowSlot[] LARGE_ROWS;
    /**
     * Equals the length of LARGE_ROWS and the literal 7 used in populateDataCard. Keep all three
     * in step.
     */
    private static final int MAX_ITEMS_LARGE = 7;
    @NotNull
    private static final RowSlot[] MEDIUM_ROWS;

    /**
     * Groups the view ids that make up one widget row. A null dateId means the row has no date
     * view, and bindRow then skips the date step.
     */
    public static final class RowSlot {
        public final int containerId;
        public final int daysId;
        @Nullable
        public final Integer dateId;
        public final int remarkId;
        public final int suffixId;
        public final int titleId;

        /**
         * Arguments are taken in the order container, title, remark, days, suffix, date.
         */
        public RowSlot(int i, int i2, int i3, int i4, int i5, @Nullable Integer num) {
            this.containerId = i;
            this.titleId = i2;
            this.remarkId = i3;
            this.daysId = i4;
            this.suffixId = i5;
            this.dateId = num;
        }

        /**
         * Each set bit in i6 replaces the matching argument with rowSlot's own field: bit 1 is
         * containerId and bit 32 is dateId. For example, mask 33 keeps containerId and dateId and
         * takes the other four from the arguments.
         */
        public static /* synthetic */ RowSlot copy$default(RowSlot rowSlot, int i, int i2, int i3, int i4, int i5, Integer num, int i6, Object obj) {
            if ((i6 & 1) != 0) {
                i = rowSlot.containerId;
            }
            if ((i6 & 2) != 0) {
                i2 = rowSlot.titleId;
            }
            int i7 = i2;
            if ((i6 & 4) != 0) {
                i3 = rowSlot.remarkId;
            }
            int i8 = i3;
            if ((i6 & 8) != 0) {
                i4 = rowSlot.daysId;
            }
            int i9 = i4;
            if ((i6 & 16) != 0) {
                i5 = rowSlot.suffixId;
            }
            int i10 = i5;
            if ((i6 & 32) != 0) {
                num = rowSlot.dateId;
            }
            return rowSlot.copy(i, i7, i8, i9, i10, num);
        }

        public final int component1() {
            return this.containerId;
        }

        public final int component2() {
            return this.titleId;
        }

        public final int component3() {
            return this.remarkId;
        }

        public final int component4() {
            return this.daysId;
        }

        public final int component5() {
            return this.suffixId;
        }

        @Nullable
        public final Integer component6() {
            return this.dateId;
        }

        @NotNull
        public final RowSlot copy(int i, int i2, int i3, int i4, int i5, @Nullable Integer num) {
            return new RowSlot(i, i2, i3, i4, i5, num);
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof RowSlot)) {
                return false;
            }
            RowSlot rowSlot = (RowSlot) obj;
            if (this.containerId != rowSlot.containerId) {
                return false;
            }
            if (this.titleId != rowSlot.titleId) {
                return false;
            }
            if (this.remarkId != rowSlot.remarkId) {
                return false;
            }
            if (this.daysId != rowSlot.daysId) {
                return false;
            }
            if (this.suffixId != rowSlot.suffixId) {
                return false;
            }
            return Intrinsics.areEqual(this.dateId, rowSlot.dateId);
        }

        public final int getContainerViewId() {
            return this.containerId;
        }

        @Nullable
        public final Integer getDateViewId() {
            return this.dateId;
        }

        public final int getDaysViewId() {
            return this.daysId;
        }

        public final int getRemarkViewId() {
            return this.remarkId;
        }

        public final int getSuffixViewId() {
            return this.suffixId;
        }

        public final int getTitleViewId() {
            return this.titleId;
        }

        @Override
        public int hashCode() {
            // Folds the five int ids with the usual multiplier of 31, in declaration order. A null
            // dateId adds 0, which matches equals treating two null dates as equal.
            int iHashCode = ((((((((Integer.hashCode(this.containerId) * 31) + Integer.hashCode(this.titleId)) * 31) + Integer.hashCode(this.remarkId)) * 31) + Integer.hashCode(this.daysId)) * 31) + Integer.hashCode(this.suffixId)) * 31;
            Integer num = this.dateId;
            return iHashCode + (num == null ? 0 : num.hashCode());
        }

        @Override
        @NotNull
        public String toString() {
            return "RowSlot(containerId=" + this.containerId + ", titleId=" + this.titleId + ", remarkId=" + this.remarkId + ", daysId=" + this.daysId + ", suffixId=" + this.suffixId + ", dateId=" + this.dateId + ")";
        }

        /**
         * Bit 32 of i6 makes dateId null whatever num holds. The MEDIUM_ROWS entries are built
         * this way.
         */
        public /* synthetic */ RowSlot(int i, int i2, int i3, int i4, int i5, Integer num, int i6, DefaultConstructorMarker defaultConstructorMarker) {
            this(i, i2, i3, i4, i5, (i6 & 32) != 0 ? null : num);
        }
    }

    private CountdownWidgetViewsBuilder() {
    }

    static {
        // The medium and large tables reuse the same row0…row3 ids. Each table is only paired with
        // its own layout resource in build.
        RowSlot[] rowSlotArr = new RowSlot[4];
        rowSlotArr[0] = new RowSlot(R.id.row0, R.id.row0Title, R.id.row0Remark, R.id.row0Days, R.id.row0Suffix, null, 32, null);
        rowSlotArr[1] = new RowSlot(R.id.row1, R.id.row1Title, R.id.row1Remark, R.id.row1Days, R.id.row1Suffix, null, 32, null);
        rowSlotArr[2] = new RowSlot(R.id.row2, R.id.row2Title, R.id.row2Remark, R.id.row2Days, R.id.row2Suffix, null, 32, null);
        rowSlotArr[3] = new RowSlot(R.id.row3, R.id.row3Title, R.id.row3Remark, R.id.row3Days, R.id.row3Suffix, null, 32, null);
        MEDIUM_ROWS = rowSlotArr;
        RowSlot[] rowSlotArr2 = new RowSlot[7];
        rowSlotArr2[0] = new RowSlot(R.id.row0, R.id.row0Title, R.id.row0Remark, R.id.row0Days, R.id.row0Suffix, Integer.valueOf(R.id.row0Date));
        rowSlotArr2[1] = new RowSlot(R.id.row1, R.id.row1Title, R.id.row1Remark, R.id.row1Days, R.id.row1Suffix, Integer.valueOf(R.id.row1Date));
        rowSlotArr2[2] = new RowSlot(R.id.row2, R.id.row2Title, R.id.row2Remark, R.id.row2Days, R.id.row2Suffix, Integer.valueOf(R.id.row2Date));
        rowSlotArr2[3] = new RowSlot(R.id.row3, R.id.row3Title, R.id.row3Remark, R.id.row3Days, R.id.row3Suffix, Integer.valueOf(R.id.row3Date));
        rowSlotArr2[4] = new RowSlot(R.id.row4, R.id.row4Title, R.id.row4Remark, R.id.row4Days, R.id.row4Suffix, Integer.valueOf(R.id.row4Date));
        rowSlotArr2[5] = new RowSlot(R.id.row5, R.id.row5Title, R.id.row5Remark, R.id.row5Days, R.id.row5Suffix, Integer.valueOf(R.id.row5Date));
        rowSlotArr2[6] = new RowSlot(R.id.row6, R.id.row6Title, R.id.row6Remark, R.id.row6Days, R.id.row6Suffix, Integer.valueOf(R.id.row6Date));
        LARGE_ROWS = rowSlotArr2;
    }

    /**
     * Shows the three decorations used by the data state. emptyWhale stays hidden because build
     * has already called hideAllDecors.
     */
    private final void applyDataDecors(RemoteViews remoteViews, CountdownWidgetLayout countdownWidgetLayout) {
        remoteViews.setViewVisibility(R.id.decorLeft, 0);
        remoteViews.setViewVisibility(R.id.decorRight, 0);
        remoteViews.setViewVisibility(R.id.decorTop, 0);
    }

    /**
     * f is the size for the day count and f2 the size for the suffix. A negative count is clamped
     * to 0, so an item whose day has passed reads the same as one due today.
     */
    private final void applyDayDisplay(RemoteViews remoteViews, RowSlot rowSlot, int i, float f, float f2) {
        int i2 = i;
        if (i2 < 0) {
            i2 = 0;
        }
        // Counts 0, 1 and 2 show a fixed word and hide the suffix. Any larger count shows the
        // number followed by the suffix text. For example, -3 becomes 0 and shows the word for
        // today with no suffix. A count of 5 shows "5" plus the suffix, sized with f2.
        switch (i2) {
            case 0:
                remoteViews.setTextViewText(rowSlot.getDaysViewId(), "今天");
                remoteViews.setViewVisibility(rowSlot.getSuffixViewId(), 8);
                break;
            case 1:
                remoteViews.setTextViewText(rowSlot.getDaysViewId(), "明天");
                remoteViews.setViewVisibility(rowSlot.getSuffixViewId(), 8);
                break;
            case 2:
                remoteViews.setTextViewText(rowSlot.getDaysViewId(), "后天");
                remoteViews.setViewVisibility(rowSlot.getSuffixViewId(), 8);
                break;
            default:
                remoteViews.setTextViewText(rowSlot.getDaysViewId(), String.valueOf(i2));
                remoteViews.setViewVisibility(rowSlot.getSuffixViewId(), 0);
                remoteViews.setTextViewText(rowSlot.getSuffixViewId(), "天后");
                RecognitionJudge.INSTANCE.applyTextSize(remoteViews, rowSlot.getSuffixViewId(), f2);
                break;
        }
        // The days text gets its size and bold style in every case, after the switch has chosen
        // its content.
        RecognitionJudge.INSTANCE.applyTextSize(remoteViews, rowSlot.getDaysViewId(), f);
        RecognitionJudge.INSTANCE.applyBold(remoteViews, rowSlot.getDaysViewId());
    }

    /**
     * Swaps the three data decorations for the empty-state illustration.
     */
    private final void applyEmptyDecors(RemoteViews remoteViews, CountdownWidgetLayout countdownWidgetLayout) {
        remoteViews.setViewVisibility(R.id.decorLeft, 8);
        remoteViews.setViewVisibility(R.id.decorRight, 8);
        remoteViews.setViewVisibility(R.id.decorTop, 8);
        remoteViews.setViewVisibility(R.id.emptyWhale, 0);
    }

    /**
     * The message and the action both use 16 in MEDIUM or 17 in LARGE, times the layout scale.
     * Only the action is made bold.
     */
    private final void applyEmptyTypography(RemoteViews remoteViews, float f, CountdownWidgetLayout countdownWidgetLayout) {
        float f2;
        RecognitionJudge.INSTANCE.applyTextSize(remoteViews, R.id.emptyMessage, (countdownWidgetLayout == CountdownWidgetLayout.MEDIUM ? 16.0f : 17.0f) * f);
        RecognitionJudge recognitionJudge = RecognitionJudge.INSTANCE;
        if (countdownWidgetLayout == CountdownWidgetLayout.MEDIUM) {
            f2 = 16.0f;
        } else {
            f2 = 17.0f;
        }
        recognitionJudge.applyTextSize(remoteViews, R.id.emptyAction, f2 * f);
        recognitionJudge.applyBold(remoteViews, R.id.emptyAction);
    }

    /**
     * f is the clamped layout scale from computeScale, and f2 is host.getScale(). The date text is
     * refreshed from the current clock on every build.
     */
    private final void applyHeader(RemoteViews remoteViews, float f, CountdownWidgetLayout countdownWidgetLayout, float f2) {
        remoteViews.setTextViewText(R.id.headerDate, headerDateText());
        RecognitionJudge.INSTANCE.applyTextSize(remoteViews, R.id.headerTitle, (countdownWidgetLayout == CountdownWidgetLayout.MEDIUM ? 16.0f : 17.0f) * f);
        RecognitionJudge.INSTANCE.applyBold(remoteViews, R.id.headerTitle);
        RecognitionJudge.INSTANCE.applyTextSize(remoteViews, R.id.headerDate, (countdownWidgetLayout == CountdownWidgetLayout.MEDIUM ? 12.0f : 14.0f) * f);
        // setViewLayoutWidth and setViewLayoutHeight need API 31, so older devices keep the icon
        // size from the layout XML.
        if (Build.VERSION.SDK_INT >= 31) {
            // The size is truncated to an int and kept at least 1, then applied with unit 0, which
            // is pixels in TypedValue. For example, LARGE with f = 1.0 and host scale 2.75 gives
            // 20 × 1.0 × 2.75 = 55 px.
            float fCoerceAtLeast = RangesKt.coerceAtLeast((int) (((countdownWidgetLayout == CountdownWidgetLayout.MEDIUM ? 18.0f : 20.0f) * f) * f2), 1);
            remoteViews.setViewLayoutWidth(R.id.headerIcon, fCoerceAtLeast, 0);
            remoteViews.setViewLayoutHeight(R.id.headerIcon, fCoerceAtLeast, 0);
        }
    }

    /**
     * Adds no padding at all if the illustration drawable cannot be loaded.
     */
    private final void applyLargeEmptyStateInsets(Context context, RemoteViews remoteViews, SnapshotResult.WidgetSizeSpec widgetSizeSpec, float f) {
        Drawable drawable = context.getDrawable(R.drawable.countdown_empty);
        if (drawable == null) {
            return;
        }
        // Bottom padding: the empty illustration's height scaled to the widget width, plus the upward offset
        remoteViews.setViewPadding(R.id.emptyState, 0, 0, 0, RangesKt.coerceAtLeast(MathKt.roundToInt((((float) RangesKt.coerceAtLeast(widgetSizeSpec.getWidthPx(), 1)) * drawable.getIntrinsicHeight()) / RangesKt.coerceAtLeast(drawable.getIntrinsicWidth(), 1)), 0) + RangesKt.coerceAtLeast(MathKt.roundToInt(f * 20.0f * widgetSizeSpec.getScale()), 0));
    }

    /**
     * The five sizes are f for the title, f2 for the remark, f3 for the days, f4 for the suffix
     * and f5 for the date. Days are bound before the title size is applied, and each view gets its
     * own size.
     */
    private final void bindRow(RemoteViews remoteViews, RowSlot rowSlot, CountdownItem countdownItem, float f, float f2, float f3, float f4, float f5, CountdownWidgetLayout countdownWidgetLayout) {
        remoteViews.setViewVisibility(rowSlot.getContainerViewId(), 0);
        remoteViews.setTextViewText(rowSlot.getTitleViewId(), countdownItem.getTitle());
        applyDayDisplay(remoteViews, rowSlot, countdownItem.getDaysRemaining(), f3, f4);
        RecognitionJudge.INSTANCE.applyTextSize(remoteViews, rowSlot.getTitleViewId(), f);
        RecognitionJudge.INSTANCE.applyBold(remoteViews, rowSlot.getTitleViewId());
        // A blank remark hides the remark view, so stale text does not show. MEDIUM wraps a remark
        // in full-width parentheses, while LARGE shows it as it is.
        if (!StringsKt.isBlank(countdownItem.getRemark())) {
            remoteViews.setViewVisibility(rowSlot.getRemarkViewId(), 0);
            String str = countdownWidgetLayout == CountdownWidgetLayout.MEDIUM ? "（" + countdownItem.getRemark() + "）" : countdownItem.getRemark();
            remoteViews.setTextViewText(rowSlot.getRemarkViewId(), str);
            RecognitionJudge.INSTANCE.applyTextSize(remoteViews, rowSlot.getRemarkViewId(), f2);
        } else {
            remoteViews.setViewVisibility(rowSlot.getRemarkViewId(), 8);
        }
        Integer dateViewId = rowSlot.getDateViewId();
        // A date is shown only when the layout is LARGE and the slot has a date view. If shortDate
        // yields a blank string, the date view is hidden.
        if (countdownWidgetLayout == CountdownWidgetLayout.LARGE && dateViewId != null) {
            String strShortDate = shortDate(countdownItem.getDate());
            if (!StringsKt.isBlank(strShortDate)) {
                remoteViews.setViewVisibility(dateViewId.intValue(), 0);
                remoteViews.setTextViewText(dateViewId.intValue(), strShortDate);
                RecognitionJudge.INSTANCE.applyTextSize(remoteViews, dateViewId.intValue(), f5);
            } else {
                remoteViews.setViewVisibility(dateViewId.intValue(), 8);
            }
        }
    }

    /**
     * Takes the smaller of the width and height ratios against the reference size, then clamps it
     * to 0.88–1.12. For example, MEDIUM at 300×200 dp gives min(0.824, 1.176), which is clamped up
     * to 0.88. LARGE at 364×420 dp gives min(1.0, 1.099), which is 1.0.
     */
    private final float computeScale(SnapshotResult.WidgetSizeSpec widgetSizeSpec, CountdownWidgetLayout countdownWidgetLayout) {
        float widthDp = widgetSizeSpec.getWidthDp();
        float heightDp = widgetSizeSpec.getHeightDp();
        switch (countdownWidgetLayout) {
            case MEDIUM:
                return RangesKt.coerceIn(Math.min(widthDp / 364.0f, heightDp / 170.0f), 0.88f, 1.12f);
            case LARGE:
                return RangesKt.coerceIn(Math.min(widthDp / 364.0f, heightDp / 382.0f), 0.88f, 1.12f);
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Formats the current time in the device's default time zone. The pattern is fixed with
     * Locale.CHINA, so the year, month and day markers stay the same in every system language.
     */
    private final String headerDateText() {
        String str = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(Calendar.getInstance().getTime());
        Intrinsics.checkNotNullExpressionValue(str, "format(...)");
        return str;
    }

    /**
     * Resets all four decoration views, including emptyWhale. build calls this before branching,
     * so each branch then only shows what it needs.
     */
    private final void hideAllDecors(RemoteViews remoteViews, CountdownWidgetLayout countdownWidgetLayout) {
        remoteViews.setViewVisibility(R.id.decorLeft, 8);
        remoteViews.setViewVisibility(R.id.decorRight, 8);
        remoteViews.setViewVisibility(R.id.decorTop, 8);
        remoteViews.setViewVisibility(R.id.emptyWhale, 8);
    }

    /**
     * Text sizes are the base size times f. Title and days use 15 in MEDIUM or 17 in LARGE, remark
     * uses 12 or 13, suffix uses 12 and date uses 13.
     */
    private final void populateDataCard(RemoteViews remoteViews, List<CountdownItem> list, float f, CountdownWidgetLayout countdownWidgetLayout) {
        float f2;
        float f3;
        RowSlot[] rowSlotArr;
        int maxItems;
        if (countdownWidgetLayout == CountdownWidgetLayout.MEDIUM) {
            rowSlotArr = MEDIUM_ROWS;
        } else {
            rowSlotArr = LARGE_ROWS;
        }
        RowSlot[] rowSlotArr2 = rowSlotArr;
        // The MEDIUM item limit comes from getGridColumns, but only the four MEDIUM_ROWS slots are
        // walked. At most four rows can therefore appear, even when the limit is higher.
        if (countdownWidgetLayout == CountdownWidgetLayout.MEDIUM) {
            maxItems = AppWidgetOemPolicy.INSTANCE.getGridColumns();
        } else {
            maxItems = 7;
        }
        float f5 = countdownWidgetLayout == CountdownWidgetLayout.MEDIUM ? 15.0f * f : 17.0f * f;
        if (countdownWidgetLayout == CountdownWidgetLayout.MEDIUM) {
            f2 = 12.0f * f;
        } else {
            f2 = 13.0f * f;
        }
        if (countdownWidgetLayout == CountdownWidgetLayout.MEDIUM) {
            f3 = 15.0f * f;
        } else {
            f3 = 17.0f * f;
        }
        float f6 = 12.0f * f;
        float f7 = 13.0f * f;
        // take rejects a negative count, so getGridColumns must return zero or more. Each slot at
        // or past the number of taken items is hidden. For example, LARGE with 3 items binds rows
        // 0–2 and hides rows 3–6.
        List<CountdownItem> listTake = CollectionsKt.take(list, maxItems);
        int index = 0;
        for (RowSlot rowSlot : rowSlotArr2) {
            int nextIndex = index + 1;
            if (index < listTake.size()) {
                bindRow(remoteViews, rowSlot, listTake.get(index), f5, f2, f3, f6, f7, countdownWidgetLayout);
            } else {
                remoteViews.setViewVisibility(rowSlot.getContainerViewId(), 8);
            }
            index = nextIndex;
        }
    }

    /**
     * Returns an empty string for blank input or any parse error, and bindRow treats that as "no
     * date".
     */
    private final String shortDate(String str) {
        String isoDateTime;
        String str2;
        if (StringsKt.isBlank(str)) {
            return "";
        }
        try {
            // Fast path: a string with dashes at positions 4 and 7 keeps its first ten characters,
            // so a value shaped like yyyy-MM-ddTHH:mm becomes yyyy-MM-dd. The digits are not
            // checked.
            if (str.length() >= 10 && str.charAt(4) == '-' && str.charAt(7) == '-') {
                isoDateTime = str.substring(0, 10);
                Intrinsics.checkNotNullExpressionValue(isoDateTime, "substring(...)");
            } else {
                // Otherwise the string is parsed and reformatted as yyyy-MM-dd in the default
                // locale. A ParseException is caught below and also gives an empty string.
                Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(str);
                if (date == null || (str2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)) == null) {
                    str2 = "";
                }
                isoDateTime = str2;
            }
            return isoDateTime;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Entry point. The order matters: the header and hideAllDecors run before the branch, so each
     * branch only turns on its own views. The overlay goes on last, over the finished tree.
     */
    @NotNull
    public final RemoteViews build(@NotNull Context context, @NotNull SnapshotResult.WidgetSizeSpec host, @NotNull CountdownSnapshot snapshot, @NotNull CountdownWidgetLayout countdownWidgetLayout) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(snapshot, "snapshot");
        Intrinsics.checkNotNullParameter(countdownWidgetLayout, "layout");
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), countdownWidgetLayout == CountdownWidgetLayout.MEDIUM ? R.layout.countdown_widget_medium : R.layout.countdown_widget_large);
        float fComputeScale = computeScale(host, countdownWidgetLayout);
        applyHeader(remoteViews, fComputeScale, countdownWidgetLayout, host.getScale());
        hideAllDecors(remoteViews, countdownWidgetLayout);
        // Empty state: the root background is swapped through setBackgroundResource and the data
        // card is hidden. LARGE shows emptyContentPanel and pads emptyState to fit the
        // illustration. MEDIUM just shows emptyState.
        if (snapshot.getItems().isEmpty()) {
            remoteViews.setInt(R.id.widgetRoot, "setBackgroundResource", R.drawable.countdown_widget_empty_root_bg);
            remoteViews.setViewVisibility(R.id.dataCardContainer, 8);
            if (countdownWidgetLayout == CountdownWidgetLayout.LARGE) {
                remoteViews.setViewVisibility(R.id.emptyContentPanel, 0);
                applyLargeEmptyStateInsets(context, remoteViews, host, fComputeScale);
            } else {
                remoteViews.setViewVisibility(R.id.emptyState, 0);
            }
            applyEmptyTypography(remoteViews, fComputeScale, countdownWidgetLayout);
            applyEmptyDecors(remoteViews, countdownWidgetLayout);
        } else {
            // Data state: the empty container for this layout is hidden, then the card, its
            // decorations and its rows are filled.
            remoteViews.setInt(R.id.widgetRoot, "setBackgroundResource", R.drawable.countdown_widget_root_bg);
            if (countdownWidgetLayout == CountdownWidgetLayout.LARGE) {
                remoteViews.setViewVisibility(R.id.emptyContentPanel, 8);
            } else {
                remoteViews.setViewVisibility(R.id.emptyState, 8);
            }
            remoteViews.setViewVisibility(R.id.dataCardContainer, 0);
            applyDataDecors(remoteViews, countdownWidgetLayout);
            populateDataCard(remoteViews, snapshot.getItems(), fComputeScale, countdownWidgetLayout);
        }
        OverlayHost.INSTANCE.applyOverlay(remoteViews, context);
        return remoteViews;
    }
}
