// Stand-in for the uni-app x host's value helpers (text part, Java: its results are platform types): values as script text.
package io.dcloud.uniappxv.utils;

public class ValueHelperText {
    /** A value as script text (a whole number without ".0"); null for null. */
    public String value2String(Object value) {
        return value2String(value, null);
    }

    /** A value as script text; [fallback] for null. */
    public String value2String(Object value, String fallback) {
        if (value == null) return fallback;
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            return number % 1.0 == 0.0 && !Double.isInfinite(number) ? String.valueOf((long) number) : String.valueOf(number);
        }
        return value.toString();
    }
}
