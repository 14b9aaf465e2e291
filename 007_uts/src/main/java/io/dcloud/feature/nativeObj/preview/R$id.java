/*
 * Integer view identifiers, one non-final static int field per name, on an abstract class that
 * only holds statics. Entries appear in alphabetical order of name, with "textView_size" before
 * "textview_1" because uppercase letters sort first. Their values rise strictly in the same order,
 * so every value is distinct. The values are not consecutive, so none can be computed from a
 * neighbour by adding an offset. Because the fields are not final, a read fetches the current
 * value rather than a constant inlined where it is used.
 */
package io.dcloud.feature.nativeObj.preview;

public abstract class R$id {
    public static int bar_title = 2131230909;
    public static int bottom = 2131230920;
    public static int btn_back = 2131230929;
    public static int btn_clip = 2131230930;
    public static int btn_text = 2131230933;
    public static int btn_undo = 2131230934;
    public static int category_btn = 2131230944;
    public static int cg_colors = 2131230990;
    public static int check_image = 2131230994;
    public static int check_layout = 2131230995;
    public static int check_origin_image = 2131230996;
    public static int check_origin_image_layout = 2131230997;
    public static int cover = 2131231024;
    public static int dcloud_image_edit_foot = 2131231040;
    public static int dcloud_image_edit_head = 2131231041;
    public static int done = 2131231071;
    public static int et_text = 2131231106;
    public static int footer = 2131231131;
    public static int gallery_preview_edit = 2131231136;
    public static int gif_info = 2131231139;
    public static int ib_clip_cancel = 2131231165;
    public static int ib_clip_done = 2131231166;
    public static int ib_clip_rotate = 2131231167;
    public static int image_canvas = 2131231230;
    public static int indicator = 2131231242;
    public static int layout_op_sub = 2131231255;
    public static int loading = 2131231272;
    public static int mask_view = 2131231277;
    public static int media_image = 2131231302;
    public static int name = 2131231338;
    public static int path = 2131231390;
    public static int photoview = 2131231394;
    public static int play_view = 2131231396;
    public static int preview = 2131231400;
    public static int rb_doodle = 2131231408;
    public static int rb_mosaic = 2131231409;
    public static int recycler_view = 2131231412;
    public static int rg_modes = 2131231415;
    public static int root = 2131231421;
    public static int size = 2131231829;
    public static int textView_size = 2131231886;
    public static int textview_1 = 2131231896;
    public static int top = 2131231902;
    public static int tv_cancel = 2131231942;
    public static int tv_clip_reset = 2131231943;
    public static int tv_done = 2131231945;
    public static int video_info = 2131231964;
    public static int viewpager = 2131231974;
    public static int vs_op = 2131231979;
    public static int vs_op_sub = 2131231980;
}
