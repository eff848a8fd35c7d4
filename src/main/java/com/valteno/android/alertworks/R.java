package com.valteno.android.alertworks;

public final class R {
    public static final class anim {
        public static final int activity_alpha_close = 0x7f040000;
        public static final int activity_alpha_open = 0x7f040001;
        public static final int activity_close_enter = 0x7f040002;
        public static final int activity_close_exit = 0x7f040003;
        public static final int activity_open_enter = 0x7f040004;
        public static final int activity_open_exit = 0x7f040005;
        public static final int activity_store_close = 0x7f040006;
        public static final int activity_store_no_animation = 0x7f040007;
        public static final int activity_store_open = 0x7f040008;
        public static final int decelerate_interpolator = 0x7f040009;
        public static final int fadein_image = 0x7f04000a;
        public static final int fadein_maplegend = 0x7f04000b;
        public static final int fadeout_image = 0x7f04000c;
        public static final int fadeout_maplegend = 0x7f04000d;
        public static final int forecast_col1_transition_from_left = 0x7f04000e;
        public static final int forecast_col1_transition_to_left = 0x7f04000f;
        public static final int forecast_col2_transition_from_right = 0x7f040010;
        public static final int forecast_col2_transition_to_right = 0x7f040011;
        public static final int forecast_icon_transition_to_left = 0x7f040012;
        public static final int present_maplegend = 0x7f040013;
        public static final int remove_maplegend = 0x7f040014;
        public static final int slide_in_from_bottom = 0x7f040015;
        public static final int slide_in_from_top = 0x7f040016;
        public static final int slide_out_to_bottom = 0x7f040017;
        public static final int slide_out_to_top = 0x7f040018;
        public static final int transition_from_left = 0x7f040019;
        public static final int transition_from_right = 0x7f04001a;
    }
    public static final class attr {
        public static final int adSize = 0x7f010000;
        public static final int adSizes = 0x7f010001;
        public static final int adUnitId = 0x7f010002;
        public static final int cameraBearing = 0x7f010004;
        public static final int cameraTargetLat = 0x7f010005;
        public static final int cameraTargetLng = 0x7f010006;
        public static final int cameraTilt = 0x7f010007;
        public static final int cameraZoom = 0x7f010008;
        public static final int confirm_logout = 0x7f01001d;
        public static final int done_button_background = 0x7f010017;
        public static final int done_button_text = 0x7f010015;
        public static final int extra_fields = 0x7f010012;
        public static final int fetch_user_info = 0x7f01001e;
        public static final int is_cropped = 0x7f010022;
        public static final int layout_x = 0x7f01002e;
        public static final int layout_y = 0x7f01002f;
        public static final int login_text = 0x7f01001f;
        public static final int logout_text = 0x7f010020;
        public static final int mapType = 0x7f010003;
        public static final int multi_select = 0x7f010018;
        public static final int name = 0x7f01002a;
        public static final int preset_size = 0x7f010021;
        public static final int ptrAdapterViewBackground = 0x7f010023;
        public static final int ptrDrawable = 0x7f010029;
        public static final int ptrHeaderBackground = 0x7f010024;
        public static final int ptrHeaderSubTextColor = 0x7f010026;
        public static final int ptrHeaderTextColor = 0x7f010025;
        public static final int ptrMode = 0x7f010027;
        public static final int ptrShowIndicator = 0x7f010028;
        public static final int radius_in_meters = 0x7f010019;
        public static final int results_limit = 0x7f01001a;
        public static final int search_text = 0x7f01001b;
        public static final int show_pictures = 0x7f010011;
        public static final int show_search_box = 0x7f01001c;
        public static final int show_title_bar = 0x7f010013;
        public static final int speed = 0x7f01002c;
        public static final int src = 0x7f010030;
        public static final int targetHeight = 0x7f01002d;
        public static final int title_bar_background = 0x7f010016;
        public static final int title_text = 0x7f010014;
        public static final int uiCompass = 0x7f010009;
        public static final int uiRotateGestures = 0x7f01000a;
        public static final int uiScrollGestures = 0x7f01000b;
        public static final int uiTiltGestures = 0x7f01000c;
        public static final int uiZoomControls = 0x7f01000d;
        public static final int uiZoomGestures = 0x7f01000e;
        public static final int url = 0x7f01002b;
        public static final int useViewLifecycle = 0x7f01000f;
        public static final int zOrderOnTop = 0x7f010010;
    }
    public static final class bool {
        public static final int forecast_text_shadow_add_for_style1 = 0x7f0d0000;
        public static final int forecast_text_shadow_add_for_style2 = 0x7f0d0001;
        public static final int forecast_text_shadow_add_for_style3 = 0x7f0d0002;
    }
    public static final class color {
        public static final int DARK_GRAY = 0x7f07001c;
        public static final int RED = 0x7f07001d;
        public static final int TRANSPARENT = 0x7f07001e;
        public static final int com_facebook_blue = 0x7f07000c;
        public static final int com_facebook_loginview_text_color = 0x7f070010;
        public static final int com_facebook_picker_search_bar_background = 0x7f07000a;
        public static final int com_facebook_picker_search_bar_text = 0x7f07000b;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color = 0x7f07000e;
        public static final int com_facebook_usersettingsfragment_connected_text_color = 0x7f07000d;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color = 0x7f07000f;
        public static final int common_action_bar_splitter = 0x7f070009;
        public static final int common_signin_btn_dark_text_default = 0x7f070000;
        public static final int common_signin_btn_dark_text_disabled = 0x7f070002;
        public static final int common_signin_btn_dark_text_focused = 0x7f070003;
        public static final int common_signin_btn_dark_text_pressed = 0x7f070001;
        public static final int common_signin_btn_default_background = 0x7f070008;
        public static final int common_signin_btn_light_text_default = 0x7f070004;
        public static final int common_signin_btn_light_text_disabled = 0x7f070006;
        public static final int common_signin_btn_light_text_focused = 0x7f070007;
        public static final int common_signin_btn_light_text_pressed = 0x7f070005;
        public static final int common_signin_btn_text_dark = 0x7f07002c;
        public static final int common_signin_btn_text_light = 0x7f07002d;
        public static final int forecast_header_color_1 = 0x7f070020;
        public static final int forecast_header_color_2 = 0x7f070021;
        public static final int forecast_header_selected = 0x7f070022;
        public static final int forecast_text_color_style1 = 0x7f070023;
        public static final int forecast_text_color_style2 = 0x7f070024;
        public static final int forecast_text_color_style3 = 0x7f070025;
        public static final int forecast_text_shadow_color_style1 = 0x7f070026;
        public static final int forecast_text_shadow_color_style2 = 0x7f070027;
        public static final int forecast_text_shadow_color_style3 = 0x7f070028;
        public static final int forecast_title_text_color_style1 = 0x7f070029;
        public static final int forecast_title_text_color_style2 = 0x7f07002a;
        public static final int forecast_title_text_color_style3 = 0x7f07002b;
        public static final int hourly_forecast_color = 0x7f07001f;
        public static final int radio_colors = 0x7f07002e;
        public static final int row_background_color = 0x7f070011;
        public static final int row_background_highlight_color = 0x7f070014;
        public static final int row_background_selected_color = 0x7f070012;
        public static final int row_background_selected_color2 = 0x7f070013;
        public static final int sidebar_row_background_color = 0x7f070015;
        public static final int sidebar_row_background_highlight_color = 0x7f070017;
        public static final int sidebar_row_background_selected_color = 0x7f070016;
        public static final int tab_normal = 0x7f070018;
        public static final int tab_normal_gradient_center_color = 0x7f070019;
        public static final int tab_selected = 0x7f07001a;
        public static final int tab_text_color = 0x7f07001b;
    }
    public static final class dimen {
        public static final int com_facebook_loginview_compound_drawable_padding = 0x7f0b0008;
        public static final int com_facebook_loginview_padding_bottom = 0x7f0b0007;
        public static final int com_facebook_loginview_padding_left = 0x7f0b0004;
        public static final int com_facebook_loginview_padding_right = 0x7f0b0005;
        public static final int com_facebook_loginview_padding_top = 0x7f0b0006;
        public static final int com_facebook_loginview_text_size = 0x7f0b0009;
        public static final int com_facebook_picker_divider_width = 0x7f0b0001;
        public static final int com_facebook_picker_place_image_size = 0x7f0b0000;
        public static final int com_facebook_profilepictureview_preset_size_large = 0x7f0b000c;
        public static final int com_facebook_profilepictureview_preset_size_normal = 0x7f0b000b;
        public static final int com_facebook_profilepictureview_preset_size_small = 0x7f0b000a;
        public static final int com_facebook_usersettingsfragment_profile_picture_height = 0x7f0b0003;
        public static final int com_facebook_usersettingsfragment_profile_picture_width = 0x7f0b0002;
        public static final int frame_alertlist_topsection_height = 0x7f0b0014;
        public static final int frame_bar_bottom_margin = 0x7f0b0018;
        public static final int frame_bar_height = 0x7f0b0013;
        public static final int frame_bar_top_margin = 0x7f0b0017;
        public static final int frame_bottom_height = 0x7f0b0012;
        public static final int frame_bottom_margin = 0x7f0b001a;
        public static final int frame_side_margin = 0x7f0b0016;
        public static final int frame_side_width = 0x7f0b0015;
        public static final int frame_top_height = 0x7f0b0011;
        public static final int frame_top_margin = 0x7f0b0019;
        public static final int frame_with_something_above_top_height = 0x7f0b0010;
        public static final int indicator_corner_radius = 0x7f0b000e;
        public static final int indicator_internal_padding = 0x7f0b000f;
        public static final int indicator_right_padding = 0x7f0b000d;
        public static final int listitem_extralarge = 0x7f0b001c;
        public static final int listitem_large = 0x7f0b001d;
        public static final int listitem_regular = 0x7f0b001e;
        public static final int listitem_small = 0x7f0b001f;
        public static final int listitem_verysmall = 0x7f0b0020;
        public static final int navbar_fontsize = 0x7f0b0021;
        public static final int productList_height = 0x7f0b001b;
    }
    public static final class drawable {
        public static final int advert_link = 0x7f020000;
        public static final int alert_badge_grey = 0x7f020001;
        public static final int alert_badge_orange = 0x7f020002;
        public static final int alert_badge_red = 0x7f020003;
        public static final int alert_badge_yellow = 0x7f020004;
        public static final int alertlist_audiocontroller_bg = 0x7f020005;
        public static final int android_ic_menu_mylocation = 0x7f020006;
        public static final int appicon = 0x7f020007;
        public static final int appicon_com_basevelocity_radarscope = 0x7f020008;
        public static final int appicon_com_valteno_android_mwr = 0x7f020009;
        public static final int appicon_statusbar = 0x7f02000a;
        public static final int arrow_down = 0x7f02000b;
        public static final int arrow_up = 0x7f02000c;
        public static final int blog = 0x7f02000d;
        public static final int book = 0x7f02000e;
        public static final int brand4 = 0x7f02000f;
        public static final int brushed_metal_background = 0x7f020010;
        public static final int button_map_layers = 0x7f020011;
        public static final int button_map_location = 0x7f020012;
        public static final int button_map_play = 0x7f020013;
        public static final int button_map_settings = 0x7f020014;
        public static final int button_video_landscape_to_portrait = 0x7f020015;
        public static final int buy_button = 0x7f020016;
        public static final int buy_button_black = 0x7f020017;
        public static final int camera = 0x7f020018;
        public static final int chat = 0x7f020019;
        public static final int check_all_button = 0x7f02001a;
        public static final int check_none_button = 0x7f02001b;
        public static final int chevron_light = 0x7f02001c;
        public static final int com = 0x7f02001d;
        public static final int com_facebook_button_blue = 0x7f02001e;
        public static final int com_facebook_button_blue_focused = 0x7f02001f;
        public static final int com_facebook_button_blue_normal = 0x7f020020;
        public static final int com_facebook_button_blue_pressed = 0x7f020021;
        public static final int com_facebook_button_check = 0x7f020022;
        public static final int com_facebook_button_check_off = 0x7f020023;
        public static final int com_facebook_button_check_on = 0x7f020024;
        public static final int com_facebook_button_grey_focused = 0x7f020025;
        public static final int com_facebook_button_grey_normal = 0x7f020026;
        public static final int com_facebook_button_grey_pressed = 0x7f020027;
        public static final int com_facebook_close = 0x7f020028;
        public static final int com_facebook_inverse_icon = 0x7f020029;
        public static final int com_facebook_list_divider = 0x7f02002a;
        public static final int com_facebook_list_section_header_background = 0x7f02002b;
        public static final int com_facebook_loginbutton_silver = 0x7f02002c;
        public static final int com_facebook_logo = 0x7f02002d;
        public static final int com_facebook_picker_default_separator_color = 0x7f0201fa;
        public static final int com_facebook_picker_item_background = 0x7f02002e;
        public static final int com_facebook_picker_list_focused = 0x7f02002f;
        public static final int com_facebook_picker_list_longpressed = 0x7f020030;
        public static final int com_facebook_picker_list_pressed = 0x7f020031;
        public static final int com_facebook_picker_list_selector = 0x7f020032;
        public static final int com_facebook_picker_list_selector_background_transition = 0x7f020033;
        public static final int com_facebook_picker_list_selector_disabled = 0x7f020034;
        public static final int com_facebook_picker_magnifier = 0x7f020035;
        public static final int com_facebook_picker_top_button = 0x7f020036;
        public static final int com_facebook_place_default_icon = 0x7f020037;
        public static final int com_facebook_profile_default_icon = 0x7f020038;
        public static final int com_facebook_profile_picture_blank_portrait = 0x7f020039;
        public static final int com_facebook_profile_picture_blank_square = 0x7f02003a;
        public static final int com_facebook_top_background = 0x7f02003b;
        public static final int com_facebook_top_button = 0x7f02003c;
        public static final int com_facebook_usersettingsfragment_background_gradient = 0x7f02003d;
        public static final int common_signin_btn_icon_dark = 0x7f02003e;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f02003f;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020040;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020041;
        public static final int common_signin_btn_icon_disabled_light = 0x7f020042;
        public static final int common_signin_btn_icon_focus_dark = 0x7f020043;
        public static final int common_signin_btn_icon_focus_light = 0x7f020044;
        public static final int common_signin_btn_icon_light = 0x7f020045;
        public static final int common_signin_btn_icon_normal_dark = 0x7f020046;
        public static final int common_signin_btn_icon_normal_light = 0x7f020047;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f020048;
        public static final int common_signin_btn_icon_pressed_light = 0x7f020049;
        public static final int common_signin_btn_text_dark = 0x7f02004a;
        public static final int common_signin_btn_text_disabled_dark = 0x7f02004b;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f02004c;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f02004d;
        public static final int common_signin_btn_text_disabled_light = 0x7f02004e;
        public static final int common_signin_btn_text_focus_dark = 0x7f02004f;
        public static final int common_signin_btn_text_focus_light = 0x7f020050;
        public static final int common_signin_btn_text_light = 0x7f020051;
        public static final int common_signin_btn_text_normal_dark = 0x7f020052;
        public static final int common_signin_btn_text_normal_light = 0x7f020053;
        public static final int common_signin_btn_text_pressed_dark = 0x7f020054;
        public static final int common_signin_btn_text_pressed_light = 0x7f020055;
        public static final int custom_forecast_background = 0x7f020056;
        public static final int default_ptr_drawable = 0x7f020057;
        public static final int disclosure_arrow = 0x7f020058;
        public static final int disclosure_arrow_down = 0x7f020059;
        public static final int disclosure_arrow_white = 0x7f02005a;
        public static final int disclosure_arrow_white_down = 0x7f02005b;
        public static final int disclosure_button = 0x7f02005c;
        public static final int disclosure_button_selected = 0x7f02005d;
        public static final int download = 0x7f02005e;
        public static final int facebook_comment_add = 0x7f02005f;
        public static final int facebook_like = 0x7f020060;
        public static final int facebook_row_background = 0x7f020061;
        public static final int font_lightblue_over_white = 0x7f020062;
        public static final int font_white_over_white = 0x7f020063;
        public static final int forecast_background = 0x7f020064;
        public static final int frame_bar = 0x7f020065;
        public static final int frame_bar_left = 0x7f020066;
        public static final int frame_bar_right = 0x7f020067;
        public static final int frame_bottom = 0x7f020068;
        public static final int frame_bottom_flat = 0x7f020069;
        public static final int frame_bottom_left = 0x7f02006a;
        public static final int frame_bottom_right = 0x7f02006b;
        public static final int frame_divider_bottom = 0x7f02006c;
        public static final int frame_divider_top = 0x7f02006d;
        public static final int frame_half_top = 0x7f02006e;
        public static final int frame_half_top_left = 0x7f02006f;
        public static final int frame_half_top_right = 0x7f020070;
        public static final int frame_left = 0x7f020071;
        public static final int frame_left_top = 0x7f020072;
        public static final int frame_right = 0x7f020073;
        public static final int frame_right_top = 0x7f020074;
        public static final int frame_top = 0x7f020075;
        public static final int frame_top_left = 0x7f020076;
        public static final int frame_top_right = 0x7f020077;
        public static final int ic_launcher = 0x7f020078;
        public static final int ic_plusone_medium_off_client = 0x7f020079;
        public static final int ic_plusone_small_off_client = 0x7f02007a;
        public static final int ic_plusone_standard_off_client = 0x7f02007b;
        public static final int ic_plusone_tall_off_client = 0x7f02007c;
        public static final int imap_exclamation = 0x7f02007d;
        public static final int imap_media_alert = 0x7f02007e;
        public static final int imap_nav_logo = 0x7f02007f;
        public static final int imap_rings = 0x7f020080;
        public static final int imap_rings_outer = 0x7f020081;
        public static final int imap_weather_radio_banner = 0x7f020082;
        public static final int indicator_bg_bottom = 0x7f020083;
        public static final int indicator_bg_top = 0x7f020084;
        public static final int large_pause_button = 0x7f020085;
        public static final int large_play_base = 0x7f020086;
        public static final int large_play_button = 0x7f020087;
        public static final int large_play_button_store = 0x7f020088;
        public static final int large_play_spinner = 0x7f020089;
        public static final int launch_background = 0x7f02008a;
        public static final int legend_fire = 0x7f02008b;
        public static final int legend_flood = 0x7f02008c;
        public static final int legend_fog = 0x7f02008d;
        public static final int legend_freezing = 0x7f02008e;
        public static final int legend_hurricaneandtropical = 0x7f02008f;
        public static final int legend_hurricanetracks = 0x7f020090;
        public static final int legend_ice = 0x7f020091;
        public static final int legend_snow = 0x7f020092;
        public static final int legend_stormandtornadoes = 0x7f020093;
        public static final int legend_wind = 0x7f020094;
        public static final int legend_winter = 0x7f020095;
        public static final int list_row_custom = 0x7f020096;
        public static final int list_row_selected_background_gradient = 0x7f020097;
        public static final int livecams = 0x7f020098;
        public static final int location_arrow = 0x7f020099;
        public static final int location_battery = 0x7f02009a;
        public static final int locations = 0x7f02009b;
        public static final int map_header_background = 0x7f02009c;
        public static final int map_header_disclosure_arrow = 0x7f02009d;
        public static final int map_layers_button_normal = 0x7f02009e;
        public static final int map_layers_button_pressed = 0x7f02009f;
        public static final int map_legend_clouds = 0x7f0200a0;
        public static final int map_legend_radar = 0x7f0200a1;
        public static final int map_location_button_normal = 0x7f0200a2;
        public static final int map_location_button_pressed = 0x7f0200a3;
        public static final int map_location_marker = 0x7f0200a4;
        public static final int map_overlays_button_normal = 0x7f0200a5;
        public static final int map_overlays_button_pressed = 0x7f0200a6;
        public static final int map_pin = 0x7f0200a7;
        public static final int map_pin_no_shadow = 0x7f0200a8;
        public static final int map_play_button_normal = 0x7f0200a9;
        public static final int map_push_pin = 0x7f0200aa;
        public static final int map_settings_button_normal = 0x7f0200ab;
        public static final int map_settings_button_pressed = 0x7f0200ac;
        public static final int map_share_button = 0x7f0200ad;
        public static final int map_stop_button_normal = 0x7f0200ae;
        public static final int map_toolbar_background = 0x7f0200af;
        public static final int maps = 0x7f0200b0;
        public static final int maps2 = 0x7f0200b1;
        public static final int media_mask = 0x7f0200b2;
        public static final int mediaviewer_play_button = 0x7f0200b3;
        public static final int more_great_apps_background = 0x7f0200b4;
        public static final int nav_bar = 0x7f0200b5;
        public static final int nav_right_button = 0x7f0200b6;
        public static final int navbar_button_right_normal = 0x7f0200b7;
        public static final int navbar_button_right_pressed = 0x7f0200b8;
        public static final int navbar_full_screen = 0x7f0200b9;
        public static final int news = 0x7f0200ba;
        public static final int news_tab = 0x7f0200bb;
        public static final int notifications_off = 0x7f0200bc;
        public static final int notifications_on = 0x7f0200bd;
        public static final int progressbar = 0x7f0200be;
        public static final int progressbar_blue = 0x7f0200bf;
        public static final int progressbar_thumb = 0x7f0200c0;
        public static final int radar = 0x7f0200c1;
        public static final int radarscreen = 0x7f0200c2;
        public static final int school = 0x7f0200c3;
        public static final int screen = 0x7f0200c4;
        public static final int segment_button = 0x7f0200c5;
        public static final int segment_grey = 0x7f0200c6;
        public static final int segment_grey_focus = 0x7f0200c7;
        public static final int segment_grey_press = 0x7f0200c8;
        public static final int segment_radio_grey_left = 0x7f0200c9;
        public static final int segment_radio_grey_left_focus = 0x7f0200ca;
        public static final int segment_radio_grey_left_press = 0x7f0200cb;
        public static final int segment_radio_grey_middle = 0x7f0200cc;
        public static final int segment_radio_grey_middle_focus = 0x7f0200cd;
        public static final int segment_radio_grey_middle_press = 0x7f0200ce;
        public static final int segment_radio_grey_right = 0x7f0200cf;
        public static final int segment_radio_grey_right_focus = 0x7f0200d0;
        public static final int segment_radio_grey_right_press = 0x7f0200d1;
        public static final int segment_radio_left = 0x7f0200d2;
        public static final int segment_radio_middle = 0x7f0200d3;
        public static final int segment_radio_right = 0x7f0200d4;
        public static final int segment_radio_white_left = 0x7f0200d5;
        public static final int segment_radio_white_left_focus = 0x7f0200d6;
        public static final int segment_radio_white_left_press = 0x7f0200d7;
        public static final int segment_radio_white_middle = 0x7f0200d8;
        public static final int segment_radio_white_middle_focus = 0x7f0200d9;
        public static final int segment_radio_white_middle_press = 0x7f0200da;
        public static final int segment_radio_white_right = 0x7f0200db;
        public static final int segment_radio_white_right_focus = 0x7f0200dc;
        public static final int segment_radio_white_right_press = 0x7f0200dd;
        public static final int segment_white = 0x7f0200de;
        public static final int segment_white_focus = 0x7f0200df;
        public static final int selector_disclosure_button = 0x7f0200e0;
        public static final int settings_alert_store_bg = 0x7f0200e1;
        public static final int settings_alerts = 0x7f0200e2;
        public static final int settings_background = 0x7f0200e3;
        public static final int settings_background_tracking = 0x7f0200e4;
        public static final int settings_cell_background = 0x7f0200e5;
        public static final int settings_cell_background_row = 0x7f0200e6;
        public static final int settings_cell_background_row_bottom = 0x7f0200e7;
        public static final int settings_cell_background_row_top = 0x7f0200e8;
        public static final int settings_cell_bottom = 0x7f0200e9;
        public static final int settings_cell_selected_background = 0x7f0200ea;
        public static final int settings_cell_selected_bottom = 0x7f0200eb;
        public static final int settings_cell_selected_single = 0x7f0200ec;
        public static final int settings_cell_selected_top = 0x7f0200ed;
        public static final int settings_cell_single = 0x7f0200ee;
        public static final int settings_cell_top = 0x7f0200ef;
        public static final int settings_locations = 0x7f0200f0;
        public static final int setup_background = 0x7f0200f1;
        public static final int sidebar_button = 0x7f0200f2;
        public static final int sidebar_button_normal = 0x7f0200f3;
        public static final int sidebar_button_pressed = 0x7f0200f4;
        public static final int sidebar_button_right = 0x7f0200f5;
        public static final int sidebar_cell_background = 0x7f0200f6;
        public static final int sidebar_cell_background_row = 0x7f0200f7;
        public static final int sidebar_cell_background_selected = 0x7f0200f8;
        public static final int sidebar_header_background = 0x7f0200f9;
        public static final int small_pause_button = 0x7f0200fa;
        public static final int small_play_base = 0x7f0200fb;
        public static final int small_play_button = 0x7f0200fc;
        public static final int small_spinner = 0x7f0200fd;
        public static final int starttrial_alerts_icon = 0x7f0200fe;
        public static final int starttrial_audioplayback_icon = 0x7f0200ff;
        public static final int starttrial_maplayers_icon = 0x7f020100;
        public static final int store_button_five_locations = 0x7f020101;
        public static final int store_button_hilite = 0x7f020102;
        public static final int store_button_location_tracking = 0x7f020103;
        public static final int store_button_map_overlays = 0x7f020104;
        public static final int store_button_one_location = 0x7f020105;
        public static final int store_button_push_notifications = 0x7f020106;
        public static final int store_button_voice_audio = 0x7f020107;
        public static final int store_card = 0x7f020108;
        public static final int store_card_background = 0x7f020109;
        public static final int store_card_mask = 0x7f02010a;
        public static final int store_features_grid = 0x7f02010b;
        public static final int store_five_locations_icon_light = 0x7f02010c;
        public static final int store_grid_button = 0x7f02010d;
        public static final int store_location_icon_dark = 0x7f02010e;
        public static final int store_location_icon_light = 0x7f02010f;
        public static final int store_location_tracking = 0x7f020110;
        public static final int store_map_marker_icon_dark = 0x7f020111;
        public static final int store_map_overlays = 0x7f020112;
        public static final int store_notifications_icon_dark = 0x7f020113;
        public static final int store_notifications_icon_light = 0x7f020114;
        public static final int store_one_location_light = 0x7f020115;
        public static final int store_overlays_icon_dark = 0x7f020116;
        public static final int store_overlays_icon_light = 0x7f020117;
        public static final int store_pager_radiobutton = 0x7f020118;
        public static final int store_pager_radiobutton_selected = 0x7f020119;
        public static final int store_pager_radiobutton_xml = 0x7f02011a;
        public static final int store_photo_add_location = 0x7f02011b;
        public static final int store_photo_location_tracking = 0x7f02011c;
        public static final int store_photo_map_overlays = 0x7f02011d;
        public static final int store_photo_push_notifications = 0x7f02011e;
        public static final int store_photo_voice_audio = 0x7f02011f;
        public static final int store_push_notifications = 0x7f020120;
        public static final int store_voice_audio = 0x7f020121;
        public static final int store_voice_audio_icon_dark = 0x7f020122;
        public static final int store_voice_audio_icon_light = 0x7f020123;
        public static final int support_contact = 0x7f020124;
        public static final int support_facebook = 0x7f020125;
        public static final int support_imap = 0x7f020126;
        public static final int support_mail = 0x7f020127;
        public static final int support_notepad = 0x7f020128;
        public static final int support_table_option_hover = 0x7f020129;
        public static final int support_table_option_subtitle_hover = 0x7f02012a;
        public static final int support_tv = 0x7f02012b;
        public static final int support_twitter = 0x7f02012c;
        public static final int support_web = 0x7f02012d;
        public static final int tab_background_gradient_normal = 0x7f02012e;
        public static final int tab_custom = 0x7f02012f;
        public static final int table_bottom_background_with_separator = 0x7f020130;
        public static final int table_cell_dark_alert = 0x7f020131;
        public static final int table_cell_dark_alert_gray = 0x7f020132;
        public static final int table_cell_dark_cart = 0x7f020133;
        public static final int table_cell_dark_compass = 0x7f020134;
        public static final int table_cell_dark_email = 0x7f020135;
        public static final int table_cell_dark_facebook = 0x7f020136;
        public static final int table_cell_dark_feed = 0x7f020137;
        public static final int table_cell_dark_imap = 0x7f020138;
        public static final int table_cell_dark_imwr2 = 0x7f020139;
        public static final int table_cell_dark_imwr_color = 0x7f02013a;
        public static final int table_cell_dark_imwr_gray = 0x7f02013b;
        public static final int table_cell_dark_location = 0x7f02013c;
        public static final int table_cell_dark_location_active = 0x7f02013d;
        public static final int table_cell_dark_lock = 0x7f02013e;
        public static final int table_cell_dark_marker = 0x7f02013f;
        public static final int table_cell_dark_notepad = 0x7f020140;
        public static final int table_cell_dark_plus = 0x7f020141;
        public static final int table_cell_dark_school = 0x7f020142;
        public static final int table_cell_dark_settings = 0x7f020143;
        public static final int table_cell_dark_sun = 0x7f020144;
        public static final int table_cell_dark_support = 0x7f020145;
        public static final int table_cell_dark_tv = 0x7f020146;
        public static final int table_cell_dark_twitter = 0x7f020147;
        public static final int table_cell_dark_upload = 0x7f020148;
        public static final int table_double_background = 0x7f020149;
        public static final int table_middle_background_with_separator = 0x7f02014a;
        public static final int table_single_background = 0x7f02014b;
        public static final int table_single_bottom_background_with_separator = 0x7f02014c;
        public static final int table_single_middle_background_with_separator = 0x7f02014d;
        public static final int table_single_top_background_with_separator = 0x7f02014e;
        public static final int table_top_background_with_separator = 0x7f02014f;
        public static final int temp_provider_logo = 0x7f020150;
        public static final int toolbar_back_button = 0x7f020151;
        public static final int toolbar_next_button = 0x7f020152;
        public static final int toolbar_refresh_button = 0x7f020153;
        public static final int toolbar_stop_button = 0x7f020154;
        public static final int traffic = 0x7f020155;
        public static final int twitter = 0x7f020156;
        public static final int twitter_default = 0x7f020157;
        public static final int umbrella = 0x7f020158;
        public static final int upload = 0x7f020159;
        public static final int upload_photo_button = 0x7f02015a;
        public static final int video = 0x7f02015b;
        public static final int wdt_settings_cell_background = 0x7f02015c;
        public static final int weather = 0x7f02015d;
        public static final int weather2 = 0x7f02015e;
        public static final int weather_radio_logo = 0x7f02015f;
        public static final int weather_radio_sidebar_icon = 0x7f020160;
        public static final int weathericons_set1_big_blowing_dust = 0x7f020161;
        public static final int weathericons_set1_big_blowing_snow = 0x7f020162;
        public static final int weathericons_set1_big_clear_day = 0x7f020163;
        public static final int weathericons_set1_big_clear_night = 0x7f020164;
        public static final int weathericons_set1_big_cloudy_day = 0x7f020165;
        public static final int weathericons_set1_big_cloudy_night = 0x7f020166;
        public static final int weathericons_set1_big_fog_day = 0x7f020167;
        public static final int weathericons_set1_big_fog_night = 0x7f020168;
        public static final int weathericons_set1_big_ice = 0x7f020169;
        public static final int weathericons_set1_big_mostly_clear_day = 0x7f02016a;
        public static final int weathericons_set1_big_mostly_clear_night = 0x7f02016b;
        public static final int weathericons_set1_big_mostly_cloudy_day = 0x7f02016c;
        public static final int weathericons_set1_big_mostly_cloudy_night = 0x7f02016d;
        public static final int weathericons_set1_big_partly_cloudy_day = 0x7f02016e;
        public static final int weathericons_set1_big_partly_cloudy_night = 0x7f02016f;
        public static final int weathericons_set1_big_rain_day = 0x7f020170;
        public static final int weathericons_set1_big_rain_night = 0x7f020171;
        public static final int weathericons_set1_big_sleet = 0x7f020172;
        public static final int weathericons_set1_big_snow_day = 0x7f020173;
        public static final int weathericons_set1_big_snow_night = 0x7f020174;
        public static final int weathericons_set1_big_thunderstorms = 0x7f020175;
        public static final int weathericons_set1_current_big_eye = 0x7f020176;
        public static final int weathericons_set1_current_big_gauge = 0x7f020177;
        public static final int weathericons_set1_current_big_rain_drops = 0x7f020178;
        public static final int weathericons_set1_current_big_thermometer = 0x7f020179;
        public static final int weathericons_set1_current_big_wind = 0x7f02017a;
        public static final int weathericons_set1_current_small_eye = 0x7f02017b;
        public static final int weathericons_set1_current_small_gauge = 0x7f02017c;
        public static final int weathericons_set1_current_small_rain_drops = 0x7f02017d;
        public static final int weathericons_set1_current_small_sunrise = 0x7f02017e;
        public static final int weathericons_set1_current_small_sunset = 0x7f02017f;
        public static final int weathericons_set1_current_small_thermometer = 0x7f020180;
        public static final int weathericons_set1_current_small_wind = 0x7f020181;
        public static final int weathericons_set1_small_blowing_dust = 0x7f020182;
        public static final int weathericons_set1_small_blowing_snow = 0x7f020183;
        public static final int weathericons_set1_small_clear_day = 0x7f020184;
        public static final int weathericons_set1_small_clear_night = 0x7f020185;
        public static final int weathericons_set1_small_cloudy_day = 0x7f020186;
        public static final int weathericons_set1_small_cloudy_night = 0x7f020187;
        public static final int weathericons_set1_small_fog_day = 0x7f020188;
        public static final int weathericons_set1_small_fog_night = 0x7f020189;
        public static final int weathericons_set1_small_ice = 0x7f02018a;
        public static final int weathericons_set1_small_mostly_clear_day = 0x7f02018b;
        public static final int weathericons_set1_small_mostly_clear_night = 0x7f02018c;
        public static final int weathericons_set1_small_mostly_cloudy_day = 0x7f02018d;
        public static final int weathericons_set1_small_mostly_cloudy_night = 0x7f02018e;
        public static final int weathericons_set1_small_partly_cloudy_day = 0x7f02018f;
        public static final int weathericons_set1_small_partly_cloudy_night = 0x7f020190;
        public static final int weathericons_set1_small_rain_day = 0x7f020191;
        public static final int weathericons_set1_small_rain_night = 0x7f020192;
        public static final int weathericons_set1_small_sleet = 0x7f020193;
        public static final int weathericons_set1_small_snow_day = 0x7f020194;
        public static final int weathericons_set1_small_snow_night = 0x7f020195;
        public static final int weathericons_set1_small_thunderstorms = 0x7f020196;
        public static final int weathericons_set2_big_blowing_dust = 0x7f020197;
        public static final int weathericons_set2_big_blowing_snow = 0x7f020198;
        public static final int weathericons_set2_big_clear_day = 0x7f020199;
        public static final int weathericons_set2_big_clear_night = 0x7f02019a;
        public static final int weathericons_set2_big_cloudy_day = 0x7f02019b;
        public static final int weathericons_set2_big_cloudy_night = 0x7f02019c;
        public static final int weathericons_set2_big_fog_day = 0x7f02019d;
        public static final int weathericons_set2_big_fog_night = 0x7f02019e;
        public static final int weathericons_set2_big_ice = 0x7f02019f;
        public static final int weathericons_set2_big_mostly_clear_day = 0x7f0201a0;
        public static final int weathericons_set2_big_mostly_clear_night = 0x7f0201a1;
        public static final int weathericons_set2_big_mostly_cloudy_day = 0x7f0201a2;
        public static final int weathericons_set2_big_mostly_cloudy_night = 0x7f0201a3;
        public static final int weathericons_set2_big_partly_cloudy_day = 0x7f0201a4;
        public static final int weathericons_set2_big_partly_cloudy_night = 0x7f0201a5;
        public static final int weathericons_set2_big_rain_day = 0x7f0201a6;
        public static final int weathericons_set2_big_rain_night = 0x7f0201a7;
        public static final int weathericons_set2_big_sleet = 0x7f0201a8;
        public static final int weathericons_set2_big_snow_day = 0x7f0201a9;
        public static final int weathericons_set2_big_snow_night = 0x7f0201aa;
        public static final int weathericons_set2_big_thunderstorms = 0x7f0201ab;
        public static final int weathericons_set2_current_big_eye = 0x7f0201ac;
        public static final int weathericons_set2_current_big_gauge = 0x7f0201ad;
        public static final int weathericons_set2_current_big_rain_drops = 0x7f0201ae;
        public static final int weathericons_set2_current_big_thermometer = 0x7f0201af;
        public static final int weathericons_set2_current_big_wind = 0x7f0201b0;
        public static final int weathericons_set2_current_small_eye = 0x7f0201b1;
        public static final int weathericons_set2_current_small_gauge = 0x7f0201b2;
        public static final int weathericons_set2_current_small_rain_drops = 0x7f0201b3;
        public static final int weathericons_set2_current_small_sunrise = 0x7f0201b4;
        public static final int weathericons_set2_current_small_sunset = 0x7f0201b5;
        public static final int weathericons_set2_current_small_thermometer = 0x7f0201b6;
        public static final int weathericons_set2_current_small_wind = 0x7f0201b7;
        public static final int weathericons_set2_small_blowing_dust = 0x7f0201b8;
        public static final int weathericons_set2_small_blowing_snow = 0x7f0201b9;
        public static final int weathericons_set2_small_clear_day = 0x7f0201ba;
        public static final int weathericons_set2_small_clear_night = 0x7f0201bb;
        public static final int weathericons_set2_small_cloudy_day = 0x7f0201bc;
        public static final int weathericons_set2_small_cloudy_night = 0x7f0201bd;
        public static final int weathericons_set2_small_fog_day = 0x7f0201be;
        public static final int weathericons_set2_small_fog_night = 0x7f0201bf;
        public static final int weathericons_set2_small_ice = 0x7f0201c0;
        public static final int weathericons_set2_small_mostly_clear_day = 0x7f0201c1;
        public static final int weathericons_set2_small_mostly_clear_night = 0x7f0201c2;
        public static final int weathericons_set2_small_mostly_cloudy_day = 0x7f0201c3;
        public static final int weathericons_set2_small_mostly_cloudy_night = 0x7f0201c4;
        public static final int weathericons_set2_small_partly_cloudy_day = 0x7f0201c5;
        public static final int weathericons_set2_small_partly_cloudy_night = 0x7f0201c6;
        public static final int weathericons_set2_small_rain_day = 0x7f0201c7;
        public static final int weathericons_set2_small_rain_night = 0x7f0201c8;
        public static final int weathericons_set2_small_sleet = 0x7f0201c9;
        public static final int weathericons_set2_small_snow_day = 0x7f0201ca;
        public static final int weathericons_set2_small_snow_night = 0x7f0201cb;
        public static final int weathericons_set2_small_thunderstorms = 0x7f0201cc;
        public static final int weathericons_set3_big_blowing_dust = 0x7f0201cd;
        public static final int weathericons_set3_big_blowing_snow = 0x7f0201ce;
        public static final int weathericons_set3_big_clear_day = 0x7f0201cf;
        public static final int weathericons_set3_big_clear_night = 0x7f0201d0;
        public static final int weathericons_set3_big_cloudy_day = 0x7f0201d1;
        public static final int weathericons_set3_big_cloudy_night = 0x7f0201d2;
        public static final int weathericons_set3_big_fog_day = 0x7f0201d3;
        public static final int weathericons_set3_big_fog_night = 0x7f0201d4;
        public static final int weathericons_set3_big_ice = 0x7f0201d5;
        public static final int weathericons_set3_big_mostly_clear_day = 0x7f0201d6;
        public static final int weathericons_set3_big_mostly_clear_night = 0x7f0201d7;
        public static final int weathericons_set3_big_mostly_cloudy_day = 0x7f0201d8;
        public static final int weathericons_set3_big_mostly_cloudy_night = 0x7f0201d9;
        public static final int weathericons_set3_big_partly_cloudy_day = 0x7f0201da;
        public static final int weathericons_set3_big_partly_cloudy_night = 0x7f0201db;
        public static final int weathericons_set3_big_rain_day = 0x7f0201dc;
        public static final int weathericons_set3_big_rain_night = 0x7f0201dd;
        public static final int weathericons_set3_big_sleet = 0x7f0201de;
        public static final int weathericons_set3_big_snow_day = 0x7f0201df;
        public static final int weathericons_set3_big_snow_night = 0x7f0201e0;
        public static final int weathericons_set3_big_thunderstorms = 0x7f0201e1;
        public static final int weathericons_set3_small_blowing_dust = 0x7f0201e2;
        public static final int weathericons_set3_small_blowing_snow = 0x7f0201e3;
        public static final int weathericons_set3_small_clear_day = 0x7f0201e4;
        public static final int weathericons_set3_small_clear_night = 0x7f0201e5;
        public static final int weathericons_set3_small_cloudy_day = 0x7f0201e6;
        public static final int weathericons_set3_small_cloudy_night = 0x7f0201e7;
        public static final int weathericons_set3_small_fog_day = 0x7f0201e8;
        public static final int weathericons_set3_small_fog_night = 0x7f0201e9;
        public static final int weathericons_set3_small_ice = 0x7f0201ea;
        public static final int weathericons_set3_small_mostly_clear_day = 0x7f0201eb;
        public static final int weathericons_set3_small_mostly_clear_night = 0x7f0201ec;
        public static final int weathericons_set3_small_mostly_cloudy_day = 0x7f0201ed;
        public static final int weathericons_set3_small_mostly_cloudy_night = 0x7f0201ee;
        public static final int weathericons_set3_small_partly_cloudy_day = 0x7f0201ef;
        public static final int weathericons_set3_small_partly_cloudy_night = 0x7f0201f0;
        public static final int weathericons_set3_small_rain_day = 0x7f0201f1;
        public static final int weathericons_set3_small_rain_night = 0x7f0201f2;
        public static final int weathericons_set3_small_sleet = 0x7f0201f3;
        public static final int weathericons_set3_small_snow_day = 0x7f0201f4;
        public static final int weathericons_set3_small_snow_night = 0x7f0201f5;
        public static final int weathericons_set3_small_thunderstorms = 0x7f0201f6;
        public static final int weathericons_wind_direction_arrow_dark = 0x7f0201f7;
        public static final int weathericons_wind_direction_arrow_light = 0x7f0201f8;
        public static final int wood_background = 0x7f0201f9;
    }
    public static final class id {
        public static final int TextView01 = 0x7f080121;
        public static final int adViewLayout = 0x7f08003d;
        public static final int alertAbbrev = 0x7f0800ee;
        public static final int alertBadge = 0x7f08010b;
        public static final int alertBody = 0x7f080037;
        public static final int alertDesc = 0x7f0800ec;
        public static final int alertDescText = 0x7f0800ed;
        public static final int alertDetail = 0x7f0800f0;
        public static final int alertInfoButton = 0x7f08003c;
        public static final int alertLabel = 0x7f0800f1;
        public static final int alertTitle = 0x7f080036;
        public static final int animateButton = 0x7f08011c;
        public static final int animationProgress = 0x7f08012f;
        public static final int appIcon = 0x7f080152;
        public static final int appName = 0x7f080153;
        public static final int audioControllerPanel = 0x7f080038;
        public static final int audioSeekbar = 0x7f08003a;
        public static final int audioTimePlayed = 0x7f080039;
        public static final int audioTimeRemaining = 0x7f08003b;
        public static final int backgroundImage = 0x7f08001f;
        public static final int backgroundTrackingSeekBar = 0x7f080054;
        public static final int backgroundTrackingTextTop = 0x7f08004d;
        public static final int backgroundTrackingToggleRow = 0x7f08004f;
        public static final int baseLayerLegend = 0x7f08012c;
        public static final int both = 0x7f08000a;
        public static final int brandingImage = 0x7f080122;
        public static final int brandingImageAlerts = 0x7f080042;
        public static final int button1 = 0x7f0800c5;
        public static final int button2 = 0x7f0800c6;
        public static final int button3 = 0x7f0800c7;
        public static final int buttonSendLog = 0x7f080061;
        public static final int cameraButton = 0x7f080085;
        public static final int cancelButton = 0x7f080086;
        public static final int centerVertical = 0x7f080096;
        public static final int centerVerticalLine = 0x7f0800c2;
        public static final int checkBoxBackgroundTracking = 0x7f080051;
        public static final int checkboxBackgroundTrackingTitle = 0x7f080050;
        public static final int clouds = 0x7f08008c;
        public static final int column1 = 0x7f08009b;
        public static final int column1Layer = 0x7f0800be;
        public static final int column2 = 0x7f0800a9;
        public static final int column2Layer = 0x7f0800bf;
        public static final int com_facebook_login_activity_progress_bar = 0x7f080071;
        public static final int com_facebook_picker_activity_circle = 0x7f080070;
        public static final int com_facebook_picker_checkbox = 0x7f080073;
        public static final int com_facebook_picker_checkbox_stub = 0x7f080077;
        public static final int com_facebook_picker_divider = 0x7f08007b;
        public static final int com_facebook_picker_done_button = 0x7f08007a;
        public static final int com_facebook_picker_image = 0x7f080074;
        public static final int com_facebook_picker_list_section_header = 0x7f080078;
        public static final int com_facebook_picker_list_view = 0x7f08006f;
        public static final int com_facebook_picker_profile_pic_stub = 0x7f080075;
        public static final int com_facebook_picker_row_activity_circle = 0x7f080072;
        public static final int com_facebook_picker_search_text = 0x7f080080;
        public static final int com_facebook_picker_title = 0x7f080076;
        public static final int com_facebook_picker_title_bar = 0x7f08007d;
        public static final int com_facebook_picker_title_bar_stub = 0x7f08007c;
        public static final int com_facebook_picker_top_bar = 0x7f080079;
        public static final int com_facebook_search_bar_view = 0x7f08007f;
        public static final int com_facebook_usersettingsfragment_login_button = 0x7f080083;
        public static final int com_facebook_usersettingsfragment_logo_image = 0x7f080081;
        public static final int com_facebook_usersettingsfragment_profile_name = 0x7f080082;
        public static final int contentLayout = 0x7f080130;
        public static final int copyright = 0x7f080063;
        public static final int currentCondLayoutView = 0x7f0800c0;
        public static final int currentCondionsLayout = 0x7f080094;
        public static final int currentWeatherDetails = 0x7f0800bc;
        public static final int currentWeatherIcon = 0x7f080097;
        public static final int currentWeatherTemp = 0x7f080098;
        public static final int currentWeatherText = 0x7f080099;
        public static final int delete = 0x7f080167;
        public static final int descViewBackground = 0x7f080155;
        public static final int detail = 0x7f08010a;
        public static final int detailBackground = 0x7f080165;
        public static final int detailImage = 0x7f080166;
        public static final int detailSimpleViewIdentifier = 0x7f080095;
        public static final int dialogOuterLayer = 0x7f080093;
        public static final int disabled = 0x7f080007;
        public static final int dismissButton = 0x7f080092;
        public static final int duration = 0x7f080114;
        public static final int durationSincePosting = 0x7f0800f4;
        public static final int emptyProgressBar = 0x7f080125;
        public static final int emptyTextView = 0x7f080126;
        public static final int exitFullScreenModeButton = 0x7f080139;
        public static final int facebookLoginButton = 0x7f08012b;
        public static final int fillerLinearLayout = 0x7f080128;
        public static final int firstRow = 0x7f08004e;
        public static final int footerButton = 0x7f08015e;
        public static final int footerButtonProgressBarView = 0x7f08015d;
        public static final int footerLinkRow1 = 0x7f080163;
        public static final int footerLinkRow2 = 0x7f080164;
        public static final int footerView = 0x7f08015c;
        public static final int forecastTitle = 0x7f0800f9;
        public static final int frameBar = 0x7f0800e1;
        public static final int frameBar1 = 0x7f0800e5;
        public static final int frameBar2 = 0x7f0800e6;
        public static final int frameBarLeft = 0x7f0800e3;
        public static final int frameBarRight = 0x7f0800e4;
        public static final int frameBottom = 0x7f080034;
        public static final int frameBottom1 = 0x7f0800ca;
        public static final int frameBottom2 = 0x7f0800cb;
        public static final int frameBottom3 = 0x7f0800cc;
        public static final int frameBottomLeft = 0x7f0800c9;
        public static final int frameBottomRight = 0x7f0800c8;
        public static final int frameLeft = 0x7f0800d2;
        public static final int frameLeft1 = 0x7f0800d3;
        public static final int frameLeft2 = 0x7f0800d4;
        public static final int frameLeft3 = 0x7f0800d5;
        public static final int frameLeftTop = 0x7f0800e2;
        public static final int frameRight = 0x7f0800d6;
        public static final int frameRight1 = 0x7f0800d7;
        public static final int frameRight2 = 0x7f0800d8;
        public static final int frameRight3 = 0x7f0800d9;
        public static final int frameRightTop = 0x7f0800db;
        public static final int frameTop = 0x7f080035;
        public static final int frameTop1 = 0x7f0800cf;
        public static final int frameTop2 = 0x7f0800d0;
        public static final int frameTop3 = 0x7f0800d1;
        public static final int frameTopLeft = 0x7f0800ce;
        public static final int frameTopRight = 0x7f0800cd;
        public static final int fromUserImageView = 0x7f0800f2;
        public static final int fromUserNameTextView = 0x7f0800f3;
        public static final int fullScreenProgressbar = 0x7f08013a;
        public static final int gallaryButton = 0x7f080084;
        public static final int gridRow = 0x7f080162;
        public static final int gridView = 0x7f08015a;
        public static final int gridViewOuter = 0x7f080159;
        public static final int gridview = 0x7f08000b;
        public static final int headerText = 0x7f080069;
        public static final int headerTextView = 0x7f08005e;
        public static final int hideAlertLegend = 0x7f080091;
        public static final int hybrid = 0x7f080004;
        public static final int icon = 0x7f080102;
        public static final int imageButton1 = 0x7f0800eb;
        public static final int imageOuterView = 0x7f080011;
        public static final int imageView = 0x7f080012;
        public static final int imageView1 = 0x7f080053;
        public static final int imageView2 = 0x7f080056;
        public static final int imageViewWithProgressBarImageView = 0x7f0800e8;
        public static final int imageViewWithProgressBarProgressBar = 0x7f0800e7;
        public static final int include1 = 0x7f080024;
        public static final int includeWebToolbarPanel = 0x7f08004a;
        public static final int infoButton = 0x7f08011b;
        public static final int instructions = 0x7f08003f;
        public static final int label = 0x7f080103;
        public static final int large = 0x7f080006;
        public static final int layersButton = 0x7f080119;
        public static final int layoutRoot = 0x7f080041;
        public static final int layout_root = 0x7f080087;
        public static final int linearLayout1 = 0x7f08002b;
        public static final int linearLayout2 = 0x7f080060;
        public static final int linearLayout3 = 0x7f080062;
        public static final int listItem = 0x7f080101;
        public static final int listView = 0x7f08000d;
        public static final int listWithFrameLayout = 0x7f080136;
        public static final int liveRadarOuterLayout = 0x7f0800c3;
        public static final int locateButton = 0x7f080118;
        public static final int mainActivityOuterView = 0x7f08001e;
        public static final int mainAlertDetail = 0x7f0800dd;
        public static final int mainAlertMessage = 0x7f0800da;
        public static final int mainContentView = 0x7f080010;
        public static final int mainView = 0x7f08004c;
        public static final int map = 0x7f08006c;
        public static final int mapListViewOuterLayout = 0x7f080129;
        public static final int mapToolbar = 0x7f080117;
        public static final int mapView = 0x7f080032;
        public static final int maxTemp = 0x7f0800fc;
        public static final int mediaViewBackground = 0x7f080157;
        public static final int message = 0x7f080021;
        public static final int minTemp = 0x7f0800fe;
        public static final int navBarFrame = 0x7f08013b;
        public static final int navbarBackCloseActivityButton = 0x7f08013e;
        public static final int navbar_progressbar = 0x7f080140;
        public static final int negativeButton = 0x7f080023;
        public static final int none = 0x7f080000;
        public static final int normal = 0x7f080001;
        public static final int opacity = 0x7f08008d;
        public static final int outerBaseRelativeLayout = 0x7f080127;
        public static final int outertableRow1 = 0x7f0800bd;
        public static final int overlayLegend = 0x7f08011d;
        public static final int overlaysListPanel = 0x7f08012d;
        public static final int pager = 0x7f08014f;
        public static final int pagerBar = 0x7f080150;
        public static final int partnerCodeEditText = 0x7f080143;
        public static final int picker_subtitle = 0x7f08007e;
        public static final int placename = 0x7f080040;
        public static final int playButton = 0x7f080044;
        public static final int playButtonBase = 0x7f08006d;
        public static final int playButtonSpinner = 0x7f08006e;
        public static final int popPct = 0x7f0800fb;
        public static final int positiveButton = 0x7f080022;
        public static final int postCommentsCount = 0x7f0800f7;
        public static final int postImageView = 0x7f0800f6;
        public static final int postLikesCount = 0x7f0800f8;
        public static final int postText = 0x7f0800f5;
        public static final int productButton = 0x7f080154;
        public static final int productBuyButton = 0x7f08010e;
        public static final int productDescription = 0x7f080110;
        public static final int productIcon = 0x7f080156;
        public static final int productInstalledTextView = 0x7f08010f;
        public static final int productPhoto = 0x7f080158;
        public static final int productTitle = 0x7f08010d;
        public static final int productTitleOuterView = 0x7f08010c;
        public static final int progressBar = 0x7f080013;
        public static final int progressBarAndTextView = 0x7f080160;
        public static final int progressBarText = 0x7f080161;
        public static final int progressBarTitle = 0x7f08015f;
        public static final int pullDownFromTop = 0x7f080008;
        public static final int pullToRefreshGridView = 0x7f080124;
        public static final int pullUpFromBottom = 0x7f080009;
        public static final int pull_to_refresh_image = 0x7f080120;
        public static final int pull_to_refresh_listview = 0x7f08012a;
        public static final int pull_to_refresh_sub_text = 0x7f08011f;
        public static final int pull_to_refresh_text = 0x7f08011e;
        public static final int querySponsorDesc1 = 0x7f08002e;
        public static final int querySponsorDesc2 = 0x7f08002f;
        public static final int radar = 0x7f08008b;
        public static final int relativeLayout1 = 0x7f08005a;
        public static final int roads = 0x7f080089;
        public static final int rootLayout = 0x7f08000e;
        public static final int row = 0x7f0800ea;
        public static final int rssDesc = 0x7f080107;
        public static final int rssThumbnail = 0x7f080105;
        public static final int rssTitle = 0x7f080106;
        public static final int rssprogressBar = 0x7f080046;
        public static final int satellite = 0x7f080002;
        public static final int schoolClosings = 0x7f080144;
        public static final int schoolName = 0x7f080108;
        public static final int schoolStatus = 0x7f080109;
        public static final int scrollContentView = 0x7f080033;
        public static final int searchButton = 0x7f080028;
        public static final int searchEditText = 0x7f080027;
        public static final int searchFeedback = 0x7f080029;
        public static final int searchPrompt = 0x7f080025;
        public static final int searchResults = 0x7f08002a;
        public static final int searchRow = 0x7f080026;
        public static final int secondRow = 0x7f080052;
        public static final int sectionedlist_header_title = 0x7f0800e9;
        public static final int sectionedlist_item_title = 0x7f080104;
        public static final int seekBarTextDesc = 0x7f080059;
        public static final int segmentAlertLegend = 0x7f08008f;
        public static final int segmentBaseMap = 0x7f080088;
        public static final int segmentWeatherLayer = 0x7f08008a;
        public static final int shareButton = 0x7f08011a;
        public static final int showAlertLegend = 0x7f080090;
        public static final int sidebar = 0x7f08000f;
        public static final int sidebarBannerBackground = 0x7f08013f;
        public static final int sidebarContentNavBarRightImageButton = 0x7f080142;
        public static final int sidebarContentRightButton = 0x7f080141;
        public static final int sidebarContentTitle = 0x7f08013d;
        public static final int sidebarLayout = 0x7f080030;
        public static final int sidebarList = 0x7f080123;
        public static final int sidebarNavFrame = 0x7f080045;
        public static final int sidebar_content = 0x7f080014;
        public static final int slideButton = 0x7f08013c;
        public static final int small = 0x7f080005;
        public static final int spinnerExclamation = 0x7f0800de;
        public static final int spinnerLayout = 0x7f0800dc;
        public static final int spinnerRings = 0x7f0800df;
        public static final int spinnerRingsOuter = 0x7f0800e0;
        public static final int splashImage = 0x7f08005d;
        public static final int sponsorNoButton = 0x7f08002d;
        public static final int sponsorYesButton = 0x7f08002c;
        public static final int startingTrialIntroLabel = 0x7f080031;
        public static final int storeProductItemsLayoutHolder = 0x7f080146;
        public static final int subTitle = 0x7f080043;
        public static final int syncProgress = 0x7f0800ef;
        public static final int table = 0x7f08009a;
        public static final int tableRow1 = 0x7f080015;
        public static final int tableRow2 = 0x7f080018;
        public static final int tableRow3 = 0x7f08001b;
        public static final int tableRow4 = 0x7f0800a5;
        public static final int tableRow5 = 0x7f0800aa;
        public static final int tableRow6 = 0x7f0800ae;
        public static final int tableRow7 = 0x7f0800b2;
        public static final int tableRow8 = 0x7f0800b6;
        public static final int tableRow9 = 0x7f0800ba;
        public static final int tabs = 0x7f0800c4;
        public static final int tabsOuterView = 0x7f080145;
        public static final int tempSlash = 0x7f0800fd;
        public static final int termsOfUseText = 0x7f08006a;
        public static final int terrain = 0x7f080003;
        public static final int text = 0x7f080116;
        public static final int textView1 = 0x7f080016;
        public static final int textView2 = 0x7f080019;
        public static final int textView3 = 0x7f08001c;
        public static final int textView4 = 0x7f080055;
        public static final int textView5 = 0x7f080058;
        public static final int textView6 = 0x7f080057;
        public static final int textViewBottom = 0x7f08005c;
        public static final int textViewTop = 0x7f08005b;
        public static final int title = 0x7f080020;
        public static final int toolbarBackButton = 0x7f080068;
        public static final int toolbarNextButton = 0x7f080067;
        public static final int toolbarRefreshButton = 0x7f080066;
        public static final int toolbarShareButton = 0x7f080064;
        public static final int toolbarStopButton = 0x7f080065;
        public static final int trialDescription = 0x7f08014e;
        public static final int trialProgressBar = 0x7f08014c;
        public static final int trialProgressBarRow = 0x7f08014b;
        public static final int trialProgressBarText = 0x7f08014d;
        public static final int trialRow = 0x7f080147;
        public static final int trialStartButton = 0x7f080149;
        public static final int trialStatus = 0x7f08014a;
        public static final int trialTitle = 0x7f080148;
        public static final int trialViewBackground = 0x7f08015b;
        public static final int tweetInfo = 0x7f080112;
        public static final int twitterLoginButton = 0x7f080151;
        public static final int uploadCellJournalistDescription = 0x7f08001d;
        public static final int uploadCellJournalistEmail = 0x7f08001a;
        public static final int uploadCellJournalistTitle = 0x7f080017;
        public static final int userImage = 0x7f080111;
        public static final int userName = 0x7f080113;
        public static final int userScreenName = 0x7f080115;
        public static final int version = 0x7f08008e;
        public static final int versionInfo = 0x7f08005f;
        public static final int videoLoadingProgressBar = 0x7f080135;
        public static final int videoView = 0x7f080133;
        public static final int videoViewBrandingImageView = 0x7f080134;
        public static final int videoViewFullScreenLayout = 0x7f080137;
        public static final int videoViewFullScreenOuterLayout = 0x7f080138;
        public static final int videoViewImageTmpPlaceHolder = 0x7f080131;
        public static final int videoViewOuterLayout = 0x7f080132;
        public static final int wdtPlayButton = 0x7f08003e;
        public static final int wdtWebView = 0x7f080048;
        public static final int wdt_web_rootLayout = 0x7f080047;
        public static final int weatherCondValueDewpoint = 0x7f0800a4;
        public static final int weatherCondValueDewpointIcon = 0x7f0800a3;
        public static final int weatherCondValueDewpointTitle = 0x7f0800a2;
        public static final int weatherCondValueFeelsLike = 0x7f08009e;
        public static final int weatherCondValueFeelsLikeIcon = 0x7f08009d;
        public static final int weatherCondValueFeelsLikeTitle = 0x7f08009c;
        public static final int weatherCondValueHumidity = 0x7f0800a1;
        public static final int weatherCondValueHumidityIcon = 0x7f0800a0;
        public static final int weatherCondValueHumidityTitle = 0x7f08009f;
        public static final int weatherCondValueObservedAt = 0x7f0800bb;
        public static final int weatherCondValuePressure = 0x7f0800ad;
        public static final int weatherCondValuePressureIcon = 0x7f0800ac;
        public static final int weatherCondValuePressureTitle = 0x7f0800ab;
        public static final int weatherCondValueSunrise = 0x7f0800a8;
        public static final int weatherCondValueSunriseIcon = 0x7f0800a7;
        public static final int weatherCondValueSunriseTitle = 0x7f0800a6;
        public static final int weatherCondValueSunset = 0x7f0800b9;
        public static final int weatherCondValueSunsetIcon = 0x7f0800b8;
        public static final int weatherCondValueSunsetTitle = 0x7f0800b7;
        public static final int weatherCondValueVisibility = 0x7f0800b5;
        public static final int weatherCondValueVisibilityIcon = 0x7f0800b4;
        public static final int weatherCondValueVisibilityTitle = 0x7f0800b3;
        public static final int weatherCondValueWind = 0x7f0800b1;
        public static final int weatherCondValueWindIcon = 0x7f0800b0;
        public static final int weatherCondValueWindTitle = 0x7f0800af;
        public static final int weatherOverlaysList = 0x7f08012e;
        public static final int webToolbarPanel = 0x7f080049;
        public static final int webView = 0x7f08004b;
        public static final int webView1 = 0x7f08006b;
        public static final int webview = 0x7f08000c;
        public static final int windSpeed = 0x7f080100;
        public static final int wxIcon = 0x7f0800fa;
        public static final int wxLogo = 0x7f0800c1;
        public static final int wxWindDirIcon = 0x7f0800ff;
    }
    public static final class integer {
        public static final int forecast_hourly_icon_for_hourly_style1_use_iconset = 0x7f0a0004;
        public static final int forecast_hourly_icon_for_hourly_style2_use_iconset = 0x7f0a0005;
        public static final int forecast_hourly_icon_for_hourly_style3_use_iconset = 0x7f0a0006;
        public static final int forecast_icon_for_currentcond_style1_use_iconset = 0x7f0a000a;
        public static final int forecast_icon_for_currentcond_style2_use_iconset = 0x7f0a000b;
        public static final int forecast_icon_for_currentcond_style3_use_iconset = 0x7f0a000c;
        public static final int forecast_icon_for_navbar_style1_use_iconset = 0x7f0a0007;
        public static final int forecast_icon_for_navbar_style2_use_iconset = 0x7f0a0008;
        public static final int forecast_icon_for_navbar_style3_use_iconset = 0x7f0a0009;
        public static final int forecast_iconset_for_style1 = 0x7f0a0001;
        public static final int forecast_iconset_for_style2 = 0x7f0a0002;
        public static final int forecast_iconset_for_style3 = 0x7f0a0003;
        public static final int google_play_services_version = 0x7f0a0000;
        public static final int locationPollingIntervalLong = 0x7f0a0011;
        public static final int locationPollingIntervalMedium = 0x7f0a0010;
        public static final int locationPollingIntervalShort = 0x7f0a000f;
        public static final int maplegend_anim_duration = 0x7f0a000e;
        public static final int weatherOverlaysSlide_duration = 0x7f0a000d;
    }
    public static final class layout {
        public static final int a_activity_rss_feed_parser = 0x7f030000;
        public static final int activity_alertsettings = 0x7f030001;
        public static final int activity_animatedimage_mediaviewer = 0x7f030002;
        public static final int activity_blog = 0x7f030003;
        public static final int activity_cell_journalist_upload = 0x7f030004;
        public static final int activity_celljournalist = 0x7f030005;
        public static final int activity_currentconditionsandforecastdetails = 0x7f030006;
        public static final int activity_currentconditionsandforecastdetailswithmap = 0x7f030007;
        public static final int activity_dialog = 0x7f030008;
        public static final int activity_facebook = 0x7f030009;
        public static final int activity_firstlaunch_provider = 0x7f03000a;
        public static final int activity_firstlaunch_querysettings = 0x7f03000b;
        public static final int activity_firstlaunch_querysponsor = 0x7f03000c;
        public static final int activity_firstlaunch_trial = 0x7f03000d;
        public static final int activity_locationalert_detail = 0x7f03000e;
        public static final int activity_locationalerts = 0x7f03000f;
        public static final int activity_locationmap = 0x7f030010;
        public static final int activity_locationsearch = 0x7f030011;
        public static final int activity_locationsettings = 0x7f030012;
        public static final int activity_locationsettings_firstlevel = 0x7f030013;
        public static final int activity_map = 0x7f030014;
        public static final int activity_map_nosidebar = 0x7f030015;
        public static final int activity_mediaalert_detail = 0x7f030016;
        public static final int activity_mediaalerts = 0x7f030017;
        public static final int activity_mediavideos = 0x7f030018;
        public static final int activity_mediaviewer = 0x7f030019;
        public static final int activity_partner_content = 0x7f03001a;
        public static final int activity_rss_feed_parser = 0x7f03001b;
        public static final int activity_rss_webview = 0x7f03001c;
        public static final int activity_school_closings = 0x7f03001d;
        public static final int activity_second_level_webview = 0x7f03001e;
        public static final int activity_settings = 0x7f03001f;
        public static final int activity_settings_background_tracking = 0x7f030020;
        public static final int activity_settings_notifications = 0x7f030021;
        public static final int activity_spcoutlook = 0x7f030022;
        public static final int activity_splash = 0x7f030023;
        public static final int activity_store = 0x7f030024;
        public static final int activity_store_nosidebar = 0x7f030025;
        public static final int activity_support = 0x7f030026;
        public static final int activity_support_contact = 0x7f030027;
        public static final int activity_support_help = 0x7f030028;
        public static final int activity_support_terms_of_use = 0x7f030029;
        public static final int activity_support_webpage = 0x7f03002a;
        public static final int activity_twitter = 0x7f03002b;
        public static final int activity_vectormap = 0x7f03002c;
        public static final int adview_layout = 0x7f03002d;
        public static final int animated_play_button_details = 0x7f03002e;
        public static final int animated_play_button_table = 0x7f03002f;
        public static final int com_facebook_friendpickerfragment = 0x7f030030;
        public static final int com_facebook_login_activity_layout = 0x7f030031;
        public static final int com_facebook_picker_activity_circle_row = 0x7f030032;
        public static final int com_facebook_picker_checkbox = 0x7f030033;
        public static final int com_facebook_picker_image = 0x7f030034;
        public static final int com_facebook_picker_list_row = 0x7f030035;
        public static final int com_facebook_picker_list_section_header = 0x7f030036;
        public static final int com_facebook_picker_search_box = 0x7f030037;
        public static final int com_facebook_picker_title_bar = 0x7f030038;
        public static final int com_facebook_picker_title_bar_stub = 0x7f030039;
        public static final int com_facebook_placepickerfragment = 0x7f03003a;
        public static final int com_facebook_placepickerfragment_list_row = 0x7f03003b;
        public static final int com_facebook_search_bar_layout = 0x7f03003c;
        public static final int com_facebook_usersettingsfragment = 0x7f03003d;
        public static final int dialog_celljournalist_upload = 0x7f03003e;
        public static final int dialog_overlaysettings = 0x7f03003f;
        public static final int dialog_title = 0x7f030040;
        public static final int dialog_twitter_select_url_to_open = 0x7f030041;
        public static final int forecastdetails_currentinfo = 0x7f030042;
        public static final int forecastdetails_currentinfo_copy = 0x7f030043;
        public static final int forecastdetails_currentinfo_with_liveradar = 0x7f030044;
        public static final int frame = 0x7f030045;
        public static final int frame_alertlist = 0x7f030046;
        public static final int frame_with_something_above = 0x7f030047;
        public static final int imageview_with_progressbar = 0x7f030048;
        public static final int listheader_sectioned = 0x7f030049;
        public static final int listheader_sectioned_alert_settings = 0x7f03004a;
        public static final int listheader_sectioned_school_closings = 0x7f03004b;
        public static final int listheader_sectioned_settings = 0x7f03004c;
        public static final int listitem_alertsettings = 0x7f03004d;
        public static final int listitem_celljournalist = 0x7f03004e;
        public static final int listitem_customarray = 0x7f03004f;
        public static final int listitem_customarray_nodetails = 0x7f030050;
        public static final int listitem_facebook = 0x7f030051;
        public static final int listitem_forecast_daily = 0x7f030052;
        public static final int listitem_forecast_hourly = 0x7f030053;
        public static final int listitem_locationalerts = 0x7f030054;
        public static final int listitem_locationsearchresult = 0x7f030055;
        public static final int listitem_locationsettings = 0x7f030056;
        public static final int listitem_mediaalerts = 0x7f030057;
        public static final int listitem_mediaprovider_searchresult = 0x7f030058;
        public static final int listitem_mediavideos = 0x7f030059;
        public static final int listitem_rssfeedlist = 0x7f03005a;
        public static final int listitem_schoolclosings = 0x7f03005b;
        public static final int listitem_sectioned = 0x7f03005c;
        public static final int listitem_settings = 0x7f03005d;
        public static final int listitem_sidebar = 0x7f03005e;
        public static final int listitem_store = 0x7f03005f;
        public static final int listitem_twitter = 0x7f030060;
        public static final int map_toolbar = 0x7f030061;
        public static final int overlaylegend = 0x7f030062;
        public static final int pull_to_refresh_header = 0x7f030063;
        public static final int row = 0x7f030064;
        public static final int rssfeedlist_row = 0x7f030065;
        public static final int sidebar = 0x7f030066;
        public static final int sidebarcontent_blog = 0x7f030067;
        public static final int sidebarcontent_celljournalist = 0x7f030068;
        public static final int sidebarcontent_currentconditionsandforecastdetails = 0x7f030069;
        public static final int sidebarcontent_currentconditionsandforecastdetailswithmap = 0x7f03006a;
        public static final int sidebarcontent_facebook = 0x7f03006b;
        public static final int sidebarcontent_locationalerts = 0x7f03006c;
        public static final int sidebarcontent_map = 0x7f03006d;
        public static final int sidebarcontent_map_nosidebar = 0x7f03006e;
        public static final int sidebarcontent_mediaalerts = 0x7f03006f;
        public static final int sidebarcontent_mediavideos = 0x7f030070;
        public static final int sidebarcontent_navbar = 0x7f030071;
        public static final int sidebarcontent_navbar_imageandtext = 0x7f030072;
        public static final int sidebarcontent_navbar_nobutton = 0x7f030073;
        public static final int sidebarcontent_navbar_progressbar = 0x7f030074;
        public static final int sidebarcontent_navbar_progressbar_nobutton = 0x7f030075;
        public static final int sidebarcontent_navbar_rightbutton = 0x7f030076;
        public static final int sidebarcontent_navbar_sbbutton_righttextbutton = 0x7f030077;
        public static final int sidebarcontent_navbar_withrightbutton = 0x7f030078;
        public static final int sidebarcontent_partner_content = 0x7f030079;
        public static final int sidebarcontent_school_closings = 0x7f03007a;
        public static final int sidebarcontent_settings = 0x7f03007b;
        public static final int sidebarcontent_spcoutlook = 0x7f03007c;
        public static final int sidebarcontent_store = 0x7f03007d;
        public static final int sidebarcontent_store_copy = 0x7f03007e;
        public static final int sidebarcontent_store_view = 0x7f03007f;
        public static final int sidebarcontent_support = 0x7f030080;
        public static final int sidebarcontent_twitter = 0x7f030081;
        public static final int store_page_gridcell_app = 0x7f030082;
        public static final int store_page_gridcell_product = 0x7f030083;
        public static final int store_page_item = 0x7f030084;
        public static final int store_page_item_old = 0x7f030085;
        public static final int store_product_detail = 0x7f030086;
        public static final int wdt_linearlayout_horizontal_spacer = 0x7f030087;
        public static final int web_toolbar = 0x7f030088;
    }
    public static final class menu {
        public static final int contextmenu_listitem_location = 0x7f0e0000;
    }
    public static final class raw {
        public static final int a11 = 0x7f060000;
        public static final int a22 = 0x7f060001;
        public static final int afw = 0x7f060002;
        public static final int afy = 0x7f060003;
        public static final int asy = 0x7f060004;
        public static final int bsy = 0x7f060005;
        public static final int bwy = 0x7f060006;
        public static final int bza = 0x7f060007;
        public static final int bzw = 0x7f060008;
        public static final int cfa = 0x7f060009;
        public static final int cfs = 0x7f06000a;
        public static final int cfw = 0x7f06000b;
        public static final int cfy = 0x7f06000c;
        public static final int dsw = 0x7f06000d;
        public static final int duy = 0x7f06000e;
        public static final int eca = 0x7f06000f;
        public static final int ecw = 0x7f060010;
        public static final int eha = 0x7f060011;
        public static final int ehw = 0x7f060012;
        public static final int eww = 0x7f060013;
        public static final int faa = 0x7f060014;
        public static final int faw = 0x7f060015;
        public static final int fay = 0x7f060016;
        public static final int ffa = 0x7f060017;
        public static final int ffs = 0x7f060018;
        public static final int ffw = 0x7f060019;
        public static final int fgy = 0x7f06001a;
        public static final int fla = 0x7f06001b;
        public static final int fls = 0x7f06001c;
        public static final int flw = 0x7f06001d;
        public static final int fly = 0x7f06001e;
        public static final int frw = 0x7f06001f;
        public static final int fry = 0x7f060020;
        public static final int fwa = 0x7f060021;
        public static final int fww = 0x7f060022;
        public static final int fza = 0x7f060023;
        public static final int fzw = 0x7f060024;
        public static final int gla = 0x7f060025;
        public static final int glw = 0x7f060026;
        public static final int hfa = 0x7f060027;
        public static final int hfw = 0x7f060028;
        public static final int hia = 0x7f060029;
        public static final int hiw = 0x7f06002a;
        public static final int hsw = 0x7f06002b;
        public static final int hty = 0x7f06002c;
        public static final int hua = 0x7f06002d;
        public static final int hus = 0x7f06002e;
        public static final int huw = 0x7f06002f;
        public static final int hwa = 0x7f060030;
        public static final int hww = 0x7f060031;
        public static final int hys = 0x7f060032;
        public static final int hza = 0x7f060033;
        public static final int hzw = 0x7f060034;
        public static final int ipw = 0x7f060035;
        public static final int ipy = 0x7f060036;
        public static final int isw = 0x7f060037;
        public static final int lby = 0x7f060038;
        public static final int lea = 0x7f060039;
        public static final int lew = 0x7f06003a;
        public static final int ley = 0x7f06003b;
        public static final int loy = 0x7f06003c;
        public static final int lsa = 0x7f06003d;
        public static final int lss = 0x7f06003e;
        public static final int lsw = 0x7f06003f;
        public static final int lsy = 0x7f060040;
        public static final int lwy = 0x7f060041;
        public static final int mas = 0x7f060042;
        public static final int maw = 0x7f060043;
        public static final int mfy = 0x7f060044;
        public static final int mhw = 0x7f060045;
        public static final int mhy = 0x7f060046;
        public static final int msy = 0x7f060047;
        public static final int qqq = 0x7f060048;
        public static final int sby = 0x7f060049;
        public static final int scy = 0x7f06004a;
        public static final int sea = 0x7f06004b;
        public static final int sew = 0x7f06004c;
        public static final int smy = 0x7f06004d;
        public static final int sny = 0x7f06004e;
        public static final int sra = 0x7f06004f;
        public static final int srw = 0x7f060050;
        public static final int suw = 0x7f060051;
        public static final int suy = 0x7f060052;
        public static final int sva = 0x7f060053;
        public static final int svs = 0x7f060054;
        public static final int svw = 0x7f060055;
        public static final int tia = 0x7f060056;
        public static final int tiw = 0x7f060057;
        public static final int toa = 0x7f060058;
        public static final int tow = 0x7f060059;
        public static final int tra = 0x7f06005a;
        public static final int trw = 0x7f06005b;
        public static final int tsa = 0x7f06005c;
        public static final int tsw = 0x7f06005d;
        public static final int tsy = 0x7f06005e;
        public static final int tya = 0x7f06005f;
        public static final int tys = 0x7f060060;
        public static final int tyw = 0x7f060061;
        public static final int upa = 0x7f060062;
        public static final int upw = 0x7f060063;
        public static final int upy = 0x7f060064;
        public static final int wca = 0x7f060065;
        public static final int wcw = 0x7f060066;
        public static final int wcy = 0x7f060067;
        public static final int wiy = 0x7f060068;
        public static final int wsa = 0x7f060069;
        public static final int wsw = 0x7f06006a;
        public static final int wwy = 0x7f06006b;
        public static final int zfy = 0x7f06006c;
        public static final int zry = 0x7f06006d;
        public static final int zyy = 0x7f06006e;
        public static final int zzz = 0x7f06006f;
    }
    public static final class string {
        public static final int AK = 0x7f090184;
        public static final int AL = 0x7f090183;
        public static final int AR = 0x7f090186;
        public static final int AS = 0x7f0901b6;
        public static final int AZ = 0x7f090185;
        public static final int Alabama = 0x7f0901be;
        public static final int Alaska = 0x7f0901bf;
        public static final int American_Samoa = 0x7f0901f1;
        public static final int Arizona = 0x7f0901c0;
        public static final int Arkansas = 0x7f0901c1;
        public static final int CA = 0x7f090187;
        public static final int CO = 0x7f090188;
        public static final int CT = 0x7f090189;
        public static final int California = 0x7f0901c2;
        public static final int Colorado = 0x7f0901c3;
        public static final int ConnectException = 0x7f0900ef;
        public static final int Connecticut = 0x7f0901c4;
        public static final int CrashOccurredError = 0x7f0900f3;
        public static final int DC = 0x7f0901b7;
        public static final int DE = 0x7f09018a;
        public static final int Delaware = 0x7f0901c5;
        public static final int District_of_Columbia = 0x7f0901f2;
        public static final int FL = 0x7f09018b;
        public static final int FM = 0x7f0901b8;
        public static final int Federated_States_of_Micronesia = 0x7f0901f3;
        public static final int Florida = 0x7f0901c6;
        public static final int GA = 0x7f09018c;
        public static final int GU = 0x7f0901b9;
        public static final int Georgia = 0x7f0901c7;
        public static final int Guam = 0x7f0901f4;
        public static final int HI = 0x7f09018d;
        public static final int Hawaii = 0x7f0901c8;
        public static final int IA = 0x7f090191;
        public static final int ID = 0x7f09018e;
        public static final int IL = 0x7f09018f;
        public static final int IN = 0x7f090190;
        public static final int Idaho = 0x7f0901c9;
        public static final int Illinois = 0x7f0901ca;
        public static final int Indiana = 0x7f0901cb;
        public static final int Iowa = 0x7f0901cc;
        public static final int KS = 0x7f090192;
        public static final int KY = 0x7f090193;
        public static final int Kansas = 0x7f0901cd;
        public static final int Kentucky = 0x7f0901ce;
        public static final int LA = 0x7f090194;
        public static final int Louisiana = 0x7f0901cf;
        public static final int MA = 0x7f090197;
        public static final int MD = 0x7f090196;
        public static final int ME = 0x7f090195;
        public static final int MH = 0x7f0901ba;
        public static final int MI = 0x7f090198;
        public static final int MN = 0x7f090199;
        public static final int MO = 0x7f09019b;
        public static final int MP = 0x7f0901bb;
        public static final int MS = 0x7f09019a;
        public static final int MT = 0x7f09019c;
        public static final int Maine = 0x7f0901d0;
        public static final int Marshall_Islands = 0x7f0901f5;
        public static final int Maryland = 0x7f0901d1;
        public static final int Massachusetts = 0x7f0901d2;
        public static final int Michigan = 0x7f0901d3;
        public static final int Minnesota = 0x7f0901d4;
        public static final int Mississippi = 0x7f0901d5;
        public static final int Missouri = 0x7f0901d6;
        public static final int Montana = 0x7f0901d7;
        public static final int NC = 0x7f0901a3;
        public static final int ND = 0x7f0901a4;
        public static final int NE = 0x7f09019d;
        public static final int NH = 0x7f09019f;
        public static final int NJ = 0x7f0901a0;
        public static final int NM = 0x7f0901a1;
        public static final int NV = 0x7f09019e;
        public static final int NY = 0x7f0901a2;
        public static final int Nebraska = 0x7f0901d8;
        public static final int Nevada = 0x7f0901d9;
        public static final int New_Hampshire = 0x7f0901da;
        public static final int New_Jersey = 0x7f0901db;
        public static final int New_Mexico = 0x7f0901dc;
        public static final int New_York = 0x7f0901dd;
        public static final int NoRouteToHostException = 0x7f0900f0;
        public static final int North_Carolina = 0x7f0901de;
        public static final int North_Dakota = 0x7f0901df;
        public static final int Northern_Mariana_Islands = 0x7f0901f6;
        public static final int OH = 0x7f0901a5;
        public static final int OK = 0x7f0901a6;
        public static final int OR = 0x7f0901a7;
        public static final int Ohio = 0x7f0901e0;
        public static final int Oklahoma = 0x7f0901e1;
        public static final int Oregon = 0x7f0901e2;
        public static final int PA = 0x7f0901a8;
        public static final int PR = 0x7f0901bd;
        public static final int PW = 0x7f0901bc;
        public static final int Palau = 0x7f0901f7;
        public static final int Pennsylvania = 0x7f0901e3;
        public static final int PortUnreachableException = 0x7f0900f1;
        public static final int Puerto_Rico = 0x7f0901f8;
        public static final int RI = 0x7f0901a9;
        public static final int Rhode_Island = 0x7f0901e4;
        public static final int SC = 0x7f0901aa;
        public static final int SD = 0x7f0901ab;
        public static final int SocketTimeoutException = 0x7f0900ee;
        public static final int South_Carolina = 0x7f0901e5;
        public static final int South_Dakota = 0x7f0901e6;
        public static final int TN = 0x7f0901ac;
        public static final int TX = 0x7f0901ad;
        public static final int Tennessee = 0x7f0901e7;
        public static final int Texas = 0x7f0901e8;
        public static final int UT = 0x7f0901ae;
        public static final int UnknownHostException = 0x7f0900ed;
        public static final int UnknownNetworkError = 0x7f0900f2;
        public static final int Utah = 0x7f0901e9;
        public static final int VA = 0x7f0901b0;
        public static final int VI = 0x7f0901b1;
        public static final int VT = 0x7f0901af;
        public static final int Vermont = 0x7f0901ea;
        public static final int Virgin_Islands = 0x7f0901ec;
        public static final int Virginia = 0x7f0901eb;
        public static final int WA = 0x7f0901b2;
        public static final int WDTBlogActivity = 0x7f090056;
        public static final int WDTBlogFragment = 0x7f090041;
        public static final int WDTCellJournalistActivity = 0x7f090057;
        public static final int WDTCellJournalistFragment = 0x7f090042;
        public static final int WDTCurrentConditionsFragment = 0x7f090043;
        public static final int WDTCurrentConditionsMapActivity = 0x7f090058;
        public static final int WDTFacebookActivity = 0x7f090059;
        public static final int WDTFacebookFragment = 0x7f090044;
        public static final int WDTFirstLevelWebViewActivity = 0x7f09005a;
        public static final int WDTLocationAlertsActivity = 0x7f09005c;
        public static final int WDTLocationAlertsFragment = 0x7f090046;
        public static final int WDTLocationSettingsActivity = 0x7f09005b;
        public static final int WDTLocationSettingsFragment = 0x7f090047;
        public static final int WDTMapActivity = 0x7f09005f;
        public static final int WDTMapFragment = 0x7f09004a;
        public static final int WDTMediaAlertsActivity = 0x7f09005d;
        public static final int WDTMediaAlertsFragment = 0x7f090048;
        public static final int WDTMediaVideoListActivity = 0x7f09005e;
        public static final int WDTMediaVideoListFragment = 0x7f090049;
        public static final int WDTPartnerContentActivity = 0x7f090060;
        public static final int WDTPartnerContentFragment = 0x7f09004b;
        public static final int WDTRSSAnimatedImageFragment = 0x7f09004c;
        public static final int WDTRSSBlogActivity = 0x7f090061;
        public static final int WDTRSSBlogFragment = 0x7f09004d;
        public static final int WDTRSSImageActivity = 0x7f090062;
        public static final int WDTRSSImageFragment = 0x7f09004e;
        public static final int WDTRSSVideoActivity = 0x7f090063;
        public static final int WDTRSSVideoFragment = 0x7f09004f;
        public static final int WDTSchoolClosingsActivity = 0x7f090064;
        public static final int WDTSchoolClosingsFragment = 0x7f090050;
        public static final int WDTSettingsActivity = 0x7f090065;
        public static final int WDTSettingsFragment = 0x7f090051;
        public static final int WDTSpcOutlookActivity = 0x7f090066;
        public static final int WDTSpcOutlookFragment = 0x7f090052;
        public static final int WDTStoreActivity = 0x7f090067;
        public static final int WDTStoreFragment = 0x7f090053;
        public static final int WDTSupportActivity = 0x7f090068;
        public static final int WDTSupportFragment = 0x7f090054;
        public static final int WDTTwitterActivity = 0x7f090069;
        public static final int WDTTwitterFragment = 0x7f090055;
        public static final int WDTWebViewFragment = 0x7f090045;
        public static final int WI = 0x7f0901b4;
        public static final int WV = 0x7f0901b3;
        public static final int WY = 0x7f0901b5;
        public static final int Washington = 0x7f0901ed;
        public static final int West_Virginia = 0x7f0901ee;
        public static final int Wisconsin = 0x7f0901ef;
        public static final int Wyoming = 0x7f0901f0;
        public static final int addLocationFailed = 0x7f090075;
        public static final int addLocationInstructions = 0x7f0900ae;
        public static final int addLocationPending = 0x7f090074;
        public static final int afw = 0x7f090181;
        public static final int afy = 0x7f090180;
        public static final int alertDetailEmptyTitle = 0x7f0900b8;
        public static final int alertDetailGenericTitle = 0x7f0900b7;
        public static final int alertDetailNetworkErr = 0x7f0900ba;
        public static final int alertDetailParsingErr = 0x7f0900b9;
        public static final int appName = 0x7f09006a;
        public static final int app_name = 0x7f09001b;
        public static final int asy = 0x7f09017c;
        public static final int audioForecast = 0x7f0900bb;
        public static final int auth_client_needs_enabling_title = 0x7f090015;
        public static final int auth_client_needs_installation_title = 0x7f090016;
        public static final int auth_client_needs_update_title = 0x7f090017;
        public static final int auth_client_play_services_err_notification_msg = 0x7f090018;
        public static final int auth_client_requested_by_msg = 0x7f090019;
        public static final int auth_client_using_bad_version_title = 0x7f090014;
        public static final int backgroundTrackingDisabledText = 0x7f090107;
        public static final int backgroundTrackingSettingsTopText = 0x7f090106;
        public static final int bsw = 0x7f090146;
        public static final int bsy = 0x7f090147;
        public static final int buttonLabelTryAgain = 0x7f090103;
        public static final int bwy = 0x7f090165;
        public static final int bza = 0x7f09012a;
        public static final int bzw = 0x7f090129;
        public static final int celljournalistFeedBaseUrl = 0x7f0900f4;
        public static final int celljournalistPartitionId = 0x7f0900f5;
        public static final int celljournalistUploadUrl = 0x7f0900f7;
        public static final int celljournalistVendorId = 0x7f0900f6;
        public static final int cfa = 0x7f090121;
        public static final int cfs = 0x7f090122;
        public static final int cfw = 0x7f090123;
        public static final int cfy = 0x7f090124;
        public static final int cloudsBaseLayer = 0x7f0900d1;
        public static final int com_facebook_choose_friends = 0x7f09002b;
        public static final int com_facebook_dialogloginactivity_ok_button = 0x7f09001c;
        public static final int com_facebook_internet_permission_error_message = 0x7f09002f;
        public static final int com_facebook_internet_permission_error_title = 0x7f09002e;
        public static final int com_facebook_loading = 0x7f09002d;
        public static final int com_facebook_loginview_cancel_action = 0x7f090022;
        public static final int com_facebook_loginview_log_in_button = 0x7f09001e;
        public static final int com_facebook_loginview_log_out_action = 0x7f090021;
        public static final int com_facebook_loginview_log_out_button = 0x7f09001d;
        public static final int com_facebook_loginview_logged_in_as = 0x7f09001f;
        public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f090020;
        public static final int com_facebook_logo_content_description = 0x7f090023;
        public static final int com_facebook_nearby = 0x7f09002c;
        public static final int com_facebook_picker_done_button_text = 0x7f09002a;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format = 0x7f090028;
        public static final int com_facebook_placepicker_subtitle_format = 0x7f090027;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format = 0x7f090029;
        public static final int com_facebook_requesterror_password_changed = 0x7f090032;
        public static final int com_facebook_requesterror_permissions = 0x7f090034;
        public static final int com_facebook_requesterror_reconnect = 0x7f090033;
        public static final int com_facebook_requesterror_relogin = 0x7f090031;
        public static final int com_facebook_requesterror_web_login = 0x7f090030;
        public static final int com_facebook_usersettingsfragment_log_in_button = 0x7f090024;
        public static final int com_facebook_usersettingsfragment_logged_in = 0x7f090025;
        public static final int com_facebook_usersettingsfragment_not_logged_in = 0x7f090026;
        public static final int common_google_play_services_enable_button = 0x7f090006;
        public static final int common_google_play_services_enable_text = 0x7f090005;
        public static final int common_google_play_services_enable_title = 0x7f090004;
        public static final int common_google_play_services_install_button = 0x7f090003;
        public static final int common_google_play_services_install_text_phone = 0x7f090001;
        public static final int common_google_play_services_install_text_tablet = 0x7f090002;
        public static final int common_google_play_services_install_title = 0x7f090000;
        public static final int common_google_play_services_invalid_account_text = 0x7f09000c;
        public static final int common_google_play_services_invalid_account_title = 0x7f09000b;
        public static final int common_google_play_services_network_error_text = 0x7f09000a;
        public static final int common_google_play_services_network_error_title = 0x7f090009;
        public static final int common_google_play_services_unknown_issue = 0x7f09000d;
        public static final int common_google_play_services_unsupported_date_text = 0x7f090010;
        public static final int common_google_play_services_unsupported_text = 0x7f09000f;
        public static final int common_google_play_services_unsupported_title = 0x7f09000e;
        public static final int common_google_play_services_update_button = 0x7f090011;
        public static final int common_google_play_services_update_text = 0x7f090008;
        public static final int common_google_play_services_update_title = 0x7f090007;
        public static final int common_signin_button_text = 0x7f090012;
        public static final int common_signin_button_text_long = 0x7f090013;
        public static final int defaultLayerParams = 0x7f0900d3;
        public static final int defaultLayerStyle = 0x7f0900d4;
        public static final int defaultWeatherOverlay = 0x7f0900d2;
        public static final int dialogMsgNoExternalStorage = 0x7f090102;
        public static final int dialogMsgSharingErr = 0x7f090101;
        public static final int dialogTitleNetworkErr = 0x7f0900ff;
        public static final int dialogTitleSharingErr = 0x7f090100;
        public static final int dir_E = 0x7f0900c4;
        public static final int dir_ENE = 0x7f0900c3;
        public static final int dir_ESE = 0x7f0900c5;
        public static final int dir_N = 0x7f0900c0;
        public static final int dir_NE = 0x7f0900c2;
        public static final int dir_NNE = 0x7f0900c1;
        public static final int dir_NNW = 0x7f0900cf;
        public static final int dir_NW = 0x7f0900ce;
        public static final int dir_S = 0x7f0900c8;
        public static final int dir_SE = 0x7f0900c6;
        public static final int dir_SSE = 0x7f0900c7;
        public static final int dir_SSW = 0x7f0900c9;
        public static final int dir_SW = 0x7f0900ca;
        public static final int dir_W = 0x7f0900cc;
        public static final int dir_WNW = 0x7f0900cd;
        public static final int dir_WSW = 0x7f0900cb;
        public static final int dsw = 0x7f09017a;
        public static final int duy = 0x7f09017b;
        public static final int eca = 0x7f09013e;
        public static final int ecw = 0x7f09013d;
        public static final int editLocationInstructions = 0x7f0900af;
        public static final int eha = 0x7f090178;
        public static final int ehw = 0x7f090177;
        public static final int eww = 0x7f09015f;
        public static final int faa = 0x7f09011b;
        public static final int facebookAppId = 0x7f09006d;
        public static final int faw = 0x7f090119;
        public static final int fay = 0x7f09011a;
        public static final int ffa = 0x7f090117;
        public static final int ffs = 0x7f090118;
        public static final int ffw = 0x7f090116;
        public static final int fgw = 0x7f09017e;
        public static final int fgy = 0x7f09017d;
        public static final int findLocationPending = 0x7f090073;
        public static final int fire = 0x7f0900dd;
        public static final int fire_abbrev = 0x7f0900e9;
        public static final int fiveDayfcst = 0x7f0900bf;
        public static final int fla = 0x7f090120;
        public static final int flood = 0x7f0900d7;
        public static final int flood_abbrev = 0x7f0900e3;
        public static final int fls = 0x7f09011c;
        public static final int flw = 0x7f09011d;
        public static final int fly = 0x7f09011f;
        public static final int fog = 0x7f0900dc;
        public static final int fog_abbrev = 0x7f0900e8;
        public static final int forecast = 0x7f0900be;
        public static final int forecast_background_for_style1 = 0x7f09003e;
        public static final int forecast_background_for_style2 = 0x7f09003f;
        public static final int forecast_background_for_style3 = 0x7f090040;
        public static final int forecast_hourly_row_winddir_icon_style1 = 0x7f09003b;
        public static final int forecast_hourly_row_winddir_icon_style2 = 0x7f09003c;
        public static final int forecast_hourly_row_winddir_icon_style3 = 0x7f09003d;
        public static final int freezing = 0x7f0900db;
        public static final int freezing_abbrev = 0x7f0900e7;
        public static final int frw = 0x7f09014e;
        public static final int fry = 0x7f09014f;
        public static final int fwa = 0x7f090169;
        public static final int fww = 0x7f090168;
        public static final int fwy = 0x7f09016a;
        public static final int fza = 0x7f090142;
        public static final int fzw = 0x7f090141;
        public static final int fzy = 0x7f090143;
        public static final int getAlertDetailText = 0x7f090080;
        public static final int getAlertDetailTextFailed = 0x7f090081;
        public static final int getAlertPreferences = 0x7f09007a;
        public static final int getAlertPreferencesFailed = 0x7f09007b;
        public static final int getLocationPreferences = 0x7f09007c;
        public static final int getLocationPreferencesFailed = 0x7f09007d;
        public static final int getSPCOutlook = 0x7f09007e;
        public static final int getSPCOutlookFailed = 0x7f09007f;
        public static final int gettingMediaInfo = 0x7f090096;
        public static final int gla = 0x7f090164;
        public static final int glw = 0x7f090163;
        public static final int googleMapsAPIKey = 0x7f09006e;
        public static final int hello = 0x7f09001a;
        public static final int hfa = 0x7f090152;
        public static final int hfw = 0x7f090151;
        public static final int hia = 0x7f090154;
        public static final int hiw = 0x7f090153;
        public static final int hsw = 0x7f09012e;
        public static final int hty = 0x7f090179;
        public static final int hua = 0x7f090156;
        public static final int hurricaneandtropical = 0x7f0900df;
        public static final int hurricaneandtropical_abbrev = 0x7f0900eb;
        public static final int hurricanetracks = 0x7f0900e0;
        public static final int hurricanetracks_abbrev = 0x7f0900ec;
        public static final int hus = 0x7f090157;
        public static final int huw = 0x7f090155;
        public static final int hwa = 0x7f090161;
        public static final int hww = 0x7f090160;
        public static final int hwy = 0x7f090162;
        public static final int hys = 0x7f09011e;
        public static final int hza = 0x7f090140;
        public static final int hzw = 0x7f09013f;
        public static final int ice = 0x7f0900da;
        public static final int ice_abbrev = 0x7f0900e6;
        public static final int invalidSponsorCode = 0x7f0900a2;
        public static final int invalidZipCode = 0x7f09009d;
        public static final int ipw = 0x7f090131;
        public static final int ipy = 0x7f090132;
        public static final int isa = 0x7f09012c;
        public static final int isw = 0x7f09012b;
        public static final int isy = 0x7f09012d;
        public static final int lby = 0x7f090145;
        public static final int lea = 0x7f090135;
        public static final int lew = 0x7f090133;
        public static final int ley = 0x7f090134;
        public static final int licensingErrorMsg = 0x7f09008b;
        public static final int licensingErrorTitle = 0x7f09008a;
        public static final int loadingForecast = 0x7f0900bd;
        public static final int loy = 0x7f090176;
        public static final int lsa = 0x7f090127;
        public static final int lss = 0x7f090128;
        public static final int lsw = 0x7f090125;
        public static final int lsy = 0x7f090126;
        public static final int lwy = 0x7f090166;
        public static final int mas = 0x7f09016c;
        public static final int maw = 0x7f09016b;
        public static final int mediaAlertError = 0x7f0900b6;
        public static final int mediaAlertLoading = 0x7f0900b5;
        public static final int mediaFeedEmpty = 0x7f0900b3;
        public static final int mediaFeedErrorMsg = 0x7f0900b2;
        public static final int mediaFeedErrorTitle = 0x7f0900b1;
        public static final int mediaFeedLiveTitle = 0x7f0900b4;
        public static final int mediaFeedLoading = 0x7f0900b0;
        public static final int mfy = 0x7f090173;
        public static final int mhw = 0x7f090175;
        public static final int mhy = 0x7f090174;
        public static final int msgSendDeviceLog = 0x7f0900ad;
        public static final int msy = 0x7f090172;
        public static final int multipleProvidersFound = 0x7f090099;
        public static final int noProviderFound = 0x7f090097;
        public static final int notificationSettingsDisabledBuy = 0x7f090090;
        public static final int notificationSettingsDisabledError = 0x7f09008f;
        public static final int notificationSettingsDisabledShort = 0x7f09008e;
        public static final int notificationSettingsEnabled = 0x7f09008d;
        public static final int notificationSettingsTitle = 0x7f09008c;
        public static final int notificationSettingsTop = 0x7f090108;
        public static final int oneProviderFound = 0x7f090098;
        public static final int overlaynone = 0x7f0900d5;
        public static final int overlaynone_abbrev = 0x7f0900e1;
        public static final int partnerCodeHint = 0x7f0900a7;
        public static final int partnerCodePrompt = 0x7f0900a6;
        public static final int partnerContentTitle = 0x7f090072;
        public static final int preferenceFollow = 0x7f090084;
        public static final int preferenceIgnore = 0x7f090085;
        public static final int preferencePending = 0x7f090082;
        public static final int preferenceSet = 0x7f090083;
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f090038;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f09003a;
        public static final int pull_to_refresh_from_bottom_release_label = 0x7f090039;
        public static final int pull_to_refresh_pull_label = 0x7f090035;
        public static final int pull_to_refresh_refreshing_label = 0x7f090037;
        public static final int pull_to_refresh_release_label = 0x7f090036;
        public static final int qqq = 0x7f09010a;
        public static final int querySettingsDesc1 = 0x7f0900a3;
        public static final int querySettingsDesc2 = 0x7f0900a4;
        public static final int querySettingsDesc3 = 0x7f0900a5;
        public static final int querySponsorDesc1 = 0x7f090104;
        public static final int querySponsorDesc2 = 0x7f090105;
        public static final int radarBaseLayer = 0x7f0900d0;
        public static final int readableForecast = 0x7f0900bc;
        public static final int registeringMedia = 0x7f09009a;
        public static final int registeringMediaPartner = 0x7f090086;
        public static final int reminderZipCode = 0x7f09009e;
        public static final int removeLocationFailed = 0x7f090079;
        public static final int removeLocationPending = 0x7f090078;
        public static final int rps = 0x7f090182;
        public static final int sby = 0x7f090144;
        public static final int scy = 0x7f09016f;
        public static final int sea = 0x7f090171;
        public static final int setLocationNameFailed = 0x7f090077;
        public static final int setLocationNamePending = 0x7f090076;
        public static final int settingsLocationsDesc = 0x7f0900aa;
        public static final int settingsLocationsTitle = 0x7f0900a8;
        public static final int settingsNotificationsDesc = 0x7f0900ab;
        public static final int settingsNotificationsTitle = 0x7f0900a9;
        public static final int settingsTitle = 0x7f09006f;
        public static final int settingsTrackingDesc = 0x7f0900ac;
        public static final int sew = 0x7f090170;
        public static final int smy = 0x7f09017f;
        public static final int snow = 0x7f0900d9;
        public static final int snow_abbrev = 0x7f0900e5;
        public static final int sny = 0x7f09014d;
        public static final int sponsorFound = 0x7f0900a1;
        public static final int sponsorHint = 0x7f0900a0;
        public static final int sponsorPrompt = 0x7f09009f;
        public static final int sra = 0x7f090111;
        public static final int srw = 0x7f090110;
        public static final int startingTrialAlertsDesc = 0x7f090093;
        public static final int startingTrialAudioDesc = 0x7f090094;
        public static final int startingTrialIntro = 0x7f090091;
        public static final int startingTrialMapsDesc = 0x7f090095;
        public static final int startingTrialOutro = 0x7f090092;
        public static final int storeBuyAlerts = 0x7f0900fe;
        public static final int storeBuyMapLayers = 0x7f0900fd;
        public static final int storePartnerRowDesc = 0x7f0900f9;
        public static final int storePartnerRowTitle = 0x7f0900f8;
        public static final int storeTitle = 0x7f090071;
        public static final int storeTrialExpired = 0x7f0900fc;
        public static final int storeTrialExpiring = 0x7f0900fb;
        public static final int storeTrialRowTitle = 0x7f0900fa;
        public static final int stormandtornadoes = 0x7f0900d6;
        public static final int stormandtornadoes_abbrev = 0x7f0900e2;
        public static final int supportHelpTitle = 0x7f090070;
        public static final int suw = 0x7f09016d;
        public static final int suy = 0x7f09016e;
        public static final int sva = 0x7f09010f;
        public static final int svs = 0x7f090112;
        public static final int svw = 0x7f09010e;
        public static final int tia = 0x7f090159;
        public static final int tiw = 0x7f090158;
        public static final int toa = 0x7f09010d;
        public static final int tow = 0x7f09010c;
        public static final int tra = 0x7f09015b;
        public static final int trw = 0x7f09015a;
        public static final int tsa = 0x7f090114;
        public static final int tsw = 0x7f090113;
        public static final int tsy = 0x7f090115;
        public static final int twitterCallbackUrlHost = 0x7f09006b;
        public static final int tya = 0x7f09015d;
        public static final int tys = 0x7f09015e;
        public static final int tyw = 0x7f09015c;
        public static final int unlicensedBuyButton = 0x7f090088;
        public static final int unlicensedDialogBody = 0x7f090109;
        public static final int unlicensedDialogTitle = 0x7f090087;
        public static final int unlicensedQuitButton = 0x7f090089;
        public static final int upa = 0x7f09014a;
        public static final int upw = 0x7f090149;
        public static final int upy = 0x7f090148;
        public static final int urlSchemeForChangingMedia = 0x7f09006c;
        public static final int vvv = 0x7f09010b;
        public static final int wca = 0x7f09013c;
        public static final int wcw = 0x7f09013a;
        public static final int wcy = 0x7f09013b;
        public static final int wind = 0x7f0900de;
        public static final int wind_abbrev = 0x7f0900ea;
        public static final int winter = 0x7f0900d8;
        public static final int winter_abbrev = 0x7f0900e4;
        public static final int wiy = 0x7f090167;
        public static final int wsa = 0x7f090130;
        public static final int wsw = 0x7f09012f;
        public static final int www = 0x7f09014c;
        public static final int wwy = 0x7f09014b;
        public static final int zfy = 0x7f090139;
        public static final int zipCodeHint = 0x7f09009c;
        public static final int zipCodePrompt = 0x7f09009b;
        public static final int zra = 0x7f090137;
        public static final int zrw = 0x7f090138;
        public static final int zry = 0x7f090136;
        public static final int zyy = 0x7f090150;
    }
    public static final class style {
        public static final int Animation_ActivityTransition = 0x7f0c0005;
        public static final int Theme_WeatherRadioActivity = 0x7f0c000a;
        public static final int com_facebook_loginview_default_style = 0x7f0c0000;
        public static final int com_facebook_loginview_silver_style = 0x7f0c0001;
        public static final int forecastCurrentConditionIconStyle = 0x7f0c0004;
        public static final int forecastCurrentConditionTextStyle = 0x7f0c0002;
        public static final int forecastCurrentConditionTitleTextStyle = 0x7f0c0003;
        public static final int storeFooterTextLink = 0x7f0c0008;
        public static final int storeGridText = 0x7f0c0009;
        public static final int storeText = 0x7f0c0007;
        public static final int transparentDialog = 0x7f0c0006;
    }
    public static final class styleable {
        /** Attributes that can be used with a AbsoluteLayout_Layout.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AbsoluteLayout_Layout_layout_x com.valteno.android.alertworks:layout_x}</code></td><td></td></tr>
           <tr><td><code>{@link #AbsoluteLayout_Layout_layout_y com.valteno.android.alertworks:layout_y}</code></td><td></td></tr>
           </table>
           @see #AbsoluteLayout_Layout_layout_x
           @see #AbsoluteLayout_Layout_layout_y
         */
        public static final int[] AbsoluteLayout_Layout = {
            0x7f01002e, 0x7f01002f
        };
        /**
          @attr name com.valteno.android.alertworks:layout_x
        */
        public static final int AbsoluteLayout_Layout_layout_x = 0;
        /**
          @attr name com.valteno.android.alertworks:layout_y
        */
        public static final int AbsoluteLayout_Layout_layout_y = 1;
        /** Attributes that can be used with a AdsAttrs.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AdsAttrs_adSize com.valteno.android.alertworks:adSize}</code></td><td></td></tr>
           <tr><td><code>{@link #AdsAttrs_adSizes com.valteno.android.alertworks:adSizes}</code></td><td></td></tr>
           <tr><td><code>{@link #AdsAttrs_adUnitId com.valteno.android.alertworks:adUnitId}</code></td><td></td></tr>
           </table>
           @see #AdsAttrs_adSize
           @see #AdsAttrs_adSizes
           @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
              @attr name com.valteno.android.alertworks:adSize
        */
        public static final int AdsAttrs_adSize = 0;
        /**
              @attr name com.valteno.android.alertworks:adSizes
        */
        public static final int AdsAttrs_adSizes = 1;
        /**
              @attr name com.valteno.android.alertworks:adUnitId
        */
        public static final int AdsAttrs_adUnitId = 2;
        /**
         <p>This corresponds to the global attribute resource symbol {@link android.R.attr#button}.</p>
         @attr name android:button
        */
        public static final int CompoundButton_android_button = 0;
        /** Attributes that can be used with a CompoundButton.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CompoundButton_android_button android:button}</code></td><td></td></tr>
           </table>
           @see #CompoundButton_android_button
         */
        public static final int[] CompoundButton = {
            0x01010107
        };
        /** Attributes that can be used with a MapAttrs.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #MapAttrs_cameraBearing com.valteno.android.alertworks:cameraBearing}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTargetLat com.valteno.android.alertworks:cameraTargetLat}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTargetLng com.valteno.android.alertworks:cameraTargetLng}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTilt com.valteno.android.alertworks:cameraTilt}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraZoom com.valteno.android.alertworks:cameraZoom}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_mapType com.valteno.android.alertworks:mapType}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiCompass com.valteno.android.alertworks:uiCompass}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiRotateGestures com.valteno.android.alertworks:uiRotateGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiScrollGestures com.valteno.android.alertworks:uiScrollGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiTiltGestures com.valteno.android.alertworks:uiTiltGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiZoomControls com.valteno.android.alertworks:uiZoomControls}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiZoomGestures com.valteno.android.alertworks:uiZoomGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_useViewLifecycle com.valteno.android.alertworks:useViewLifecycle}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_zOrderOnTop com.valteno.android.alertworks:zOrderOnTop}</code></td><td></td></tr>
           </table>
           @see #MapAttrs_cameraBearing
           @see #MapAttrs_cameraTargetLat
           @see #MapAttrs_cameraTargetLng
           @see #MapAttrs_cameraTilt
           @see #MapAttrs_cameraZoom
           @see #MapAttrs_mapType
           @see #MapAttrs_uiCompass
           @see #MapAttrs_uiRotateGestures
           @see #MapAttrs_uiScrollGestures
           @see #MapAttrs_uiTiltGestures
           @see #MapAttrs_uiZoomControls
           @see #MapAttrs_uiZoomGestures
           @see #MapAttrs_useViewLifecycle
           @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010
        };
        /**
          @attr name com.valteno.android.alertworks:cameraBearing
        */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          @attr name com.valteno.android.alertworks:cameraTargetLat
        */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          @attr name com.valteno.android.alertworks:cameraTargetLng
        */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          @attr name com.valteno.android.alertworks:cameraTilt
        */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          @attr name com.valteno.android.alertworks:cameraZoom
        */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          @attr name com.valteno.android.alertworks:mapType
        */
        public static final int MapAttrs_mapType = 0;
        /**
              @attr name com.valteno.android.alertworks:uiCompass
        */
        public static final int MapAttrs_uiCompass = 6;
        /**
              @attr name com.valteno.android.alertworks:uiRotateGestures
        */
        public static final int MapAttrs_uiRotateGestures = 7;
        /**
              @attr name com.valteno.android.alertworks:uiScrollGestures
        */
        public static final int MapAttrs_uiScrollGestures = 8;
        /**
              @attr name com.valteno.android.alertworks:uiTiltGestures
        */
        public static final int MapAttrs_uiTiltGestures = 9;
        /**
              @attr name com.valteno.android.alertworks:uiZoomControls
        */
        public static final int MapAttrs_uiZoomControls = 10;
        /**
              @attr name com.valteno.android.alertworks:uiZoomGestures
        */
        public static final int MapAttrs_uiZoomGestures = 11;
        /**
              @attr name com.valteno.android.alertworks:useViewLifecycle
        */
        public static final int MapAttrs_useViewLifecycle = 12;
        /**
              @attr name com.valteno.android.alertworks:zOrderOnTop
        */
        public static final int MapAttrs_zOrderOnTop = 13;
        /** Attributes that can be used with a PullToRefresh.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #PullToRefresh_ptrAdapterViewBackground com.valteno.android.alertworks:ptrAdapterViewBackground}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrDrawable com.valteno.android.alertworks:ptrDrawable}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrHeaderBackground com.valteno.android.alertworks:ptrHeaderBackground}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrHeaderSubTextColor com.valteno.android.alertworks:ptrHeaderSubTextColor}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrHeaderTextColor com.valteno.android.alertworks:ptrHeaderTextColor}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrMode com.valteno.android.alertworks:ptrMode}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrShowIndicator com.valteno.android.alertworks:ptrShowIndicator}</code></td><td></td></tr>
           </table>
           @see #PullToRefresh_ptrAdapterViewBackground
           @see #PullToRefresh_ptrDrawable
           @see #PullToRefresh_ptrHeaderBackground
           @see #PullToRefresh_ptrHeaderSubTextColor
           @see #PullToRefresh_ptrHeaderTextColor
           @see #PullToRefresh_ptrMode
           @see #PullToRefresh_ptrShowIndicator
         */
        public static final int[] PullToRefresh = {
            0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
            0x7f010027, 0x7f010028, 0x7f010029
        };
        /**
          @attr name com.valteno.android.alertworks:ptrAdapterViewBackground
        */
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        /**
          @attr name com.valteno.android.alertworks:ptrDrawable
        */
        public static final int PullToRefresh_ptrDrawable = 6;
        /**
          @attr name com.valteno.android.alertworks:ptrHeaderBackground
        */
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        /**
          @attr name com.valteno.android.alertworks:ptrHeaderSubTextColor
        */
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        /**
          @attr name com.valteno.android.alertworks:ptrHeaderTextColor
        */
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        /**
          @attr name com.valteno.android.alertworks:ptrMode
        */
        public static final int PullToRefresh_ptrMode = 4;
        /**
          @attr name com.valteno.android.alertworks:ptrShowIndicator
        */
        public static final int PullToRefresh_ptrShowIndicator = 5;
        /** Attributes that can be used with a WDTWeatherOverlaysPanel.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #WDTWeatherOverlaysPanel_speed com.valteno.android.alertworks:speed}</code></td><td></td></tr>
           <tr><td><code>{@link #WDTWeatherOverlaysPanel_targetHeight com.valteno.android.alertworks:targetHeight}</code></td><td></td></tr>
           </table>
           @see #WDTWeatherOverlaysPanel_speed
           @see #WDTWeatherOverlaysPanel_targetHeight
         */
        public static final int[] WDTWeatherOverlaysPanel = {
            0x7f01002c, 0x7f01002d
        };
        /**
              @attr name com.valteno.android.alertworks:speed
        */
        public static final int WDTWeatherOverlaysPanel_speed = 0;
        /**
              @attr name com.valteno.android.alertworks:targetHeight
        */
        public static final int WDTWeatherOverlaysPanel_targetHeight = 1;
        /** Attributes that can be used with a com_facebook_friend_picker_fragment.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_facebook_friend_picker_fragment_multi_select com.valteno.android.alertworks:multi_select}</code></td><td></td></tr>
           </table>
           @see #com_facebook_friend_picker_fragment_multi_select
         */
        public static final int[] com_facebook_friend_picker_fragment = {
            0x7f010018
        };
        /**
          @attr name com.valteno.android.alertworks:multi_select
        */
        public static final int com_facebook_friend_picker_fragment_multi_select = 0;
        /** Attributes that can be used with a com_facebook_login_view.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_facebook_login_view_confirm_logout com.valteno.android.alertworks:confirm_logout}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_login_view_fetch_user_info com.valteno.android.alertworks:fetch_user_info}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_login_view_login_text com.valteno.android.alertworks:login_text}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_login_view_logout_text com.valteno.android.alertworks:logout_text}</code></td><td></td></tr>
           </table>
           @see #com_facebook_login_view_confirm_logout
           @see #com_facebook_login_view_fetch_user_info
           @see #com_facebook_login_view_login_text
           @see #com_facebook_login_view_logout_text
         */
        public static final int[] com_facebook_login_view = {
            0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020
        };
        /**
          @attr name com.valteno.android.alertworks:confirm_logout
        */
        public static final int com_facebook_login_view_confirm_logout = 0;
        /**
          @attr name com.valteno.android.alertworks:fetch_user_info
        */
        public static final int com_facebook_login_view_fetch_user_info = 1;
        /**
          @attr name com.valteno.android.alertworks:login_text
        */
        public static final int com_facebook_login_view_login_text = 2;
        /**
          @attr name com.valteno.android.alertworks:logout_text
        */
        public static final int com_facebook_login_view_logout_text = 3;
        /** Attributes that can be used with a com_facebook_picker_fragment.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_done_button_background com.valteno.android.alertworks:done_button_background}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_done_button_text com.valteno.android.alertworks:done_button_text}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_extra_fields com.valteno.android.alertworks:extra_fields}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_show_pictures com.valteno.android.alertworks:show_pictures}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_show_title_bar com.valteno.android.alertworks:show_title_bar}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_title_bar_background com.valteno.android.alertworks:title_bar_background}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_title_text com.valteno.android.alertworks:title_text}</code></td><td></td></tr>
           </table>
           @see #com_facebook_picker_fragment_done_button_background
           @see #com_facebook_picker_fragment_done_button_text
           @see #com_facebook_picker_fragment_extra_fields
           @see #com_facebook_picker_fragment_show_pictures
           @see #com_facebook_picker_fragment_show_title_bar
           @see #com_facebook_picker_fragment_title_bar_background
           @see #com_facebook_picker_fragment_title_text
         */
        public static final int[] com_facebook_picker_fragment = {
            0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
            0x7f010015, 0x7f010016, 0x7f010017
        };
        /**
         @attr name com.valteno.android.alertworks:done_button_background
        */
        public static final int com_facebook_picker_fragment_done_button_background = 6;
        /**
         @attr name com.valteno.android.alertworks:done_button_text
        */
        public static final int com_facebook_picker_fragment_done_button_text = 4;
        /**
         @attr name com.valteno.android.alertworks:extra_fields
        */
        public static final int com_facebook_picker_fragment_extra_fields = 1;
        /**
          @attr name com.valteno.android.alertworks:show_pictures
        */
        public static final int com_facebook_picker_fragment_show_pictures = 0;
        /**
          @attr name com.valteno.android.alertworks:show_title_bar
        */
        public static final int com_facebook_picker_fragment_show_title_bar = 2;
        /**
         @attr name com.valteno.android.alertworks:title_bar_background
        */
        public static final int com_facebook_picker_fragment_title_bar_background = 5;
        /**
          @attr name com.valteno.android.alertworks:title_text
        */
        public static final int com_facebook_picker_fragment_title_text = 3;
        /** Attributes that can be used with a com_facebook_place_picker_fragment.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_facebook_place_picker_fragment_radius_in_meters com.valteno.android.alertworks:radius_in_meters}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_place_picker_fragment_results_limit com.valteno.android.alertworks:results_limit}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_place_picker_fragment_search_text com.valteno.android.alertworks:search_text}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_place_picker_fragment_show_search_box com.valteno.android.alertworks:show_search_box}</code></td><td></td></tr>
           </table>
           @see #com_facebook_place_picker_fragment_radius_in_meters
           @see #com_facebook_place_picker_fragment_results_limit
           @see #com_facebook_place_picker_fragment_search_text
           @see #com_facebook_place_picker_fragment_show_search_box
         */
        public static final int[] com_facebook_place_picker_fragment = {
            0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c
        };
        /**
          @attr name com.valteno.android.alertworks:radius_in_meters
        */
        public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
        /**
          @attr name com.valteno.android.alertworks:results_limit
        */
        public static final int com_facebook_place_picker_fragment_results_limit = 1;
        /**
          @attr name com.valteno.android.alertworks:search_text
        */
        public static final int com_facebook_place_picker_fragment_search_text = 2;
        /**
          @attr name com.valteno.android.alertworks:show_search_box
        */
        public static final int com_facebook_place_picker_fragment_show_search_box = 3;
        /** Attributes that can be used with a com_facebook_profile_picture_view.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_facebook_profile_picture_view_is_cropped com.valteno.android.alertworks:is_cropped}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_profile_picture_view_preset_size com.valteno.android.alertworks:preset_size}</code></td><td></td></tr>
           </table>
           @see #com_facebook_profile_picture_view_is_cropped
           @see #com_facebook_profile_picture_view_preset_size
         */
        public static final int[] com_facebook_profile_picture_view = {
            0x7f010021, 0x7f010022
        };
        /**
          @attr name com.valteno.android.alertworks:is_cropped
        */
        public static final int com_facebook_profile_picture_view_is_cropped = 1;
        /**
          @attr name com.valteno.android.alertworks:preset_size
        */
        public static final int com_facebook_profile_picture_view_preset_size = 0;
        /** Attributes that can be used with a imageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #imageView_src com.valteno.android.alertworks:src}</code></td><td></td></tr>
           </table>
           @see #imageView_src
         */
        public static final int[] imageView = {
            0x7f010030
        };
        /**
              @attr name com.valteno.android.alertworks:src
        */
        public static final int imageView_src = 0;
        /** Attributes that can be used with a weblink.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #weblink_name com.valteno.android.alertworks:name}</code></td><td></td></tr>
           <tr><td><code>{@link #weblink_url com.valteno.android.alertworks:url}</code></td><td></td></tr>
           </table>
           @see #weblink_name
           @see #weblink_url
         */
        public static final int[] weblink = {
            0x7f01002a, 0x7f01002b
        };
        /**
                @attr name com.valteno.android.alertworks:name
        */
        public static final int weblink_name = 0;
        /**
              @attr name com.valteno.android.alertworks:url
        */
        public static final int weblink_url = 1;
    }
    public static final class xml {
        public static final int searchable = 0x7f050000;
    }
}
