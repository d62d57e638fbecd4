package com.cyredex.naspeakers;

/* AUTO-GENERATED FILE.  DO NOT MODIFY.
 *
 * This class was automatically generated from the
 * resource data.  It should not be modified by hand.
 */

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static int sort_array = 0x7f030001;
  }

  public static final class color {
    private color() {}

    public static int accent = 0x7f060019;

    public static int bottom_nav_icon_color = 0x7f060022;

    public static int bottom_nav_icon_color_selected = 0x7f060023;

    public static int colorAccent = 0x7f060036;

    public static int colorPrimary = 0x7f060037;

    public static int colorPrimaryDark = 0x7f060038;

    public static int ic_launcher_background = 0x7f06007b;

    public static int lightBlue = 0x7f06007c;

    public static int main_background = 0x7f060230;

    public static int nav_item_color = 0x7f06030c;

    public static int nowPlayingCardBackgroundColor = 0x7f060310;

    public static int speaker_is_read_color = 0x7f060320;

    public static int surface_main = 0x7f060321;

    public static int text_primary = 0x7f060328;

    public static int text_secondary = 0x7f060329;

    public static int white = 0x7f06032c;
  }

  public static final class drawable {
    private drawable() {}

    public static int exo_icon_fastforward = 0x7f0800af;

    public static int exo_icon_next = 0x7f0800b2;

    public static int exo_icon_pause = 0x7f0800b3;

    public static int exo_icon_play = 0x7f0800b4;

    public static int exo_icon_previous = 0x7f0800b5;

    public static int exo_icon_rewind = 0x7f0800b9;

    public static int exo_icon_vr = 0x7f0800bd;

    public static int exo_legacy_controls_fastforward = 0x7f0800be;

    public static int exo_legacy_controls_next = 0x7f0800c1;

    public static int exo_legacy_controls_previous = 0x7f0800c4;

    public static int exo_legacy_controls_rewind = 0x7f0800c8;

    public static int exo_legacy_controls_vr = 0x7f0800cb;

    public static int ic_baseline_check_24 = 0x7f0800f1;

    public static int ic_baseline_close_24 = 0x7f0800f2;

    public static int ic_baseline_close_32 = 0x7f0800f3;

    public static int ic_baseline_cloud_download_24 = 0x7f0800f4;

    public static int ic_baseline_favorite_24 = 0x7f0800f5;

    public static int ic_baseline_favorite_24_white = 0x7f0800f6;

    public static int ic_baseline_favorite_border_24 = 0x7f0800f7;

    public static int ic_baseline_favorite_border_24_white = 0x7f0800f8;

    public static int ic_baseline_fiber_new_30 = 0x7f0800f9;

    public static int ic_baseline_filter_list_24 = 0x7f0800fa;

    public static int ic_baseline_headset_32 = 0x7f0800fb;

    public static int ic_baseline_history_24 = 0x7f0800fc;

    public static int ic_baseline_pause_32 = 0x7f0800fd;

    public static int ic_baseline_play_arrow_32 = 0x7f0800fe;

    public static int ic_baseline_save_alt_24 = 0x7f0800ff;

    public static int ic_baseline_search_24 = 0x7f080100;

    public static int ic_home_black_24dp = 0x7f080109;

    public static int media3_notification_small_icon = 0x7f080173;
  }

  public static final class id {
    private id() {}

    public static int action_clear_history = 0x7f0a003c;

    public static int action_delete_all_favourites = 0x7f0a003f;

    public static int action_download = 0x7f0a0041;

    public static int action_favourites = 0x7f0a0042;

    public static int action_filter = 0x7f0a0043;

    public static int action_search = 0x7f0a004a;

    public static int action_settings = 0x7f0a004b;

    public static int ad_view_container = 0x7f0a004f;

    public static int checkbox15 = 0x7f0a0085;

    public static int checkbox1530 = 0x7f0a0086;

    public static int checkbox3045 = 0x7f0a0087;

    public static int checkbox4560 = 0x7f0a0088;

    public static int checkbox60 = 0x7f0a0089;

    public static int description_text = 0x7f0a00ab;

    public static int exo_controller = 0x7f0a00db;

    public static int exo_pause = 0x7f0a00ee;

    public static int exo_play = 0x7f0a00ef;

    public static int exo_position = 0x7f0a00f2;

    public static int favourites_list_checked = 0x7f0a0107;

    public static int favourites_list_unchecked = 0x7f0a0108;

    public static int headset_image = 0x7f0a0126;

    public static int history_delete_button = 0x7f0a0129;

    public static int isNewIcon = 0x7f0a013d;

    public static int lbl_filters = 0x7f0a0145;

    public static int lbl_sort = 0x7f0a0146;

    public static int nav_host_fragment = 0x7f0a0191;

    public static int nav_view = 0x7f0a0193;

    public static int navigation_downloads = 0x7f0a019a;

    public static int navigation_favourites = 0x7f0a019b;

    public static int navigation_history = 0x7f0a019d;

    public static int navigation_speakers = 0x7f0a019e;

    public static int now_playing_card = 0x7f0a01aa;

    public static int now_playing_close_button = 0x7f0a01ab;

    public static int now_playing_name_text = 0x7f0a01ac;

    public static int player_view = 0x7f0a01d1;

    public static int progressBar = 0x7f0a01d9;

    public static int progress_bar = 0x7f0a01da;

    public static int recycler_view_bt = 0x7f0a01e1;

    public static int recycler_view_downloads = 0x7f0a01e2;

    public static int recycler_view_favourites = 0x7f0a01e3;

    public static int recycler_view_history = 0x7f0a01e4;

    public static int recycler_view_ss = 0x7f0a01e5;

    public static int settings = 0x7f0a0208;

    public static int sort_spinner = 0x7f0a0219;

    public static int speaker_card_view = 0x7f0a021c;

    public static int speaker_duration = 0x7f0a021d;

    public static int speaker_sub_title = 0x7f0a021e;

    public static int speaker_title = 0x7f0a021f;

    public static int tabs_speakers = 0x7f0a023c;

    public static int viewpager_speakers = 0x7f0a027f;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 0x7f0d001c;

    public static int activity_player = 0x7f0d001d;

    public static int exo_legacy_player_control_view = 0x7f0d0031;

    public static int fragment_basic_text = 0x7f0d003c;

    public static int fragment_downloads = 0x7f0d003d;

    public static int fragment_favourites = 0x7f0d003e;

    public static int fragment_history = 0x7f0d003f;

    public static int fragment_single_speakers = 0x7f0d0040;

    public static int fragment_speakers = 0x7f0d0041;

    public static int recyclerview_speaker = 0x7f0d00a0;

    public static int recyclerview_speaker_history_downloads = 0x7f0d00a1;

    public static int settings_activity = 0x7f0d00a5;

    public static int sort_filter_dialog = 0x7f0d00a6;

    public static int spinner_item_dark = 0x7f0d00a7;

    public static int toolbar_logo = 0x7f0d00a9;
  }

  public static final class menu {
    private menu() {}

    public static int bottom_nav_menu = 0x7f0f0000;

    public static int menu_favourites = 0x7f0f0001;

    public static int menu_history = 0x7f0f0002;

    public static int menu_player = 0x7f0f0003;

    public static int menu_speaker = 0x7f0f0004;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f100000;

    public static int ic_launcher_foreground = 0x7f100001;

    public static int ic_launcher_round = 0x7f100002;
  }

  public static final class navigation {
    private navigation() {}

    public static int mobile_navigation = 0x7f110000;
  }

  public static final class string {
    private string() {}

    public static int _15_30_minutes = 0x7f140000;

    public static int _30_45_minutes = 0x7f140001;

    public static int _45_60_minutes = 0x7f140002;

    public static int _60_minutes = 0x7f140003;

    public static int app_name = 0x7f140020;

    public static int banner_speaker_id = 0x7f140022;

    public static int clear_history = 0x7f140033;

    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f140035;

    public static int default_web_client_id = 0x7f14004b;

    public static int download_title = 0x7f14004d;

    public static int downloads_nav_title = 0x7f14004e;

    public static int favourite_title = 0x7f14009d;

    public static int favourites_button_checked = 0x7f14009e;

    public static int favourites_button_in_list_checked = 0x7f14009f;

    public static int favourites_button_in_list_unchecked = 0x7f1400a0;

    public static int favourites_button_unchecked = 0x7f1400a1;

    public static int favourites_nav_title = 0x7f1400a2;

    public static int filters_text = 0x7f1400a3;

    public static int firebase_database_url = 0x7f1400a4;

    public static int gcm_defaultSenderId = 0x7f1400a5;

    public static int google_api_key = 0x7f1400a6;

    public static int google_app_id = 0x7f1400a7;

    public static int google_crash_reporting_api_key = 0x7f1400a8;

    public static int google_storage_bucket = 0x7f1400a9;

    public static int headset_image = 0x7f1400aa;

    public static int history_delete_button = 0x7f1400ac;

    public static int history_nav_title = 0x7f1400ad;

    public static int interstitial_list_id = 0x7f1400af;

    public static int is_new_icon = 0x7f1400b0;

    public static int less_than_15_minutes = 0x7f1400b2;

    public static int notification_channel_name = 0x7f140123;

    public static int notification_content_text = 0x7f140124;

    public static int notification_content_title = 0x7f140125;

    public static int now_playing_close_button = 0x7f140129;

    public static int pref_delete_favourites = 0x7f140137;

    public static int pref_delete_favourites_summary = 0x7f140138;

    public static int pref_delete_history = 0x7f140139;

    public static int pref_delete_speakers = 0x7f14013a;

    public static int pref_delete_summary = 0x7f14013b;

    public static int pref_manage_downloads = 0x7f14013c;

    public static int pref_other_settings = 0x7f14013d;

    public static int pref_privacy_policy = 0x7f14013e;

    public static int pref_refresh_speaker_list_summary = 0x7f14013f;

    public static int pref_refresh_speaker_list_title = 0x7f140140;

    public static int pref_remove_ads = 0x7f140141;

    public static int privacy_policy_url = 0x7f140143;

    public static int project_id = 0x7f140144;

    public static int remove_all_favourites = 0x7f140145;

    public static int settings_title = 0x7f140151;

    public static int sort_spinner_prompt = 0x7f140154;

    public static int sortby_label = 0x7f140155;

    public static int speakers_nav_title = 0x7f140156;

    public static int tabs_speakers_content_desc = 0x7f140159;

    public static int title_filter = 0x7f14015a;

    public static int title_search = 0x7f14015b;

    public static int tool_bar_icon_description = 0x7f14015c;

    public static int undo_text = 0x7f14015d;
  }

  public static final class style {
    private style() {}

    public static int CustomAlertDialog = 0x7f150123;

    public static int DialogButton = 0x7f150124;

    public static int Theme_NASpeakers = 0x7f1502bc;

    public static int Widget_BottomNavigationView_Custom = 0x7f150378;

    public static int Widget_TabLayout_Dark = 0x7f1504b0;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f170000;

    public static int data_extraction_rules = 0x7f170001;

    public static int network_security_config = 0x7f170003;

    public static int root_preferences = 0x7f170004;
  }
}
