package com.normebex.qomoti;

public final class R {

    public static final class array {
        public static int footer_motivation = 2130903040;

        private array() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int purple_200 = 2131099739;
        public static int purple_500 = 2131099740;
        public static int purple_700 = 2131099741;
        public static int teal_200 = 2131099754;
        public static int teal_700 = 2131099755;
        public static int white = 2131099760;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_1 = 2131230803;
        public static int bg_10 = 2131230804;
        public static int bg_11 = 2131230805;
        public static int bg_12 = 2131230806;
        public static int bg_13 = 2131230807;
        public static int bg_14 = 2131230808;
        public static int bg_15 = 2131230809;
        public static int bg_16 = 2131230810;
        public static int bg_17 = 2131230811;
        public static int bg_18 = 2131230812;
        public static int bg_19 = 2131230813;
        public static int bg_2 = 2131230814;
        public static int bg_20 = 2131230815;
        public static int bg_21 = 2131230816;
        public static int bg_22 = 2131230817;
        public static int bg_23 = 2131230818;
        public static int bg_24 = 2131230819;
        public static int bg_25 = 2131230820;
        public static int bg_26 = 2131230821;
        public static int bg_27 = 2131230822;
        public static int bg_28 = 2131230823;
        public static int bg_29 = 2131230824;
        public static int bg_3 = 2131230825;
        public static int bg_30 = 2131230826;
        public static int bg_31 = 2131230827;
        public static int bg_32 = 2131230828;
        public static int bg_33 = 2131230829;
        public static int bg_34 = 2131230830;
        public static int bg_35 = 2131230831;
        public static int bg_36 = 2131230832;
        public static int bg_37 = 2131230833;
        public static int bg_38 = 2131230834;
        public static int bg_39 = 2131230835;
        public static int bg_4 = 2131230836;
        public static int bg_40 = 2131230837;
        public static int bg_41 = 2131230838;
        public static int bg_42 = 2131230839;
        public static int bg_43 = 2131230840;
        public static int bg_44 = 2131230841;
        public static int bg_45 = 2131230842;
        public static int bg_46 = 2131230843;
        public static int bg_47 = 2131230844;
        public static int bg_48 = 2131230845;
        public static int bg_49 = 2131230846;
        public static int bg_5 = 2131230847;
        public static int bg_50 = 2131230848;
        public static int bg_51 = 2131230849;
        public static int bg_6 = 2131230850;
        public static int bg_7 = 2131230851;
        public static int bg_8 = 2131230852;
        public static int bg_9 = 2131230853;
        public static int default_bg = 2131230881;
        public static int ic_icon = 2131230890;
        public static int ic_launcher_background = 2131230891;
        public static int ic_launcher_foreground = 2131230892;
        public static int ic_splash_logo = 2131230893;

        private drawable() {
        }
    }

    public static final class id {
        public static int buttonNext = 2131296337;
        public static int textCategory = 2131296473;
        public static int textQuote = 2131296474;
        public static int widget_root = 2131296504;

        private id() {
        }
    }

    public static final class layout {
        public static int widget_quote = 2131492909;
        public static int widget_quote_alternative = 2131492910;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int favorite_anim = 2131623938;
        public static int hello_anim = 2131623939;
        public static int quotes_authors_multilang = 2131623940;
        public static int quotes_multilang = 2131623941;
        public static int update_anim = 2131623942;
        public static int widget_anim = 2131623943;

        private raw() {
        }
    }

