/*
 * Dispatches clicks for many unrelated screens through one listener class. The constructor stores
 * a target object and a kind, and onClick switches on the kind, casts the target to the screen
 * type that kind expects and runs that screen's action. Most branches close a screen, go back or
 * open another activity; a few first write flags or language codes to the shared PrefsHolder
 * store. The largest branch opens a prompter list item and chooses among rebinding to a running
 * session, cold-start recovery, editing and a busy toast. Kinds 4 to 6 and 12 have no case and
 * reach the default branch.
 */
package app.listeners;

import app.binding3.MediaUtils;
import app.debug.actions.SimpleDialog;
import app.delegate.ResultDispatcher;
import app.device.ToastUtils;
import app.home.HomeFragment;
import app.keepalive.KeepAliveHelper;
import app.log.AppLog;
import app.media2.TaggedDelegate;
import app.prefs2.PrefsHolder;
import app.prompter.PrompterAdapter;
import app.prompter.PrompterViewHolder;
import app.lorromex.PlaybackStateHolder;
import app.galroza.PrompterFiles;
import app.galroza.PrompterSessionState;
import language.LanguageUtils;
import media.adapter.MediaSelectAdapter;
import prompter.PrompterListVm;
import storage.KeyValueStore;
import ui.language.LanguagePickerDialog;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterActivity;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterEditActivity;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterListActivity;
import com.dravelio.glasses.audio.translation.simultaneous.activity.StartInterpretationActivity;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationStartFragment;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationStartHolder;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;
import com.dravelio.glasses.home.ai.ui.SettingAIActivity;
import com.dravelio.glasses.home.media.MediaActivity;
import com.dravelio.glasses.home.media.videobuilder.VideoBuilderSelectActivity;
import com.dravelio.glasses.home.setting.SettingAiRecognitionLanguageActivity;
import com.dravelio.glasses.home.setting.SettingCameraActivity;
import com.dravelio.glasses.home.setting.SettingOtherActivity;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareFragment;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareInfoFragment;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareResetFragment;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareUpdateFragment;
import com.dravelio.glasses.home.setting.keepalive.KeepAliveFragment;
import com.dravelio.glasses.home.setting.keepalive.KeepAliveGuideFragment;
import com.dravelio.glasses.users.guide.DeviceBindActivity;
import com.dravelio.glasses.users.guide.GuideOperatingActivity;
import com.dravelio.glasses.users.guide.GuidePowerOnActivity;
import com.dravelio.glasses.users.guide.GuideScanningActivity;
import com.dravelio.glasses.users.guide.UseGuidanceDoneFragment;
import com.dravelio.glasses.users.guide.UseGuidanceOfflineFragment;
import com.dravelio.glasses.users.guide.keepalive.SetLockAppActivity;
import com.dravelio.glasses.users.guide.keepalive.SetStartAutoActivity;
import com.dravelio.glasses.users.guide.keepalive.SetUnlimitedPowerSaveActivity;
import com.dravelio.glasses.users.guide.keepalive.StartGuideProtectionActivity;
import com.dravelio.glasses.users.welcome.SplashActivity;

import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

public final class ViewClickHandler implements View.OnClickListener {
    /**
     * Picks the branch in onClick. It is set together with target, and a target of the wrong class
     * for the kind throws ClassCastException on click.
     */
    public final int kind;
    /**
     * The screen, fragment, dialog, view holder or adapter that the click acts on; its type
     * depends on kind.
     */
    public final Object target;

