/*
 * Maps the measure-mode codes 0, 1 and 2 to Undefined, Exactly and AtMost and back; fromInt(2)
 * returns AtMost, and any other code, such as 3, throws IllegalArgumentException.
 */
package io.dcloud.uniappxv.bridge;

public enum UniNativeMeasureMode {
    Undefined(0),
    Exactly(1),
    AtMost(2);

    public final int value;

    UniNativeMeasureMode(int i) {
        this.value = i;
    }

    public static UniNativeMeasureMode fromInt(int i) {
        if (i != 0) {
            if (i != 1) {
                if (i == 2) {
                    return AtMost;
                }
                throw new IllegalArgumentException("Unknown enum value: " + i);
            }
            return Exactly;
        }
        return Undefined;
    }

    public int intValue() {
        return this.value;
    }
}
