/*
 * Turns the stored JSON budget snapshot into a BudgetWidgetSnapshot. It holds how far the device
 * clock is through the current calendar month and a capped list of budget items. A null, blank or
 * unparsable input yields an empty item list rather than an exception.
 */
package com.solritor.jingshajizhang;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

import widget.BudgetWidgetItem;
import widget.BudgetWidgetSnapshot;

public final class BudgetWidgetRenderer {
    public static final BudgetWidgetRenderer INSTANCE = new BudgetWidgetRenderer();

    private BudgetWidgetRenderer() {}

    public final double currentMonthTimeProgress() {
        Calendar calendar = Calendar.getInstance();
        // Resets to local midnight on the first day of this month, and adding one month then gives
        // the month length in ms. Example: 12:00 on day 16 of a 31-day month is 15.5 of 31 days,
        // so the result is 0.5.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long monthStart = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, 1);
        long monthLength = calendar.getTimeInMillis() - monthStart;
        if (monthLength <= 0L) {
            return 0.0;
        }
        return RangesKt.coerceIn((double) (System.currentTimeMillis() - monthStart) / monthLength, 0.0, 1.0);
    }

    public final BudgetWidgetSnapshot parseSnapshot(String raw) {
        if (raw != null && !StringsKt.isBlank(raw)) {
            try {
                JSONObject root = new JSONObject(raw);
                double timeProgress = RangesKt.coerceIn(currentMonthTimeProgress(), 0.0, 1.0);
                JSONArray items = root.optJSONArray("items");
                if (items == null) {
                    items = new JSONArray();
                }
                int itemLimit = AppWidgetOemPolicy.INSTANCE.getSnapshotItemLimit();
                List<BudgetWidgetItem> list = new ArrayList<>();
                // The cap counts array slots, not kept items. With a limit of 3 and items [named,
                // unnamed, named, named], only two items survive because the fourth is never read.
                int count = Math.min(items.length(), itemLimit);
                for (int i = 0; i < count; i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (item != null) {
                        String categoryName = StringsKt.trim(item.optString("categoryName")).toString();
                        // entries without a category name are skipped
                        if (categoryName.length() != 0) {
                            // A missing id falls back to the array index as text. progressPercent
                            // defaults to 0 and is not clamped.
                            String id = item.optString("id", String.valueOf(i));
                            double progressPercent = item.optDouble("progressPercent", 0.0);
                            String iconPath = StringsKt.trim(item.optString("iconPath")).toString();
                            // A blank icon path is stored as null.
                            if (iconPath.length() == 0) {
                                iconPath = null;
                            }
                            list.add(new BudgetWidgetItem(id, categoryName, progressPercent, iconPath));
                        }
                    }
                }
                return new BudgetWidgetSnapshot(timeProgress, list);
            } catch (Exception e) {
                return new BudgetWidgetSnapshot(currentMonthTimeProgress(), CollectionsKt.emptyList());
            }
        }
        return new BudgetWidgetSnapshot(currentMonthTimeProgress(), CollectionsKt.emptyList());
    }
}
