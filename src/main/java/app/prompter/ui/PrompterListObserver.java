/*
 * Routes updates from several LiveData sources on the prompter list screen to the matching
 * reaction on the owning activity. The branch is picked by the kind number fixed at construction,
 * so the activity creates one observer per source, and each branch casts the emitted value to the
 * type that source carries. The largest branch, kind 1, reconciles the local prompter list with
 * the file names and stamp ids the glasses report. It renames stored entries whose glass file name
 * drifted, asks FileUtils.resolveChanges for a decision, then finishes, clears device files, or
 * queues deletes followed by uploads. The other branches track callback registration, refresh or
 * reload the list, open the editor for an imported draft, show import errors, apply glass play
 * state and track selected or highlighted ids.
 */
package app.prompter.ui;

import app.binding.BleSessionHolder;
import app.binding3.ObservableBoolean;
import app.binding3.ObservableArrayList;
import app.binding3.MediaUtils;
import app.db.dao.PrompterContentStore;
import app.db.dao.PrompterContentWriteTask;
import app.log.AppLog;
import app.format.LogFormatter;
import app.reminder.StateNames;
import com.dravelio.glasses.R;
import io.reactivex.rxjava3.core.Completable;
import app.rx.CallbackObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.task2.DispatchTask;
import app.lorromex.AlignedWord;
import app.lorromex.ChangeItem;
import app.lorromex.ChangeResult;
import app.lorromex.AlignmentResult;
import app.galroza.FileImportError;
import app.galroza.PrompterFiles;
import app.galroza.PrompterSessionState;
import app.galroza.TeleDeleteCoordinator;
import app.galroza.TeleFileSyncExecutor;
import app.galroza.ZalvalixAutoLauncher;
import app.transport2.ContentSelection;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;

import com.google.protobuf.ProtocolStringList;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.base.utils.FileUtils;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterEditActivity;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterListActivity;
import com.dravelio.glasses.conn.protos.TeleInfo;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;
import com.dravelio.glasses.home.media.DispatchRunnable;
import com.dravelio.glasses.home.media.MediaTaskCallback;

import db.migrations.MigrationConstants;
import prompter.PrompterListVm;
import prompter.SyncResetTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * LiveData observer for PrompterListActivity; {@code kind} selects which source it handles.
 */
public final class PrompterListObserver implements Observer {
    /**
     * Selects the branch in onChanged: values 0 through 8 have their own cases, and any other
     * value falls through to the default highlight branch.
     */
    public final int kind;
    /**
     * Activity whose view model, adapter, binding and state fields every branch reads or writes.
     */
    public final PrompterListActivity activity;

