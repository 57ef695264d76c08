/*
 * Routes every LiveData change on the home screen through one Observer class, choosing a branch by
 * a case id fixed at construction. Each branch casts the emitted value to the type its source
 * carries, then writes the result into the HomeFragment's fields, adapters, preferences or
 * dialogs. All branches share the fragment as mutable state. Device-configuration updates persist
 * feature switches and AI settings and rebuild the feature cards. Download events are logged with
 * throttling and can open retry, permission or error dialogs. The id must match what the observed
 * source emits, or the cast throws ClassCastException.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import app.audio.record.ActionDispatcher;
import app.assistant.VoiceCommand;
import app.binding.AiConfigHelper;
import app.binding.AiConfigHolder;
import app.binding.BindStatus;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.bluetooth.BtConnectionRegistry;
import app.bluetooth.state.ProfileSnapshot;
import app.dialog.DialogAction;
import app.feature.BannerInfo;
import app.feature.FeatureFlags;
import app.feature.FeatureInfo;
import app.log.AppLog;
import com.dravelio.glasses.R;
import logutil.LogHelper;
import androidx.core.content.ContextCompat;
import app.prefs2.PrefsHolder;
import app.enhance.StateNames;
import app.status.StatusHolder;
import app.task.AiConfig;
import app.translation.config.BindingStatus;
import enums.ActionKind;
import app.util3.AlertDialogBuilder;
import app.util4.ImageCropUtil;
import com.dravelio.base.db.bean.DeviceBanner;
import com.dravelio.base.db.bean.DeviceConfig;
import com.dravelio.glasses.ai.AIManager;
import com.dravelio.glasses.conn.bean.CRPMediaFileInfo;
import com.dravelio.glasses.conn.protos.BatteryInfo;
import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.glasses.home.media.MediaFeatureState;
import com.dravelio.glasses.permission.CalendarPermissionActivity;
import media.download.DownloadHolder;
import media.download.MediaDownloadEvent;
import media.download.NewMediaFileEvent;
import view.BaseListAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps no state besides the id and the fragment. All effects land on the fragment or on the
 * static holders it calls, so two observers built with the same fragment write to the same fields.
 */
public final class HomeFragmentObserver implements Observer {
    /**
     * Picks the branch in onChanged. Ids 0 through 19 have their own branch, and any other value
     * falls to the battery branch.
     */
    public final int case_id;

    public final HomeFragment homeFragment;

    /**
     * Both fields are final, so a given instance always handles one kind of value for one
     * fragment.
     */
    public HomeFragmentObserver(HomeFragment fragment, int id) {
        this.case_id = id;
        this.homeFragment = fragment;
    }

