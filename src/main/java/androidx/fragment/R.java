package androidx.fragment;

public final class R {
	private R() {}

	/** anim. */
	public static final class anim {
		/** fragment_fast_out_extra_slow_in. */
		public static int fragment_fast_out_extra_slow_in = 2130771996;
		private anim() {}
	}

	/** animator. */
	public static final class animator {
		/** fragment_close_enter. */
		public static int fragment_close_enter = 2130837507;

		/** fragment_close_exit. */
		public static int fragment_close_exit = 2130837508;

		/** fragment_fade_enter. */
		public static int fragment_fade_enter = 2130837509;

		/** fragment_fade_exit. */
		public static int fragment_fade_exit = 2130837510;

		/** fragment_open_enter. */
		public static int fragment_open_enter = 2130837511;

		/** fragment_open_exit. */
		public static int fragment_open_exit = 2130837512;
		private animator() {}
	}

	/** attr. */
	public static final class attr {
		/** alpha. */
		public static int alpha = 2130903084;

		/** font. */
		public static int font = 2130903521;

		/** fontProviderAuthority. */
		public static int fontProviderAuthority = 2130903523;

		/** fontProviderCerts. */
		public static int fontProviderCerts = 2130903524;

		/** fontProviderFetchStrategy. */
		public static int fontProviderFetchStrategy = 2130903525;

		/** fontProviderFetchTimeout. */
		public static int fontProviderFetchTimeout = 2130903526;

		/** fontProviderPackage. */
		public static int fontProviderPackage = 2130903527;

		/** fontProviderQuery. */
		public static int fontProviderQuery = 2130903528;

		/** fontStyle. */
		public static int fontStyle = 2130903530;

		/** fontVariationSettings. */
		public static int fontVariationSettings = 2130903531;

		/** fontWeight. */
		public static int fontWeight = 2130903532;

		/** ttcIndex. */
		public static int ttcIndex = 2130904165;
		private attr() {}
	}

	/** color. */
	public static final class color {
		/** notification_action_color_filter. */
		public static int notification_action_color_filter = 2131034856;

		/** notification_icon_bg_color. */
		public static int notification_icon_bg_color = 2131034857;

		/** ripple_material_light. */
		public static int ripple_material_light = 2131034867;

		/** secondary_text_default_material_light. */
		public static int secondary_text_default_material_light = 2131034869;
		private color() {}
	}

	/** dimen. */
	public static final class dimen {
		/** compat_button_inset_horizontal_material. */
		public static int compat_button_inset_horizontal_material = 2131099734;

		/** compat_button_inset_vertical_material. */
		public static int compat_button_inset_vertical_material = 2131099735;

		/** compat_button_padding_horizontal_material. */
		public static int compat_button_padding_horizontal_material = 2131099736;

		/** compat_button_padding_vertical_material. */
		public static int compat_button_padding_vertical_material = 2131099737;

		/** compat_control_corner_material. */
		public static int compat_control_corner_material = 2131099738;

		/** compat_notification_large_icon_max_height. */
		public static int compat_notification_large_icon_max_height = 2131099739;

		/** compat_notification_large_icon_max_width. */
		public static int compat_notification_large_icon_max_width = 2131099740;

		/** notification_action_icon_size. */
		public static int notification_action_icon_size = 2131100421;

		/** notification_action_text_size. */
		public static int notification_action_text_size = 2131100422;

		/** notification_big_circle_margin. */
		public static int notification_big_circle_margin = 2131100423;

		/** notification_content_margin_start. */
		public static int notification_content_margin_start = 2131100424;

		/** notification_large_icon_height. */
		public static int notification_large_icon_height = 2131100425;

		/** notification_large_icon_width. */
		public static int notification_large_icon_width = 2131100426;

		/** notification_main_column_padding_top. */
		public static int notification_main_column_padding_top = 2131100427;

		/** notification_media_narrow_margin. */
		public static int notification_media_narrow_margin = 2131100428;

		/** notification_right_icon_size. */
		public static int notification_right_icon_size = 2131100429;