    public ViewClickHandler(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent;
        switch (kind) {
            // Kind 0 hands the click to the memory screen's alarm handler.
            case 0:
                ((MemoryDetailFragment) this.target).onSetAlarmClicked();
                return;
            case 1:
                SettingAIActivity.SettingViewModel viewModel = SettingAIActivity.viewModel;
                ((SettingAIActivity) this.target).finish();
                return;
            case 2:
                ((PopupDialog) this.target).dismiss();
                return;
            case 3:
                Fragment fragment = (HomeFragment) this.target;
                fragment.getClass();
                // requireContext throws if the fragment is not attached when the media screen is
                // opened.
                fragment.startActivity(new Intent(fragment.requireContext(), MediaActivity.class));
                return;
            case 7:
                SetLockAppActivity setLockAppActivity = (SetLockAppActivity) this.target;
                // The flag is stored before navigating.
                // The guide starts in a fresh task and Back does not
                // return to this screen.
                PrefsHolder.prefs.putBoolean("first_keep_alieve_guide", true);
                Intent guideIntent = new Intent(setLockAppActivity, GuideOperatingActivity.class);
                guideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                setLockAppActivity.startActivity(guideIntent);
                setLockAppActivity.finish();
                return;
            case 8:
                SetStartAutoActivity setStartAutoActivity = (SetStartAutoActivity) this.target;
                // checkOnResume is raised before leaving for the system auto-start settings, the
                // same pattern kind 9 uses for battery settings.
                setStartAutoActivity.checkOnResume = true;
                KeepAliveHelper.getInstance().getClass();
                KeepAliveHelper.goToAutoStartSettings(setStartAutoActivity);
                return;
            case 9:
                SetUnlimitedPowerSaveActivity setUnlimitedPowerSaveActivity = (SetUnlimitedPowerSaveActivity) this.target;
                // When the title already shows the already-set string, the step counts as done and
                // the guide advances. Otherwise the flag is raised and the battery settings open.
                if (setUnlimitedPowerSaveActivity.getString(R.string.already_set_status).contentEquals(setUnlimitedPowerSaveActivity.binding.titleText.getText().toString())) {
                    setUnlimitedPowerSaveActivity.goNextStep();
                    return;
                }
                setUnlimitedPowerSaveActivity.checkOnResume = true;
                KeepAliveHelper.getInstance().getClass();
                KeepAliveHelper.goToBatterySettings(setUnlimitedPowerSaveActivity);
                return;
            case 10:
                StartGuideProtectionActivity startGuideProtectionActivity = (StartGuideProtectionActivity) this.target;
                startGuideProtectionActivity.getClass();
                // Devices matching any entry in a fixed list of brand checks go to the power-save
                // step, and all other devices go to the auto-start step. In both cases this screen
                // then finishes.
                if (app.keepalive.AppUtils.isBrand("huawei") || "Honor".equals(app.keepalive.AppUtils.getBrandName()) || app.keepalive.AppUtils.isBrand("xiaomi") || "RedMI".equals(app.keepalive.AppUtils.getBrandName()) || app.keepalive.AppUtils.isBrand("vivo") || "Iqoo".equals(app.keepalive.AppUtils.getBrandName()) || app.keepalive.AppUtils.isBrand("oppo") || app.keepalive.AppUtils.isBrand("oneplus")) {
                    intent = new Intent(startGuideProtectionActivity, SetUnlimitedPowerSaveActivity.class);
                } else {
                    intent = new Intent(startGuideProtectionActivity, SetStartAutoActivity.class);
                }
                startGuideProtectionActivity.startActivity(intent);
                startGuideProtectionActivity.finish();
                return;
            case 11:
                SplashActivity splashActivity = (SplashActivity) this.target;
                // The first-start flag is written as false before the power-on guide opens and the
                // splash screen finishes.
                PrefsHolder.prefs.putBoolean("first_start_app", false);
                splashActivity.startActivity(new Intent(splashActivity, GuidePowerOnActivity.class));
                splashActivity.finish();
                return;
            case 13:
                DeviceBindActivity deviceBindActivity = (DeviceBindActivity) this.target;
                // Back is honoured only when bind state is not 2 and no toast is showing.
                // Otherwise the click does nothing.
                if (((Integer) deviceBindActivity.viewModel.bindState.mValue).intValue() != 2 && !deviceBindActivity.toastShown) {
                    deviceBindActivity.getOnBackPressedDispatcher().onBackPressed();
                    return;
                }
                return;
            case 14:
                GuideScanningActivity guideScanningActivity = (GuideScanningActivity) this.target;
                guideScanningActivity.getClass();
                // Opens the system details page for this app, addressed by a package: URI with the
                // app's own package name, and then closes the scanning screen.
                Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                settingsIntent.setData(Uri.fromParts("package", guideScanningActivity.getPackageName(), null));
                guideScanningActivity.startActivity(settingsIntent);
                guideScanningActivity.finish();
                return;
            case 15:
                ((GuideOperatingActivity) ((UseGuidanceDoneFragment) this.target).requireActivity()).finishGuide();
                return;
            case 16:
                ((GuideOperatingActivity) ((UseGuidanceOfflineFragment) this.target).requireActivity()).finishGuide();
                return;
            case 17:
                // Handles a tap on a prompter list row. The row's adapter and that adapter's
                // listener target, a PrompterListActivity, hold the state used below.
                PrompterViewHolder prompterViewHolder = (PrompterViewHolder) this.target;
                int adapterPosition = prompterViewHolder.getAdapterPosition();
                // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the holder has no
                // bound position. Such clicks, and clicks when no listener is set, are ignored.
                if (adapterPosition != -1) {
                    PrompterAdapter prompterAdapter = prompterViewHolder.adapter;
                    if (prompterAdapter.listener != null) {
                        PrompterContent prompterContent = (PrompterContent) prompterAdapter.getCurrentList().get(adapterPosition);
                        // In selection mode, a click on the item whose id equals selectedId does
                        // nothing. Any other item's id is toggled in the list view model and the
                        // list is redrawn.
                        if (prompterAdapter.selectionMode) {
                            if (prompterContent.id != prompterAdapter.selectedId) {
                                TaggedDelegate prompterListener = prompterAdapter.listener;
                                prompterAdapter.selectedIds.contains(prompterContent.id);
                                PrompterListActivity prompterListActivity = (PrompterListActivity) prompterListener.target;
                                prompterListActivity.viewModel.toggleContentId(prompterContent.id);
                                prompterListActivity.refreshList();
                                return;
                            }
                            return;
                        }
                        PrompterListActivity listActivity = (PrompterListActivity) prompterAdapter.listener.target;
                        int reservedId = listActivity.reservedInt;
                        // The active-prompting path runs only when reservedInt is positive and
                        // equals this item's id. All other items go to the edit-or-block check
                        // further down.
                        if (reservedId > 0 && prompterContent.id == reservedId) {
                            TelePlayStateInfo telePlayStateInfo = listActivity.parkedGlassState;
                            boolean isAttached = PlaybackStateHolder.INSTANCE.isAttached();
                            // With no running attachment and no parked glass state there is
                            // nothing to compare, so the cold-start fallback below is used.
                            if (isAttached || telePlayStateInfo != null) {
                                boolean fileMatched = false;
                                // The glasses count as active only with a state, a non-empty file
                                // name and an active type other than End. fileMatched requires
                                // both names to be non-empty and equal.
                                boolean glassActive = telePlayStateInfo != null && !TextUtils.isEmpty(telePlayStateInfo.getFileName()) && telePlayStateInfo.getActive() != TelePlayStateInfo.TeleActiveType.End;
                                String fileName = telePlayStateInfo != null ? telePlayStateInfo.getFileName() : null;
                                String resolveFileName = listActivity.resolveFileName(prompterContent);
                                if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(resolveFileName) && fileName.equals(resolveFileName)) {
                                    fileMatched = true;
                                }
                                // Stamp fallbacks: the create stamp comes from the content, or
                                // else from the session's curRow. The update stamp comes from the
                                // content, then totalRows, then the create stamp. For example,
                                // with getUpdateStampId()=0, totalRows=0 and getFileStampId()=7, localUpdate becomes 7.
                                int localCreate = prompterContent.getFileStampId();
                                if (localCreate <= 0) {
                                    localCreate = PrompterSessionState.INSTANCE.curRow;
                                }
                                // The device stamp is 0 when there is no state or the state has no
                                // stamp set.
                                int fileStampId = (telePlayStateInfo == null || !telePlayStateInfo.hasFileStampId()) ? 0 : telePlayStateInfo.getFileStampId();
                                int localUpdate = prompterContent.getUpdateStampId();
                                if (localUpdate <= 0) {
                                    localUpdate = PrompterSessionState.INSTANCE.totalRows;
                                }
                                if (localUpdate <= 0) {
                                    localUpdate = localCreate;
                                }
                                // classifyScaling combines the three stamps and the three flags
                                // into a decision code. The fourth argument is always 0 here.
                                int classifyScaling = MediaUtils.classifyScaling(localCreate, fileStampId, localUpdate, 0, isAttached, glassActive, fileMatched);
                                AppLog.logDebug("PrompterListActivity", "openActivePromptingItem: decision=" + classifyScaling + ", runtime=" + isAttached + ", glassActive=" + glassActive + ", fileMatched=" + fileMatched + ", localCreate=" + localCreate + ", deviceCreate=" + fileStampId);
                                // 1 rebinds to the running session, 4 means another task is busy
                                if (classifyScaling == 1) {
                                    // The rebind intent carries the item's text, title, language
                                    // and id, with auto start off and rebind on.
                                    Intent rebindIntent = new Intent(listActivity, PrompterActivity.class);
                                    rebindIntent.putExtra("extra_content", prompterContent.getContent());
                                    rebindIntent.putExtra("extra_title", prompterContent.getTitle());
                                    rebindIntent.putExtra("extra_language_code", prompterContent.getLanguageCode());
                                    rebindIntent.putExtra("extra_content_id", prompterContent.id);
                                    rebindIntent.putExtra("extra_auto_start", false);
                                    rebindIntent.putExtra("extra_rebind_session", true);
                                    String syncedFileName = PrompterSessionState.INSTANCE.fileName;
                                    // The synced file name falls back from the session's name, to
                                    // the content's glass file name, to a safe name built from the
                                    // title.
                                    if (TextUtils.isEmpty(syncedFileName)) {
                                        syncedFileName = prompterContent.getGlassFileName();
                                    }
                                    if (TextUtils.isEmpty(syncedFileName)) {
                                        PrompterListVm prompterListVm = listActivity.viewModel;
                                        String title = prompterContent.getTitle();
                                        prompterListVm.getClass();
                                        syncedFileName = PrompterFiles.toSafeFileName(title);
                                    }
                                    rebindIntent.putExtra("extra_synced_file_name", syncedFileName);
                                    // Here the session values come first and the content's stamps
                                    // second, which is the reverse of the order used for
                                    // classification. For example, curRow=0 with
                                    // getFileStampId()=5 sends 5.
                                    int localStamp = PrompterSessionState.INSTANCE.curRow;
                                    if (localStamp <= 0) {
                                        localStamp = prompterContent.getFileStampId();
                                    }
                                    rebindIntent.putExtra("extra_local_file_stamp_id", localStamp);
                                    int updateStamp = PrompterSessionState.INSTANCE.totalRows;
                                    if (updateStamp <= 0) {
                                        updateStamp = prompterContent.getUpdateStampId();
                                    }
                                    // The update stamp and the display length are added only when
                                    // positive, so the intent omits them rather than carrying zero
                                    // or less.
                                    if (updateStamp > 0) {
                                        rebindIntent.putExtra("extra_local_update_stamp_id", updateStamp);
                                    }
                                    int displayLen = PrompterSessionState.INSTANCE.lineCount;
                                    if (displayLen > 0) {
                                        rebindIntent.putExtra("extra_synced_display_len", displayLen);
                                    }
                                    AppLog.logDebug("PrompterListActivity", "openPrompterRebind: id=" + prompterContent.id + ", file=" + syncedFileName + ", stamp=" + localStamp);
                                    listActivity.startActivity(rebindIntent);
                                    return;
                                }
                                if (classifyScaling == 4) {
                                    // Code 4 shows the same busy toast that the mutual-exclusion
                                    // block below uses.
                                    ToastUtils.showToast(listActivity, R.string.there_is_a_task_currently_being);
                                    return;
                                } else {
                                    // Every decision code other than 1 and 4 goes to cold-start
                                    // recovery with the glass state, which may be null when only
                                    // the runtime is attached.
                                    listActivity.openColdStartRecovery(prompterContent, telePlayStateInfo);
                                    return;
                                }
                            }
                            AppLog.logWarn("PrompterListActivity", "openActivePromptingItem: no cached glass state, cold start fallback");
                            listActivity.openColdStartRecovery(prompterContent, null);
                            return;
                        }
                        int stampId = PrompterSessionState.INSTANCE.getStampId();
                        int itemId = prompterContent.id;
                        // Editing is allowed when no session stamp is set (zero or less) or when
                        // the active stamp is this item's own positive id. For example, stamp 3
                        // with item 3 opens the editor, while stamp 3 with item 5 shows the busy
                        // toast.
                        if (stampId <= 0 || (itemId > 0 && itemId == stampId)) {
                            String editTitle = prompterContent.getTitle();
                            String editContent = prompterContent.getContent();
                            String editLanguageCode = prompterContent.getLanguageCode();
                            int editFlag = PrompterEditActivity.DEFAULT_FLAG;
                            Intent editIntent = new Intent(listActivity, PrompterEditActivity.class);
                            editIntent.putExtra("extra_content_id", itemId);
                            editIntent.putExtra("extra_title", editTitle);
                            editIntent.putExtra("extra_content", editContent);
                            editIntent.putExtra("extra_language_code", editLanguageCode);
                            listActivity.startActivity(editIntent);
                            return;
                        }
                        ToastUtils.showToast(listActivity, R.string.there_is_a_task_currently_being);
                        AppLog.logWarn("PrompterListActivity", "openPrompterStart blocked by mutual exclusion, activeId=" + stampId + ", itemId=" + prompterContent.id);
                        return;
                    }
                    return;
                }
                return;
            case 18:
                VideoBuilderSelectActivity videoBuilderSelectActivity = ((MediaSelectAdapter) this.target).selection.activity;
                // A pending pick or the visible flag blocks a new launch, so quick repeated taps
                // cannot open two pickers. pendingFlag is raised just before the launch.
                if (videoBuilderSelectActivity.pendingFlag || videoBuilderSelectActivity.visibleFlag) {
                    return;
                }
                ArrayList arrayList = videoBuilderSelectActivity.selectedItems;
                // At most 10 items can be selected; the picker's result keeps only the slots left,
                // so with 7 already selected 3 more are taken.
                if (arrayList.size() >= 10) {
                    Toast.makeText(videoBuilderSelectActivity, videoBuilderSelectActivity.getString(R.string.max_images_1, 10), Toast.LENGTH_SHORT).show();
                    return;
                }
                ActivityResultContracts.PickVisualMedia.VisualMediaType mediaFilter = ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE;
                // Tab 1 limits the picker to images and tab 2 to videos; any other tab allows
                // both.
                int selectedTabPosition = videoBuilderSelectActivity.binding.tabLayout.getSelectedTabPosition();
                if (selectedTabPosition == 1) {
                    mediaFilter = ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE;
                } else if (selectedTabPosition == 2) {
                    mediaFilter = ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE;
                }
                PickVisualMediaRequest mediaItem = new PickVisualMediaRequest.Builder().setMediaType(mediaFilter).build();
                videoBuilderSelectActivity.pendingFlag = true;
                videoBuilderSelectActivity.imageLauncher.launch(mediaItem);
                return;
            case 19:
                LanguagePickerDialog languagePickerDialog = (LanguagePickerDialog) this.target;
                // The chosen source and target languages are the current items of the two wheel
                // pickers. With no cached task, the dialog simply closes.
                if (languagePickerDialog.cachedTask != null) {
                    String sourceLanguage = (String) languagePickerDialog.binding.hourPicker.getData().get(languagePickerDialog.binding.hourPicker.getCurrentItemPosition());
                    String targetLanguage = (String) languagePickerDialog.binding.minutePicker.getData().get(languagePickerDialog.binding.minutePicker.getCurrentItemPosition());
                    ResultDispatcher resultDispatcher = languagePickerDialog.cachedTask;
                    // Type 10 updates the interpretation screen and the simultaneous_* keys. Every
                    // other type updates the translation start fragment and the translation_*
                    // keys. Both store codes from LanguageUtils.toCode rather than display names.
                    switch (resultDispatcher.type) {
                        case 10:
                            StartInterpretationActivity startInterpretationActivity = (StartInterpretationActivity) resultDispatcher.target;
                            startInterpretationActivity.sourceLanguage = sourceLanguage;
                            startInterpretationActivity.targetLanguage = targetLanguage;
                            startInterpretationActivity.binding.titleText.setText(sourceLanguage);
                            startInterpretationActivity.binding.subtitleText.setText(targetLanguage);
                            // The source code is derived from the field just assigned, so the
                            // stored code matches the title shown.
                            String languageCode = LanguageUtils.toCode(startInterpretationActivity.sourceLanguage);
                            KeyValueStore interpretationPrefs = PrefsHolder.prefs;
                            interpretationPrefs.putString("simultaneous_source_language", languageCode);
                            interpretationPrefs.putString("simultaneous_target_language", LanguageUtils.toCode(startInterpretationActivity.targetLanguage));
                            break;
                        default:
                            TranslationStartFragment translationStartFragment = ((TranslationStartHolder) resultDispatcher.target).startFragment;
                            translationStartFragment.viewModelState.sourceLanguage.set(sourceLanguage);
                            translationStartFragment.viewModelState.targetLanguage.set(targetLanguage);
                            String sourceCode = LanguageUtils.toCode((String) translationStartFragment.viewModelState.sourceLanguage.mValue);
                            KeyValueStore translationPrefs = PrefsHolder.prefs;
                            translationPrefs.putString("translation_source_language", sourceCode);
                            String targetCode = LanguageUtils.toCode((String) translationStartFragment.viewModelState.targetLanguage.mValue);
                            translationPrefs.putString("translation_target_language", targetCode);
                            AppLog.logMessage("updateLanguageCodeToSp, sourceLanguageCode = " + sourceCode + ", targetLanguageCode = " + targetCode);
                            break;
                    }
                }
                // The dialog is dismissed on every path through this branch.
                languagePickerDialog.dismiss();
                return;
            case 20:
                ((SimpleDialog) this.target).dismiss();
                return;
            case 21:
                SettingAiRecognitionLanguageActivity settingAiRecognitionLanguageActivity = (SettingAiRecognitionLanguageActivity) this.target;
                settingAiRecognitionLanguageActivity.finish();
                return;
            case 22:
                SettingCameraActivity settingCameraActivity = (SettingCameraActivity) this.target;
                // Back goes through the dispatcher, so any registered back callbacks run instead
                // of a plain finish.
                settingCameraActivity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 23:
                SettingOtherActivity.SettingViewModel otherViewModel = SettingOtherActivity.viewModel;
                ((SettingOtherActivity) this.target).finish();
                return;
            case 24:
                ((FirmwareFragment) this.target).onBackPressed();
                return;
            case 25:
                ((FirmwareInfoFragment) this.target).onBackPressed();
                return;
            case 26:
                ((FirmwareResetFragment) this.target).onBackPressed();
                return;
            case 27:
                WifiManager wifiManager = FirmwareUpdateFragment.wifiManager;
                FirmwareUpdateFragment firmwareUpdateFragment = (FirmwareUpdateFragment) this.target;
                firmwareUpdateFragment.onBackPressed();
                return;
            case 28:
                ((KeepAliveFragment) this.target).getActivity().getOnBackPressedDispatcher().onBackPressed();
                return;
            // Besides kind 29 and above, kinds 4 to 6, kind 12 and negative kinds also land here
            // and cast the target to KeepAliveGuideFragment.
            default:
                ((KeepAliveGuideFragment) this.target).requireActivity().getOnBackPressedDispatcher().onBackPressed();
                return;
        }
    }
}
