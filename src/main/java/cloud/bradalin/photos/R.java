package cloud.bradalin.photos;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int hc_background = 2131034164;
        public static int hc_indigo = 2131034165;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_background = 2131165286;
        public static int ic_launcher_foreground = 2131165287;
        public static int ic_launcher_monochrome = 2131165288;
    }

    public static final class font {
        private font() {
        }

        public static int sora_bold = 2131230720;
        public static int sora_medium = 2131230721;
        public static int sora_regular = 2131230722;
        public static int sora_semibold = 2131230723;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    public static final class string {
        private string() {
        }

        public static int action_cancel = 2131624224;
        public static int action_close = 2131623963;
        public static int action_ok = 2131623964;
        public static int app_name = 2131623968;
        public static int autoupload_cancel = 2131623969;
        public static int autoupload_charging_only = 2131623970;
        public static int autoupload_enable = 2131623971;
        public static int autoupload_error = 2131623972;
        public static int autoupload_in_progress = 2131623973;
        public static int autoupload_permission_needed = 2131623974;
        public static int autoupload_queued = 2131623975;
        public static int autoupload_run_now = 2131623976;
        public static int autoupload_settings = 2131623977;
        public static int autoupload_title = 2131623978;
        public static int autoupload_wifi_only = 2131623979;
        public static int error_auth_protocol = 2131623996;
        public static int error_auth_unavailable = 2131623997;
        public static int error_authentication_failed = 2131623998;
        public static int error_forbidden = 2131623999;
        public static int error_generic = 2131624000;
        public static int error_network = 2131624001;
        public static int error_not_found = 2131624002;
        public static int error_pairing_consumed = 2131624003;
        public static int error_pairing_expired = 2131624004;
        public static int error_pairing_sas_mismatch = 2131624005;
        public static int error_pairing_sas_required = 2131624006;
        public static int error_pairing_session = 2131624007;
        public static int error_rate_limited = 2131624008;
        public static int error_recovery_failed = 2131624009;
        public static int error_recovery_required = 2131624010;
        public static int error_server = 2131624011;
        public static int error_unauthorized = 2131624012;
        public static int error_unexpected_response = 2131624013;
        public static int error_unreadable_uri = 2131624014;
        public static int error_vault_key_invalidated = 2131624015;
        public static int error_vault_locked_out = 2131624016;
        public static int error_vault_seal_unavailable = 2131624017;
        public static int error_vault_wrong_pin = 2131624018;
        public static int filter_all = 2131624021;
        public static int filter_archive = 2131624022;
        public static int filter_favorites = 2131624023;
        public static int folder_add = 2131624034;
        public static int folder_create = 2131624035;
        public static int folder_delete = 2131624036;
        public static int folder_empty = 2131624037;
        public static int folder_name_hint = 2131624038;
        public static int folder_new = 2131624039;
        public static int folder_pick = 2131624040;
        public static int folder_remove = 2131624041;
        public static int folder_rename = 2131624042;
        public static int library_archive = 2131624048;
        public static int library_batch_archive = 2131624049;
        public static int library_batch_delete = 2131624050;
        public static int library_batch_favorite = 2131624051;
        public static int library_cancel_selection = 2131624052;
        public static int library_delete_confirm = 2131624053;
        public static int library_empty = 2131624054;
        public static int library_empty_filter = 2131624055;
        public static int library_empty_folder = 2131624056;
        public static int library_import = 2131624057;
        public static int library_logout = 2131624058;
        public static int library_refresh = 2131624059;
        public static int library_select = 2131624060;
        public static int library_selected_count = 2131624061;
        public static int library_unarchive = 2131624062;
        public static int loading = 2131624063;
        public static int menu_more = 2131624130;
        public static int pairing_biometric_verify = 2131624133;
        public static int pairing_new_explain = 2131624134;
        public static int pairing_new_title = 2131624135;
        public static int pairing_offer_label = 2131624136;
        public static int pairing_open_toggle = 2131624137;
        public static int pairing_sas_label = 2131624138;
        public static int pairing_session = 2131624139;
        public static int pairing_source_approve = 2131624140;
        public static int pairing_source_approved = 2131624141;
        public static int pairing_source_button = 2131624142;
        public static int pairing_source_computed_sas = 2131624143;
        public static int pairing_source_expected_sas = 2131624144;
        public static int pairing_source_explain = 2131624145;
        public static int pairing_source_title = 2131624146;
        public static int pairing_waiting = 2131624147;
        public static int photo_favorite = 2131624148;
        public static int photo_open = 2131624149;
        public static int recovery_phrase_confirm = 2131624152;
        public static int recovery_phrase_continue = 2131624153;
        public static int recovery_phrase_explain = 2131624154;
        public static int recovery_phrase_title = 2131624155;
        public static int tab_photos = 2131624166;
        public static int tab_trash = 2131624167;
        public static int tab_vault = 2131624168;
        public static int trash_days = 2131624172;
        public static int trash_empty = 2131624173;
        public static int trash_purge = 2131624174;
        public static int trash_purge_cancel = 2131624175;
        public static int trash_purge_confirm = 2131624176;
        public static int trash_purge_message = 2131624177;
        public static int trash_purge_title = 2131624178;
        public static int trash_restore = 2131624179;
        public static int trash_retention = 2131624180;
        public static int trash_retention_hint = 2131624181;
        public static int unlock_hide_password = 2131624182;
        public static int unlock_login = 2131624183;
        public static int unlock_password = 2131624184;
        public static int unlock_recover_action = 2131624185;
        public static int unlock_recover_toggle = 2131624186;
        public static int unlock_recovery_hint = 2131624187;
        public static int unlock_recovery_phrase = 2131624188;
        public static int unlock_register = 2131624189;
        public static int unlock_show_password = 2131624190;
        public static int unlock_tagline = 2131624191;
        public static int unlock_username = 2131624192;
        public static int vault_add_item = 2131624200;
        public static int vault_biometric_prompt_subtitle = 2131624201;
        public static int vault_biometric_prompt_title = 2131624202;
        public static int vault_confirm_pin = 2131624203;
        public static int vault_empty = 2131624204;
        public static int vault_explain = 2131624205;
        public static int vault_lock = 2131624206;
        public static int vault_new_pin = 2131624207;
        public static int vault_pin = 2131624208;
        public static int vault_pin_hint = 2131624209;
        public static int vault_pin_mismatch = 2131624210;
        public static int vault_setup = 2131624211;
        public static int vault_setup_title = 2131624212;
        public static int vault_title = 2131624213;
        public static int vault_unlock = 2131624214;
        public static int vault_unlock_biometric = 2131624215;
        public static int vault_unlock_title = 2131624216;
        public static int viewer_close = 2131624217;
        public static int viewer_delete = 2131624218;
        public static int viewer_delete_cancel = 2131624219;
        public static int viewer_delete_confirm = 2131624220;
        public static int viewer_delete_message = 2131624221;
        public static int viewer_delete_title = 2131624222;
    }

    public static final class style {
        private style() {
        }

        public static int AppTheme = 2131689477;
    }

    public static final class xml {
        private xml() {
        }

        public static int network_security_config = 2131820544;
    }
}