		/** notification_right_side_padding_top. */
		public static int notification_right_side_padding_top = 2131100430;

		/** notification_small_icon_background_padding. */
		public static int notification_small_icon_background_padding = 2131100431;

		/** notification_small_icon_size_as_large. */
		public static int notification_small_icon_size_as_large = 2131100432;

		/** notification_subtext_size. */
		public static int notification_subtext_size = 2131100433;

		/** notification_top_pad. */
		public static int notification_top_pad = 2131100434;

		/** notification_top_pad_large_text. */
		public static int notification_top_pad_large_text = 2131100435;
		private dimen() {}
	}

	/** drawable. */
	public static final class drawable {
		/** notification_action_background. */
		public static int notification_action_background = 2131165389;

		/** notification_bg. */
		public static int notification_bg = 2131165390;

		/** notification_bg_low. */
		public static int notification_bg_low = 2131165391;

		/** notification_bg_low_normal. */
		public static int notification_bg_low_normal = 2131165392;

		/** notification_bg_low_pressed. */
		public static int notification_bg_low_pressed = 2131165393;

		/** notification_bg_normal. */
		public static int notification_bg_normal = 2131165394;

		/** notification_bg_normal_pressed. */
		public static int notification_bg_normal_pressed = 2131165395;

		/** notification_icon_background. */
		public static int notification_icon_background = 2131165396;

		/** notification_template_icon_bg. */
		public static int notification_template_icon_bg = 2131165397;

		/** notification_template_icon_low_bg. */
		public static int notification_template_icon_low_bg = 2131165398;

		/** notification_tile_bg. */
		public static int notification_tile_bg = 2131165399;

		/** notify_panel_notification_icon_bg. */
		public static int notify_panel_notification_icon_bg = 2131165400;
		private drawable() {}
	}

	/** id. */
	public static final class id {
		/** accessibility_action_clickable_span. */
		public static int accessibility_action_clickable_span = 2131230735;

		/** accessibility_custom_action_0. */
		public static int accessibility_custom_action_0 = 2131230736;

		/** accessibility_custom_action_1. */
		public static int accessibility_custom_action_1 = 2131230737;

		/** accessibility_custom_action_10. */
		public static int accessibility_custom_action_10 = 2131230738;

		/** accessibility_custom_action_11. */
		public static int accessibility_custom_action_11 = 2131230739;

		/** accessibility_custom_action_12. */
		public static int accessibility_custom_action_12 = 2131230740;

		/** accessibility_custom_action_13. */
		public static int accessibility_custom_action_13 = 2131230741;

		/** accessibility_custom_action_14. */
		public static int accessibility_custom_action_14 = 2131230742;

		/** accessibility_custom_action_15. */
		public static int accessibility_custom_action_15 = 2131230743;

		/** accessibility_custom_action_16. */
		public static int accessibility_custom_action_16 = 2131230744;

		/** accessibility_custom_action_17. */
		public static int accessibility_custom_action_17 = 2131230745;

		/** accessibility_custom_action_18. */
		public static int accessibility_custom_action_18 = 2131230746;

		/** accessibility_custom_action_19. */
		public static int accessibility_custom_action_19 = 2131230747;

		/** accessibility_custom_action_2. */
		public static int accessibility_custom_action_2 = 2131230748;

		/** accessibility_custom_action_20. */
		public static int accessibility_custom_action_20 = 2131230749;

		/** accessibility_custom_action_21. */
		public static int accessibility_custom_action_21 = 2131230750;

		/** accessibility_custom_action_22. */
		public static int accessibility_custom_action_22 = 2131230751;

		/** accessibility_custom_action_23. */
		public static int accessibility_custom_action_23 = 2131230752;

		/** accessibility_custom_action_24. */
		public static int accessibility_custom_action_24 = 2131230753;

		/** accessibility_custom_action_25. */
		public static int accessibility_custom_action_25 = 2131230754;

		/** accessibility_custom_action_26. */
		public static int accessibility_custom_action_26 = 2131230755;

