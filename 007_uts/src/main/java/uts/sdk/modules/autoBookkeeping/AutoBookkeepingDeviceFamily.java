/*
 * Lists device families, each with a fixed display label in Chinese, and several labels name more
 * than one brand. OTHER's label refers to the current phone instead, and getEntries returns the
 * constants in declaration order.
 */
package uts.sdk.modules.autoBookkeeping;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AutoBookkeepingDeviceFamily {
    XIAOMI("小米/红米/POCO"),
    HUAWEI("华为"),
    HONOR("荣耀"),
    OPPO("OPPO"),
    ONEPLUS("一加"),
    REALME("真我"),
    VIVO("vivo/iQOO"),
    SAMSUNG("三星"),
    MEIZU("魅族"),
    OTHER("当前手机");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;

    AutoBookkeepingDeviceFamily(String label) {
        this.label = label;
    }

    public static EnumEntries<AutoBookkeepingDeviceFamily> getEntries() {
        return $ENTRIES;
    }

    public final String getLabel() {
        return label;
    }
}
