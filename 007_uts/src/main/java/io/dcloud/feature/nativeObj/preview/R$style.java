/*
 * A single style identifier, kept as a non-final static int field.
 */
package io.dcloud.feature.nativeObj.preview;

public abstract class R$style {
    public static int ImageTextDialog = 2131886390;
}
