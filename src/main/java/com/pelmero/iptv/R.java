package com.pelmero.iptv;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int activity_enter = 2130771980;
        public static int activity_exit = 2130771981;

        private anim() {
        }
    }

    public static final class bool {
        public static int is_tv = 2131034114;

        private bool() {
        }
    }

    public static final class color {
        public static int accent = 2131099673;
        public static int accent_soft = 2131099676;
        public static int background = 2131099679;
        public static int card_bg = 2131099692;
        public static int card_bg_focused = 2131099693;
        public static int category_card = 2131099698;
        public static int channel_card = 2131099699;
        public static int channel_card_stroke = 2131099700;
        public static int channel_text = 2131099701;
        public static int device_choice_background = 2131099740;
        public static int device_choice_stroke = 2131099741;
        public static int device_choice_text = 2131099742;
        public static int divider = 2131099747;
        public static int home_card_background = 2131099762;
        public static int home_card_live = 2131099763;
        public static int home_card_movies = 2131099764;
        public static int home_card_series = 2131099765;
        public static int home_card_stroke = 2131099766;
        public static int home_icon_tint = 2131099767;
        public static int launcher_bg_end = 2131099768;
        public static int launcher_bg_start = 2131099769;
        public static int on_primary = 2131100424;
        public static int primary = 2131100425;
        public static int primary_dark = 2131100426;
        public static int surface = 2131100441;
        public static int surface_alt = 2131100442;
        public static int text_primary = 2131100449;
        public static int text_secondary = 2131100450;
        public static int transparent = 2131100453;

        private color() {
        }
    }

    public static final class dimen {
        public static int card_margin = 2131165266;
        public static int category_chip_width = 2131165270;
        public static int category_panel_width = 2131165271;
        public static int channel_card_width = 2131165272;
        public static int channel_logo_height = 2131165273;
        public static int channel_name_size = 2131165274;
        public static int screen_padding = 2131166013;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int alpha_badge = 2131230839;
        public static int home_background = 2131230934;
        public static int home_card_live_gradient = 2131230935;
        public static int home_card_movies_gradient = 2131230936;
        public static int home_card_series_gradient = 2131230937;
        public static int home_icon_badge = 2131230938;
        public static int ic_arrow_drop_down = 2131230940;
        public static int ic_launcher_background = 2131230944;
        public static int ic_live = 2131230945;
        public static int ic_movie = 2131230949;
        public static int ic_refresh_card = 2131230954;
        public static int ic_series = 2131230956;
        public static int launcher_icon = 2131230957;
        public static int login_background = 2131230958;
        public static int login_background_clean = 2131230959;
        public static int panel_background = 2131231031;
        public static int refresh_badge_background = 2131231032;
        public static int refresh_badge_default = 2131231033;
        public static int refresh_badge_focused = 2131231034;
        public static int spark_tv_app_icon = 2131231035;
        public static int spark_tv_banner = 2131231036;
        public static int spark_tv_landscape = 2131231037;
        public static int spark_tv_logo_horizontal_hq = 2131231038;
        public static int spark_tv_logo_stacked_hq = 2131231039;
        public static int spark_tv_portrait = 2131231040;
        public static int tv_banner = 2131231044;

        private drawable() {
        }
    }

    public static final class id {
        public static int brand_lockup = 2131361881;
        public static int btn_back = 2131361882;
        public static int btn_device_phone = 2131361883;
        public static int btn_device_screen = 2131361884;
        public static int btn_login = 2131361885;
        public static int btn_refresh = 2131361886;
        public static int card_live = 2131361890;
        public static int card_movies = 2131361891;
        public static int card_series = 2131361892;
        public static int category_button = 2131361893;
        public static int channel_card = 2131361901;
        public static int channel_logo = 2131361902;
        public static int channel_name = 2131361903;
        public static int channel_title = 2131361904;
        public static int channels_grid = 2131361905;
        public static int channels_message = 2131361906;
        public static int channels_progress = 2131361907;
        public static int device_preview = 2131361941;
        public static int login_logo = 2131362077;
        public static int menu_change_account = 2131362105;
        public static int menu_logout = 2131362106;
        public static int menu_refresh = 2131362107;
        public static int option_icon = 2131362173;
        public static int option_subtitle = 2131362174;
        public static int option_surface = 2131362175;
        public static int option_title = 2131362176;
        public static int player_container = 2131362191;
        public static int player_view = 2131362192;
        public static int progress_login = 2131362199;
        public static int refresh_bar = 2131362203;
        public static int refresh_percent = 2131362204;
        public static int refresh_progress = 2131362205;
        public static int refresh_status = 2131362206;
        public static int section_title = 2131362235;
        public static int toolbar = 2131362310;
        public static int top_overlay = 2131362313;
        public static int version_label = 2131362328;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_connecting = 2131558428;
        public static int activity_device_choice = 2131558429;
        public static int activity_home_phone = 2131558430;
        public static int activity_home_wide = 2131558431;
        public static int activity_login = 2131558432;
        public static int activity_main = 2131558433;
        public static int activity_player = 2131558434;
        public static int item_channel = 2131558461;
        public static int item_home_option = 2131558462;
        public static int item_home_option_phone = 2131558463;
        public static int item_section_header = 2131558464;

        private layout() {
        }
    }

    public static final class menu {
        public static int home_menu = 2131689472;
        public static int main_menu = 2131689473;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_foreground = 2131755009;
        public static int ic_launcher_round = 2131755010;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int spark_server_cert = 2131886080;

        private raw() {
        }
    }

    public static final class string {
        public static int all_channels = 2131951643;
        public static int app_name = 2131951645;
        public static int back = 2131951647;
        public static int brand_byline = 2131951654;
        public static int brand_tagline = 2131951655;
        public static int browse_content = 2131951656;
        public static int choose_category = 2131951660;
        public static int choose_device = 2131951661;
        public static int choose_device_again = 2131951662;
        public static int choose_device_subtitle = 2131951663;
        public static int continue_watching = 2131951665;
        public static int device_phone = 2131951666;
        public static int device_screen = 2131951667;
        public static int home_description = 2131951728;
        public static int home_prompt = 2131951729;
        public static int home_prompt_subtitle = 2131951730;
        public static int home_welcome = 2131951731;
        public static int last_refresh_time = 2131951734;
        public static int last_updated_today = 2131951735;
        public static int live_subtitle = 2131951736;
        public static int live_title = 2131951737;
        public static int load_error = 2131951738;
        public static int loading_channels = 2131951739;
        public static int loading_episodes = 2131951740;
        public static int login_btn = 2131951741;
        public static int login_failed = 2131951742;
        public static int login_title = 2131951743;
        public static int logout_confirm = 2131951744;
        public static int menu_change_account = 2131951783;
        public static int menu_logout = 2131951784;
        public static int menu_refresh = 2131951785;
        public static int movies_subtitle = 2131951786;
        public static int movies_title = 2131951787;
        public static int next = 2131951850;
        public static int no = 2131951851;
        public static int no_channels = 2131951852;
        public static int no_episodes = 2131951853;
        public static int now_playing = 2131951854;
        public static int other_category = 2131951855;
        public static int player_error = 2131951861;
        public static int playlist_label = 2131951862;
        public static int playlist_name = 2131951863;
        public static int quick_search = 2131951864;
        public static int recently_added = 2131951865;
        public static int refresh_complete = 2131951866;
        public static int refresh_content = 2131951867;
        public static int refresh_failed = 2131951868;
        public static int refreshing_content = 2131951869;
        public static int season_prefix = 2131951874;
        public static int series_subtitle = 2131951875;
        public static int series_title = 2131951876;
        public static int version_format = 2131951880;
        public static int yes = 2131951881;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_PelmeroIPTV = 2132017814;
        public static int Theme_PelmeroIPTV_Fullscreen = 2132017815;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2132148224;

        private xml() {
        }
    }
}