    public PrompterListObserver(PrompterListActivity activity, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object it) {
        // Each case casts the emitted value to its own type, so an observer must be registered on
        // a source whose value type matches its kind, or the cast throws ClassCastException.
        switch (this.kind) {
            case 0: {
                final PrompterListActivity listActivity = this.activity;
                final Boolean value = (Boolean) it;
                // Boolean.TRUE.equals treats a null emission as false, so null takes the
                // unregistered path below.
                boolean registered = Boolean.TRUE.equals(value);
                ((ObservableBoolean) listActivity.viewModel.contentState.callbackRegistered).set(registered);
                if (registered) {
                    AppLog.logDebug("PrompterListActivity", "tele delete callback registered=true");
                    // Reconnect confirmation starts only while the activity is resumed; otherwise
                    // only the registered flag is stored.
                    if (listActivity.resumed) {
                        listActivity.beginReconnectStateConfirm();
                    }
                    return;
                }
                // Once the callback is unregistered, the running sync is cancelled, the reconnect
                // flag and the scheduled reset task are dropped, and both held glass play states
                // are nulled so neither is applied later.
                listActivity.viewModel.cancelSync();
                PrompterListVm vm = listActivity.viewModel;
                vm.reconnectPending = false;
                vm.mainHandler.removeCallbacks(vm.resetTask);
                listActivity.pendingGlassState = null;
                listActivity.parkedGlassState = null;
                PrompterSessionState session = PrompterSessionState.INSTANCE;
                session.clearPendingStampId();
                int curStamp = session.getStampId();
                boolean autoLaunching = ZalvalixAutoLauncher.launching;
                // The session resets only when no positive stamp id is active and the auto
                // launcher is not launching; for example, stamp 0 with launching false resets,
                // while stamp 5 keeps the session.
                if (curStamp <= 0 && !autoLaunching) {
                    session.reset();
                }
                return;
            }
            case 1: {
                final PrompterListActivity listActivity = this.activity;
                final TeleInfo info = (TeleInfo) it;
                if (info == null) {
                    return;
                }
                if (!listActivity.resumed) {
                    AppLog.logDebug("PrompterListActivity", "ignore glass config while activity is not resumed");
                    return;
                }
                PrompterListVm vm = listActivity.viewModel;
                // syncActive works as a one-shot request flag: a config is handled only after a
                // sync was requested, and the flag is cleared at once, so a repeated emission is
                // ignored.
                if (!vm.syncActive) {
                    AppLog.logDebug("PrompterListActivity", "ignore stale/unrequested glass config");
                    return;
                }
                vm.syncActive = false;
                // The copy is taken before any renames, so the change list and the upload lookups
                // below see one stable snapshot even if the observable list changes meanwhile.
                final List<PrompterContent> currentList = new ArrayList<PrompterContent>((Collection<? extends PrompterContent>) listActivity.viewModel.contentState.items);
                // syncActive is already false here, so a disconnected device drops this request
                // instead of leaving it pending.
                if (!BleSessionHolder.manager.isConnected()) {
                    AppLog.logWarn("PrompterListVm", "startSyncUpload: device not connected");
                    return;
                }
                final PrompterSessionState session = PrompterSessionState.INSTANCE;
                final boolean pauseArmed = vm.reconnectPending;
                final Integer stampId = (Integer) session.pendingStampId.getValue();
                // A null pending stamp counts as 0, meaning no pending stamp.
                final boolean hasPendingStamp = (stampId != null ? stampId : 0) > 0;
                final boolean online = session.isActive();
                // 1 = NONE (skip), 2 = FULL sync, 3 = SAFE sync
                int mode;
                // Worked cases: a pending reconnect gives NONE whatever else holds; no pending
                // stamp and an inactive session give FULL; a positive pending stamp or an active
                // session gives SAFE.
                if (pauseArmed) {
                    mode = 1;
                }
                else if (!hasPendingStamp && !online) {
                    mode = 2;
                }
                else {
                    mode = 3;
                }
                if (mode == 1) {
                    AppLog.logDebug("PrompterListVm", "startSyncUpload: skipped while reconnect confirm active");
                    return;
                }
                if (!vm.contentsLoaded) {
                    AppLog.logWarn("PrompterListVm", "startSyncUpload: aborted, list not loaded");
                    return;
                }
                // The config's supportDisplayLen becomes timeoutSeconds, and zero or a negative
                // value falls back to 60.
                vm.timeoutSeconds = info.getSupportDisplayLen();
                if (vm.timeoutSeconds <= 0) {
                    vm.timeoutSeconds = 60;
                }
                final ProtocolStringList fileNames = info.getFileNameArrayList();
                // A null list from the config becomes an empty list, so the size logging below
                // cannot fail on it.
                vm.glassNames = ((fileNames != null) ? new ArrayList<String>((Collection<? extends String>)fileNames) : new ArrayList<String>());
                final List<Integer> createStampIds = info.getCreateStampIdArrayList();
                vm.localNames = ((createStampIds != null) ? new ArrayList<Integer>((Collection<? extends Integer>)createStampIds) : new ArrayList<Integer>());
                final AlignmentResult fileSyncState = TeleFileSyncExecutor.toFileSyncState(info);
                // If the name and create-stamp arrays don't line up, reconcile finishes before any
                // delete or upload is attempted.
                if (!fileSyncState.valid) {
                    AppLog.logError("PrompterListVm", "startSyncUpload: stamp arrays mismatch, abort destructive sync, names=" + vm.glassNames.size() + ", createIds=" + vm.localNames.size());
                    vm.finishReconcile();
                    return;
                }
                // A second alignment pairs file names with update stamp ids, and it is used only
                // to correct the stored glass file names of local entries.
                final AlignmentResult updateState = AlignedWord.align(info.getFileNameArrayList(), info.getCreateStampIdArrayList(), info.getUpdateStampIdArrayList());
                if (updateState.valid && !((List)updateState.words).isEmpty()) {
                    for (final Object element : (ObservableArrayList) vm.contentState.items) {
                        final PrompterContent c = (PrompterContent)element;
                        if (c == null) {
                            continue;
                        }
                        // Entries without a positive file stamp have no file on the glasses to
                        // match, so they are skipped.
                        if (c.getFileStampId() <= 0) {
                            continue;
                        }
                        final AlignedWord item = AlignedWord.findByIndex(updateState, c.getFileStampId());
                        if (item == null) {
                            continue;
                        }
                        final String aliasName = PrompterFiles.toSafeFileName(c.getTitle());
                        // A candidate for renaming is an entry whose sanitized title equals the
                        // name aligned with its file stamp.
                        if (!TextUtils.isEmpty((CharSequence)aliasName) && aliasName.equals(item.word)) {
                            final int updateStamp = c.getUpdateStampId();
                            int stamp = c.getUpdateStampId();
                            // The local stamp to compare is the update stamp, falling back to the
                            // file stamp when the update stamp is not positive; for example,
                            // update 0 and file 42 compare 42 with the item's score.
                            if (updateStamp <= 0) {
                                stamp = c.getFileStampId();
                            }
                            final boolean stampMatches = stamp > 0 && item.score > 0 && stamp == item.score;
                            // The rename happens only when the stamps match and the stored glass
                            // file name differs, so a repeated config doesn't rewrite rows that
                            // are already correct.
                            final boolean needsRename = stampMatches && !aliasName.equals(c.getGlassFileName());
                            if (!needsRename) {
                                continue;
                            }
                            // The field is changed in memory first, and the database write then
                            // runs on the io scheduler; its observer joins vm.disposables so it is
                            // tracked with the view model's other subscriptions.
                            c.setGlassFileName(aliasName);
                            final PrompterContentStore store = ((AppDatabase)MigrationConstants.DEFAULT_SPEC.database).prompterContentStore();
                            final PrompterContentWriteTask writeTask = new PrompterContentWriteTask(store, c, 1);
                            final Completable operation = Completable.fromCallable(writeTask).subscribeOn(Schedulers.io());
                            final CallbackObserver observer = new CallbackObserver(new MediaTaskCallback(22), new DispatchTask(3, c, aliasName), 0);
                            operation.subscribe(observer);
                            vm.disposables.add(observer);
                        }
                    }
                }
                // One ChangeItem per non-null local entry carries its id, file stamp, sanitized
                // title, stored glass name and update stamp as input to resolveChanges.
                final List<ChangeItem> locals = new ArrayList<ChangeItem>();
                for (final PrompterContent localItem : currentList) {
                    if (localItem == null) {
                        continue;
                    }
                    final String safeTitle = PrompterFiles.toSafeFileName(localItem.getTitle());
                    locals.add(new ChangeItem(localItem.id, localItem.getFileStampId(), safeTitle, localItem.getGlassFileName(), localItem.getUpdateStampId()));
                }
                // Whether the connected device address changed is passed to the resolver as the
                // rebound flag.
                final boolean rebound = MediaUtils.hasDeviceAddressChanged();
                final boolean safeMode = mode == 3;
                // In SAFE mode the session's curRow is passed as the protected create id; FULL
                // mode passes 0.
                final int protectedCreate = safeMode ? session.curRow : 0;
                final ChangeResult decision = FileUtils.resolveChanges(3, locals, fileSyncState, rebound, vm.contentsLoaded, safeMode, protectedCreate);
                // Action codes map to names as follows: 1 NO_OP, 2 CLEAR_DEVICE_FILES, 3
                // DELETE_ORPHANS, 4 MODIFY_TITLE, 5 SKIP_UPLOAD_AND_START, 6 UPLOAD_FOR_START, 7
                // RECONCILE; any other code logs null.
                StateNames.logIntWithBuilder(protectedCreate, "PrompterListVm", new StringBuilder("startSyncUpload: mode=").append((mode == 1) ? "NONE" : ((mode == 2) ? "FULL" : ((mode == 3) ? "SAFE" : "null"))).append(", action=").append((decision.action != 1) ? ((decision.action != 2) ? ((decision.action != 3) ? ((decision.action != 4) ? ((decision.action != 5) ? ((decision.action != 6) ? ((decision.action != 7) ? "null" : "RECONCILE") : "UPLOAD_FOR_START") : "SKIP_UPLOAD_AND_START") : "MODIFY_TITLE") : "DELETE_ORPHANS") : "CLEAR_DEVICE_FILES") : "NO_OP").append(", deleteCreates=").append(decision.deleteCreates.size()).append(", modifyTitle=").append(decision.modifyTitles.size()).append(", rebound=").append(rebound).append(", protectedCreate="));
                // Both mark flags are stored before any branch returns, so they are set even when
                // the action is NO_OP.
                vm.deletePending = decision.resetMarks;
                vm.clearMarksPending = decision.clearMarks;
                if (decision.action == 1) {
                    vm.finishReconcile();
                    return;
                }
                // For CLEAR_DEVICE_FILES, an empty delete list finishes at once; otherwise
                // uploading is set and the deletes run serially, with SyncResetTask as the
                // completion step.
                if (decision.action == 2) {
                    if (decision.deleteCreates.isEmpty()) {
                        vm.finishReconcile();
                        return;
                    }
                    vm.uploading = true;
                    LogFormatter.logWithFlag("PrompterListVm", new StringBuilder("executeClearAll: delete count=").append(decision.deleteCreates.size()).append(", resetMarks="), vm.deletePending);
                    TeleDeleteCoordinator.INSTANCE.enqueueSerialDeletes(decision.deleteCreates, new SyncResetTask(vm, 0));
                    return;
                }
                // Every other action shares this path: the upload queue is rebuilt from the local
                // entries whose id matches a title change, in modifyTitles order, and change ids
                // with no local entry are skipped.
                vm.uploadQueue.clear();
                for (final ChangeItem change : decision.modifyTitles) {
                    PrompterContent match = null;
                    for (final Object element : currentList) {
                        final PrompterContent candidate = (PrompterContent)element;
                        if (candidate == null) {
                            continue;
                        }
                        if (candidate.id != change.localId) {
                            continue;
                        }
                        match = candidate;
                        break;
                    }
                    if (match == null) {
                        continue;
                    }
                    vm.uploadQueue.add(match);
                }
                // Deletes run first as a serial batch, with a DispatchRunnable holding the
                // decision as the completion step; with no deletes, reconcileAndSync runs
                // immediately.
                final List<Integer> deleteQueue = new ArrayList<Integer>(decision.deleteCreates);
                vm.uploading = true;
                if (!deleteQueue.isEmpty()) {
                    TeleDeleteCoordinator.INSTANCE.enqueueSerialDeletes(deleteQueue, new DispatchRunnable(10, vm, decision));
                }
                else {
                    vm.reconcileAndSync();
                }
                return;
            }
            case 2: {
                final PrompterListActivity listActivity = this.activity;
                final Boolean value = (Boolean) it;
                // Only true refreshes the list; null or false does nothing.
                if (value != null && value) {
                    listActivity.refreshList();
                }
                return;
            }
            case 3: {
                final PrompterListActivity listActivity = this.activity;
                final Integer value = (Integer) it;
                // A positive stamp id from a glass delete ack reloads the contents from the store,
                // and the local entry is not removed.
                if (value != null && value > 0) {
                    AppLog.logDebug("PrompterListActivity", "glass delete ack on list page, keep local: stampId=" + value);
                    listActivity.viewModel.loadContents();
                }
                return;
            }
            case 4: {
                final PrompterListActivity listActivity = this.activity;
                final PrompterContent content = (PrompterContent) it;
                // The editor opens as a new import draft: content id 0, with the title, text and
                // language code copied from the emitted content and the imported toast message
                // attached.
                if (content != null) {
                    final String title = content.getTitle();
                    final String text = content.getContent();
                    final String languageCode = content.getLanguageCode();
                    final Intent intent = new Intent(listActivity, PrompterEditActivity.class);
                    intent.putExtra("extra_content_id", 0);
                    intent.putExtra("extra_title", title);
                    intent.putExtra("extra_content", text);
                    intent.putExtra("extra_language_code", languageCode);
                    intent.putExtra("extra_import_draft", true);
                    intent.putExtra("extra_sync_toast_message", listActivity.getString(R.string.prompter_imported));
                    listActivity.startActivity(intent);
                }
                return;
            }
            case 5: {
                final PrompterListActivity listActivity = this.activity;
                final FileImportError importError = (FileImportError) it;
                if (importError != null) {
                    int msgResId;
                    // TOO_LARGE and DEVICE_FULL each have their own message, and any other error
                    // shows the retry message.
                    if (importError == FileImportError.TOO_LARGE) {
                        msgResId = R.string.prompter_file_too_large;
                    }
                    else if (importError == FileImportError.DEVICE_FULL) {
                        msgResId = R.string.prompter_device_full;
                    }
                    else {
                        msgResId = R.string.prompter_upload_failed_retry;
                    }
                    // The popup anchors to the empty list's actions when they show,
                    // otherwise to the list.
                    app.media.util.MediaUtils.showPopup((listActivity.binding.actionsLayout.getVisibility() == View.VISIBLE) ? listActivity.binding.actionsLayout : listActivity.binding.listView, listActivity.getString(msgResId), R.color.text_hint);
                }
                return;
            }
            case 6: {
                final PrompterListActivity listActivity = this.activity;
                final Boolean value = (Boolean) it;
                // The pending glass state is applied before the full sync to the glass starts.
                if (Boolean.TRUE.equals(value)) {
                    listActivity.applyPendingGlassState();
                    listActivity.syncAllToGlass();
                }
                return;
            }
            case 7: {
                final PrompterListActivity listActivity = this.activity;
                final TelePlayStateInfo state = (TelePlayStateInfo) it;
                // The state is stored even when null, then applied; kind 0 clears this same field
                // when the callback unregisters.
                listActivity.pendingGlassState = state;
                listActivity.applyPendingGlassState();
                return;
            }
            case 8: {
                final PrompterListActivity listActivity = this.activity;
                final Integer id = (Integer) it;
                // A null id becomes 0, so the adapter's selected id is reset.
                int selected = 0;
                if (id != null) {
                    selected = id;
                }
                listActivity.reservedInt = selected;
                listActivity.adapter.selectedId = selected;
                listActivity.adapter.notifyDataSetChanged();
                final ContentSelection selection = listActivity.viewModel.contentState;
                // In selection mode, a positive reserved id is removed from the selected ids. The
                // selection refreshes only if that removal changed the set, while the list
                // refreshes either way.
                if (((ObservableBoolean) selection.selectionMode).mValue) {
                    final int reserved = listActivity.reservedInt;
                    if (reserved > 0) {
                        if (((HashSet) selection.selectedIds).remove(reserved)) {
                            selection.refresh();
                        }
                        listActivity.refreshList();
                    }
                }
                return;
            }
            default: {
                final PrompterListActivity listActivity = this.activity;
                final Integer id = (Integer) it;
                // A null id highlights 0, and the adapter redraws all rows.
                listActivity.adapter.highlightedId = ((id != null) ? id : 0);
                listActivity.adapter.notifyDataSetChanged();
            }
        }
    }
}