		/** accessibility_custom_action_27. */
		public static int accessibility_custom_action_27 = 2131230756;

		/** accessibility_custom_action_28. */
		public static int accessibility_custom_action_28 = 2131230757;

		/** accessibility_custom_action_29. */
		public static int accessibility_custom_action_29 = 2131230758;

		/** accessibility_custom_action_3. */
		public static int accessibility_custom_action_3 = 2131230759;

		/** accessibility_custom_action_30. */
		public static int accessibility_custom_action_30 = 2131230760;

		/** accessibility_custom_action_31. */
		public static int accessibility_custom_action_31 = 2131230761;

		/** accessibility_custom_action_4. */
		public static int accessibility_custom_action_4 = 2131230762;

		/** accessibility_custom_action_5. */
		public static int accessibility_custom_action_5 = 2131230763;

		/** accessibility_custom_action_6. */
		public static int accessibility_custom_action_6 = 2131230764;

		/** accessibility_custom_action_7. */
		public static int accessibility_custom_action_7 = 2131230765;

		/** accessibility_custom_action_8. */
		public static int accessibility_custom_action_8 = 2131230766;

		/** accessibility_custom_action_9. */
		public static int accessibility_custom_action_9 = 2131230767;

		/** action_container. */
		public static int action_container = 2131230775;

		/** action_divider. */
		public static int action_divider = 2131230777;

		/** action_image. */
		public static int action_image = 2131230778;

		/** action_text. */
		public static int action_text = 2131230784;

		/** actions. */
		public static int actions = 2131230785;

		/** async. */
		public static int async = 2131230796;

		/** blocking. */
		public static int blocking = 2131230805;

		/** chronometer. */
		public static int chronometer = 2131230819;

		/** dialog_button. */
		public static int dialog_button = 2131230850;

		/** forever. */
		public static int forever = 2131230891;

		/** fragment_container_view_tag. */
		public static int fragment_container_view_tag = 2131230892;

		/** icon. */
		public static int icon = 2131230906;

		/** icon_group. */
		public static int icon_group = 2131230907;

		/** info. */
		public static int info = 2131230913;

		/** italic. */
		public static int italic = 2131230916;

		/** line1. */
		public static int line1 = 2131230925;

		/** line3. */
		public static int line3 = 2131230926;

		/** normal. */
		public static int normal = 2131230999;

		/** notification_background. */
		public static int notification_background = 2131231000;

		/** notification_main_column. */
		public static int notification_main_column = 2131231001;

		/** notification_main_column_container. */
		public static int notification_main_column_container = 2131231002;

		/** right_icon. */
		public static int right_icon = 2131231045;

		/** right_side. */
		public static int right_side = 2131231046;

		/** special_effects_controller_view_tag. */
		public static int special_effects_controller_view_tag = 2131231084;

		/** tag_accessibility_actions. */
		public static int tag_accessibility_actions = 2131231105;

		/** tag_accessibility_clickable_spans. */
		public static int tag_accessibility_clickable_spans = 2131231106;

		/** tag_accessibility_heading. */
		public static int tag_accessibility_heading = 2131231107;

		/** tag_accessibility_pane_title. */
		public static int tag_accessibility_pane_title = 2131231108;

		/** tag_screen_reader_focusable. */
		public static int tag_screen_reader_focusable = 2131231112;

		/** tag_transition_group. */
		public static int tag_transition_group = 2131231114;

		/** tag_unhandled_key_event_manager. */
		public static int tag_unhandled_key_event_manager = 2131231115;

		/** tag_unhandled_key_listeners. */
		public static int tag_unhandled_key_listeners = 2131231116;

		/** text. */
		public static int text = 2131231118;

		/** text2. */
		public static int text2 = 2131231119;

		/** time. */
		public static int time = 2131231134;

		/** title. */
		public static int title = 2131231135;

		/** view_tree_lifecycle_owner. */
		public static int view_tree_lifecycle_owner = 2131231156;

		/** view_tree_saved_state_registry_owner. */
		public static int view_tree_saved_state_registry_owner = 2131231158;