    public static final class string {
        public static int add_from_gallery = 2131689499;
        public static int already_purchased = 2131689500;
        public static int app_name = 2131689504;
        public static int authors_count = 2131689505;
        public static int authors_intro_subtitle = 2131689506;
        public static int authors_intro_title = 2131689507;
        public static int authors_list_title = 2131689508;
        public static int back = 2131689509;
        public static int back_button_desc = 2131689510;
        public static int back_button_description = 2131689511;
        public static int button_add_favorite = 2131689512;
        public static int button_in_favorite = 2131689513;
        public static int button_next = 2131689514;
        public static int button_share = 2131689515;
        public static int buy_pro = 2131689516;
        public static int buy_pro_button = 2131689517;
        public static int buy_pro_description = 2131689518;
        public static int buy_pro_title = 2131689519;
        public static int cancel = 2131689527;
        public static int category_all = 2131689528;
        public static int category_count = 2131689529;
        public static int category_other = 2131689530;
        public static int change_background = 2131689531;
        public static int clear_history_description = 2131689532;
        public static int clear_search = 2131689533;
        public static int close = 2131689534;
        public static int close_search = 2131689536;
        public static int close_search_description = 2131689537;
        public static int confirm = 2131689557;
        public static int copied = 2131689558;
        public static int copy_to_clipboard = 2131689559;
        public static int create_postcard = 2131689561;
        public static int default_quote = 2131689564;
        public static int delete = 2131689565;
        public static int delete_all_button_desc = 2131689566;
        public static int delete_all_favorites = 2131689567;
        public static int delete_all_favorites_confirm_text = 2131689568;
        public static int delete_all_favorites_confirm_title = 2131689569;
        public static int delete_background_message = 2131689570;
        public static int delete_background_title = 2131689571;
        public static int delete_quote_description = 2131689572;
        public static int drawer_all_authors = 2131689573;
        public static int drawer_buy_pro = 2131689574;
        public static int drawer_change_mode = 2131689575;
        public static int drawer_favorites = 2131689576;
        public static int drawer_font_settings = 2131689577;
        public static int drawer_history = 2131689578;
        public static int drawer_pro_active = 2131689579;
        public static int error_loading_image = 2131689581;
        public static int favorite_saved_count = 2131689585;
        public static int favorite_screen_title = 2131689586;
        public static int favorite_selected_count = 2131689587;
        public static int favorites_button_description = 2131689588;
        public static int favorites_desc = 2131689589;
        public static int favorites_title = 2131689590;
        public static int filter_button_description = 2131689591;
        public static int filter_title = 2131689592;
        public static int font_settings_button_description = 2131689593;
        public static int font_settings_title = 2131689594;
        public static int font_size_value = 2131689595;
        public static int hint_hold_to_select = 2131689596;
        public static int history_count = 2131689597;
        public static int history_empty = 2131689598;
        public static int history_title = 2131689599;
        public static int lang_auto = 2131689602;
        public static int lang_en = 2131689603;
        public static int lang_es = 2131689604;
        public static int lang_fr = 2131689605;
        public static int lang_pl = 2131689606;
        public static int lang_ru = 2131689607;
        public static int lang_uk = 2131689608;
        public static int mode_select_no_author = 2131689676;
        public static int mode_select_no_author_desc = 2131689677;
        public static int mode_select_subtitle = 2131689678;
        public static int mode_select_title = 2131689679;
        public static int mode_select_with_author = 2131689680;
        public static int mode_select_with_author_desc = 2131689681;
        public static int next = 2131689686;
        public static int next_quote_button = 2131689687;
        public static int no_authors_found = 2131689688;
        public static int no_favorites_text = 2131689689;
        public static int no_quotes_found = 2131689690;
        public static int ok = 2131689703;
        public static int open_search = 2131689704;
        public static int open_search_description = 2131689705;
        public static int permission_required = 2131689706;
        public static int pick_from_gallery = 2131689707;
        public static int pro_features_description = 2131689708;
        public static int pro_features_title = 2131689709;
        public static int purchase_error = 2131689710;
        public static int remove_favorite_desc = 2131689713;
        public static int reset_to_default = 2131689714;
        public static int search_label = 2131689722;
        public static int search_placeholder = 2131689724;
        public static int search_result_count = 2131689725;
        public static int select_background = 2131689726;
        public static int select_category = 2131689727;
        public static int select_font = 2131689728;
        public static int select_font_size = 2131689729;
        public static int settings_about = 2131689731;
        public static int settings_about_desc = 2131689732;
        public static int settings_dev_apps = 2131689733;
        public static int settings_language = 2131689734;
        public static int settings_privacy = 2131689735;
        public static int settings_rate = 2131689736;
        public static int settings_section_about = 2131689737;
        public static int settings_section_about_sub = 2131689738;
        public static int settings_section_general = 2131689739;
        public static int settings_section_general_sub = 2131689740;
        public static int settings_support = 2131689741;
        public static int settings_theme = 2131689742;
        public static int settings_title = 2131689743;
        public static int settings_website = 2131689744;
        public static int share_as_text = 2131689745;
        public static int share_chooser_title = 2131689746;
        public static int share_via = 2131689747;
        public static int skip = 2131689748;
        public static int splash_logo_description = 2131689750;
        public static int start = 2131689751;
        public static int theme_dark = 2131689759;
        public static int theme_light = 2131689760;
        public static int theme_system = 2131689761;
        public static int updates_desc = 2131689764;
        public static int updates_title = 2131689765;
        public static int welcome_desc = 2131689767;
        public static int welcome_title = 2131689768;
        public static int widget_desc = 2131689769;
        public static int widget_title = 2131689770;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_BoostUp = 2131755278;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886082;
        public static int file_paths = 2131886083;
        public static int locales_config = 2131886085;
        public static int quote_widget_info = 2131886086;
        public static int widget_quote_alternative_info = 2131886087;

        private xml() {
        }
    }

    private R() {
    }
}
