/*
 * Routes each change of an observed value into the edit activity, with the type field choosing
 * which kind of value this instance handles and how it is cast. The cases share the activity's
 * flags (contentChanged, contentSaved, savePending, saveAndExitPending, importDraft), its
 * currentContent, the runnables posted on mainHandler and the view model's session, so one case
 * prepares state that another reads. For example, case 6 marks stored content as saved and posts
 * autoSaveRunnable, and cases 0, 1 and 7 cancel that runnable and read or reset the same flags.
 * Case 7 either sends a title change to the glasses or falls back to a full upload.
 */
package app.prompter.ui;

import app.binding.BleSessionHolder;

import app.databinding.StabilizeBaseBinding;

import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;

import app.media.util.MediaUtils;
import app.log.AppLog;
import app.reminder.StateNames;
import app.util3.AlertDialogBuilder;
import app.tasks.ActionEvent;
import app.galroza.FileImportError;
import app.galroza.PrompterFiles;
import app.galroza.PrompterSessionState;
import app.galroza.TeleFileSyncExecutor;
import app.galroza.ZalvalixAutoLauncher;
import app.format.LogFormatter;
import com.dravelio.glasses.R;
import language.LanguageUtils;

import gallalin.MemoryUtils;
import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.base.utils.FileMover;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterEditActivity;
import com.dravelio.glasses.conn.protos.TeleInfo;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;

import prompter.PrompterVm;

public final class PrompterEditObserver implements Observer {
    /**
     * Selects the branch in onChanged. Values 0 to 7 each have their own case, and any other value
     * reaches default, which only refreshes the floating controls.
     */
    public final int type;
    public final PrompterEditActivity activity;

    /**
     * One instance is made per observed stream, and the int given here fixes the branch for its
     * whole life.
     */
    public PrompterEditObserver(PrompterEditActivity prompterEditActivity, int i) {
        this.type = i;
        this.activity = prompterEditActivity;
    }