		/** view_tree_view_model_store_owner. */
		public static int view_tree_view_model_store_owner = 2131231159;

		/** visible_removing_fragment_view_tag. */
		public static int visible_removing_fragment_view_tag = 2131231161;
		private id() {}
	}

	/** integer. */
	public static final class integer {
		/** status_bar_notification_info_maxnum. */
		public static int status_bar_notification_info_maxnum = 2131296323;
		private integer() {}
	}

	/** layout. */
	public static final class layout {
		/** custom_dialog. */
		public static int custom_dialog = 2131427356;

		/** notification_action. */
		public static int notification_action = 2131427423;

		/** notification_action_tombstone. */
		public static int notification_action_tombstone = 2131427424;

		/** notification_template_custom_big. */
		public static int notification_template_custom_big = 2131427425;

		/** notification_template_icon_group. */
		public static int notification_template_icon_group = 2131427426;

		/** notification_template_part_chronometer. */
		public static int notification_template_part_chronometer = 2131427427;

		/** notification_template_part_time. */
		public static int notification_template_part_time = 2131427428;
		private layout() {}
	}

	/** string. */
	public static final class string {
		/** status_bar_notification_info_overflow. */
		public static int status_bar_notification_info_overflow = 2131624095;
		private string() {}
	}

	/** style. */
	public static final class style {
		/** TextAppearance_Compat_Notification. */
		public static int TextAppearance_Compat_Notification = 2131689924;

		/** TextAppearance_Compat_Notification_Info. */
		public static int TextAppearance_Compat_Notification_Info = 2131689925;

		/** TextAppearance_Compat_Notification_Line2. */
		public static int TextAppearance_Compat_Notification_Line2 = 2131689926;

		/** TextAppearance_Compat_Notification_Time. */
		public static int TextAppearance_Compat_Notification_Time = 2131689927;

		/** TextAppearance_Compat_Notification_Title. */
		public static int TextAppearance_Compat_Notification_Title = 2131689928;

		/** Widget_Compat_NotificationActionContainer. */
		public static int Widget_Compat_NotificationActionContainer = 2131690285;

		/** Widget_Compat_NotificationActionText. */
		public static int Widget_Compat_NotificationActionText = 2131690286;
		private style() {}
	}

	/** styleable. */
	public static final class styleable {
		/** ColorStateListItem_alpha. */
		public static int ColorStateListItem_alpha = 3;

		/** ColorStateListItem_android_alpha. */
		public static int ColorStateListItem_android_alpha = 1;

		/** ColorStateListItem_android_color. */
		public static int ColorStateListItem_android_color = 0;

		/** ColorStateListItem_android_lStar. */
		public static int ColorStateListItem_android_lStar = 2;

		/** ColorStateListItem_lStar. */
		public static int ColorStateListItem_lStar = 4;

		/** FontFamilyFont_android_font. */
		public static int FontFamilyFont_android_font = 0;

		/** FontFamilyFont_android_fontStyle. */
		public static int FontFamilyFont_android_fontStyle = 2;

		/** FontFamilyFont_android_fontVariationSettings. */
		public static int FontFamilyFont_android_fontVariationSettings = 4;

		/** FontFamilyFont_android_fontWeight. */
		public static int FontFamilyFont_android_fontWeight = 1;

		/** FontFamilyFont_android_ttcIndex. */
		public static int FontFamilyFont_android_ttcIndex = 3;

		/** FontFamilyFont_font. */
		public static int FontFamilyFont_font = 5;

		/** FontFamilyFont_fontStyle. */
		public static int FontFamilyFont_fontStyle = 6;

		/** FontFamilyFont_fontVariationSettings. */
		public static int FontFamilyFont_fontVariationSettings = 7;

		/** FontFamilyFont_fontWeight. */
		public static int FontFamilyFont_fontWeight = 8;

		/** FontFamilyFont_ttcIndex. */
		public static int FontFamilyFont_ttcIndex = 9;

		/** FontFamily_fontProviderAuthority. */
		public static int FontFamily_fontProviderAuthority = 0;

