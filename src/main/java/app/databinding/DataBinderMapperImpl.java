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
        put(2131623970, "DeviceBindGuideBinding2");
        put(2131623971, "FragmentHostBindingImpl", 2, null, 1);
        put(2131623972, "DeviceRecoveryBinding");
        put(2131623979, "SimpleTextBinding2", 2, "sViewsWithIds", 1);
        put(2131623981, "InspirationListBindingImpl");
        put(2131623982, "InspirationSelectBinding");
        put(2131623983, "InspirationPreviewBinding");
        put(2131623984, "InspirationImageBinding");
        put(2131623985, "MediaListItemBinding");
        put(2131623986, "LiveConnectBinding2");
        put(2131623987, "LiveStreamBinding2");
        put(2131623989, "GuideBindingImpl");
        put(2131623990, "MainActivityBinding");
        put(2131623991, "MediaDownloadBinding3", 7, "sViewsWithIds", 5, 6, 1, 2, 3, 4);
        put(2131623992, "GuideOperatingPagerBinding", 4, "sViewsWithIds", 1, 2, 3);
        put(2131623994, "NavigationGuideBinding");
        put(2131623995, "NavigationMainBindingImpl");
        put(2131623996, "NavigationSearchActivityBinding");
        put(2131623998, "NotificationActivityBinding");
        put(2131624001, "ZalvalixBinding", 22, "VIEW_IDS", 1, 2, 3, 4, 5, 6, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21);
        put(2131624003, "SettingsBinding3", 16, "mViewsWithIds", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15);
        put(2131624004, "RecordItemBinding3", 15, "sViewsWithIds", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
        put(2131624007, "FragmentHostBinding4", 3, "viewIdMap", 1, 2);
        put(2131624008, "FragmentContainerBinding", 3, "sViewsWithIds", 1, 2);
        put(2131624009, "FragmentDialogueBinding", 4, "viewIdMap", 1, 2, 3);
        put(2131624011, "SettingAiBinding2");
        put(2131624012, "ListBinding", 3, "sViewsWithIds", 1, 2);
        put(2131624013, "AiTimbreSettingBinding", 7, "sViewsWithIds", 1, 2, 3, 4, 5, 6);
        put(2131624014, "CameraSettingBinding");
        put(2131624015, "RecyclerBindingImpl", 3, "viewIds", 1, 2);
        put(2131624017, "WebPageBinding", 3, "sViewsWithIds", 1, 2);
        put(2131624018, "FragmentHostBinding2", 2, null, 1);
        put(2131624019, "SettingOtherBinding");
        put(2131624020, "SimultaneousDetailBindingImpl");
        put(2131624022, "SparseViewBinding", 3, "sViewsWithIds", 1, 2);
        put(2131624023, "ClickableItemBinding");
        put(2131624024, "TranslationContainerBinding", 2, "viewIndexMap", 1);
        put(2131624025, "PlayerPanelBindingImpl", 6, "VIEW_IDS", 1, 2, 3, 4, 5);
        put(2131624026, "PhotoPreviewBinding", 6, "sViewsWithIds", 1, 2, 3, 4, 5);
        put(2131624028, "VideoEditorBinding", 24, "sViewsWithIds", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23);
        put(2131624029, "MediaPlayerBinding");
        put(2131624108, "MediaCardBinding2");
        put(2131624111, "DialogButtonsBinding3");
        put(2131624112, "ThreeButtonBinding");
        put(2131624113, "DialogActionBinding");
        put(2131624115, "GuideStepBinding");
        put(2131624116, "LegendBindingImpl");
        put(2131624122, "ActionButtonBindingImpl", 2, "viewIds", 1);
        put(2131624131, "PlayRecordBindingImpl");
        put(2131624134, "EditTitleBindingImpl", 6, "VIEWS_WITH_IDS", 1, 2, 3, 4, 5);
        put(2131624135, "AdapterListBinding");
        put(2131624136, "ImageListBindingImpl");
        put(2131624139, "WheelPickerBinding", 6, "viewIdMap", 1, 2, 3, 4, 5);
        put(2131624142, "LiveStreamDialogBinding");
        put(2131624143, "WifiConnectBinding");
        put(2131624156, "AiSettingBinding");
        put(2131624159, "DialogueBinding2");
        put(2131624160, "DialogueGuideBinding");
        put(2131624161, "DialogueHistoryBinding2");
        put(2131624162, "DialogueHistoryDetailBinding");
        put(2131624163, "DialogueStartBinding2");
        put(2131624164, "FirmwareBinding2");
        put(2131624165, "FirmwareInfoBinding2");
        put(2131624166, "FirmwareResetBindingImpl", 3, "viewIds", 1, 2);
        put(2131624167, "FirmwareUpdateBinding2");
        put(2131624168, "GuideVideoBinding");
        put(2131624169, "GuideNavigationBinding");
        put(2131624170, "GuideOperatingFragmentBinding");
        put(2131624172, "GuideScanBinding");
        put(2131624174, "ScrollableDetailBinding", 12, "VIEWS_WITH_IDS", 3, 4, 5, 6, 7, 8, 9, 10, 11, 1, 2);
        put(2131624175, "RecyclerListBinding2", 3, "viewIndexMap", 1, 2);
        put(2131624176, "RecyclerListBindingImpl", 5, "VIEW_IDS", 1, 2, 3, 4);
        put(2131624177, "ListPanelBinding", 14, "sViewsWithIds", 11, 8, 9, 10, 1, 13, 2, 4, 12, 3, 5, 6, 7);
        put(2131624179, "StabilizeBinding");
        put(2131624181, "TranslationItemBinding");
        put(2131624182, "TranslationGuideBinding");
        put(2131624183, "TranslationHistoryBinding2");
        put(2131624184, "TranslationHistoryDetailBinding");
        put(2131624185, "TranslationStartFragmentBinding");
        put(2131624002, "ClickableRowBinding");
        put(2131624195, "AiTimbreItemBinding");
        put(2131624196, "TimbreItemBindingImpl");
        put(2131624197, "RadioItemBinding2");
        put(2131624199, "ImageTextBindingImpl");
        put(2131624200, "IconTextItemBinding");
        put(2131624202, "TranslationBindingImpl");
        put(2131624203, "DialogueMessageBindingImpl");
        put(2131624204, "DialogueMessageItemImpl");
        put(2131624205, "DialogueSessionItemBinding");
        put(2131624206, "TranslationSessionItemBindingImpl");
        put(2131624209, "MediaItemBinding3", 5, "viewIndexMap", 1, 2, 3, 4);
        put(2131624210, "ImagePairBindingImpl", 3, "VIEW_IDS", 1, 2);
        put(2131624212, "InspirationItemBindingImpl");
        put(2131624219, "ImageTextBinding4", 3, "sViewsWithIds", 1, 2);
        put(2131624223, "NotificationItemBinding2");
        put(2131624226, "CosplayItemBinding2");
        put(2131624227, "PrompterItemBinding", 8, "sViewsWithIds", 1, 4, 5, 6, 7);
        put(2131624228, "RecordItemBinding2");
        put(2131624229, "TranscriptionItemBinding2");
        put(2131624231, "StabilizeItemBinding");
        put(2131624232, "SelectionItemBindingImpl");
        put(2131624233, "KeepAliveItemBinding");
        put(2131624234, "KeepAliveSettingBinding");
        put(2131624236, "ChunkItemBindingImpl");
        put(2131624237, "TranslationMessageItemImpl");
        put(2131624238, "TranslationMessageBinding2");
        put(2131624239, "TranslationMessageBindingImpl");
        put(2131624242, "MediaCardBinding", 5, "viewIndexMap", 1, 2, 3, 4);
        put(2131624246, "ItemStatusBinding", 6, "viewIdMap", 1, 2, 3, 4, 5);
        put(2131624247, "WifiItemBinding");
        put(2131624250, "ExpandableSectionBinding");
        put(2131624253, "InspirationItemBinding3");
        put(2131624254, "TranslationItemBinding");
        put(2131624344, "PlayRecordMenuBinding");
        put(2131624358, "MediaDownloadItemBinding");
        put(2131624361, "CopyDialogBinding");
        put(2131624362, "StabilizeOptionBinding");
        put(2131623967, "SimpleActivityBindingImpl");
        put(2131623973, "DialogueBinding");
        put(2131623993, "IncludeViewBinding");
        put(2131624243, "ThreeItemBindingImpl");
        put(R.layout.image_editor, "ImageEditorBinding");
        put(R.layout.activity_play_record, "PlayRecordBinding2");
        put(R.layout.activity_settings_edit, "MemoryRecordEditBinding");
        put(R.layout.fragment_memory_list, "GallaLinBinding");
        put(R.layout.activity_media_library, "MainPageBinding", 15, "viewIdMap", 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 1, 14);
        put(R.layout.title_bar, "TitleBarLayoutBinding");
        put(R.layout.simple_dialog, "LiveStreamDialogBinding");
        put(2131623988, "LiveWifiBindingImpl");
        put(2131624000, "PreviewBindingImpl");
        put(2131624123, "PlainBindingImpl");
        put(2131624133, "ThreeTextBinding2Impl", 4, null, 1, 2, 3);
        put(2131624157, "ButtonRowBindingImpl", 3, null, 1, 2, 0);
        put(2131624220, "TripleTextBindingImpl", 4, null, 1, 2, 3);
        put(R.layout.content_linear, "StatusBinding2", 3, "VIEW_IDS", 2, 1);
        // The AI memory screens host their fragments as fragment_host does.
        put(R.layout.activity_ai_memory, "FragmentHostBindingImpl", 2, null, 1);
        put(R.layout.activity_memory_detail, "FragmentHostBindingImpl", 2, null, 1);
        put(R.layout.fragment_check, "PlainBindingImpl");
        // The home tab (HomeFragment) binds home_media through MediaHomeBinding.
        put(2131624171, "MediaHomeBinding");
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
