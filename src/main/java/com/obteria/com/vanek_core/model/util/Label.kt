/*
 * Holds the label keys as compile-time string constants, each equal to its own name, and collects
 * them in inputLabels. Callers pass a constant to getLabel in Localization.kt. getLabel looks the
 * key up in the map of Localization.current and replaces the placeholders {0}, {1}, ... with its
 * arguments. If no text is stored for that key, it returns the key string itself.
 */
package com.obteria.com.vanek_core.model.util

/**
 * The keys of the texts the app shows; the texts themselves come from the server (v2/util/labels),
 * which is asked for every key in inputLabels.
 */
object Label {
    /**
     * The string value, not the constant's name, is the key the server map is indexed by. A
     * constant can be renamed as long as its string stays the same, but changing the string makes
     * getLabel show the bare key until a map containing the new key arrives.
     */
    const val txt_actors = "txt_actors"
    const val txt_add_seriesjob_success_v2 = "txt_add_seriesjob_success_v2"
    const val txt_adult_locked_content = "txt_adult_locked_content"
    const val txt_button_livetv = "txt_button_livetv"
    const val txt_button_lock = "txt_button_lock"
    const val txt_button_streaming_programme_v2 = "txt_button_streaming_programme_v2"
    const val txt_cancel = "txt_cancel"
    const val txt_change_epin = "txt_change_epin"
    const val txt_change_parentalpin = "txt_change_parentalpin"
    const val txt_change_pin = "txt_change_pin"
    const val txt_channel_no_permissions = "txt_channel_no_permissions"
    const val txt_channel_sorting_change_position_caption = "txt_channel_sorting_change_position_caption"
    const val txt_channel_sorting_change_position_description = "txt_channel_sorting_change_position_description"
    const val txt_channel_sorting_reset_channelorder = "txt_channel_sorting_reset_channelorder"
    const val txt_channel_sorting_save_data = "txt_channel_sorting_save_data"
    const val txt_clear_shared_cache = "txt_clear_shared_cache"
    const val txt_current_epin_description = "txt_current_epin_description"
    const val txt_current_parentalpin_description = "txt_current_parentalpin_description"
    const val txt_current_pin_description = "txt_current_pin_description"
    const val txt_details = "txt_details"
    const val txt_direction = "txt_direction"
    const val txt_double_tap_skip_seconds = "txt_double_tap_skip_seconds"
    const val txt_enter_search_phrase = "txt_enter_search_phrase"
    const val txt_episode = "txt_episode"
    const val txt_error = "txt_error"
    const val txt_help_channels_yellow = "txt_help_channels_yellow"
    const val txt_inactive = "txt_inactive"
    const val txt_information = "txt_information"
    const val txt_licences = "txt_licences"
    const val txt_live = "txt_live"
    const val txt_login_button_connect = "txt_login_button_connect"
    const val txt_login_button_delete_connection = "txt_login_button_delete_connection"
    const val txt_login_delete_connection_confirm = "txt_login_delete_connection_confirm"
    const val txt_login_domain = "txt_login_domain"
    const val txt_login_email = "txt_login_email"
    const val txt_login_password = "txt_login_password"
    const val txt_login_with_qrcode_caption = "txt_login_with_qrcode_caption"
    const val txt_menu_channels = "txt_menu_channels"
    const val txt_menu_detailview = "txt_menu_detailview"
    const val txt_menu_exit = "txt_menu_exit"
    const val txt_menu_general = "txt_menu_general"
    const val txt_menu_messaging = "txt_menu_messaging"
    const val txt_menu_parentalcontrol = "txt_menu_parentalcontrol"
    const val txt_menu_privacy_policy = "txt_menu_privacy_policy"
    const val txt_menu_programme = "txt_menu_programme"
    const val txt_menu_radio_channel_order = "txt_menu_radio_channel_order"
    const val txt_menu_recorder = "txt_menu_recorder"
    const val txt_menu_recordings = "txt_menu_recordings"
    const val txt_menu_scheduled_recordings = "txt_menu_scheduled_recordings"
    const val txt_menu_search = "txt_menu_search"
    const val txt_menu_series_recordings = "txt_menu_series_recordings"
    const val txt_menu_setting_security = "txt_menu_setting_security"
    const val txt_menu_settings = "txt_menu_settings"
    const val txt_menu_tv_channel_order = "txt_menu_tv_channel_order"
    const val txt_menu_tv_guide = "txt_menu_tv_guide"
    const val txt_menu_vod = "txt_menu_vod"
    const val txt_messagebox_hint = "txt_messagebox_hint"
    const val txt_messagebox_title_channelsorting = "txt_messagebox_title_channelsorting"
    const val txt_messagebox_title_livepause = "txt_messagebox_title_livepause"
    const val txt_messagebox_title_recording = "txt_messagebox_title_recording"
    const val txt_messagebox_title_replay = "txt_messagebox_title_replay"
    const val txt_messagebox_title_security = "txt_messagebox_title_security"
    const val txt_minutes = "txt_minutes"
    const val txt_movie_watchlist_caption = "txt_movie_watchlist_caption"
    const val txt_my_pvr_consumption = "txt_my_pvr_consumption"
    const val txt_new_caption = "txt_new_caption"
    const val txt_new_epin = "txt_new_epin"
    const val txt_new_parentalpin = "txt_new_parentalpin"
    const val txt_new_pin = "txt_new_pin"
    const val txt_no = "txt_no"
    const val txt_no_episodes = "txt_no_episodes"
    const val txt_no_recordings = "txt_no_recordings"
    const val txt_no_seasons = "txt_no_seasons"
    const val txt_nolivepause_messagebox = "txt_nolivepause_messagebox"
    const val txt_not_parental_rating_short = "txt_not_parental_rating_short"
    const val txt_now_on = "txt_now_on"
    const val txt_off = "txt_off"
    const val txt_ok = "txt_ok"
    const val txt_or = "txt_or"
    const val txt_parental_locked_content = "txt_parental_locked_content"
    const val txt_parental_rating_short = "txt_parental_rating_short"
    const val txt_parentalcontrol_unlock = "txt_parentalcontrol_unlock"
    const val txt_pause_play_fallback = "txt_pause_play_fallback"
    const val txt_pinbox_adultpin_caption = "txt_pinbox_adultpin_caption"
    const val txt_pinbox_parentalpin_caption = "txt_pinbox_parentalpin_caption"
    const val txt_pinbox_pin_caption = "txt_pinbox_pin_caption"
    const val txt_pinunlock_disabled_message_long_minutes = "txt_pinunlock_disabled_message_long_minutes"
    const val txt_pinunlock_next_possible_input_long_minutes = "txt_pinunlock_next_possible_input_long_minutes"
    const val txt_pinunlock_remaining_retries_message_wrongentries_blockedminute = "txt_pinunlock_remaining_retries_message_wrongentries_blockedminute"
    const val txt_pinunlock_remaining_retries_message_wrongentries_blockedminutes = "txt_pinunlock_remaining_retries_message_wrongentries_blockedminutes"
    const val txt_pinunlock_remaining_retries_message_wrongentry_blockedminute = "txt_pinunlock_remaining_retries_message_wrongentry_blockedminute"
    const val txt_pinunlock_remaining_retries_message_wrongentry_blockedminutes = "txt_pinunlock_remaining_retries_message_wrongentry_blockedminutes"
    const val txt_production = "txt_production"
    const val txt_program_author_caption = "txt_program_author_caption"
    const val txt_program_camera_caption = "txt_program_camera_caption"
    const val txt_program_channel_filter = "txt_program_channel_filter"
    const val txt_program_cutter_caption = "txt_program_cutter_caption"
    const val txt_program_description_caption = "txt_program_description_caption"
    const val txt_program_guest_caption = "txt_program_guest_caption"
    const val txt_program_item_fast_forward_ad = "txt_program_item_fast_forward_ad"
    const val txt_program_item_skip_ad_time = "txt_program_item_skip_ad_time"
    const val txt_program_item_start_ad = "txt_program_item_start_ad"
    const val txt_program_item_start_ad_time = "txt_program_item_start_ad_time"
    const val txt_program_music_caption = "txt_program_music_caption"
    const val txt_program_next = "txt_program_next"
    const val txt_program_no_data = "txt_program_no_data"
    const val txt_program_other = "txt_program_other"
    const val txt_program_part_of_series_v2 = "txt_program_part_of_series_v2"
    const val txt_program_presenter_caption = "txt_program_presenter_caption"
    const val txt_program_producer_caption = "txt_program_producer_caption"
    const val txt_pvr_delete = "txt_pvr_delete"
    const val txt_pvr_delete_button = "txt_pvr_delete_button"
    const val txt_pvr_delete_season_confirm_messagebox = "txt_pvr_delete_season_confirm_messagebox"
    const val txt_pvr_delete_season_messagebox = "txt_pvr_delete_season_messagebox"
    const val txt_pvr_delete_series_button = "txt_pvr_delete_series_button"
    const val txt_pvr_delete_success = "txt_pvr_delete_success"
    const val txt_pvr_label_series_recording = "txt_pvr_label_series_recording"
    const val txt_pvr_manual_caption = "txt_pvr_manual_caption"
    const val txt_pvr_manual_title = "txt_pvr_manual_title"
    const val txt_record = "txt_record"
    const val txt_record_series = "txt_record_series"
    const val txt_recording_fallback = "txt_recording_fallback"
    const val txt_recording_not_allowed_from_start = "txt_recording_not_allowed_from_start"
    const val txt_remote_button_connect = "txt_remote_button_connect"
    const val txt_remote_button_disconnect = "txt_remote_button_disconnect"
    const val txt_remote_button_start_remote = "txt_remote_button_start_remote"
    const val txt_remote_button_turn_off = "txt_remote_button_turn_off"
    const val txt_remote_device_header = "txt_remote_device_header"
    const val txt_remove_all_episodes_success_v2 = "txt_remove_all_episodes_success_v2"
    const val txt_remove_all_episodes_v2 = "txt_remove_all_episodes_v2"
    const val txt_remove_seriesrecordingjob_job_only = "txt_remove_seriesrecordingjob_job_only"
    const val txt_remove_seriesrecordingjob_success_v2 = "txt_remove_seriesrecordingjob_success_v2"
    const val txt_remove_seriesrecordingjob_v2 = "txt_remove_seriesrecordingjob_v2"
    const val txt_remove_single_episode_no_subname_v2 = "txt_remove_single_episode_no_subname_v2"
    const val txt_remove_single_episode_title_only_v2 = "txt_remove_single_episode_title_only_v2"
    const val txt_remove_single_episode_v2 = "txt_remove_single_episode_v2"
    const val txt_repeat_new_epin = "txt_repeat_new_epin"
    const val txt_repeat_new_parentalpin = "txt_repeat_new_parentalpin"
    const val txt_repeat_new_pin = "txt_repeat_new_pin"
    const val txt_replay_activated_date = "txt_replay_activated_date"
    const val txt_replay_activation_caption = "txt_replay_activation_caption"
    const val txt_replay_active_switch_to_livetv = "txt_replay_active_switch_to_livetv"
    const val txt_replay_button_activate_description = "txt_replay_button_activate_description"
    const val txt_replay_button_confirm = "txt_replay_button_confirm"
    const val txt_replay_deactivated_date = "txt_replay_deactivated_date"
    const val txt_replay_deactivation_confirm = "txt_replay_deactivation_confirm"
    const val txt_replay_fallback = "txt_replay_fallback"
    const val txt_replay_messagebox_program_not_available_withintime = "txt_replay_messagebox_program_not_available_withintime"
    const val txt_save_question = "txt_save_question"
    const val txt_saving_failed = "txt_saving_failed"
    const val txt_season = "txt_season"
    const val txt_series = "txt_series"
    const val txt_setting_cache_caption = "txt_setting_cache_caption"
    const val txt_setting_channel_caption = "txt_setting_channel_caption"
    const val txt_setting_device_id = "txt_setting_device_id"
    const val txt_setting_device_name = "txt_setting_device_name"
    const val txt_setting_imprint = "txt_setting_imprint"
    const val txt_setting_logout_caption = "txt_setting_logout_caption"
    const val txt_setting_logout_question = "txt_setting_logout_question"
    const val txt_setting_pip = "txt_setting_pip"
    const val txt_setting_replay_activated_description = "txt_setting_replay_activated_description"
    const val txt_setting_sd_fallback_displayname = "txt_setting_sd_fallback_displayname"
    const val txt_setting_sd_fallback_value_ask = "txt_setting_sd_fallback_value_ask"
    const val txt_setting_streaming_caption = "txt_setting_streaming_caption"
    const val txt_setting_streaming_quality_best = "txt_setting_streaming_quality_best"
    const val txt_setting_streaming_quality_caption = "txt_setting_streaming_quality_caption"
    const val txt_setting_streaming_quality_low = "txt_setting_streaming_quality_low"
    const val txt_setting_streaming_quality_standard = "txt_setting_streaming_quality_standard"
    const val txt_setting_use_mobile_network = "txt_setting_use_mobile_network"
    const val txt_setting_version = "txt_setting_version"
    const val txt_settings_clear_cache_failed_message = "txt_settings_clear_cache_failed_message"
    const val txt_settings_clear_cache_success_message = "txt_settings_clear_cache_success_message"
    const val txt_single = "txt_single"
    const val txt_skip = "txt_skip"
    const val txt_sleeptimer = "txt_sleeptimer"
    const val txt_sleeptimer_end_of_program = "txt_sleeptimer_end_of_program"
    const val txt_streaming_channels = "txt_streaming_channels"
    const val txt_streaming_connected_to = "txt_streaming_connected_to"
    const val txt_streaming_error_digital_rights = "txt_streaming_error_digital_rights"
    const val txt_streaming_error_external_device = "txt_streaming_error_external_device"
    const val txt_streaming_error_format_unsupported = "txt_streaming_error_format_unsupported"
    const val txt_streaming_error_invalid_license = "txt_streaming_error_invalid_license"
    const val txt_streaming_error_no_wifi = "txt_streaming_error_no_wifi"
    const val txt_streaming_error_prohibited = "txt_streaming_error_prohibited"
    const val txt_streaming_error_rooted_device = "txt_streaming_error_rooted_device"
    const val txt_streaming_error_screencapture = "txt_streaming_error_screencapture"
    const val txt_streaming_error_server = "txt_streaming_error_server"
    const val txt_streaming_error_timeout_unknown = "txt_streaming_error_timeout_unknown"
    const val txt_streaming_error_unknown = "txt_streaming_error_unknown"
    const val txt_streaming_resume = "txt_streaming_resume"
    const val txt_streaming_setting_audio_caption = "txt_streaming_setting_audio_caption"
    const val txt_streaming_setting_subtitle = "txt_streaming_setting_subtitle"
    const val txt_streaming_setting_video_caption = "txt_streaming_setting_video_caption"
    const val txt_to_channel = "txt_to_channel"
    const val txt_today = "txt_today"
    const val txt_today_on_v2 = "txt_today_on_v2"
    const val txt_tomorrow = "txt_tomorrow"
    const val txt_tomorrow_at_v2 = "txt_tomorrow_at_v2"
    const val txt_try_again = "txt_try_again"
    const val txt_unknown_error = "txt_unknown_error"
    const val txt_until = "txt_until"
    const val txt_watch = "txt_watch"
    const val txt_wrong_pin = "txt_wrong_pin"
    const val txt_x_results = "txt_x_results"
    const val txt_yes = "txt_yes"
    const val txt_yesterday = "txt_yesterday"
    const val txt_yesterday_on_v2 = "txt_yesterday_on_v2"