    @Override 
    public final void onChanged(Object obj) {
        // Stays null unless the binding exists, so the popups in cases 0, 3 and 6 are skipped when
        // there is no binding.
        View popupContentHost = null;
        switch (this.type) {
            case 0:
                // Case 0 handles an upload result. A null value returns before any runnable is
                // cancelled.
                Boolean bool = (Boolean) obj;
                int i = PrompterEditActivity.DEFAULT_FLAG;
                PrompterEditActivity prompterEditActivity = this.activity;
                if (bool == null) {
                    prompterEditActivity.getClass();
                    return;
                }
                // Any result cancels a queued autoSaveRunnable, so that run cannot start after
                // this outcome has been handled.
                prompterEditActivity.mainHandler.removeCallbacks(prompterEditActivity.autoSaveRunnable);
                // Clearing contentChanged first means a repeated result for the same edit falls
                // through to the contentSaved branch instead of showing a second message.
                if (prompterEditActivity.contentChanged) {
                    prompterEditActivity.contentChanged = false;
                    prompterEditActivity.updateFloatingControls();
                    if (Boolean.TRUE.equals(bool)) {
                        String string = prompterEditActivity.getString(R.string.prompter_sent);
                        StabilizeBaseBinding stabilizeBaseBinding = prompterEditActivity.binding;
                        if (stabilizeBaseBinding != null) {
                            // The popup anchors to actionView while
                            // it shows, otherwise to the binding root.
                            if (stabilizeBaseBinding.actionView.getVisibility() == View.VISIBLE) {
                                popupContentHost = prompterEditActivity.binding.actionView;
                            } else {
                                popupContentHost = prompterEditActivity.binding.getRoot();
                            }
                        }
                        if (popupContentHost != null) {
                            MediaUtils.showPopup(popupContentHost, string, R.color.text_body);
                        }
                    } else {
                        // The device-full text is shown only when uploadResult is exactly
                        // DEVICE_FULL. Any other value, null included, gives the generic retry
                        // text.
                        prompterEditActivity.showToast(prompterEditActivity.getString(prompterEditActivity.viewModel.uploadResult == FileImportError.DEVICE_FULL ? R.string.prompter_device_full : R.string.prompter_upload_failed_retry));
                    }
                } else if (prompterEditActivity.contentSaved) {
                    if (Boolean.TRUE.equals(bool)) {
                        prompterEditActivity.mainHandler.removeCallbacks(prompterEditActivity.initRunnable);
                        prompterEditActivity.mainHandler.postDelayed(prompterEditActivity.initRunnable, 2000L);
                    } else {
                        prompterEditActivity.mainHandler.removeCallbacks(prompterEditActivity.initRunnable);
                        prompterEditActivity.contentSaved = false;
                        // With contentSaved false and currentContent null, case 7 no longer passes
                        // device file lists to the view model.
                        prompterEditActivity.currentContent = null;
                        prompterEditActivity.updateFloatingControls();
                        prompterEditActivity.showToast(prompterEditActivity.getString(prompterEditActivity.viewModel.uploadResult == FileImportError.DEVICE_FULL ? R.string.prompter_device_full : R.string.prompter_upload_failed_retry));
                    }
                }
                return;
            case 1:
                Boolean bool2 = (Boolean) obj;
                PrompterEditActivity prompterEditActivity2 = this.activity;
                // autoScroll mirrors the connection state, and null counts as false.
                prompterEditActivity2.viewModel.session.autoScroll.set(Boolean.TRUE.equals(bool2));
                // Applies only when the connection drops (false or null) while a save is either
                // saved-but-unsent or changed-but-unsent. Otherwise only autoScroll is updated.
                if (!Boolean.TRUE.equals(bool2) && (prompterEditActivity2.contentSaved || prompterEditActivity2.contentChanged)) {
                    prompterEditActivity2.mainHandler.removeCallbacks(prompterEditActivity2.autoSaveRunnable);
                    prompterEditActivity2.mainHandler.removeCallbacks(prompterEditActivity2.initRunnable);
                    // Both flags and currentContent are cleared so that a late result in case 0 or
                    // device info in case 7 finds no pending work.
                    prompterEditActivity2.contentSaved = false;
                    prompterEditActivity2.contentChanged = false;
                    prompterEditActivity2.currentContent = null;
                    PrompterVm prompterVm = prompterEditActivity2.viewModel;
                    prompterVm.cancelPendingDeletes();
                    prompterVm.setUploadResult(false, null);
                    prompterEditActivity2.updateFloatingControls();
                    prompterEditActivity2.showToast(prompterEditActivity2.getString(R.string.glasses_disconnected_retry));
                }
                return;
            case 2:
                // Case 2 ignores the value and only re-evaluates the save button.
                this.activity.updateSaveButton();
                return;
            case 3:
                // Case 3 applies an imported draft. A null value does nothing.
                PrompterContent prompterContent = (PrompterContent) obj;
                int i2 = PrompterEditActivity.DEFAULT_FLAG;
                PrompterEditActivity prompterEditActivity3 = this.activity;
                if (prompterContent == null) {
                    prompterEditActivity3.getClass();
                    return;
                }
                // The pending import URI is dropped and importDraft is set. Importdraft stays true
                // until case 6 stores the content.
                prompterEditActivity3.fromImportUri = false;
                prompterEditActivity3.importUri = null;
                prompterEditActivity3.importDraft = true;
                // A null title or content is treated as an empty string. For example, a null title
                // gives previewTitle("").
                String previewTitle = PrompterFiles.previewTitle(prompterContent.getTitle() != null ? prompterContent.getTitle() : "");
                String content = prompterContent.getContent() != null ? prompterContent.getContent() : "";
                String languageCode = prompterContent.getLanguageCode();
                // A null or empty stored language code is replaced by one detected from the
                // content text.
                if (TextUtils.isEmpty(languageCode)) {
                    languageCode = MemoryUtils.detectLanguageTag(content);
                }
                // Position 0 marks the draft as not yet stored. Case 6 later sets the stored id,
                // and case 7 records device files only when the position is above 0.
                prompterEditActivity3.viewModel.session.position.set(0);
                prompterEditActivity3.viewModel.session.title.set(previewTitle);
                prompterEditActivity3.viewModel.session.content.set(content);
                prompterEditActivity3.viewModel.session.languageTag.set(languageCode);
                prompterEditActivity3.viewModel.session.languageName.set(LanguageUtils.getDisplayName(languageCode));
                prompterEditActivity3.viewModel.loadContentTitle(0, previewTitle);
                // The baseline text is reset before updateSaveButton runs, so the button state is
                // judged against the new empty baseline.
                prompterEditActivity3.setInitialText("", "");
                prompterEditActivity3.updateSaveButton();
                prompterEditActivity3.updateFloatingControls();
                String string2 = prompterEditActivity3.getString(R.string.prompter_imported);
                StabilizeBaseBinding stabilizeBaseBinding2 = prompterEditActivity3.binding;
                if (stabilizeBaseBinding2 != null) {
                    if (stabilizeBaseBinding2.actionView.getVisibility() == View.VISIBLE) {
                        popupContentHost = prompterEditActivity3.binding.actionView;
                    } else {
                        popupContentHost = prompterEditActivity3.binding.getRoot();
                    }
                }
                if (popupContentHost != null) {
                    MediaUtils.showPopup(popupContentHost, string2, R.color.text_body);
                }
                AppLog.logDebug("PrompterEditActivity", "applyImportedDraft: title=" + previewTitle);
                return;
            case 4:
                int i3;
                // Case 4 reports a failed import. A null value does nothing.
                FileImportError fileImportError = (FileImportError) obj;
                int i4 = PrompterEditActivity.DEFAULT_FLAG;
                PrompterEditActivity prompterEditActivity4 = this.activity;
                if (fileImportError == null) {
                    prompterEditActivity4.getClass();
                    return;
                }
                // The import URI is cleared before the dialog opens, so the failed import is not
                // kept as pending.
                prompterEditActivity4.fromImportUri = false;
                prompterEditActivity4.importUri = null;
                prompterEditActivity4.updateFloatingControls();
                // INVALID_TYPE, TOO_LARGE and EMPTY each have their own message. Every other error
                // shows the unreadable-file message.
                if (fileImportError == FileImportError.INVALID_TYPE) {
                    i3 = R.string.prompter_file_type;
                } else if (fileImportError == FileImportError.TOO_LARGE) {
                    i3 = R.string.prompter_file_too_large;
                } else {
                    i3 = fileImportError == FileImportError.EMPTY ? R.string.prompter_file_empty : R.string.prompter_file_unreadable;
                }
                // The dialog can be dismissed by the back action or by its single neutral button,
                // whose click goes to an ActionEvent bound to the activity.
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(prompterEditActivity4);
                alertDialogBuilder.title = prompterEditActivity4.getString(i3);
                alertDialogBuilder.cancelable = true;
                alertDialogBuilder.setNeutralButton(R.string.prompter_got_it, new ActionEvent(prompterEditActivity4, 19));
                alertDialogBuilder.show();
                return;
            case 5:
                // Case 5 reacts to the playback state of the glasses. Only Start or Resume tries
                // an automatic launch; any other active value, or a null info, does nothing.
                TelePlayStateInfo telePlayStateInfo = (TelePlayStateInfo) obj;
                int i5 = PrompterEditActivity.DEFAULT_FLAG;
                PrompterEditActivity prompterEditActivity5 = this.activity;
                prompterEditActivity5.getClass();
                if (telePlayStateInfo == null) {
                    return;
                }
                TelePlayStateInfo.TeleActiveType active = telePlayStateInfo.getActive();
                if (active == TelePlayStateInfo.TeleActiveType.Start || active == TelePlayStateInfo.TeleActiveType.Resume) {
                    ZalvalixAutoLauncher.tryLaunch(prompterEditActivity5, telePlayStateInfo, new PrompterEditActionTask(prompterEditActivity5, 1));
                    return;
                }
                return;
            case 6:
                // Case 6 receives stored content. saveAndExitPending is checked before
                // savePending. If neither flag is set, the value is ignored.
                PrompterContent prompterContent2 = (PrompterContent) obj;
                int i6 = PrompterEditActivity.DEFAULT_FLAG;
                PrompterEditActivity prompterEditActivity6 = this.activity;
                if (prompterContent2 == null) {
                    prompterEditActivity6.getClass();
                    return;
                }
                if (prompterEditActivity6.saveAndExitPending) {
                    prompterEditActivity6.saveAndExitPending = false;
                    prompterEditActivity6.importDraft = false;
                    // The session position takes the stored id, so later device updates in case 7
                    // can record the file against it when the id is above 0.
                    prompterEditActivity6.viewModel.session.position.set(prompterContent2.id);
                    prompterEditActivity6.setInitialText(prompterContent2.getTitle(), prompterContent2.getContent());
                    String string3 = prompterEditActivity6.getString(R.string.published);
                    StabilizeBaseBinding stabilizeBaseBinding3 = prompterEditActivity6.binding;
                    if (stabilizeBaseBinding3 != null) {
                        if (stabilizeBaseBinding3.actionView.getVisibility() == View.VISIBLE) {
                            popupContentHost = prompterEditActivity6.binding.actionView;
                        } else {
                            popupContentHost = prompterEditActivity6.binding.getRoot();
                        }
                    }
                    if (popupContentHost != null) {
                        MediaUtils.showPopup(popupContentHost, string3, R.color.text_body);
                    }
                    // In this branch no flags are set to saved and no auto-save is posted. Further
                    // handling is left to onContentUpdated.
                    prompterEditActivity6.onContentUpdated(prompterContent2);
                    return;
                }
                if (prompterEditActivity6.savePending) {
                    prompterEditActivity6.savePending = false;
                    prompterEditActivity6.importDraft = false;
                    prompterEditActivity6.viewModel.session.position.set(prompterContent2.id);
                    prompterEditActivity6.setInitialText(prompterContent2.getTitle(), prompterContent2.getContent());
                    // Marks the stored text as the clean saved baseline. With contentSaved true
                    // and currentContent set, case 0 uses its contentSaved branch and case 7 uses
                    // its device file list branch.
                    prompterEditActivity6.contentChanged = false;
                    prompterEditActivity6.currentContent = prompterContent2;
                    prompterEditActivity6.contentSaved = true;
                    prompterEditActivity6.updateFloatingControls();
                    // The 8000 ms auto-save and the config query start only when no upload is
                    // running. Otherwise the saved state is kept and nothing is scheduled.
                    if (!prompterEditActivity6.viewModel.uploadInProgress) {
                        prompterEditActivity6.mainHandler.removeCallbacks(prompterEditActivity6.autoSaveRunnable);
                        prompterEditActivity6.mainHandler.postDelayed(prompterEditActivity6.autoSaveRunnable, 8000L);
                        prompterEditActivity6.viewModel.queryGlassConfig();
                        return;
                    }
                    return;
                }
                return;
            case 7:
                // Case 7 handles device info. Any non-null value first cancels the queued
                // auto-save.
                TeleInfo teleInfo = (TeleInfo) obj;
                int i7 = PrompterEditActivity.DEFAULT_FLAG;
                PrompterEditActivity prompterEditActivity7 = this.activity;
                if (teleInfo == null) {
                    prompterEditActivity7.getClass();
                    return;
                }
                prompterEditActivity7.mainHandler.removeCallbacks(prompterEditActivity7.autoSaveRunnable);
                // For changed content, the code tries a title-only change on the glasses. It falls
                // back to a full upload when disconnected, when the create stamp is not positive,
                // when the safe name is empty, or when sending fails.
                if (prompterEditActivity7.contentChanged) {
                    PrompterVm prompterVm2 = prompterEditActivity7.viewModel;
                    prompterVm2.getClass();
                    // The device state is stored even when the code below returns without sending
                    // anything.
                    prompterVm2.lastDeviceInfo = TeleFileSyncExecutor.toFileSyncState(teleInfo);
                    // While an upload is running, this update is skipped completely, with no
                    // fallback upload.
                    if (prompterVm2.uploadInProgress) {
                        AppLog.logDebug("PrompterVm", "tryModifyZalvalixTitleOnGlass: skip, syncing");
                        return;
                    } else if (!BleSessionHolder.manager.isConnected()) {
                        AppLog.logWarn("PrompterVm", "tryModifyZalvalixTitleOnGlass: disconnected");
                        prompterVm2.uploadFileToGlass(teleInfo.getSupportDisplayLen(), teleInfo.getSupportFileSize(), teleInfo.getFileNameArrayList());
                        return;
                    } else {
                        // A create stamp of zero or less cannot be used for the title change, so
                        // the full upload runs instead.
                        int resolveCreateStamp = prompterVm2.resolveCreateStamp();
                        if (resolveCreateStamp <= 0) {
                            AppLog.logWarn("PrompterVm", "tryModifyZalvalixTitleOnGlass: missing create stamp, fallback upload");
                            prompterVm2.uploadFileToGlass(teleInfo.getSupportDisplayLen(), teleInfo.getSupportFileSize(), teleInfo.getFileNameArrayList());
                            return;
                        }
                        // The session title is converted to a file name. If it becomes empty, a
                        // full upload is done instead of a rename.
                        String safeName = PrompterFiles.toSafeFileName((String) prompterVm2.session.title.get());
                        if (TextUtils.isEmpty(safeName)) {
                            prompterVm2.uploadFileToGlass(teleInfo.getSupportDisplayLen(), teleInfo.getSupportFileSize(), teleInfo.getFileNameArrayList());
                            return;
                        }
                        // When no update stamp is stored, one is derived from the current stamp:
                        // raised to at least 1, then to at least createStamp + 1. For example,
                        // with create stamp 500 and nowStamp 480, the result is max(480, 501) =
                        // 501. With nowStamp 900, it stays 900.
                        int resolveUpdateStamp = prompterVm2.resolveUpdateStamp();
                        if (resolveUpdateStamp <= 0) {
                            int nextFileStampId = FileMover.nowStamp();
                            if (nextFileStampId <= 0) {
                                nextFileStampId = 1;
                            }
                            if (resolveCreateStamp > 0) {
                                nextFileStampId = Math.max(nextFileStampId, resolveCreateStamp + 1);
                            }
                            resolveUpdateStamp = nextFileStampId;
                        }
                        // Before sending, the old result is cleared, the view model is marked busy
                        // and progress is set to 0. A failed send clears busy again before falling
                        // back.
                        prompterVm2.uploadResult = null;
                        prompterVm2.setBusy(true);
                        prompterVm2.sessionStateLive.setValue(0);
                        if (!TeleFileSyncExecutor.sendModifyTitle(resolveCreateStamp, resolveUpdateStamp, safeName)) {
                            AppLog.logWarn("PrompterVm", "tryModifyZalvalixTitleOnGlass: send failed, fallback upload, stamp=" + resolveCreateStamp);
                            prompterVm2.setBusy(false);
                            prompterVm2.uploadFileToGlass(teleInfo.getSupportDisplayLen(), teleInfo.getSupportFileSize(), teleInfo.getFileNameArrayList());
                            return;
                        } else {
                            // Only a successful send stores the new name, in both the view model
                            // and the requester.
                            prompterVm2.fileName = safeName;
                            prompterVm2.requester.setGlassFileName(safeName);
                            PrompterSessionState prompterSessionState = PrompterSessionState.INSTANCE;
                            // The create stamp is always positive here because of the check above,
                            // so curRow is always set. totalRows receives the update stamp, which
                            // is at least 1 when derived above.
                            if (resolveCreateStamp > 0) {
                                prompterSessionState.curRow = resolveCreateStamp;
                            } else {
                                prompterSessionState.getClass();
                            }
                            if (resolveUpdateStamp > 0) {
                                prompterSessionState.totalRows = resolveUpdateStamp;
                            }
                            // The file is recorded only for content with a stored id above 0. A
                            // fresh import at position 0 is not recorded.
                            int i9 = prompterVm2.session.position.get();
                            if (i9 > 0) {
                                prompterVm2.recordDeviceFile(i9, resolveCreateStamp, resolveUpdateStamp, null);
                            }
                            // A successful rename is reported the same way as a finished upload:
                            // progress 100 and a successful upload result.
                            prompterVm2.sessionStateLive.setValue(100);
                            prompterVm2.setUploadResult(true, null);
                            StateNames.logStringWithBuilder(LogFormatter.format(resolveCreateStamp, resolveUpdateStamp, "tryModifyZalvalixTitleOnGlass: sent, stamp=", ", updateStamp=", ", file="), safeName, "PrompterVm");
                            return;
                        }
                    }
                } else if (prompterEditActivity7.contentSaved && prompterEditActivity7.currentContent != null) {
                    prompterEditActivity7.viewModel.handleDeviceFileList(teleInfo);
                    return;
                } else {
                    return;
                }
            default:
                // The default case ignores the value and only refreshes the floating controls.
                Boolean bool3 = (Boolean) obj;
                int i10 = PrompterEditActivity.DEFAULT_FLAG;
                this.activity.updateFloatingControls();
                return;
        }
    }
}
