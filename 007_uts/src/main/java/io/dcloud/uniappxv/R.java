package io.dcloud.uniappxv;

public final class R {
	private R() {
	}

	public static final class anim {
		private anim() {
		}

		public static int uni_app_x_fade_in_d150 = 2130772052;
		public static int uni_app_x_fade_in_d300 = 2130772053;
		public static int uni_app_x_fade_in_d50 = 2130772054;
		public static int uni_app_x_fade_out_d150 = 2130772055;
		public static int uni_app_x_fade_out_d300 = 2130772056;
		public static int uni_app_x_fade_out_d50 = 2130772057;
		public static int uni_app_x_fade_static_d150 = 2130772058;
		public static int uni_app_x_fade_static_d300 = 2130772059;
		public static int uni_app_x_fade_static_d50 = 2130772060;
		public static int uni_app_x_pop_in_enter_d150 = 2130772061;
		public static int uni_app_x_pop_in_enter_d300 = 2130772062;
		public static int uni_app_x_pop_in_enter_d50 = 2130772063;
		public static int uni_app_x_pop_in_exit_d150 = 2130772064;
		public static int uni_app_x_pop_in_exit_d300 = 2130772065;
		public static int uni_app_x_pop_in_exit_d50 = 2130772066;
		public static int uni_app_x_pop_out_reenter_d150 = 2130772067;
		public static int uni_app_x_pop_out_reenter_d300 = 2130772068;
		public static int uni_app_x_pop_out_reenter_d50 = 2130772069;
		public static int uni_app_x_pop_out_return_d150 = 2130772070;
		public static int uni_app_x_pop_out_return_d300 = 2130772071;
		public static int uni_app_x_pop_out_return_d50 = 2130772072;
		public static int uni_app_x_slide_in_bottom_d150 = 2130772073;
		public static int uni_app_x_slide_in_bottom_d300 = 2130772074;
		public static int uni_app_x_slide_in_bottom_d50 = 2130772075;
		public static int uni_app_x_slide_in_left_d150 = 2130772076;
		public static int uni_app_x_slide_in_left_d300 = 2130772077;
		public static int uni_app_x_slide_in_left_d50 = 2130772078;
		public static int uni_app_x_slide_in_right_d150 = 2130772079;
		public static int uni_app_x_slide_in_right_d300 = 2130772080;
		public static int uni_app_x_slide_in_right_d50 = 2130772081;
		public static int uni_app_x_slide_in_top_d150 = 2130772082;
		public static int uni_app_x_slide_in_top_d300 = 2130772083;
		public static int uni_app_x_slide_in_top_d50 = 2130772084;
		public static int uni_app_x_slide_out_bottom_d150 = 2130772085;
		public static int uni_app_x_slide_out_bottom_d300 = 2130772086;
		public static int uni_app_x_slide_out_bottom_d50 = 2130772087;
		public static int uni_app_x_slide_out_left_d150 = 2130772088;
		public static int uni_app_x_slide_out_left_d300 = 2130772089;
		public static int uni_app_x_slide_out_left_d50 = 2130772090;
		public static int uni_app_x_slide_out_right_d150 = 2130772091;
		public static int uni_app_x_slide_out_right_d300 = 2130772092;
		public static int uni_app_x_slide_out_right_d50 = 2130772093;
		public static int uni_app_x_slide_out_top_d150 = 2130772094;
		public static int uni_app_x_slide_out_top_d300 = 2130772095;
		public static int uni_app_x_slide_out_top_d50 = 2130772096;
		public static int uni_app_x_slide_static_d150 = 2130772097;
		public static int uni_app_x_slide_static_d300 = 2130772098;
		public static int uni_app_x_slide_static_d50 = 2130772099;
		public static int uni_app_x_zoom_fade_in_d150 = 2130772100;
		public static int uni_app_x_zoom_fade_in_d300 = 2130772101;
		public static int uni_app_x_zoom_fade_in_d50 = 2130772102;
		public static int uni_app_x_zoom_fade_out_d150 = 2130772103;
		public static int uni_app_x_zoom_fade_out_d300 = 2130772104;
		public static int uni_app_x_zoom_fade_out_d50 = 2130772105;
		public static int uni_app_x_zoom_in_d150 = 2130772106;
		public static int uni_app_x_zoom_in_d300 = 2130772107;
		public static int uni_app_x_zoom_in_d50 = 2130772108;
		public static int uni_app_x_zoom_out_d150 = 2130772109;
		public static int uni_app_x_zoom_out_d300 = 2130772110;
		public static int uni_app_x_zoom_out_d50 = 2130772111;
		public static int uni_app_x_zoom_static_d150 = 2130772112;
		public static int uni_app_x_zoom_static_d300 = 2130772113;
		public static int uni_app_x_zoom_static_d50 = 2130772114;
	}

	public static final class drawable {
		private drawable() {
		}

		public static int uni_app_x_tabbar_badge = 2131165818;
		public static int uni_app_x_tabbar_dot = 2131165819;
	}

	public static final class id {
		private id() {
		}

		public static int bgImg = 2131230918;
		public static int contentWrapper = 2131231015;
		public static int iconfontTV = 2131231171;
		public static int itemBadge = 2131231247;
		public static int itemDot = 2131231248;
		public static int tabIV = 2131231861;
		public static int tabIconTV = 2131231862;
		public static int tabTV = 2131231864;
		public static int uni_overflow_clip_chain_count = 2131231950;
		public static int uni_overflow_registered_parent = 2131231951;
		public static int uni_overflow_saved_clip_children = 2131231952;
		public static int uni_overflow_saved_clip_to_outline = 2131231953;
		public static int uni_overflow_saved_clip_to_padding = 2131231954;
		public static int uni_overflow_touch_target = 2131231955;
		public static int uni_overflow_visible_child_count = 2131231956;
		public static int uni_overflow_visible_children = 2131231957;
	}

	public static final class layout {
		private layout() {
		}

		public static int uni_app_x_tabbar_item = 2131427657;
		public static int uni_app_x_tabbar_mid = 2131427658;
	}

	public static final class string {
		private string() {
		}

		public static int dcloud_feature_error_tips2 = 2131820662;
		public static int uniappx_app_load_error_tips = 2131821033;
		public static int uniappx_compiler_rule_version_mismatch = 2131821034;
		public static int uniappx_confirm = 2131821035;
	}

	public static final class style {
		private style() {
		}

		public static int UniAppX_Activity_DefaultTheme = 2131886847;
		public static int UniAppX_Activity_ProxyTheme = 2131886848;
		public static int UniAppX_Activity_TransparentTheme = 2131886849;
	}

	public static final class xml {
		private xml() {
		}

		public static int dc_file_provider = 2132017161;
	}
}
