package android.support.a;

public final class R {
    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7F0D01DF;
    }
    public static final class id {
        public static final int forever = 0x7F09008F;
        public static final int async = 0x7F09003B;
        public static final int blocking = 0x7F090049;

        public static final int normal = 0x7F0900D1;

        public static final int info = 0x7F0900A4;

        public static final int italic = 0x7F0900A9;

        public static final int title = 0x7F090140;
        public static final int line3 = 0x7F0900B8;
        public static final int line1 = 0x7F0900B7;

        public static final int text2 = 0x7F090135;
        public static final int text = 0x7F090134;

        public static final int right_side = 0x7F0900F6;
        public static final int right_icon = 0x7F0900F5;

        public static final int chronometer = 0x7F090055;
        public static final int time = 0x7F09013C;

        public static final int icon = 0x7F09009B;
        public static final int icon_group = 0x7F09009D;

        public static final int action_image = 0x7F09001C;
        public static final int action_text = 0x7F090022;

        public static final int tag_transition_group = 0x7F090133;

        public static final int action_container = 0x7F090019;
        public static final int action_divider = 0x7F09001B;

        public static final int actions = 0x7F090023;

        public static final int notification_background = 0x7F0900D2;
        public static final int notification_main_column = 0x7F0900D3;

        public static final int notification_main_column_container = 0x7F0900D4;
    }
    public static final class dimen {
        public static final int compat_button_padding_horizontal_material = 0x7F070060;
        public static final int compat_button_padding_vertical_material = 0x7F070061;
        public static final int compat_button_inset_horizontal_material = 0x7F07005E;
        public static final int compat_button_inset_vertical_material = 0x7F07005F;
        public static final int compat_control_corner_material = 0x7F070062;

        public static final int notification_large_icon_width = 0x7F0700B2;
        public static final int notification_big_circle_margin = 0x7F0700AF;
        public static final int notification_action_text_size = 0x7F0700AE;
        public static final int notification_action_icon_size = 0x7F0700AD;

        public static final int notification_subtext_size = 0x7F0700B9;
        public static final int notification_top_pad = 0x7F0700BA;

        public static final int notification_right_icon_size = 0x7F0700B5;
        public static final int notification_right_side_padding_top = 0x7F0700B6;

        public static final int notification_small_icon_background_padding = 0x7F0700B7;
        public static final int notification_top_pad_large_text = 0x7F0700BB;

        public static final int notification_small_icon_size_as_large = 0x7F0700B8;
        public static final int notification_content_margin_start = 0x7F0700B0;
        public static final int notification_large_icon_height = 0x7F0700B1;
        public static final int notification_main_column_padding_top = 0x7F0700B3;
        public static final int notification_media_narrow_margin = 0x7F0700B4;
    }
    public static final class color {
        public static final int notification_icon_bg_color = 0x7F0600FE;
        public static final int notification_action_color_filter = 0x7F0600FD;

        public static final int ripple_material_light = 0x7F060143;
        public static final int secondary_text_default_material_light = 0x7F060147;
    }
    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7F0A000A;
    }
    public static final class drawable {
        public static final int notify_panel_notification_icon_bg = 0x7F0800C0;

        public static final int notification_template_icon_bg = 0x7F0800BD;
        public static final int notification_template_icon_low_bg = 0x7F0800BE;

        public static final int notification_action_background = 0x7F0800B5;
        public static final int notification_bg = 0x7F0800B6;
        public static final int notification_bg_low = 0x7F0800B7;
        public static final int notification_bg_low_normal = 0x7F0800B8;
        public static final int notification_bg_low_pressed = 0x7F0800B9;
        public static final int notification_bg_normal = 0x7F0800BA;
        public static final int notification_bg_normal_pressed = 0x7F0800BB;

        public static final int notification_icon_background = 0x7F0800BC;

        public static final int notification_tile_bg = 0x7F0800BF;
    }
    public static final class layout {
        public static final int notification_template_icon_group = 0x7F0B005C;
        public static final int notification_template_part_chronometer = 0x7F0B0060;
        public static final int notification_template_part_time = 0x7F0B0061;

        public static final int notification_action_tombstone = 0x7F0B0054;
        public static final int notification_action = 0x7F0B0053;
        public static final int notification_template_custom_big = 0x7F0B005B;
    }
    public static final class styleable {
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;

        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] FontFamilyFont = new int[] {
            0x01010532, 
			0x01010533, 
			0x0101053f, 
			0x7F0400DD, 
			0x7F0400E5, 
			0x7F0400E6
        };
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = new int[] {
            0x7F0400DF, 
			0x7F0400E0, 
			0x7F0400E1, 
			0x7F0400E2, 
			0x7F0400E3, 
			0x7F0400E4
        };
    }
}
