/*
 * Integer layout identifiers, one static field per layout name. The class is abstract and only
 * holds statics. The fields are not final, so each read fetches the current value instead of an
 * inlined constant.
 */
package io.dcloud.feature.nativeObj.preview;

public abstract class R$layout {
    public static int uni_app_dcloud_gallery_folders_view_item = 2131427628;
    public static int uni_app_dcloud_gallery_media_view_item = 2131427629;
    public static int uni_app_dcloud_gallery_picker_main = 2131427631;
    public static int uni_app_dcloud_gallery_preview_fragment_item = 2131427634;
    public static int uni_app_dcloud_gallery_preview_main = 2131427635;
    public static int uni_app_dcloud_gallery_system_pick_activity = 2131427636;
    public static int uni_app_image_edit_activity = 2131427639;
    public static int uni_app_image_text_dialog = 2131427647;
}