    /**
     * Branches that unbox or dereference the value without a null check throw NullPointerException
     * on null. This covers ids 6, 9, 11, 12, 13, 14 and 15.
     */
    @Override
    public final void onChanged(Object obj) {
        String str;
        switch (this.case_id) {
            // The value itself is ignored here and in the other branches that only call
            // updateObdaVikAll. Any emission triggers the same full refresh.
            case 0:
                ProfileSnapshot profileSnapshot = (ProfileSnapshot) obj;
                this.homeFragment.updateObdaVikAll();
                return;
            case 1:
                Integer num = (Integer) obj;
                this.homeFragment.updateObdaVikAll();
                return;
            case 2:
                Boolean isAppReady = (Boolean) obj;
                HomeFragment homeFragment = this.homeFragment;
                // Null counts as not ready, the same as false.
                if (!Boolean.TRUE.equals(isAppReady)) {
                    // Removing the pending cooldown and delayed-hide callbacks keeps them from
                    // firing after readiness is lost. Resetting captureAction and the two starting
                    // flags before the refresh calls lets those calls see a cleared capture state.
                    Handler mainHandler = homeFragment.uiHandler;
                    mainHandler.removeCallbacks(homeFragment.captureCooldownTask);
                    mainHandler.removeCallbacks(homeFragment.hideDelayedTask);
                    homeFragment.captureAction = 1;
                    homeFragment.videoStarting = false;
                    homeFragment.audioStarting = false;
                }
                // These four refreshes run on every emission, whether ready or not.
                homeFragment.updateConnectState();
                homeFragment.updateObdaVikAll();
                homeFragment.updateCardVisibility();
                homeFragment.refreshControlState();
                return;
            case 3:
                BindingStatus bindingStatus = (BindingStatus) obj;
                this.homeFragment.updateObdaVikAll();
                return;
            case 4:
                // The store's pair attempt generation (an Integer): only the change matters.
                this.homeFragment.updateObdaVikAll();
                return;
            case 5:
                Boolean inPhoneCall = (Boolean) obj;
                HomeFragment homeFragment2 = this.homeFragment;
                // The flag set here is later read by HomeFragment.isCardVisible during
                // feature-card rebuilds. Null is treated as not in a call.
                homeFragment2.arRecordingBusy = Boolean.TRUE.equals(inPhoneCall);
                AppLog.logDebug("HomeFragment", "phone call state changed, inPhoneCall=" + homeFragment2.arRecordingBusy);
                homeFragment2.updateCardVisibility();
                homeFragment2.refreshControlState();
                return;
            case 6:
                Integer num2 = (Integer) obj;
                // Unboxing throws NullPointerException if the source emits null.
                this.homeFragment.updateBtStateUi(num2.intValue());
                return;
            case 7:
                String previewName = (String) obj;
                HomeFragment homeFragment3 = this.homeFragment;
                AppLog.logDebug("HomeFragment", "devicePreview onChanged: " + previewName);
                // Null or empty names become "", so previewText is never null when
                // updateDeviceNameText reads it.
                if (!TextUtils.isEmpty(previewName)) {
                    str = previewName;
                } else {
                    str = "";
                }
                homeFragment3.previewText = str;
                homeFragment3.updateDeviceNameText();
                return;
            case 8:
                List items = (List) obj;
                HomeFragment HomeFragment2 = this.homeFragment;
                // A null list counts as size 0. The gallery button then hides, and the null list
                // itself is still handed to submitList.
                int nullableSize = items == null ? 0 : items.size();
                AppLog.logDebug("HomeFragment", "previewMediaItems onChanged: " + nullableSize);
                HomeFragment2.uiState.galleryButtonVisible.set(nullableSize > 0);
                HomeFragment2.previewAdapterController.submitList(items, null);
                // With no items, the preview is cleared, and ActionTask 0 is posted to the
                // download view's queue to run after this callback returns.
                if (nullableSize == 0) {
                    HomeFragment2.clearMediaPreview();
                    HomeFragment2.mediaDownloadView.post(new app.home.ActionTask(HomeFragment2, 0));
                    return;
                }
                return;
            case 9:
                Boolean permissionDenied = (Boolean) obj;
                HomeFragment homeFrag = this.homeFragment;
                // Only true opens the dialog; false does nothing.
                if (permissionDenied.booleanValue()) {
                    Context context = homeFrag.requireContext();
                    AlertDialogBuilder builder = new AlertDialogBuilder(context);
                    builder.title = homeFrag.getString(R.string.delete_confirm_title);
                    builder.cancelable = true;
                    // The button labelled dialog_cancel gets DialogAction(1), and the button
                    // labelled action_ok gets HomeClickListener 3, paired exactly as written.
                    builder.setPositiveButton(R.string.dialog_cancel, new DialogAction(1));
                    builder.setNegativeButton(R.string.action_ok, new app.home.HomeClickListener(homeFrag, 3));
                    builder.show();
                    return;
                }
                return;
            case 10:
                BindStatus bindStatus = (BindStatus) obj;
                // Only the connection state is refreshed for bind status changes; card visibility
                // and controls are left as they are.
                this.homeFragment.updateConnectState();
                return;
            case 11:
                Boolean showRetry = (Boolean) obj;
                HomeFragment retryFrag = this.homeFragment;
                // The retry dialog opens on true; false is ignored, so this branch never closes an
                // open dialog.
                if (showRetry.booleanValue()) {
                    retryFrag.showRetryDialog();
                    return;
                }
                return;
            case 12:
                Boolean showCancel = (Boolean) obj;
                androidx.fragment.app.Fragment fragment = this.homeFragment;
                // Shows a one-button cancelable notice titled with the low-storage string, whose
                // button runs DialogAction(1).
                if (showCancel.booleanValue()) {
                    String cancelMsg = fragment.getString(R.string.record_storage_low);
                    Context ctx = fragment.requireContext();
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(ctx);
                    dialogBuilder.title = cancelMsg;
                    dialogBuilder.cancelable = true;
                    dialogBuilder.setNeutralButton(R.string.action_ok, new DialogAction(1));
                    dialogBuilder.show();
                    return;
                }
                return;
            case 13:
                Boolean grantPermission = (Boolean) obj;
                HomeFragment permFrag = this.homeFragment;
                // Uses the same permission request, code 5 with ActionTask 4, as the download
                // error branch further down.
                if (grantPermission.booleanValue()) {
                    permFrag.requestPermission(5, new app.home.ActionTask(permFrag, 4));
                    return;
                }
                return;
            case 14:
                DeviceConfig deviceConfig = (DeviceConfig) obj;
                HomeFragment configFrag = this.homeFragment;
                AppLog.logDebug("HomeFragment", "deviceConfig onChanged: " + deviceConfig.getFeature());
                
                // Display settings apply only while connected and the configured device type matches
                boolean isBoundAndConnected = Boolean.TRUE.equals(configFrag.uiState.bonded.mValue);
                String boundDeviceType = DeviceCache.getDeviceType();
                
                // Display settings are skipped when the firmware type is empty or differs from the
                // cached device type. For example, a config whose firmware type is not the cached
                // type leaves the name, hint and video untouched.
                if (isBoundAndConnected && !TextUtils.isEmpty(deviceConfig.getFirmwareType()) && TextUtils.equals(deviceConfig.getFirmwareType(), boundDeviceType)) {
                    configFrag.deviceBondedCache = true;
                    String videoUrl = deviceConfig.getDisplayVideo();
                    // A URL of only spaces counts as no video. For example, "  " sets the flag
                    // false.
                    configFrag.deviceChangeFlag = !TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(videoUrl.trim());
                    // XOR with true negates the flag, so the hint shows exactly when there is no
                    // display video.
                    configFrag.uiState.hint.set(configFrag.deviceChangeFlag ^ true);
                    configFrag.updateDeviceNameText();
                    configFrag.updateDisplayVideo(videoUrl);
                }
                
                String features = deviceConfig.getFeature();
                List featureItems;
                
                // An empty feature string yields two default cards, types 1 and 4. None of the
                // preference, AI-config or energy-independent feature updates in the else branch
                // run, so earlier stored switches stay as they were.
                if (TextUtils.isEmpty(features)) {
                    featureItems = new ArrayList();
                    featureItems.add(new FeatureInfo(1));
                    featureItems.add(new FeatureInfo(4));
                    AppLog.logInfoDefault("add local feature data size = " + featureItems.size());
                } else {
                    // The checks below test substrings of the raw feature text before any JSON
                    // parsing. They therefore run and persist even if parsing fails later.
                    boolean enableWearDetection = features.contains("wear_detection");
                    AppLog.logInfoDefault("home feature isEnableWearDetection = " + enableWearDetection);
                    PrefsHolder.prefs.putBoolean("device_enable_wear_detection", enableWearDetection);
                    // This is posted after each preference write so listeners of deviceLock see
                    // the new value; it is posted again after the volume write.
                    DeviceCache.deviceLock.postValue(Boolean.TRUE);
                    
                    boolean enableDeviceVolume = features.contains("alarm_volume_control");
                    AppLog.logInfoDefault("home feature isEnableDeviceVolume = " + enableDeviceVolume);
                    PrefsHolder.prefs.putBoolean("server_open_device_volume", enableDeviceVolume);
                    DeviceCache.deviceLock.postValue(Boolean.TRUE);
                    if (enableDeviceVolume) {
                        AppLog.logInfoDefault("home feature enableDeviceVolume, start queryDeviceVolume !!!");
                        // The volume is queried from the device only when the feature is on;
                        // turning it off only stores false.
                        BtConnectionRegistry.aiModule.queryDeviceVolume();
                    }
                    
                    boolean enableDeviceVideoRatio = features.contains("video_aspect_ratio");
                    AppLog.logInfoDefault("home feature isEnableDeviceVideoRatio = " + enableDeviceVideoRatio);
                    PrefsHolder.prefs.putBoolean("server_open_video_radio", enableDeviceVideoRatio);
                    DeviceCache.videoFlag.postValue(Boolean.TRUE);
                    if (enableDeviceVideoRatio) {
                        AppLog.logInfoDefault("home feature isEnableDeviceVideoRatio, start queryCameraOrientation !!!");
                        // As with volume, the camera orientation query runs only when the ratio
                        // feature is enabled.
                        BtConnectionRegistry.aiModule.queryCameraOrientation();
                    }
                    
                    boolean enableDeviceCamera1200w = features.contains("camera_1200w");
                    AppLog.logInfoDefault("home feature isEnableDeviceCamera1200w = " + enableDeviceCamera1200w);
                    PrefsHolder.prefs.putBoolean("device_camera_1200w", enableDeviceCamera1200w);
                    
                    boolean enableDeviceUninterruptible = features.contains("is_uninterruptible");
                    AppLog.logInfoDefault("home feature isEnableUninterruptible = " + enableDeviceUninterruptible);
                    String[] deviceRequirement = AiConfigHelper.localVoiceFirmwares;
                    AiConfig config = AiConfigHelper.getConfig();
                    AppLog.logInfoDefault("AIConfigHelper, aiConfig isUninterruptible current value = " + config.enabled + "; update value = " + enableDeviceUninterruptible);
                    // The enabled field of AiConfig carries the uninterruptible flag and is saved
                    // at once. The reflective block below starts from a fresh getConfig that
                    // includes this change.
                    config.enabled = enableDeviceUninterruptible;
                    AiConfigHelper.saveConfig(config);
                    
                    // The reply mode is sent to the glasses only while the BLE session is ready;
                    // otherwise it is only persisted.
                    if (BleSessionHolder.session.isSessionReady()) {
                        AIManager.getInstance().sendAiReplyMode(enableDeviceUninterruptible);
                    }
                    
                    boolean enableDeviceMemory = features.contains("ai_memory");
                    // isEnable is the inverse of the memory flag and only feeds the log line. True
                    // means the memory command will be added to the disabled list.
                    boolean isEnable = !enableDeviceMemory;
                    AppLog.logInfoDefault("home feature isDisableGallaLin = " + isEnable);
                    
                    VoiceCommand commandType = VoiceCommand.MEMORY_TEXT;
                    String memoryText = (String) AiConfigHelper.memoryNames.get(commandType);
                    // The labelled block lets any lookup or reflection failure skip just the
                    // disabled-command update, while the remaining feature handling still runs.
                    updateDisabledCommand:
                    if (TextUtils.isEmpty(memoryText)) {
                        AppLog.logWarnDefault("AIConfigHelper, updateDisabledCommand unsupported commandType = " + commandType);
                    } else {
                        config = AiConfigHelper.getConfig();
                        // The disabled-command accessors only exist on some SDK versions
                        Method setter;
                        String current;
                        try {
                            // Both accessors are looked up before any change. A missing method
                            // skips quietly; any other failure, including one thrown by the
                            // getter, is logged and skips too.
                            Method getter = AiConfig.class.getMethod("getDisabledCommands", new Class[0]);
                            setter = AiConfig.class.getMethod("setDisabledCommands", new Class[]{String.class});
                            current = (String) getter.invoke(config, new Object[0]);
                        } catch (NoSuchMethodException e) {
                            AppLog.logMessage("AIConfigHelper, disabled commands unsupported by current SDK");
                            break updateDisabledCommand;
                        } catch (Exception e) {
                            AppLog.logTrace("AIConfigHelper, query disabled commands failed: " + e.getMessage());
                            break updateDisabledCommand;
                        }
                        // LinkedHashSet keeps the stored order and drops repeats and blanks. For
                        // example, "a, b,,a" becomes {a, b}, and adding the memory text appends it
                        // at the end only if it is absent.
                        Set disabledCommands = new LinkedHashSet();
                        if (!TextUtils.isEmpty(current)) {
                            for (String cmd : current.split(",")) {
                                cmd = cmd.trim();
                                if (!TextUtils.isEmpty(cmd)) {
                                    disabledCommands.add(cmd);
                                }
                            }
                        }
                        
                        if (!enableDeviceMemory) {
                            disabledCommands.add(memoryText);
                        } else {
                            disabledCommands.remove(memoryText);
                        }
                        
                        // With the example set plus a memory text m, the stored value becomes
                        // "a,b,m". An empty set joins to "".
                        String updated = TextUtils.join(",", disabledCommands);
                        try {
                            setter.invoke(config, updated);
                        } catch (Exception e) {
                            AppLog.logTrace("AIConfigHelper, update disabled commands failed: " + e.getMessage());
                            break updateDisabledCommand;
                        }
                        AppLog.logInfoDefault("AIConfigHelper, updateDisabledCommand commandType = " + commandType + "; isAdd = " + isEnable + "; current value = " + current + "; update value = " + updated);
                        // The config is saved only after the setter succeeds, so a failed update
                        // leaves the stored value unchanged.
                        AiConfigHelper.saveConfig(config);
                    }
                    
                    boolean enableAiLoadingVoice = features.contains("ai_thinking_voice");
                    AiConfigHelper helper = AiConfigHolder.instance;
                    // serverConfigured is set before onVoiceLoadingResult runs, so that call runs
                    // with the value just received.
                    helper.serverConfigured = enableAiLoadingVoice;
                    AppLog.logInfoDefault("AIConfigHelper, ai_loading_voice event = SERVER_CONFIG_RECEIVED, configured=" + enableAiLoadingVoice);
                    helper.onVoiceLoadingResult(DeviceCache.getDeviceType());
                    
                    try {
                        // A malformed feature array leaves featureItems null. The preference and
                        // AI-config writes above have already happened by then.
                        JSONArray featureList = new JSONArray(features);
                        HashMap featureMap = new HashMap();
                        
                        for (int i = 0; i < featureList.length(); i++) {
                            String featureStr = featureList.getString(i);
                            // Each server entry is compared against the name of each code from
                            // ActionKind.codesFor(11), and the first match wins. A code outside 1
                            // to 11 reaches throw null, which raises NullPointerException.
                            int[] featureTypes = ActionKind.codesFor(11);
                            int matchedType = 0;
                            
                            for (int j = 0; j < featureTypes.length; j++) {
                                int ft = featureTypes[j];
                                String featureName;
                                switch (ft) {
                                    case 1:
                                        featureName = "audio_transcription";
                                        break;
                                    case 2:
                                        featureName = "simultaneous_translation";
                                        break;
                                    case 3:
                                        featureName = "dialogue_translation";
                                        break;
                                    case 4:
                                        featureName = "video_builder";
                                        break;
                                    case 5:
                                        featureName = "ai_memory";
                                        break;
                                    case 6:
                                        featureName = "real_time_preview";
                                        break;
                                    case 7:
                                        featureName = "ar_glasses_translation";
                                        break;
                                    case 8:
                                        featureName = "subtitle_generator";
                                        break;
                                    case 9:
                                        featureName = "comic_diary";
                                        break;
                                    case 10:
                                        featureName = "live_streaming";
                                        break;
                                    case 11:
                                        featureName = "navigation";
                                        break;
                                    default:
                                        throw null;
                                }
                                if (featureName.equals(featureStr)) {
                                    matchedType = ft;
                                    break;
                                }
                            }
                            
                            // Names with no matching code are dropped. The map is keyed by name,
                            // so duplicate entries collapse into one card.
                            if (matchedType != 0) {
                                featureMap.put(featureStr, new FeatureInfo(matchedType));
                            }
                        }
                        
                        // The type 4 card is always present after a successful parse, even when
                        // the server list omits it.
                        featureMap.put("video_builder", new FeatureInfo(4));
                        List orderedFeatures = new ArrayList();
                        
                        // Keep only known features, in the order of FEATURE_KEYS
                        for (String key : (List<String>) FeatureInfo.FEATURE_KEYS) {
                            if (featureMap.containsKey(key)) {
                                orderedFeatures.add((FeatureInfo) featureMap.get(key));
                            }
                        }
                        
                        featureItems = orderedFeatures;
                        AppLog.logInfoDefault("update server feature data size = " + orderedFeatures.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        featureItems = null;
                    }
                }
                
                // A null running status leaves each card's pending flag at its constructed value.
                RunningStatus runningStatus = (RunningStatus) StatusHolder.instance.notifier.getValue();
                boolean sessionOpen = BleSessionHolder.session.isSessionOpen();
                
                if (featureItems != null) {
                    for (int idx = 0; idx < featureItems.size(); idx++) {
                        FeatureInfo item = (FeatureInfo) featureItems.get(idx);
                        if (runningStatus != null) {
                            // Type 1 cards take their pending flag from audio recording, and type
                            // 10 cards from the live status.
                            if (item.featureType == 1) {
                                item.pending = runningStatus.getAudioRecording();
                            } else if (item.featureType == 10) {
                                item.pending = runningStatus.getStaLive();
                            }
                        }
                        // Visibility depends on the BLE session being open and on arRecordingBusy,
                        // which the call-state branch sets.
                        item.visible = HomeFragment.isCardVisible(item, sessionOpen, configFrag.arRecordingBusy);
                    }
                }
                
                // True when the card types are unchanged, so only item states need refreshing
                boolean listChanged;
                // A null list with an empty adapter counts as unchanged, so nothing is submitted.
                // A null list with a non-empty adapter submits null. Two lists count as unchanged
                // only when they have equal length and the same type at each index; for example,
                // [1,4] against [1,4,10] differs in size and forces a full submit.
                BaseListAdapter cardAdapter = configFrag.cardAdapter;
                if (featureItems == null) {
                    listChanged = cardAdapter.getItems().isEmpty();
                } else {
                    List existingItems = cardAdapter.getItems();
                    listChanged = existingItems.size() == featureItems.size();
                    for (int idx = 0; listChanged && idx < existingItems.size(); idx++) {
                        FeatureInfo existing = (FeatureInfo) existingItems.get(idx);
                        FeatureInfo newItem = (FeatureInfo) featureItems.get(idx);
                        if (existing.featureType != newItem.featureType) {
                            listChanged = false;
                        }
                    }
                }
                
                if (!listChanged) {
                    configFrag.cardAdapter.submitList(featureItems, null);
                } else if (featureItems != null) {
                    BaseListAdapter adapter = configFrag.cardAdapter;
                    List currentItems = adapter.getItems();
                    // When types match, the adapter's own items are changed in place, and only the
                    // indexes whose pending or visible flag changed are notified. For example, if
                    // only the first card's pending flag flips, only notifyItemChanged(0) runs.
                    for (int idx = 0; idx < currentItems.size(); idx++) {
                        FeatureInfo existingItem = (FeatureInfo) currentItems.get(idx);
                        FeatureInfo newItem = (FeatureInfo) featureItems.get(idx);
                        if (existingItem.pending != newItem.pending || existingItem.visible != newItem.visible) {
                            existingItem.pending = newItem.pending;
                            existingItem.visible = newItem.visible;
                            adapter.notifyItemChanged(idx);
                        }
                    }
                }
                
                // prefetchDone limits the calendar permission launch to at most one per fragment
                // instance. It is set only when READ or WRITE calendar permission is missing.
                if (featureItems != null && !configFrag.prefetchDone) {
                    boolean hasCalendarFeature = false;
                    for (FeatureInfo item : (List<FeatureInfo>) featureItems) {
                        // The feature check looks for type 5, which the name mapping above pairs
                        // with "ai_memory".
                        if (item.featureType == 5) {
                            hasCalendarFeature = true;
                            break;
                        }
                    }
                    
                    if (hasCalendarFeature) {
                        if (ContextCompat.checkSelfPermission(configFrag.requireContext(), "android.permission.READ_CALENDAR") != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(configFrag.requireContext(), "android.permission.WRITE_CALENDAR") != PackageManager.PERMISSION_GRANTED) {
                            configFrag.prefetchDone = true;
                            Context ctx = configFrag.requireContext();
                            String[] calendarPerms = CalendarPermissionActivity.CALENDAR_PERMISSIONS;
                            // Checks every entry of
                            // CalendarPermissionActivity.CALENDAR_PERMISSIONS. If all of them are
                            // granted, no activity starts even though the check above found a
                            // missing permission.
                            boolean allGranted = true;
                            for (String perm : calendarPerms) {
                                if (ContextCompat.checkSelfPermission(ctx, perm) != PackageManager.PERMISSION_GRANTED) {
                                    allGranted = false;
                                    break;
                                }
                            }
                            
                            if (!allGranted) {
                                Intent intent = new Intent(ctx, CalendarPermissionActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ctx.startActivity(intent);
                            } else {
                                AppLog.logDebug("CalendarPermissionAct", "Calendar permission already granted, skip launch");
                            }
                        }
                    }
                }
                
                // Parses a JSON array of numeric strings, where index 0 sets maxRetries, 1 sets
                // limit and 2 sets count, each saved separately. Extra entries are ignored. For
                // example, ["300","","250"] sets maxRetries to 300 and count to 250 and leaves
                // limit unchanged.
                String customConfig = deviceConfig.getEnergyThreshold();
                if (TextUtils.isEmpty(customConfig)) {
                    AppLog.logTrace("energyThreshold is null, use default value !");
                } else {
                    try {
                        JSONArray configArray = new JSONArray(customConfig);
                        for (int idx = 0; idx < configArray.length(); idx++) {
                            String value = configArray.getString(idx);
                            if (!TextUtils.isEmpty(value)) {
                                // A non-numeric entry throws NumberFormatException. The
                                // JSONException handler below does not catch it, so it leaves
                                // onChanged.
                                int intValue = Integer.parseInt(value);
                                if (idx == 0) {
                                    String[] deviceRequirement = AiConfigHelper.localVoiceFirmwares;
                                    AiConfig config = AiConfigHelper.getConfig();
                                    AppLog.logInfoDefault("AIConfigHelper, aiConfig asrEnergyThreshold current value = " + config.maxRetries + "; update value = " + intValue);
                                    config.maxRetries = intValue;
                                    AiConfigHelper.saveConfig(config);
                                } else if (idx == 1) {
                                    String[] deviceRequirement = AiConfigHelper.localVoiceFirmwares;
                                    AiConfig config = AiConfigHelper.getConfig();
                                    AppLog.logInfoDefault("AIConfigHelper, aiConfig translationEnergyThreshold current value = " + config.limit + "; update value = " + intValue);
                                    config.limit = intValue;
                                    AiConfigHelper.saveConfig(config);
                                } else if (idx == 2) {
                                    String[] deviceRequirement = AiConfigHelper.localVoiceFirmwares;
                                    AiConfig config = AiConfigHelper.getConfig();
                                    AppLog.logInfoDefault("AIConfigHelper, aiConfig asrBreakEnergyThreshold current value = " + config.count + "; update value = " + intValue);
                                    config.count = intValue;
                                    AiConfigHelper.saveConfig(config);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        AppLog.logTrace("updateConfig error = " + e.getMessage());
                    }
                }
                return;
            case 15:
                List deviceBanners = (List) obj;
                HomeFragment bannerFrag = this.homeFragment;
                // A null banner list throws here. Each banner becomes a BannerInfo with the same
                // title, preview URL and link, in list order.
                AppLog.logDebug("HomeFragment", "deviceBanners onChanged: " + deviceBanners.size());
                List bannerList = new ArrayList();
                for (DeviceBanner banner : (List<DeviceBanner>) deviceBanners) {
                    String title = banner.getTitle();
                    String bgUrl = banner.getPreview();
                    String jumpUrl = banner.getUrl();
                    BannerInfo bannerInfo = new BannerInfo();
                    bannerInfo.title = title;
                    bannerInfo.bgUrl = bgUrl;
                    bannerInfo.jumpUrl = jumpUrl;
                    bannerList.add(bannerInfo);
                }
                // Banners go to cardListAdapter, a different adapter from the feature cards in
                // cardAdapter.
                bannerFrag.cardListAdapter.submitList(bannerList, null);
                return;
            case 16:
                // A null event skips all handling, including dialogs.
                MediaDownloadEvent downloadEvent = (MediaDownloadEvent) obj;
                HomeFragment HomeFragment3 = this.homeFragment;
                if (downloadEvent != null) {
                    int eventType = downloadEvent.type;
                    int eventKindCode = ActionKind.kindOf(eventType);
                    StringBuilder eventLog;
                    String eventName;
                    int digits;
                    // The branch is chosen by ActionKind.kindOf of the event type and only decides
                    // what gets logged; the type-based actions below run after it either way.
                    switch (eventKindCode) {
                        case 4:
                            // Resetting to -1 makes the next progress event log at once. During
                            // downloads, lastCaptureAction holds the last logged percentage.
                            HomeFragment3.lastCaptureAction = -1;
                            AppLog.logDebug("HomeFragment", "event=media_download,type=" + StateNames.getEventName(eventType));
                            break;
                        case 5:
                            int progressPct = downloadEvent.downloadProgress;
                            int lastPct = HomeFragment3.lastCaptureAction;
                            // Progress logs when nothing was logged yet, when it reaches 100, or
                            // when it has risen 25 points since the last log. For example, after
                            // logging 10, a 30 is skipped and a 35 is logged and stored.
                            if (lastPct < 0 || progressPct >= 100 || progressPct - lastPct >= 25) {
                                HomeFragment3.lastCaptureAction = progressPct;
                                eventLog = new StringBuilder("event=media_download_progress,total=");
                                eventLog.append(downloadEvent.totalCount);
                                eventLog.append(",downloaded=");
                                eventLog.append(downloadEvent.downloadSuccessCount);
                                eventLog.append(",progress=");
                                eventLog.append(downloadEvent.downloadProgress);
                                eventLog.append(",speedKb=");
                                LogHelper.logIntWithBuilder(downloadEvent.downloadFailedCount, "HomeFragment", eventLog);
                            }
                            break;
                        case 6:
                            List successPaths = downloadEvent.downloadSuccessPathList;
                            int fileCount = successPaths == null ? 0 : successPaths.size();
                            AppLog.logDebug("HomeFragment", "event=media_download_file,folder=" + downloadEvent.downloadFolderPath + ",fileCount=" + fileCount);
                            break;
                        case 7:
                            eventName = StateNames.getEventName(eventType);
                            String transferName = StateNames.getTransferName(downloadEvent.failureSource);
                            eventLog = new StringBuilder("event=media_download,type=");
                            eventLog.append(eventName);
                            eventLog.append(",failureSource=");
                            eventLog.append(transferName);
                            eventLog.append(",errorCode=");
                            digits = downloadEvent.wifiEnableErrorCode;
                            LogHelper.logIntWithBuilder(digits, "HomeFragment", eventLog);
                            break;
                        default:
                            AppLog.logDebug("HomeFragment", "event=media_download,type=" + StateNames.getEventName(eventType));
                            break;
                    }
                    // Types 7 and 8 hand the event to consumeDownloadedMedia before any refresh or
                    // dialog logic.
                    if (eventType == 8 || eventType == 7) {
                        HomeFragment3.consumeDownloadedMedia(downloadEvent, "download_event");
                    }
                    int reloadThreshold;
                    // Each event type maps to a code, and a type outside 1 to 11 reaches throw
                    // null. The codes below 3003 are those of types 1 through 6.
                    switch (eventType) {
                        case 1:
                            reloadThreshold = 1000;
                            break;
                        case 2:
                            reloadThreshold = 1001;
                            break;
                        case 3:
                            reloadThreshold = 2000;
                            break;
                        case 4:
                            reloadThreshold = 2001;
                            break;
                        case 5:
                            reloadThreshold = 3000;
                            break;
                        case 6:
                            reloadThreshold = 3001;
                            break;
                        case 7:
                            reloadThreshold = 3003;
                            break;
                        case 8:
                            reloadThreshold = 3004;
                            break;
                        case 9:
                            reloadThreshold = 3007;
                            break;
                        case 10:
                            reloadThreshold = 3008;
                            break;
                        case 11:
                            reloadThreshold = 4000;
                            break;
                        default:
                            throw null;
                    }
                    if (reloadThreshold < 3003) {
                        // For those types, local media is marked pending only while a download
                        // session is active.
                        if (DownloadHolder.session.hasActiveSession()) {
                            HomeFragment3.markLocalMediaPending("active_import_event_" + StateNames.getEventName(eventType));
                        }
                    }
                    if (eventType == 10) {
                        // Type 10 forces a local media refresh, passing true.
                        HomeFragment3.flushLocalMediaRefresh("download_interrupted", true);
                    }
                    // Tips and dialogs appear only while the fragment is resumed; events arriving
                    // at other times are not shown later by this code.
                    if (HomeFragment3.isResumed()) {
                        if (eventType == 9) {
                            android.util.Pair listener = new android.util.Pair(new FeatureFlags(1), new ActionDispatcher(18));
                            // The cleaning tip shows only while its first-import preference is
                            // still false.
                            boolean tipShown = PrefsHolder.prefs.preferences.getBoolean("camera_clean_tip_first_import_shown", false);
                            if (!tipShown) {
                                HomeFragment3.showCameraCleanTip(listener);
                            }
                        } else if (eventType == 8 && downloadEvent.tryClaim()) {
                            ImageCropUtil.logAnalyticsEvent(null, "import_failed");
                            int errorCode = downloadEvent.wifiEnableErrorCode;
                            // Error code 1 opens the retry dialog, and 3 requests permission as in
                            // the permission branch. Code 4 with failure source 3 shows the
                            // binding-lost notice, and any other code only logs analytics.
                            if (errorCode == 1) {
                                HomeFragment3.showRetryDialog();
                            } else if (errorCode == 3) {
                                HomeFragment3.requestPermission(5, new ActionTask(HomeFragment3, 4));
                            } else if (errorCode == 4 && downloadEvent.failureSource == 3) {
                                String failureMessage = HomeFragment3.getString(R.string.record_binding_lost);
                                AlertDialogBuilder cancellationTip = new AlertDialogBuilder(HomeFragment3.requireContext());
                                cancellationTip.title = failureMessage;
                                cancellationTip.cancelable = true;
                                cancellationTip.setNeutralButton(R.string.action_ok, new DialogAction(1));
                                cancellationTip.show();
                            }
                        }
                    }
                }
                return;
            case 17:
                MediaDownloadEvent downloadErrorEvent = (MediaDownloadEvent) obj;
                HomeFragment failFrag = this.homeFragment;
                // Failed batches reuse consumeDownloadedMedia, tagged so they can be told apart
                // from single download events.
                failFrag.consumeDownloadedMedia(downloadErrorEvent, "failed_batch_normalized");
                return;
            case 18:
                MediaFeatureState mediaState = (MediaFeatureState) obj;
                HomeFragment mediaFrag = this.homeFragment;
                // The media state is rendered directly, passing 1 as the second argument.
                mediaFrag.mediaDownloadView.render(mediaState, 1);
                return;
            case 19:
                NewMediaFileEvent newMediaEvent = (NewMediaFileEvent) obj;
                HomeFragment mediaHomeFrag = this.homeFragment;
                // Only events marked as coming from the device are handled; null events and others
                // are ignored.
                if (newMediaEvent != null && newMediaEvent.fromDevice) {
                    CRPMediaFileInfo mediaInfo = newMediaEvent.mediaFileInfo;
                    if (mediaInfo != null && DeviceCache.hasDeviceAddress()) {
                        // An empty feature card list triggers loadDeviceConfig so the cards can be
                        // filled.
                        if (mediaHomeFrag.cardAdapter.getItems().isEmpty()) {
                            mediaHomeFrag.previewSettings.loadDeviceConfig();
                        }
                        // Any nonzero total of photos, videos and audio cancels the capture
                        // cooldown. For example, 0 photos, 1 video and 0 audio gives 1.
                        int totalMedia = mediaInfo.getPhotoCount() + mediaInfo.getVideoCount() + mediaInfo.getAudioCount();
                        if (totalMedia > 0) {
                            mediaHomeFrag.cancelCaptureCooldown();
                        }
                    }
                }
                return;
            default:
                // Every id outside 0 to 19 lands here, so a mismatched id shows up as a
                // ClassCastException on BatteryInfo.
                BatteryInfo batteryInfo = (BatteryInfo) obj;
                this.homeFragment.onBatteryChanged(batteryInfo);
                return;
        }
    }
}
