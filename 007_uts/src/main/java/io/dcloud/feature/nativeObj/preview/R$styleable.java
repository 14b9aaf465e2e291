/*
 * IMGColorRadio lists two attribute ids, and the two int fields are their array indexes, 0 and 1.
 */
package io.dcloud.feature.nativeObj.preview;

public abstract class R$styleable {
    public static int IMGColorRadio_image_color = 0;
    public static int IMGColorRadio_image_stroke_color = 1;
    public static int[] IMGColorRadio = {2130903627, 2130903630};
}
