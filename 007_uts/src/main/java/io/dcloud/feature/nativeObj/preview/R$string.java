/*
 * Integer string identifiers for this package, one non-final static field per name. The names
 * share the dcloud_gallery_ prefix and are listed alphabetically, and their values rise in the
 * same order. The values are not consecutive, so no identifier can be derived from another by an
 * offset.
 */
package io.dcloud.feature.nativeObj.preview;

public abstract class R$string {
    public static int dcloud_gallery_all_dir_name = 2131820664;
    public static int dcloud_gallery_all_image = 2131820665;
    public static int dcloud_gallery_all_video = 2131820666;
    public static int dcloud_gallery_cant_play_video = 2131820667;
    public static int dcloud_gallery_count_string = 2131820668;
    public static int dcloud_gallery_done = 2131820669;
    public static int dcloud_gallery_msg_amount_limit = 2131820687;
    public static int dcloud_gallery_msg_size_limit = 2131820688;
    public static int dcloud_gallery_preview = 2131820691;
    public static int dcloud_gallery_select_image_title = 2131820694;
    public static int dcloud_gallery_select_null = 2131820695;
    public static int dcloud_gallery_select_title = 2131820696;
    public static int dcloud_gallery_select_video_title = 2131820697;
    public static int dcloud_gallery_video_dir_name = 2131820699;
}
