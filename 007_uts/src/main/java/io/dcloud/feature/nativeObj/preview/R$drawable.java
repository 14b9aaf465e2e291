/*
 * Holds integer drawable identifiers as static fields that are read by name. The fields are not
 * final, so each read sees the current run-time value.
 */
package io.dcloud.feature.nativeObj.preview;

public abstract class R$drawable {
    public static int uni_app_dcloud_circle_white_progress = 2131165769;
    public static int uni_app_dcloud_gallery_btn_selected = 2131165772;
    public static int uni_app_dcloud_gallery_btn_unselected = 2131165774;
    public static int uni_app_dcloud_gallery_default_image = 2131165776;
    public static int uni_app_image_edit_cursor = 2131165787;
}
