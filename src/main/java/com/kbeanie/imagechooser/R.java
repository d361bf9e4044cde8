package com.kbeanie.imagechooser;

public final class R {
    public static final class attr {
        public static final int auxiliary_view_position=2130772027;
        public static final int confirm_logout=2130772018;
        public static final int done_button_background=2130772012;
        public static final int done_button_text=2130772010;
        public static final int extra_fields=2130772007;
        public static final int fetch_user_info=2130772019;
        public static final int foreground_color=2130772024;
        public static final int horizontal_alignment=2130772028;
        public static final int is_cropped=2130772023;
        public static final int login_text=2130772020;
        public static final int logout_text=2130772021;
        public static final int multi_select=2130772013;
        public static final int object_id=2130772025;
        public static final int preset_size=2130772022;
        public static final int radius_in_meters=2130772014;
        public static final int results_limit=2130772015;
        public static final int search_text=2130772016;
        public static final int show_pictures=2130772006;
        public static final int show_search_box=2130772017;
        public static final int show_title_bar=2130772008;
        public static final int style=2130772026;
        public static final int title_bar_background=2130772011;
        public static final int title_text=2130772009;
    }
    public static final class color {
        public static final int com_facebook_blue=2131230745;
        public static final int com_facebook_likeboxcountview_border_color=2131230752;
        public static final int com_facebook_likeboxcountview_text_color=2131230753;
        public static final int com_facebook_likebutton_text_color=2131230751;
        public static final int com_facebook_likeview_text_color=2131230750;
        public static final int com_facebook_loginview_text_color=2131230749;
        public static final int com_facebook_picker_search_bar_background=2131230743;
        public static final int com_facebook_picker_search_bar_text=2131230744;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color=2131230747;
        public static final int com_facebook_usersettingsfragment_connected_text_color=2131230746;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color=2131230748;
    }
    public static final class dimen {
        public static final int com_facebook_likeboxcountview_border_radius=2131361813;
        public static final int com_facebook_likeboxcountview_border_width=2131361814;
        public static final int com_facebook_likeboxcountview_caret_height=2131361812;
        public static final int com_facebook_likeboxcountview_caret_width=2131361811;
        public static final int com_facebook_likeboxcountview_text_padding=2131361816;
        public static final int com_facebook_likeboxcountview_text_size=2131361815;
        public static final int com_facebook_likebutton_compound_drawable_padding=2131361809;
        public static final int com_facebook_likebutton_padding_bottom=2131361808;
        public static final int com_facebook_likebutton_padding_left=2131361805;
        public static final int com_facebook_likebutton_padding_right=2131361806;
        public static final int com_facebook_likebutton_padding_top=2131361807;
        public static final int com_facebook_likebutton_text_size=2131361810;
        public static final int com_facebook_likeview_edge_padding=2131361803;
        public static final int com_facebook_likeview_internal_padding=2131361804;
        public static final int com_facebook_likeview_text_size=2131361802;
        public static final int com_facebook_loginview_compound_drawable_padding=2131361800;
        public static final int com_facebook_loginview_padding_bottom=2131361799;
        public static final int com_facebook_loginview_padding_left=2131361796;
        public static final int com_facebook_loginview_padding_right=2131361797;
        public static final int com_facebook_loginview_padding_top=2131361798;
        public static final int com_facebook_loginview_text_size=2131361801;
        public static final int com_facebook_picker_divider_width=2131361793;
        public static final int com_facebook_picker_place_image_size=2131361792;
        public static final int com_facebook_profilepictureview_preset_size_large=2131361819;
        public static final int com_facebook_profilepictureview_preset_size_normal=2131361818;
        public static final int com_facebook_profilepictureview_preset_size_small=2131361817;
        public static final int com_facebook_tooltip_horizontal_padding=2131361820;
        public static final int com_facebook_usersettingsfragment_profile_picture_height=2131361795;
        public static final int com_facebook_usersettingsfragment_profile_picture_width=2131361794;
    }
    public static final class drawable {
        public static final int com_facebook_button_blue=2130837508;
        public static final int com_facebook_button_blue_focused=2130837509;
        public static final int com_facebook_button_blue_normal=2130837510;
        public static final int com_facebook_button_blue_pressed=2130837511;
        public static final int com_facebook_button_check=2130837512;
        public static final int com_facebook_button_check_off=2130837513;
        public static final int com_facebook_button_check_on=2130837514;
        public static final int com_facebook_button_grey_focused=2130837515;
        public static final int com_facebook_button_grey_normal=2130837516;
        public static final int com_facebook_button_grey_pressed=2130837517;
        public static final int com_facebook_button_like=2130837518;
        public static final int com_facebook_button_like_background=2130837519;
        public static final int com_facebook_button_like_background_selected=2130837520;
        public static final int com_facebook_button_like_icon=2130837521;
        public static final int com_facebook_button_like_icon_selected=2130837522;
        public static final int com_facebook_button_like_pressed=2130837523;
        public static final int com_facebook_button_like_selected=2130837524;
        public static final int com_facebook_close=2130837525;
        public static final int com_facebook_inverse_icon=2130837526;
        public static final int com_facebook_list_divider=2130837527;
        public static final int com_facebook_list_section_header_background=2130837528;
        public static final int com_facebook_loginbutton_silver=2130837529;
        public static final int com_facebook_logo=2130837530;
        public static final int com_facebook_picker_default_separator_color=2130837677;
        public static final int com_facebook_picker_item_background=2130837531;
        public static final int com_facebook_picker_list_focused=2130837532;
        public static final int com_facebook_picker_list_longpressed=2130837533;
        public static final int com_facebook_picker_list_pressed=2130837534;
        public static final int com_facebook_picker_list_selector=2130837535;
        public static final int com_facebook_picker_list_selector_background_transition=2130837536;
        public static final int com_facebook_picker_list_selector_disabled=2130837537;
        public static final int com_facebook_picker_magnifier=2130837538;
        public static final int com_facebook_picker_top_button=2130837539;
        public static final int com_facebook_place_default_icon=2130837540;
        public static final int com_facebook_profile_default_icon=2130837541;
        public static final int com_facebook_profile_picture_blank_portrait=2130837542;
        public static final int com_facebook_profile_picture_blank_square=2130837543;
        public static final int com_facebook_tooltip_black_background=2130837544;
        public static final int com_facebook_tooltip_black_bottomnub=2130837545;
        public static final int com_facebook_tooltip_black_topnub=2130837546;
        public static final int com_facebook_tooltip_black_xout=2130837547;
        public static final int com_facebook_tooltip_blue_background=2130837548;
        public static final int com_facebook_tooltip_blue_bottomnub=2130837549;
        public static final int com_facebook_tooltip_blue_topnub=2130837550;
        public static final int com_facebook_tooltip_blue_xout=2130837551;
        public static final int com_facebook_top_background=2130837552;
        public static final int com_facebook_top_button=2130837553;
        public static final int com_facebook_usersettingsfragment_background_gradient=2130837554;
        public static final int ic_launcher=2130837627;
    }
    public static final class id {
        public static final int bottom=2131492893;
        public static final int box_count=2131492890;
        public static final int button=2131492891;
        public static final int center=2131492896;
        public static final int com_facebook_body_frame=2131492940;
        public static final int com_facebook_button_xout=2131492942;
        public static final int com_facebook_login_activity_progress_bar=2131492924;
        public static final int com_facebook_picker_activity_circle=2131492923;
        public static final int com_facebook_picker_checkbox=2131492926;
        public static final int com_facebook_picker_checkbox_stub=2131492930;
        public static final int com_facebook_picker_divider=2131492934;
        public static final int com_facebook_picker_done_button=2131492933;
        public static final int com_facebook_picker_image=2131492927;
        public static final int com_facebook_picker_list_section_header=2131492931;
        public static final int com_facebook_picker_list_view=2131492922;
        public static final int com_facebook_picker_profile_pic_stub=2131492928;
        public static final int com_facebook_picker_row_activity_circle=2131492925;
        public static final int com_facebook_picker_search_text=2131492939;
        public static final int com_facebook_picker_title=2131492929;
        public static final int com_facebook_picker_title_bar=2131492936;
        public static final int com_facebook_picker_title_bar_stub=2131492935;
        public static final int com_facebook_picker_top_bar=2131492932;
        public static final int com_facebook_search_bar_view=2131492938;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer=2131492944;
        public static final int com_facebook_tooltip_bubble_view_text_body=2131492943;
        public static final int com_facebook_tooltip_bubble_view_top_pointer=2131492941;
        public static final int com_facebook_usersettingsfragment_login_button=2131492947;
        public static final int com_facebook_usersettingsfragment_logo_image=2131492945;
        public static final int com_facebook_usersettingsfragment_profile_name=2131492946;
        public static final int inline=2131492894;
        public static final int large=2131492888;
        public static final int left=2131492897;
        public static final int normal=2131492868;
        public static final int picker_subtitle=2131492937;
        public static final int right=2131492898;
        public static final int small=2131492889;
        public static final int standard=2131492892;
        public static final int top=2131492895;
    }
    public static final class layout {
        public static final int com_facebook_friendpickerfragment=2130903048;
        public static final int com_facebook_login_activity_layout=2130903049;
        public static final int com_facebook_picker_activity_circle_row=2130903050;
        public static final int com_facebook_picker_checkbox=2130903051;
        public static final int com_facebook_picker_image=2130903052;
        public static final int com_facebook_picker_list_row=2130903053;
        public static final int com_facebook_picker_list_section_header=2130903054;
        public static final int com_facebook_picker_search_box=2130903055;
        public static final int com_facebook_picker_title_bar=2130903056;
        public static final int com_facebook_picker_title_bar_stub=2130903057;
        public static final int com_facebook_placepickerfragment=2130903058;
        public static final int com_facebook_placepickerfragment_list_row=2130903059;
        public static final int com_facebook_search_bar_layout=2130903060;
        public static final int com_facebook_tooltip_bubble=2130903061;
        public static final int com_facebook_usersettingsfragment=2130903062;
    }
    public static final class string {
        public static final int app_name=2131165251;
        public static final int com_facebook_choose_friends=2131165239;
        public static final int com_facebook_dialogloginactivity_ok_button=2131165222;
        public static final int com_facebook_image_download_unknown_error=2131165250;
        public static final int com_facebook_internet_permission_error_message=2131165243;
        public static final int com_facebook_internet_permission_error_title=2131165242;
        public static final int com_facebook_like_button_liked=2131165224;
        public static final int com_facebook_like_button_not_liked=2131165223;
        public static final int com_facebook_loading=2131165241;
        public static final int com_facebook_loginview_cancel_action=2131165230;
        public static final int com_facebook_loginview_log_in_button=2131165226;
        public static final int com_facebook_loginview_log_out_action=2131165229;
        public static final int com_facebook_loginview_log_out_button=2131165225;
        public static final int com_facebook_loginview_logged_in_as=2131165227;
        public static final int com_facebook_loginview_logged_in_using_facebook=2131165228;
        public static final int com_facebook_logo_content_description=2131165231;
        public static final int com_facebook_nearby=2131165240;
        public static final int com_facebook_picker_done_button_text=2131165238;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format=2131165236;
        public static final int com_facebook_placepicker_subtitle_format=2131165235;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format=2131165237;
        public static final int com_facebook_requesterror_password_changed=2131165246;
        public static final int com_facebook_requesterror_permissions=2131165248;
        public static final int com_facebook_requesterror_reconnect=2131165247;
        public static final int com_facebook_requesterror_relogin=2131165245;
        public static final int com_facebook_requesterror_web_login=2131165244;
        public static final int com_facebook_tooltip_default=2131165249;
        public static final int com_facebook_usersettingsfragment_log_in_button=2131165232;
        public static final int com_facebook_usersettingsfragment_logged_in=2131165233;
        public static final int com_facebook_usersettingsfragment_not_logged_in=2131165234;
    }
    public static final class style {
        public static final int com_facebook_loginview_default_style=2131099653;
        public static final int com_facebook_loginview_silver_style=2131099654;
        public static final int tooltip_bubble_text=2131099655;
    }
    public static final class styleable {
        public static final int[] com_facebook_friend_picker_fragment = {
            2130772013
        };
        public static final int com_facebook_friend_picker_fragment_multi_select = 0;
        public static final int[] com_facebook_like_view = {
            2130772024,
            2130772025,
            2130772026,
            2130772027,
            2130772028
        };
        public static final int com_facebook_like_view_auxiliary_view_position = 3;
        public static final int com_facebook_like_view_foreground_color = 0;
        public static final int com_facebook_like_view_horizontal_alignment = 4;
        public static final int com_facebook_like_view_object_id = 1;
        public static final int com_facebook_like_view_style = 2;
        public static final int[] com_facebook_login_view = {
            2130772018,
            2130772019,
            2130772020,
            2130772021
        };
        public static final int com_facebook_login_view_confirm_logout = 0;
        public static final int com_facebook_login_view_fetch_user_info = 1;
        public static final int com_facebook_login_view_login_text = 2;
        public static final int com_facebook_login_view_logout_text = 3;
        public static final int[] com_facebook_picker_fragment = {
            2130772006,
            2130772007,
            2130772008,
            2130772009,
            2130772010,
            2130772011,
            2130772012
        };
        public static final int com_facebook_picker_fragment_done_button_background = 6;
        public static final int com_facebook_picker_fragment_done_button_text = 4;
        public static final int com_facebook_picker_fragment_extra_fields = 1;
        public static final int com_facebook_picker_fragment_show_pictures = 0;
        public static final int com_facebook_picker_fragment_show_title_bar = 2;
        public static final int com_facebook_picker_fragment_title_bar_background = 5;
        public static final int com_facebook_picker_fragment_title_text = 3;
        public static final int[] com_facebook_place_picker_fragment = {
            2130772014,
            2130772015,
            2130772016,
            2130772017
        };
        public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
        public static final int com_facebook_place_picker_fragment_results_limit = 1;
        public static final int com_facebook_place_picker_fragment_search_text = 2;
        public static final int com_facebook_place_picker_fragment_show_search_box = 3;
        public static final int[] com_facebook_profile_picture_view = {
            2130772022,
            2130772023
        };
        public static final int com_facebook_profile_picture_view_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_preset_size = 0;
    };
}