    /**
     * Built once, when Label is first accessed. A key defined above but left out of this array is
     * not part of the request, so its getLabel result stays the bare key string.
     */
    val inputLabels: Array<String> = arrayOf(
        txt_actors, txt_add_seriesjob_success_v2, txt_adult_locked_content, txt_button_livetv,
        txt_button_lock, txt_button_streaming_programme_v2, txt_cancel, txt_change_epin,
        txt_change_parentalpin, txt_change_pin, txt_channel_no_permissions,
        txt_channel_sorting_change_position_caption, txt_channel_sorting_change_position_description,
        txt_channel_sorting_reset_channelorder, txt_channel_sorting_save_data, txt_clear_shared_cache,
        txt_current_epin_description, txt_current_parentalpin_description, txt_current_pin_description,
        txt_details, txt_direction, txt_double_tap_skip_seconds, txt_enter_search_phrase, txt_episode,
        txt_error, txt_help_channels_yellow, txt_inactive, txt_information, txt_licences, txt_live,
        txt_login_button_connect, txt_login_button_delete_connection, txt_login_delete_connection_confirm,
        txt_login_domain, txt_login_email, txt_login_password, txt_login_with_qrcode_caption,
        txt_menu_channels, txt_menu_detailview, txt_menu_exit, txt_menu_general, txt_menu_messaging,
        txt_menu_parentalcontrol, txt_menu_privacy_policy, txt_menu_programme, txt_menu_radio_channel_order,
        txt_menu_recorder, txt_menu_recordings, txt_menu_scheduled_recordings, txt_menu_search,
        txt_menu_series_recordings, txt_menu_setting_security, txt_menu_settings, txt_menu_tv_channel_order,
        txt_menu_tv_guide, txt_menu_vod, txt_messagebox_hint, txt_messagebox_title_channelsorting,
        txt_messagebox_title_livepause, txt_messagebox_title_recording, txt_messagebox_title_replay,
        txt_messagebox_title_security, txt_minutes, txt_movie_watchlist_caption, txt_my_pvr_consumption,
        txt_new_caption, txt_new_epin, txt_new_parentalpin, txt_new_pin, txt_no, txt_no_episodes,
        txt_no_recordings, txt_no_seasons, txt_nolivepause_messagebox, txt_not_parental_rating_short,
        txt_now_on, txt_off, txt_ok, txt_or, txt_parental_locked_content, txt_parental_rating_short,
        txt_parentalcontrol_unlock, txt_pause_play_fallback, txt_pinbox_adultpin_caption,
        txt_pinbox_parentalpin_caption, txt_pinbox_pin_caption, txt_pinunlock_disabled_message_long_minutes,
        txt_pinunlock_next_possible_input_long_minutes,
        txt_pinunlock_remaining_retries_message_wrongentries_blockedminute,
        txt_pinunlock_remaining_retries_message_wrongentries_blockedminutes,
        txt_pinunlock_remaining_retries_message_wrongentry_blockedminute,
        txt_pinunlock_remaining_retries_message_wrongentry_blockedminutes, txt_production,
        txt_program_author_caption, txt_program_camera_caption, txt_program_channel_filter,
        txt_program_cutter_caption, txt_program_description_caption, txt_program_guest_caption,
        txt_program_item_fast_forward_ad, txt_program_item_skip_ad_time, txt_program_item_start_ad,
        txt_program_item_start_ad_time, txt_program_music_caption, txt_program_next, txt_program_no_data,
        txt_program_other, txt_program_part_of_series_v2, txt_program_presenter_caption,
        txt_program_producer_caption, txt_pvr_delete, txt_pvr_delete_button,
        txt_pvr_delete_season_confirm_messagebox, txt_pvr_delete_season_messagebox,
        txt_pvr_delete_series_button, txt_pvr_delete_success, txt_pvr_label_series_recording,
        txt_pvr_manual_caption, txt_pvr_manual_title, txt_record, txt_record_series, txt_recording_fallback,
        txt_recording_not_allowed_from_start, txt_remote_button_connect, txt_remote_button_disconnect,
        txt_remote_button_start_remote, txt_remote_button_turn_off, txt_remote_device_header,
        txt_remove_all_episodes_success_v2, txt_remove_all_episodes_v2,
        txt_remove_seriesrecordingjob_job_only, txt_remove_seriesrecordingjob_success_v2,
        txt_remove_seriesrecordingjob_v2, txt_remove_single_episode_no_subname_v2,
        txt_remove_single_episode_title_only_v2, txt_remove_single_episode_v2, txt_repeat_new_epin,
        txt_repeat_new_parentalpin, txt_repeat_new_pin, txt_replay_activated_date,
        txt_replay_activation_caption, txt_replay_active_switch_to_livetv,
        txt_replay_button_activate_description, txt_replay_button_confirm, txt_replay_deactivated_date,
        txt_replay_deactivation_confirm, txt_replay_fallback,
        txt_replay_messagebox_program_not_available_withintime, txt_save_question, txt_saving_failed,
        txt_season, txt_series, txt_setting_cache_caption, txt_setting_channel_caption,
        txt_setting_device_id, txt_setting_device_name, txt_setting_imprint, txt_setting_logout_caption,
        txt_setting_logout_question, txt_setting_pip, txt_setting_replay_activated_description,
        txt_setting_sd_fallback_displayname, txt_setting_sd_fallback_value_ask,
        txt_setting_streaming_caption, txt_setting_streaming_quality_best,
        txt_setting_streaming_quality_caption, txt_setting_streaming_quality_low,
        txt_setting_streaming_quality_standard, txt_setting_use_mobile_network, txt_setting_version,
        txt_settings_clear_cache_failed_message, txt_settings_clear_cache_success_message, txt_single,
        txt_skip, txt_sleeptimer, txt_sleeptimer_end_of_program, txt_streaming_channels,
        txt_streaming_connected_to, txt_streaming_error_digital_rights, txt_streaming_error_external_device,
        txt_streaming_error_format_unsupported, txt_streaming_error_invalid_license,
        txt_streaming_error_no_wifi, txt_streaming_error_prohibited, txt_streaming_error_rooted_device,
        txt_streaming_error_screencapture, txt_streaming_error_server, txt_streaming_error_timeout_unknown,
        txt_streaming_error_unknown, txt_streaming_resume, txt_streaming_setting_audio_caption,
        txt_streaming_setting_subtitle, txt_streaming_setting_video_caption, txt_to_channel, txt_today,
        txt_today_on_v2, txt_tomorrow, txt_tomorrow_at_v2, txt_try_again, txt_unknown_error, txt_until,
        txt_watch, txt_wrong_pin, txt_x_results, txt_yes, txt_yesterday, txt_yesterday_on_v2
    )
}