		/** FontFamily_fontProviderCerts. */
		public static int FontFamily_fontProviderCerts = 1;

		/** FontFamily_fontProviderFetchStrategy. */
		public static int FontFamily_fontProviderFetchStrategy = 2;

		/** FontFamily_fontProviderFetchTimeout. */
		public static int FontFamily_fontProviderFetchTimeout = 3;

		/** FontFamily_fontProviderPackage. */
		public static int FontFamily_fontProviderPackage = 4;

		/** FontFamily_fontProviderQuery. */
		public static int FontFamily_fontProviderQuery = 5;

		/** FontFamily_fontProviderSystemFontFamily. */
		public static int FontFamily_fontProviderSystemFontFamily = 6;

		/** FragmentContainerView_android_name. */
		public static int FragmentContainerView_android_name = 0;

		/** FragmentContainerView_android_tag. */
		public static int FragmentContainerView_android_tag = 1;

		/** Fragment_android_id. */
		public static int Fragment_android_id = 1;

		/** Fragment_android_name. */
		public static int Fragment_android_name = 0;

		/** Fragment_android_tag. */
		public static int Fragment_android_tag = 2;

		/** GradientColorItem_android_color. */
		public static int GradientColorItem_android_color = 0;

		/** GradientColorItem_android_offset. */
		public static int GradientColorItem_android_offset = 1;

		/** GradientColor_android_centerColor. */
		public static int GradientColor_android_centerColor = 7;

		/** GradientColor_android_centerX. */
		public static int GradientColor_android_centerX = 3;

		/** GradientColor_android_centerY. */
		public static int GradientColor_android_centerY = 4;

		/** GradientColor_android_endColor. */
		public static int GradientColor_android_endColor = 1;

		/** GradientColor_android_endX. */
		public static int GradientColor_android_endX = 10;

		/** GradientColor_android_endY. */
		public static int GradientColor_android_endY = 11;

		/** GradientColor_android_gradientRadius. */
		public static int GradientColor_android_gradientRadius = 5;

		/** GradientColor_android_startColor. */
		public static int GradientColor_android_startColor = 0;

		/** GradientColor_android_startX. */
		public static int GradientColor_android_startX = 8;

		/** GradientColor_android_startY. */
		public static int GradientColor_android_startY = 9;

		/** GradientColor_android_tileMode. */
		public static int GradientColor_android_tileMode = 6;

		/** GradientColor_android_type. */
		public static int GradientColor_android_type = 2;

		/** ColorStateListItem. */
		public static int[] ColorStateListItem = new int[] {
			16843173,
			16843551,
			16844359,
			R.attr.alpha,
			2130903618
		};

		/** FontFamily. */
		public static int[] FontFamily = new int[] {
			R.attr.fontProviderAuthority,
			R.attr.fontProviderCerts,
			R.attr.fontProviderFetchStrategy,
			R.attr.fontProviderFetchTimeout,
			R.attr.fontProviderPackage,
			R.attr.fontProviderQuery,
			2130903529
		};

		/** FontFamilyFont. */
		public static int[] FontFamilyFont = new int[] {
			16844082,
			16844083,
			16844095,
			16844143,
			16844144,
			R.attr.font,
			R.attr.fontStyle,
			R.attr.fontVariationSettings,
			R.attr.fontWeight,
			R.attr.ttcIndex
		};

		/** Fragment. */
		public static int[] Fragment = new int[] {
			16842755,
			16842960,
			16842961
		};

		/** FragmentContainerView. */
		public static int[] FragmentContainerView = new int[] {
			16842755,
			16842961
		};

		/** GradientColor. */
		public static int[] GradientColor = new int[] {
			16843165,
			16843166,
			16843169,
			16843170,
			16843171,
			16843172,
			16843265,
			16843275,
			16844048,
			16844049,
			16844050,
			16844051
		};

		/** GradientColorItem. */
		public static int[] GradientColorItem = new int[] {
			16843173,
			16844052
		};
		private styleable() {}
	}
}
