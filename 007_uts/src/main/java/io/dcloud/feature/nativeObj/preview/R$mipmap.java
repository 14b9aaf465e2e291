/*
 * Two mipmap integer identifiers, stored as non-final static fields.
 */
package io.dcloud.feature.nativeObj.preview;

public abstract class R$mipmap {
    public static int uni_app_image_ic_adjust = 2131623948;
    public static int uni_app_image_ic_delete = 2131623949;
}
