package app.databinding;

import android.view.View;

import app.binding3.DataBinderMapper;
import app.binding3.ViewDataBinding;

/** The bindings' mapper: makes the binding of each of their layouts over its inflated root. */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(View view, int layoutId) {
        switch (layoutId) {
            case 2131623970:
                return new DeviceBindGuideBinding2(view);
            case 2131623972:
                return new DeviceRecoveryBinding(view);
            case 2131623981:
                return new InspirationListBindingImpl(view);
            case 2131623982:
                return new InspirationSelectBinding(view);
            case 2131623983:
                return new InspirationPreviewBinding(view);
            case 2131623984:
                return new InspirationImageBinding(view);
            case 2131623985:
                return new MediaListItemBinding(view);
            case 2131623986:
                return new LiveConnectBinding2(view);
            case 2131623987:
                return new LiveStreamBinding2(view);
            case 2131623989:
                return new GuideBindingImpl(view);
            case 2131623990:
                return new MainActivityBinding(view);
            case 2131623994:
                return new NavigationGuideBinding(view);
            case 2131623995:
                return new NavigationMainBindingImpl(view);
            case 2131623996:
                return new NavigationSearchActivityBinding(view);
            case 2131623998:
                return new NotificationActivityBinding(view);
            case 2131624011:
                return new SettingAiBinding2(view);
            case 2131624014:
                return new CameraSettingBinding(view);
            case 2131624019:
                return new SettingOtherBinding(view);
            case 2131624020:
                return new SimultaneousDetailBindingImpl(view);
            case 2131624023:
                return new ClickableItemBinding(view);
            case 2131624029:
                return new MediaPlayerBinding(view);
            case 2131624108:
                return new MediaCardBinding2(view);
            case 2131624112:
                return new ThreeButtonBinding(view);
            case 2131624113:
                return new DialogActionBinding(view);
            case 2131624115:
                return new GuideStepBinding(view);
            case 2131624116:
                return new LegendBindingImpl(view);
            case 2131624131:
                return new PlayRecordBindingImpl(view);
            case 2131624135:
                return new AdapterListBinding(view);
            case 2131624136:
                return new ImageListBindingImpl(view);
            case 2131624142:
                return new LiveStreamDialogBinding(view);
            case 2131624143:
                return new WifiConnectBinding(view);
            case 2131624156:
                return new AiSettingBinding(view);
            case 2131624159:
                return new DialogueBinding2(view);
            case 2131624160:
                return new DialogueGuideBinding(view);
            case 2131624161:
                return new DialogueHistoryBinding2(view);
            case 2131624162:
                return new DialogueHistoryDetailBinding(view);
            case 2131624163:
                return new DialogueStartBinding2(view);
            case 2131624164:
                return new FirmwareBinding2(view);
            case 2131624165:
                return new FirmwareInfoBinding2(view);
            case 2131624167:
                return new FirmwareUpdateBinding2(view);
            case 2131624168:
                return new GuideVideoBinding(view);
            case 2131624169:
                return new GuideNavigationBinding(view);
            case 2131624170:
                return new GuideOperatingFragmentBinding(view);
            case 2131624172:
                return new GuideScanBinding(view);
            case 2131624179:
                return new StabilizeBinding(view);
            case 2131624182:
                return new TranslationGuideBinding(view);
            case 2131624183:
                return new TranslationHistoryBinding2(view);
            case 2131624185:
                return new TranslationStartFragmentBinding(view);
            case 2131624195:
                return new AiTimbreItemBinding(view);
            case 2131624196:
                return new TimbreItemBindingImpl(view);
            case 2131624197:
                return new RadioItemBinding2(view);
            case 2131624199:
                return new ImageTextBindingImpl(view);
            case 2131624200:
                return new IconTextItemBinding(view);
            case 2131624202:
                return new TranslationBindingImpl(view);
            case 2131624203:
                return new DialogueMessageBindingImpl(view);
            case 2131624204:
                return new DialogueMessageItemImpl(view);
            case 2131624205:
                return new DialogueSessionItemBinding(view);
            case 2131624206:
                return new TranslationSessionItemBindingImpl(view);
            case 2131624212:
                return new InspirationItemBindingImpl(view);
            case 2131624223:
                return new NotificationItemBinding2(view);
            case 2131624226:
                return new CosplayItemBinding2(view);
            case 2131624228:
                return new RecordItemBinding2(view);
            case 2131624229:
                return new TranscriptionItemBinding2(view);
            case 2131624231:
                return new StabilizeItemBinding(view);
            case 2131624232:
                return new SelectionItemBindingImpl(view);
            case 2131624233:
                return new KeepAliveItemBinding(view);
            case 2131624234:
                return new KeepAliveSettingBinding(view);
            case 2131624236:
                return new ChunkItemBindingImpl(view);
            case 2131624237:
                return new TranslationMessageItemImpl(view);
            case 2131624238:
                return new TranslationMessageBinding2(view);
            case 2131624239:
                return new TranslationMessageBindingImpl(view);
            case 2131624247:
                return new WifiItemBinding(view);
            case 2131624250:
                return new ExpandableSectionBinding(view);
            case 2131624253:
                return new InspirationItemBinding3(view);
            case 2131624254:
                return new TranslationItemBinding(view);
            case 2131624344:
                return new PlayRecordMenuBinding(view);
            case 2131624358:
                return new MediaDownloadItemBinding(view);
            case 2131624361:
                return new CopyDialogBinding(view);
            case 2131624362:
                return new StabilizeOptionBinding(view);
            case 2131623971: {
                Object[] b = ViewDataBinding.mapBindings(view, 2, null, null);
                return new FragmentHostBindingImpl(null, view, (androidx.fragment.app.FragmentContainerView) b[1]);
            }
            case 2131623979: {
                Object[] b = ViewDataBinding.mapBindings(view, 2, null, SimpleTextBinding2.sViewsWithIds);
                return new SimpleTextBinding2(null, view, (android.widget.TextView) b[1]);
            }
            case 2131623991: {
                Object[] b = ViewDataBinding.mapBindings(view, 7, null, MediaDownloadBinding3.sViewsWithIds);
                return new MediaDownloadBinding3(null, view, (com.dravelio.glasses.home.media.ui.widget.MediaDownloadView) b[1], (androidx.recyclerview.widget.RecyclerView) b[2], (android.widget.TextView) b[3], (android.widget.TextView) b[4], (android.widget.TextView) b[5], (android.widget.TextView) b[6]);
            }
            case 2131623992: {
                Object[] b = ViewDataBinding.mapBindings(view, 4, null, GuideOperatingPagerBinding.sViewsWithIds);
                return new GuideOperatingPagerBinding(null, view, (android.widget.LinearLayout) b[1], (android.widget.TextView) b[2], (com.dravelio.glasses.common.view.CustomViewPagerView) b[3]);
            }
            case 2131624001: {
                Object[] b = ViewDataBinding.mapBindings(view, 22, null, ZalvalixBinding.VIEW_IDS);
                return new ZalvalixBinding(null, view, (android.widget.TextView) b[1], (android.widget.TextView) b[2], (android.widget.LinearLayout) b[3], (android.widget.LinearLayout) b[4], (android.widget.ImageView) b[5], (android.widget.ImageView) b[6], (android.widget.LinearLayout) b[10], (com.airbnb.lottie.LottieAnimationView) b[11], (android.widget.ScrollView) b[12], (android.widget.SeekBar) b[13], (android.widget.FrameLayout) b[14], (android.widget.TextView) b[15], (android.widget.TextView) b[16], (android.widget.TextView) b[17], (com.dravelio.glasses.audio.zalvalix.ui.widget.HighlightTextView) b[18], (android.widget.TextView) b[19], (android.widget.TextView) b[20], (android.widget.TextView) b[21]);
            }
            case 2131624003: {
                Object[] b = ViewDataBinding.mapBindings(view, 16, null, SettingsBinding3.mViewsWithIds);
                return new SettingsBinding3(null, view, (android.widget.LinearLayout) b[1], (android.widget.TextView) b[2], (android.widget.TextView) b[3], (android.widget.TextView) b[4], (android.widget.LinearLayout) b[5], (android.widget.ImageView) b[6], (android.widget.ImageView) b[7], (android.widget.ImageView) b[8], (androidx.recyclerview.widget.RecyclerView) b[9], (androidx.constraintlayout.widget.ConstraintLayout) b[10], (androidx.constraintlayout.widget.ConstraintLayout) b[11], (android.widget.TextView) b[12], (android.widget.TextView) b[14], (android.widget.TextView) b[15]);
            }
            case 2131624004: {
                Object[] b = ViewDataBinding.mapBindings(view, 15, null, RecordItemBinding3.sViewsWithIds);
                return new RecordItemBinding3(null, view, (android.widget.ImageView) b[1], (android.widget.ImageView) b[2], (android.widget.ImageView) b[3], (android.widget.LinearLayout) b[4], (com.dravelio.glasses.home.media.ui.widget.MediaDownloadView) b[5], (androidx.recyclerview.widget.RecyclerView) b[6], (android.widget.TextView) b[7], (android.widget.TextView) b[8], (android.widget.TextView) b[9], (android.widget.TextView) b[10], (android.widget.TextView) b[11], (android.widget.TextView) b[12], (android.widget.TextView) b[13], (android.widget.TextView) b[14]);
            }
            case 2131624007: {
                Object[] b = ViewDataBinding.mapBindings(view, 3, null, FragmentHostBinding4.viewIdMap);
                return new FragmentHostBinding4(null, view, (androidx.fragment.app.FragmentContainerView) b[1], (android.widget.TextView) b[2]);
            }
            case 2131624008: {
                Object[] b = ViewDataBinding.mapBindings(view, 3, null, FragmentContainerBinding.sViewsWithIds);
                return new FragmentContainerBinding(null, view, (androidx.fragment.app.FragmentContainerView) b[1], (android.widget.TextView) b[2]);
            }
            case 2131624009: {
                Object[] b = ViewDataBinding.mapBindings(view, 4, null, FragmentDialogueBinding.viewIdMap);
                return new FragmentDialogueBinding(null, view, (androidx.fragment.app.FragmentContainerView) b[1], (android.widget.RelativeLayout) b[2], (android.widget.TextView) b[3]);
            }
            case 2131624012: {
                Object[] b = ViewDataBinding.mapBindings(view, 3, null, ListBinding.sViewsWithIds);
                return new ListBinding(null, view, (androidx.recyclerview.widget.RecyclerView) b[1], PanelBinding.bind((View) b[2]));
            }
            case 2131624013: {
                Object[] b = ViewDataBinding.mapBindings(view, 7, null, AiTimbreSettingBinding.sViewsWithIds);
                return new AiTimbreSettingBinding(null, view, (android.widget.TextView) b[1], (android.widget.LinearLayout) b[2], (android.widget.LinearLayout) b[3], (com.airbnb.lottie.LottieAnimationView) b[4], (com.dravelio.base.widget.WrapContentRecyclerView) b[5], null);
            }
            case 2131624015: {
                Object[] b = ViewDataBinding.mapBindings(view, 3, null, RecyclerBindingImpl.viewIds);
                return new RecyclerBindingImpl(null, view, (com.dravelio.base.widget.WrapContentRecyclerView) b[1], PanelBinding.bind((View) b[2]));
            }
            case 2131624017: {
                Object[] b = ViewDataBinding.mapBindings(view, 3, null, WebPageBinding.sViewsWithIds);
                return new WebPageBinding(null, view, (com.hjq.bar.TitleBar) b[1], (android.webkit.WebView) b[2]);
            }
            case 2131624018: {
                Object[] b = ViewDataBinding.mapBindings(view, 2, null, null);
                return new FragmentHostBinding2(null, view, (androidx.fragment.app.FragmentContainerView) b[1]);
            }
            case 2131624022: {
                Object[] b = ViewDataBinding.mapBindings(view, 3, null, SparseViewBinding.sViewsWithIds);
                return new SparseViewBinding(null, view, (androidx.constraintlayout.widget.ConstraintLayout) b[1], (android.widget.TextView) b[2]);
            }
            case 2131624024: {
                Object[] b = ViewDataBinding.mapBindings(view, 2, null, TranslationContainerBinding.viewIndexMap);
                return new TranslationContainerBinding(null, view, (androidx.fragment.app.FragmentContainerView) b[1]);
            }
            case 2131624025: {
                Object[] b = ViewDataBinding.mapBindings(view, 6, null, PlayerPanelBindingImpl.VIEW_IDS);
                return new PlayerPanelBindingImpl(null, view, (android.widget.TextView) b[1], (com.google.android.material.button.MaterialButton) b[2], (View) b[3], (View) b[4], (androidx.media3.ui.PlayerView) b[5]);
            }
            case 2131624026: {
                Object[] b = ViewDataBinding.mapBindings(view, 6, null, PhotoPreviewBinding.sViewsWithIds);
                return new PhotoPreviewBinding(null, view, (android.widget.Button) b[1], (com.github.chrisbanes.photoview.PhotoView) b[2], (android.widget.TextView) b[3], (android.widget.TextView) b[4], (android.widget.TextView) b[5]);
            }
            case 2131624028: {
                Object[] b = ViewDataBinding.mapBindings(view, 24, null, VideoEditorBinding.sViewsWithIds);
                return new VideoEditorBinding(null, view, (com.google.android.material.button.MaterialButton) b[1], (android.widget.ImageView) b[2], (android.widget.ImageView) b[3], (android.widget.FrameLayout) b[4], (androidx.constraintlayout.widget.ConstraintLayout) b[5], (android.widget.FrameLayout) b[6], (android.widget.FrameLayout) b[7], (android.widget.FrameLayout) b[8], (android.widget.FrameLayout) b[9], (android.widget.LinearLayout) b[10], (com.airbnb.lottie.LottieAnimationView) b[11], (com.airbnb.lottie.LottieAnimationView) b[12], (androidx.recyclerview.widget.RecyclerView) b[13], (androidx.recyclerview.widget.RecyclerView) b[14], (android.widget.SeekBar) b[15], (android.widget.SeekBar) b[16], (com.google.android.material.tabs.TabLayout) b[17], (android.view.TextureView) b[18], (android.widget.TextView) b[19], (android.widget.TextView) b[20], (android.widget.TextView) b[21], (android.widget.TextView) b[22], (View) b[23]);
            }
            case 2131624122: {
                Object[] b = ViewDataBinding.mapBindings(view, 2, null, ActionButtonBindingImpl.viewIds);
                return new ActionButtonBindingImpl(null, view, (android.widget.Button) b[1]);
            }
            case 2131624134: {
                Object[] b = ViewDataBinding.mapBindings(view, 6, null, EditTitleBindingImpl.VIEWS_WITH_IDS);
                return new EditTitleBindingImpl(null, view, (android.widget.TextView) b[1], (android.widget.TextView) b[2], (android.widget.EditText) b[3], (android.widget.ImageView) b[4], (android.widget.TextView) b[5]);
            }
            case 2131624139: {
                Object[] b = ViewDataBinding.mapBindings(view, 6, null, WheelPickerBinding.viewIdMap);
                return new WheelPickerBinding(null, view, (android.widget.ImageView) b[1], (android.widget.LinearLayout) b[2], (com.dravelio.base.widget.wheelpicker.WheelPicker) b[3], (com.dravelio.base.widget.wheelpicker.WheelPicker) b[4], (android.widget.TextView) b[5]);
            }
            case 2131624166: {
                Object[] b = ViewDataBinding.mapBindings(view, 3, null, FirmwareResetBindingImpl.viewIds);
                return new FirmwareResetBindingImpl(null, view, PanelBinding.bind((View) b[1]), (android.widget.TextView) b[2]);
            }
            case 2131624174: {
                Object[] b = ViewDataBinding.mapBindings(view, 12, null, ScrollableDetailBinding.VIEWS_WITH_IDS);
                return new ScrollableDetailBinding(null, view, (android.widget.ImageView) b[3], (com.dravelio.glasses.widget.HandoffScrollView) b[4], (com.dravelio.glasses.widget.HandoffScrollView) b[5], (android.widget.TextView) b[6], (android.widget.TextView) b[7], (android.widget.TextView) b[8], (android.widget.TextView) b[9], (android.widget.TextView) b[10], (android.widget.TextView) b[11]);
            }
            case 2131624175: {
                Object[] b = ViewDataBinding.mapBindings(view, 3, null, RecyclerListBinding2.viewIndexMap);
                return new RecyclerListBinding2(null, view, (com.dravelio.base.widget.WrapContentRecyclerView) b[1], PanelBinding.bind((View) b[2]));
            }
            case 2131624176: {
                Object[] b = ViewDataBinding.mapBindings(view, 5, null, RecyclerListBindingImpl.VIEW_IDS);
                return new RecyclerListBindingImpl(null, view, (com.dravelio.base.widget.WrapContentRecyclerView) b[1], PanelBinding.bind((View) b[2]), (android.widget.TextView) b[3], (android.widget.TextView) b[4]);
            }
            case 2131624177: {
                Object[] b = ViewDataBinding.mapBindings(view, 13, null, ListPanelBinding.sViewsWithIds);
                return new ListPanelBinding(null, view, (android.widget.LinearLayout) b[1], (android.widget.TextView) b[2], (android.widget.TextView) b[3], (androidx.recyclerview.widget.RecyclerView) b[4], (android.widget.TextView) b[5], (android.widget.TextView) b[8], (android.widget.TextView) b[9], (android.widget.TextView) b[10], (android.widget.TextView) b[11], (android.widget.TextView) b[12]);
            }
            case 2131624209: {
                Object[] b = ViewDataBinding.mapBindings(view, 5, null, MediaItemBinding3.viewIndexMap);
                return new MediaItemBinding3(null, view, (androidx.appcompat.widget.AppCompatImageView) b[1], (androidx.appcompat.widget.AppCompatImageView) b[2], (View) b[3], (android.widget.TextView) b[4]);
            }
            case 2131624210: {
                Object[] b = ViewDataBinding.mapBindings(view, 3, null, ImagePairBindingImpl.VIEW_IDS);
                return new ImagePairBindingImpl(null, view, (androidx.appcompat.widget.AppCompatImageView) b[1], (androidx.appcompat.widget.AppCompatImageView) b[2]);
            }
            case 2131624219: {
                Object[] b = ViewDataBinding.mapBindings(view, 3, null, ImageTextBinding4.sViewsWithIds);
                return new ImageTextBinding4(null, view, (android.widget.ImageView) b[1], (android.widget.TextView) b[2]);
            }
            case 2131624227: {
                Object[] b = ViewDataBinding.mapBindings(view, 8, null, PrompterItemBinding.sViewsWithIds);
                return new PrompterItemBinding(null, view, (android.widget.ImageView) b[1], (android.widget.ImageView) b[4], (android.widget.LinearLayout) b[5], (android.widget.TextView) b[6], (android.widget.TextView) b[7]);
            }
            case 2131624242: {
                Object[] b = ViewDataBinding.mapBindings(view, 5, null, MediaCardBinding.viewIndexMap);
                return new MediaCardBinding(null, view, (android.widget.ImageView) b[1], (android.widget.ImageView) b[2], (View) b[3], (android.widget.TextView) b[4]);
            }
            case 2131624246: {
                Object[] b = ViewDataBinding.mapBindings(view, 6, null, ItemStatusBinding.viewIdMap);
                return new ItemStatusBinding(null, view, (android.widget.ImageView) b[1], (android.widget.ImageView) b[2], (View) b[3], (android.widget.TextView) b[4], (android.widget.TextView) b[5]);
            }
            default:
                return null;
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
}
