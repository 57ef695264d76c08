/*
 * Builds one static table from data binding layout tag strings to their R.layout resource ids,
 * filled once when the class is first initialized. The static block passes the entries to
 * StringUtils.putPair two at a time. Each call carries the shared map plus two id and tag pairs,
 * and the one odd entry left over is put directly. Readers look up a tag such as
 * layout/activity_main_0 and get the boxed id back. A tag that is not in the table yields null
 * from HashMap.get, and unboxing that null throws NullPointerException.
 */
package app.glasses;

import java.util.HashMap;

import app.util.StringUtils;

import com.dravelio.glasses.R;

// Maps data binding layout tags to their layout resource ids.
public abstract class LayoutIdLookup {
    /**
     * This is a raw HashMap, so get returns Object and callers cast the result to Integer
     * themselves. The capacity 139 matches the entries passed in: 69 putPair calls of two each is
     * 138, plus the single put at the end. HashMap rounds a requested capacity up to a power of
     * two, so the table has 256 slots and a resize threshold of 256 times 0.75, which is 192. All
     * 139 inserts therefore fit without a rehash, and only the 193rd entry, 54 more than now,
     * would trigger one.
     */
    public static final HashMap layoutNames = new HashMap<>(139);

    static {
        // The argument order in each call is first id, map, first tag, second id, second tag; the
        // map sits between the first id and its tag, so a new call must keep that exact order.
        // Each key is "layout/" plus the resource file name plus "_0", and must match the
        // looked-up tag character for character, spelling included. If a tag appeared twice, the
        // later put would silently replace the earlier id, so tags must stay unique; the 139
        // listed here are all distinct.
        StringUtils.putPair(R.layout.activity_ai_memory, layoutNames, "layout/activity_ai_memory_0", R.layout.activity_device_bind, "layout/activity_device_bind_0");
        StringUtils.putPair(R.layout.activity_device_firmware, layoutNames, "layout/activity_device_firmware_0", R.layout.activity_device_recovery, "layout/activity_device_recovery_0");
        StringUtils.putPair(R.layout.activity_dialogue, layoutNames, "layout/activity_dialogue_0", R.layout.activity_guide_operating, "layout/activity_guide_operating_0");
        StringUtils.putPair(R.layout.activity_help_interpretation, layoutNames, "layout/activity_help_interpretation_0", R.layout.activity_image_edit, "layout/activity_image_edit_0");
        StringUtils.putPair(R.layout.activity_inspiration_list, layoutNames, "layout/activity_inspiration_list_0", R.layout.activity_inspiration_select_image, "layout/activity_inspiration_select_image_0");
        StringUtils.putPair(R.layout.activity_inspiration_select_image_preview, layoutNames, "layout/activity_inspiration_select_image_preview_0", R.layout.activity_inspiration_show_image, "layout/activity_inspiration_show_image_0");
        StringUtils.putPair(R.layout.activity_interpretation_history, layoutNames, "layout/activity_interpretation_history_0", R.layout.activity_live_connect, "layout/activity_live_connect_0");
        StringUtils.putPair(R.layout.activity_live_stream, layoutNames, "layout/activity_live_stream_0", R.layout.activity_live_wifi, "layout/activity_live_wifi_0");
        // Entries run in alphabetical order of layout name, and pairs are formed only by position
        // in that list. R.layout.activity_main shares a call with the location permission guide
        // just because they are neighbours; the two layouts are not otherwise related.
        StringUtils.putPair(R.layout.activity_location_permission_guide, layoutNames, "layout/activity_location_permission_guide_0", R.layout.activity_main, "layout/activity_main_0");
        StringUtils.putPair(R.layout.activity_media, layoutNames, "layout/activity_media_0", R.layout.activity_media_show, "layout/activity_media_show_0");
        StringUtils.putPair(R.layout.activity_memory_detail, layoutNames, "layout/activity_memory_detail_0", R.layout.activity_navigation_guide, "layout/activity_navigation_guide_0");
        StringUtils.putPair(R.layout.activity_navigation_main, layoutNames, "layout/activity_navigation_main_0", R.layout.activity_navigation_search, "layout/activity_navigation_search_0");
        StringUtils.putPair(R.layout.activity_notification, layoutNames, "layout/activity_notification_0", R.layout.activity_play_record, "layout/activity_play_record_0");
        StringUtils.putPair(R.layout.activity_preview, layoutNames, "layout/activity_preview_0", R.layout.activity_prompter, "layout/activity_prompter_0");
        StringUtils.putPair(R.layout.activity_prompter_help, layoutNames, "layout/activity_prompter_help_0", R.layout.activity_prompter_list, "layout/activity_prompter_list_0");
        StringUtils.putPair(R.layout.activity_record_list, layoutNames, "layout/activity_record_list_0", R.layout.activity_recording_guide, "layout/activity_recording_guide_0");
        StringUtils.putPair(R.layout.activity_set_lock_app, layoutNames, "layout/activity_set_lock_app_0", R.layout.activity_set_start_auto, "layout/activity_set_start_auto_0");
        StringUtils.putPair(R.layout.activity_set_unlimited_power_save, layoutNames, "layout/activity_set_unlimited_power_save_0", R.layout.activity_setting_ai, "layout/activity_setting_ai_0");
        StringUtils.putPair(R.layout.activity_setting_ai_recognition_language, layoutNames, "layout/activity_setting_ai_recognition_language_0", R.layout.activity_setting_ai_timbre, "layout/activity_setting_ai_timbre_0");
        StringUtils.putPair(R.layout.activity_setting_camera, layoutNames, "layout/activity_setting_camera_0", R.layout.activity_setting_camera_duration, "layout/activity_setting_camera_duration_0");
        StringUtils.putPair(R.layout.activity_setting_help, layoutNames, "layout/activity_setting_help_0", R.layout.activity_setting_keep_alive, "layout/activity_setting_keep_alive_0");
        StringUtils.putPair(R.layout.activity_setting_other, layoutNames, "layout/activity_setting_other_0", R.layout.activity_simultaneous_detail, "layout/activity_simultaneous_detail_0");
        StringUtils.putPair(R.layout.activity_start_guide_protection, layoutNames, "layout/activity_start_guide_protection_0", R.layout.activity_start_interpretation, "layout/activity_start_interpretation_0");
        StringUtils.putPair(R.layout.activity_translation, layoutNames, "layout/activity_translation_0", R.layout.activity_video_builder_export_success, "layout/activity_video_builder_export_success_0");
        StringUtils.putPair(R.layout.activity_video_builder_image_preview, layoutNames, "layout/activity_video_builder_image_preview_0", R.layout.activity_video_builder_select, "layout/activity_video_builder_select_0");
        StringUtils.putPair(R.layout.activity_video_builder_template, layoutNames, "layout/activity_video_builder_template_0", R.layout.activity_video_builder_video_preview, "layout/activity_video_builder_video_preview_0");
        // activity_web is the 53rd activity entry. Because 53 is odd, this call holds the last
        // activity layout and the first dialog layout. Inserting or removing a single entry
        // anywhere above shifts every later pairing by one.
        StringUtils.putPair(R.layout.activity_web, layoutNames, "layout/activity_web_0", R.layout.dialog_ai_setting_option, "layout/dialog_ai_setting_option_0");
        StringUtils.putPair(R.layout.dialog_confirm, layoutNames, "layout/dialog_confirm_0", R.layout.dialog_confirm_gallery_delete, "layout/dialog_confirm_gallery_delete_0");
        StringUtils.putPair(R.layout.dialog_connect_bt_info, layoutNames, "layout/dialog_connect_bt_info_0", R.layout.dialog_device_recovery, "layout/dialog_device_recovery_0");
        StringUtils.putPair(R.layout.dialog_firmware_update, layoutNames, "layout/dialog_firmware_update_0", R.layout.dialog_inspiration_task_tip, "layout/dialog_inspiration_task_tip_0");
        StringUtils.putPair(R.layout.dialog_loading, layoutNames, "layout/dialog_loading_0", R.layout.dialog_record_transcription_setting, "layout/dialog_record_transcription_setting_0");
        StringUtils.putPair(R.layout.dialog_remove_device, layoutNames, "layout/dialog_remove_device_0", R.layout.dialog_rename, "layout/dialog_rename_0");
        StringUtils.putPair(R.layout.dialog_select_language, layoutNames, "layout/dialog_select_language_0", R.layout.dialog_select_scene, "layout/dialog_select_scene_0");
        StringUtils.putPair(R.layout.dialog_translation_language, layoutNames, "layout/dialog_translation_language_0", R.layout.dialog_wifi_high_temperature_warning, "layout/dialog_wifi_high_temperature_warning_0");
        StringUtils.putPair(R.layout.dialog_wifi_manual, layoutNames, "layout/dialog_wifi_manual_0", R.layout.fragment_ai_history, "layout/fragment_ai_history_0");
        StringUtils.putPair(R.layout.fragment_ai_memory_guide, layoutNames, "layout/fragment_ai_memory_guide_0", R.layout.fragment_ai_memory_list, "layout/fragment_ai_memory_list_0");
        StringUtils.putPair(R.layout.fragment_dialogue, layoutNames, "layout/fragment_dialogue_0", R.layout.fragment_dialogue_guide, "layout/fragment_dialogue_guide_0");
        StringUtils.putPair(R.layout.fragment_dialogue_history, layoutNames, "layout/fragment_dialogue_history_0", R.layout.fragment_dialogue_history_detail, "layout/fragment_dialogue_history_detail_0");
        StringUtils.putPair(R.layout.fragment_dialogue_start, layoutNames, "layout/fragment_dialogue_start_0", R.layout.fragment_firmware, "layout/fragment_firmware_0");
        StringUtils.putPair(R.layout.fragment_firmware_info, layoutNames, "layout/fragment_firmware_info_0", R.layout.fragment_firmware_reset, "layout/fragment_firmware_reset_0");
        StringUtils.putPair(R.layout.fragment_firmware_update, layoutNames, "layout/fragment_firmware_update_0", R.layout.fragment_guide_operating_done, "layout/fragment_guide_operating_done_0");
        StringUtils.putPair(R.layout.fragment_guide_operating_start, layoutNames, "layout/fragment_guide_operating_start_0", R.layout.fragment_guide_operating_web, "layout/fragment_guide_operating_web_0");
        StringUtils.putPair(R.layout.fragment_home, layoutNames, "layout/fragment_home_0", R.layout.fragment_home_setting, "layout/fragment_home_setting_0");
        // The tag strings copy the resource names exactly as they are spelled in R.layout, since a
        // lookup only succeeds on an exact string match.
        StringUtils.putPair(R.layout.fragment_interpretaton_bottom_sheet, layoutNames, "layout/fragment_interpretaton_bottom_sheet_0", R.layout.fragment_keep_alive, "layout/fragment_keep_alive_0");
        StringUtils.putPair(R.layout.fragment_keep_alive_guide, layoutNames, "layout/fragment_keep_alive_guide_0", R.layout.fragment_media_select, "layout/fragment_media_select_0");
        StringUtils.putPair(R.layout.fragment_memory_detail, layoutNames, "layout/fragment_memory_detail_0", R.layout.fragment_prompter_edit, "layout/fragment_prompter_edit_0");
        StringUtils.putPair(R.layout.fragment_setting_keep_alive_operating_step, layoutNames, "layout/fragment_setting_keep_alive_operating_step_0", R.layout.fragment_translation, "layout/fragment_translation_0");
        StringUtils.putPair(R.layout.fragment_translation_guide, layoutNames, "layout/fragment_translation_guide_0", R.layout.fragment_translation_history, "layout/fragment_translation_history_0");
        StringUtils.putPair(R.layout.fragment_translation_history_detail, layoutNames, "layout/fragment_translation_history_detail_0", R.layout.fragment_translation_start, "layout/fragment_translation_start_0");
        // The 29 fragment entries began in a second slot and so end in a second slot on the line
        // above, which lets the item layouts start a fresh call here.
        StringUtils.putPair(R.layout.item_ai_setting_option, layoutNames, "layout/item_ai_setting_option_0", R.layout.item_ai_timbre, "layout/item_ai_timbre_0");
        StringUtils.putPair(R.layout.item_camera_duration, layoutNames, "layout/item_camera_duration_0", R.layout.item_device_feature, "layout/item_device_feature_0");
        StringUtils.putPair(R.layout.item_device_setting, layoutNames, "layout/item_device_setting_0", R.layout.item_dialogue_glasses, "layout/item_dialogue_glasses_0");
        StringUtils.putPair(R.layout.item_dialogue_phone, layoutNames, "layout/item_dialogue_phone_0", R.layout.item_dialogue_time, "layout/item_dialogue_time_0");
        StringUtils.putPair(R.layout.item_history_dialogue_session, layoutNames, "layout/item_history_dialogue_session_0", R.layout.item_history_translation_session, "layout/item_history_translation_session_0");
        StringUtils.putPair(R.layout.item_image_builder_selectable, layoutNames, "layout/item_image_builder_selectable_0", R.layout.item_image_builder_selected, "layout/item_image_builder_selected_0");
        StringUtils.putPair(R.layout.item_inspiration_record, layoutNames, "layout/item_inspiration_record_0", R.layout.item_interpretation_layout, "layout/item_interpretation_layout_0");
        StringUtils.putPair(R.layout.item_media_video, layoutNames, "layout/item_media_video_0", R.layout.item_navigation_history, "layout/item_navigation_history_0");
        StringUtils.putPair(R.layout.item_navigation_poi, layoutNames, "layout/item_navigation_poi_0", R.layout.item_notifacation, "layout/item_notifacation_0");
        StringUtils.putPair(R.layout.item_popup_cosplay_list, layoutNames, "layout/item_popup_cosplay_list_0", R.layout.item_prompter_content, "layout/item_prompter_content_0");
        StringUtils.putPair(R.layout.item_recording, layoutNames, "layout/item_recording_0", R.layout.item_recording_transcription, "layout/item_recording_transcription_0");
        StringUtils.putPair(R.layout.item_select_language, layoutNames, "layout/item_select_language_0", R.layout.item_select_scene, "layout/item_select_scene_0");
        StringUtils.putPair(R.layout.item_setting_keep_alive, layoutNames, "layout/item_setting_keep_alive_0", R.layout.item_setting_keep_alive_guide, "layout/item_setting_keep_alive_guide_0");
        StringUtils.putPair(R.layout.item_simultaneous_chunk, layoutNames, "layout/item_simultaneous_chunk_0", R.layout.item_translation_chunk, "layout/item_translation_chunk_0");
        StringUtils.putPair(R.layout.item_translation_glasses, layoutNames, "layout/item_translation_glasses_0", R.layout.item_translation_time, "layout/item_translation_time_0");
        StringUtils.putPair(R.layout.item_video_builder_image, layoutNames, "layout/item_video_builder_image_0", R.layout.item_video_builder_import, "layout/item_video_builder_import_0");
        StringUtils.putPair(R.layout.item_video_builder_video, layoutNames, "layout/item_video_builder_video_0", R.layout.item_wifi, "layout/item_wifi_0");
        // After the 34 item entries, the remaining seven layouts are the layout_, record_, view_
        // and window_ ones, still in alphabetical order.
        StringUtils.putPair(R.layout.layout_disconnect_bt_info, layoutNames, "layout/layout_disconnect_bt_info_0", R.layout.layout_inspiration_share, "layout/layout_inspiration_share_0");
        StringUtils.putPair(R.layout.layout_popup_cosplay, layoutNames, "layout/layout_popup_cosplay_0", R.layout.record_bottom_sheet_dialog, "layout/record_bottom_sheet_dialog_0");
        StringUtils.putPair(R.layout.view_media_import, layoutNames, "layout/view_media_import_0", R.layout.window_ai_history_edit, "layout/window_ai_history_edit_0");
        // The total of 139 is odd, so one entry is left after 69 pairs and is added with a plain
        // put: tag as key, autoboxed id as value. Adding one more layout would let this entry join
        // it in a putPair call, while adding two would leave a single entry here again.
        layoutNames.put("layout/window_media_more_0", R.layout.window_media_more);
    }
}
