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
