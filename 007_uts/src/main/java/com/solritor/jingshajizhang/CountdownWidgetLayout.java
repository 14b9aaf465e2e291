/*
 * The two countdown widget layouts; the medium provider passes MEDIUM to
 * CountdownWidgetProvider.Companion.updateWidget for each widget it refreshes.
 */
package com.solritor.jingshajizhang;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum CountdownWidgetLayout {
    LARGE,
    MEDIUM;

    @NotNull
    public static EnumEntries<CountdownWidgetLayout> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries<CountdownWidgetLayout> $ENTRIES = EnumEntriesKt.enumEntries(values());
}
