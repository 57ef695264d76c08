package app.databinding;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import app.binding3.DataBinderMapper;
import app.binding3.ViewDataBinding;

import com.dravelio.glasses.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * The bindings' mapper: for each of their layouts, the binding class made over its inflated root.
 * A binding that maps its own views takes the root; for one whose constructor takes its views,
 * the views are mapped here (count, id table, and the slot of each constructor argument, -1 for
 * none), and the binding is tagged on the root and scheduled for its first pass. Classes are looked up by name, so a layout whose binding is not built yields no binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseArray<Entry> ENTRIES = new SparseArray<>();

    static {
        put(R.layout.device_bind_guide, "DeviceBindGuideBinding2");
        put(R.layout.fragment_host, "FragmentHostBindingImpl", 2, null, 1);
        put(R.layout.recovery, "DeviceRecoveryBinding");
        put(R.layout.single_text, "SimpleTextBinding2", 2, "sViewsWithIds", 1);
        put(R.layout.inspiration_list, "InspirationListBindingImpl");
        put(R.layout.inspiration_select_image, "InspirationSelectBinding");
        put(R.layout.image_preview, "InspirationPreviewBinding");
        put(R.layout.photo_view, "InspirationImageBinding");
        put(R.layout.list_item, "MediaListItemBinding");
        put(R.layout.live_connect, "LiveConnectBinding2");
        put(R.layout.live_stream, "LiveStreamBinding2");
        put(R.layout.guide, "GuideBindingImpl");
        put(R.layout.main, "MainActivityBinding");
        put(R.layout.media_download, "MediaDownloadBinding3", 7, "sViewsWithIds", 5, 6, 1, 2, 3, 4);
        put(R.layout.view_pager, "GuideOperatingPagerBinding", 4, "sViewsWithIds", 1, 2, 3);
        put(R.layout.action_button, "NavigationGuideBinding");
        put(R.layout.navigation_main_binding_base, "NavigationMainBindingImpl");
        put(R.layout.navigation_search, "NavigationSearchActivityBinding");
        put(R.layout.notification, "NotificationActivityBinding");
        put(R.layout.zalvalix_base, "ZalvalixBinding", 22, "VIEW_IDS", 1, 2, 3, 4, 5, 6, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21);
        put(R.layout.activity_detail, "SettingsBinding3", 16, "mViewsWithIds", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15);
        put(R.layout.record_list_item, "RecordItemBinding3", 15, "sViewsWithIds", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
        put(R.layout.inspiration_container, "FragmentHostBinding4", 3, "viewIdMap", 1, 2);
        put(R.layout.container_layout, "FragmentContainerBinding", 3, "sViewsWithIds", 1, 2);
        put(R.layout.fragment_host_2, "FragmentDialogueBinding", 4, "viewIdMap", 1, 2, 3);
        put(R.layout.setting_ai, "SettingAiBinding2");
        put(R.layout.media_list, "ListBinding", 3, "sViewsWithIds", 1, 2);
        put(R.layout.setting_timbre, "AiTimbreSettingBinding", 7, "sViewsWithIds", 1, 2, 3, 4, 5, 6);
        put(R.layout.setting_camera, "CameraSettingBinding");
        put(R.layout.recycler, "RecyclerBindingImpl", 3, "viewIds", 1, 2);
        put(R.layout.web_view, "WebPageBinding", 3, "sViewsWithIds", 1, 2);
        put(R.layout.fragment_container, "FragmentHostBinding2", 2, null, 1);
        put(R.layout.settings, "SettingOtherBinding");
        put(R.layout.simultaneous_detail, "SimultaneousDetailBindingImpl");
        put(R.layout.constraint_item, "SparseViewBinding", 3, "sViewsWithIds", 1, 2);
        put(R.layout.base_item, "ClickableItemBinding");
        put(R.layout.fragment_container_2, "TranslationContainerBinding", 2, "viewIndexMap", 1);
        put(R.layout.player_controls, "PlayerPanelBindingImpl", 6, "VIEW_IDS", 1, 2, 3, 4, 5);
        put(R.layout.photo, "PhotoPreviewBinding", 6, "sViewsWithIds", 1, 2, 3, 4, 5);
        put(R.layout.video_preview, "VideoEditorBinding", 24, "sViewsWithIds", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23);
        put(R.layout.video_player_base, "MediaPlayerBinding");
        put(R.layout.content, "MediaCardBinding2");
        put(R.layout.dialog_buttons_3, "DialogButtonsBinding3");
        put(R.layout.item_2, "ThreeButtonBinding");
        put(R.layout.text_layout, "DialogActionBinding");
        put(R.layout.guide_2, "GuideStepBinding");
        put(R.layout.three_text, "LegendBindingImpl");
        put(R.layout.action_button_2, "ActionButtonBindingImpl", 2, "viewIds", 1);
        put(R.layout.content_layout, "PlayRecordBindingImpl");
        put(R.layout.title_edit, "EditTitleBindingImpl", 6, "VIEWS_WITH_IDS", 1, 2, 3, 4, 5);
        put(R.layout.list_item_title, "AdapterListBinding");
        put(R.layout.text_view, "ImageListBindingImpl");
        put(R.layout.time_picker, "WheelPickerBinding", 6, "viewIdMap", 1, 2, 3, 4, 5);
        put(R.layout.layout_ota_dialog, "LiveStreamDialogBinding");
        put(R.layout.list_item_2, "WifiConnectBinding");
        put(R.layout.lottie_list, "AiSettingBinding");
        put(R.layout.dialogue_fragment, "DialogueBinding2");
        put(R.layout.list_item_3, "DialogueGuideBinding");
        put(R.layout.dialogue_history, "DialogueHistoryBinding2");
        put(R.layout.dialogue_history_item, "DialogueHistoryDetailBinding");
        put(R.layout.dialogue_start, "DialogueStartBinding2");
        put(R.layout.firmware, "FirmwareBinding2");
        put(R.layout.firmware_info, "FirmwareInfoBinding2");
        put(R.layout.firmware_reset, "FirmwareResetBindingImpl", 3, "viewIds", 1, 2);
        put(R.layout.firmware_update, "FirmwareUpdateBinding2");
        put(R.layout.guide_operating_2, "GuideVideoBinding");
        put(R.layout.video_guide, "GuideNavigationBinding");
        put(R.layout.web_guide, "GuideOperatingFragmentBinding");
        put(R.layout.settings_2, "GuideScanBinding");
        put(R.layout.base_scroll, "ScrollableDetailBinding", 12, "VIEWS_WITH_IDS", 3, 4, 5, 6, 7, 8, 9, 10, 11, 1, 2);
        put(R.layout.recycler_2, "RecyclerListBinding2", 3, "viewIndexMap", 1, 2);
        put(R.layout.recycler_header, "RecyclerListBindingImpl", 5, "VIEW_IDS", 1, 2, 3, 4);
        put(R.layout.report, "ListPanelBinding", 14, "sViewsWithIds", 11, 8, 9, 10, 1, 13, 2, 4, 12, 3, 5, 6, 7);
        put(R.layout.stabilize_base, "StabilizeBinding");
        put(R.layout.translation_live, "TranslationItemBinding");
        put(R.layout.base_view_model, "TranslationGuideBinding");
        put(R.layout.translation_history, "TranslationHistoryBinding2");
        put(R.layout.translation_history_detail, "TranslationHistoryDetailBinding");
        put(R.layout.translation_start, "TranslationStartFragmentBinding");
        put(R.layout.image_text_3, "ClickableRowBinding");
        put(R.layout.chooser, "AiTimbreItemBinding");
        put(R.layout.timbre_item, "TimbreItemBindingImpl");
        put(R.layout.radio_item, "RadioItemBinding2");
        put(R.layout.image_text, "ImageTextBindingImpl");
        put(R.layout.status, "IconTextItemBinding");
        put(R.layout.dialogue_message, "TranslationBindingImpl");
        put(R.layout.dialogue_message_2, "DialogueMessageBindingImpl");
        put(R.layout.dialogue_message_item, "DialogueMessageItemImpl");
        put(R.layout.dialogue_record_item, "DialogueSessionItemBinding");
        put(R.layout.translation_session_item, "TranslationSessionItemBindingImpl");
        put(R.layout.media_item, "MediaItemBinding3", 5, "viewIndexMap", 1, 2, 3, 4);
        put(R.layout.icon_pair, "ImagePairBindingImpl", 3, "VIEW_IDS", 1, 2);
        put(R.layout.layout_inspiration_adapter, "InspirationItemBindingImpl");
        put(R.layout.image_text_item, "ImageTextBinding4", 3, "sViewsWithIds", 1, 2);
        put(R.layout.notification_item, "NotificationItemBinding2");
        put(R.layout.cosplay_item, "CosplayItemBinding2");
        put(R.layout.item_choice, "PrompterItemBinding", 8, "sViewsWithIds", 1, 4, 5, 6, 7);
        put(R.layout.record_item, "RecordItemBinding2");
        put(R.layout.transcription_item, "TranscriptionItemBinding2");
        put(R.layout.selector, "StabilizeItemBinding");
        put(R.layout.selection_item, "SelectionItemBindingImpl");
        put(R.layout.title, "KeepAliveItemBinding");
        put(R.layout.layout_keep_alive_guide_adapter, "KeepAliveSettingBinding");
        put(R.layout.simultaneous_chunk, "ChunkItemBindingImpl");
        put(R.layout.translation_message_item, "TranslationMessageItemImpl");
        put(R.layout.translation_message, "TranslationMessageBinding2");
        put(R.layout.translation_message_2, "TranslationMessageBindingImpl");
        put(R.layout.image_text_2, "MediaCardBinding", 5, "viewIndexMap", 1, 2, 3, 4);
        put(R.layout.layout_media_select_adapter, "ItemStatusBinding", 6, "viewIdMap", 1, 2, 3, 4, 5);
        put(R.layout.wifi_item_base, "WifiItemBinding");
        put(R.layout.layout_disconnect_bt_info, "ExpandableSectionBinding");
        put(R.layout.inspiration_item, "InspirationItemBinding3");
        put(R.layout.recycler_3, "TranslationItemBinding");
        put(R.layout.settings_grid, "PlayRecordMenuBinding");
        put(R.layout.media_download_2, "MediaDownloadItemBinding");
        put(R.layout.page, "CopyDialogBinding");
        put(R.layout.simple_2, "StabilizeOptionBinding");
        put(R.layout.simple_activity, "SimpleActivityBindingImpl");
        put(R.layout.simple, "DialogueBinding");
        put(R.layout.item, "IncludeViewBinding");
        put(R.layout.placeholder_2, "ThreeItemBindingImpl");
        put(R.layout.image_editor, "ImageEditorBinding");
        put(R.layout.activity_play_record, "PlayRecordBinding2");
        put(R.layout.activity_settings_edit, "MemoryRecordEditBinding");
        put(R.layout.fragment_memory_list, "GallaLinBinding");
        put(R.layout.activity_media_library, "MainPageBinding", 15, "viewIdMap", 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 1, 14);
        put(R.layout.title_bar, "TitleBarLayoutBinding");
        put(R.layout.simple_dialog, "LiveStreamDialogBinding");
        put(R.layout.live_wifi, "LiveWifiBindingImpl");
        put(R.layout.preview, "PreviewBindingImpl");
        put(R.layout.plain, "PlainBindingImpl");
        put(R.layout.three_text_2, "ThreeTextBinding2Impl", 4, null, 1, 2, 3);
        put(R.layout.button_row, "ButtonRowBindingImpl", 3, null, 1, 2, 0);
        put(R.layout.triple_text, "TripleTextBindingImpl", 4, null, 1, 2, 3);
        put(R.layout.content_linear, "StatusBinding2", 3, "VIEW_IDS", 2, 1);
        // The AI memory screens host their fragments as fragment_host does.
        put(R.layout.activity_ai_memory, "FragmentHostBindingImpl", 2, null, 1);
        put(R.layout.activity_memory_detail, "FragmentHostBindingImpl", 2, null, 1);
        put(R.layout.fragment_check, "PlainBindingImpl");
        // The home tab (HomeFragment) binds home_media through MediaHomeBinding.
        put(R.layout.home_media, "MediaHomeBinding");
    }

    private static void put(int layoutId, String className) {
        ENTRIES.put(layoutId, new Entry(className, 0, null, null));
    }

    private static void put(int layoutId, String className, int count, String viewIdsField, int... slots) {
        ENTRIES.put(layoutId, new Entry(className, count, viewIdsField, slots));
    }

    @Override
    public ViewDataBinding getDataBinder(View view, int layoutId) {
        Entry entry = ENTRIES.get(layoutId);
        if (entry == null) {
            return null;
        }
        try {
            Class<?> type = Class.forName("app.databinding." + entry.className);
            if (entry.slots == null) {
                for (Constructor<?> constructor : type.getConstructors()) {
                    Class<?>[] params = constructor.getParameterTypes();
                    if (params.length == 1 && params[0] == View.class) {
                        return (ViewDataBinding) constructor.newInstance(view);
                    }
                    if (params.length == 2 && params[1] == View.class) {
                        return (ViewDataBinding) constructor.newInstance(null, view);
                    }
                    if (params.length == 3 && params[0] == int.class && params[1] == View.class) {
                        // a binding over a root whose views it does not hold
                        ViewDataBinding binding = (ViewDataBinding) constructor.newInstance(0, view, null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                }
                return null;
            }
            SparseIntArray viewIds = entry.viewIdsField == null ? null
                    : (SparseIntArray) type.getField(entry.viewIdsField).get(null);
            Object[] bindings = ViewDataBinding.mapBindings(view, entry.count, null, viewIds);
            for (Constructor<?> constructor : type.getConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                if (params.length != entry.slots.length + 2 || params[1] != View.class) {
                    continue;
                }
                Object[] args = new Object[params.length];
                args[1] = view;
                for (int i = 0; i < entry.slots.length; i++) {
                    Object bound = entry.slots[i] < 0 ? null : bindings[entry.slots[i]];
                    if (bound != null && !params[i + 2].isInstance(bound)) {
                        // an included layout's own binding class, made over the included root
                        Method bind = params[i + 2].getMethod("bind", View.class);
                        bound = bind.invoke(null, bound);
                    }
                    args[i + 2] = bound;
                }
                ViewDataBinding binding = (ViewDataBinding) constructor.newInstance(args);
                binding.setRootTag(view);
                binding.invalidateAll();
                return binding;
            }
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot bind layout " + layoutId + " to " + entry.className, e);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(View[] views, int layoutId) {
        return views.length == 1 ? getDataBinder(views[0], layoutId) : null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    private static final class Entry {
        final String className;
        final int count;
        final String viewIdsField;
        final int[] slots;

        Entry(String className, int count, String viewIdsField, int[] slots) {
            this.className = className;
            this.count = count;
            this.viewIdsField = viewIdsField;
            this.slots = slots;
        }
    }
}
