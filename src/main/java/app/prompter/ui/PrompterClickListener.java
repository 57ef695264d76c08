/*
 * Handles button clicks for five screens. The constructor's kind picks the branch, and host is
 * cast to that screen's activity: 0 is prompter playback, 1 is prompter editing, 2 is the prompter
 * list, 3 is interpretation history, and any other value is the start-interpretation screen. Each
 * branch reads the clicked view's id and then navigates, opens a confirmation dialog, or changes
 * the activity's view model and selection state. Ids a branch does not test are ignored. If kind
 * and host disagree, the cast throws ClassCastException on the first click.
 */
package app.prompter.ui;

import com.dravelio.glasses.R;

import app.binding3.ObservableBoolean;
import app.binding3.ObservableArrayList;
import app.binding3.ObservableInt;

import app.audio.record.ActionDispatcher;

import app.ui.decoration.AudioState;

import app.consumers.ConsumerUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.tasks.ActionEvent;

import app.util3.AlertDialogBuilder;

import app.delegate.ResultDispatcher;

import app.playback.GlassTransport;

import app.lorromex.PlaybackStateHolder;

import app.transport2.ContentSelection;

import app.adapter.InterpretationHistoryAdapter;

import app.interpretation.InterpretationHistoryHandler;

import app.task.CallbackAdapter;

import app.keepalive.AppUtils;

import app.log.AppLog;

import app.util4.ImageCropUtil;

import prompter.KeyParserDispatcher;

import prompter.PrompterAction;

import prompter.PrompterUiState;

import prompter.PrompterVm;

import ui.language.LanguagePickerDialog;

import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterActivity;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterEditActivity;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterHelpActivity;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterListActivity;
import com.dravelio.glasses.audio.translation.simultaneous.activity.HelpInterpretationActivity;
import com.dravelio.glasses.audio.translation.simultaneous.activity.InterpretationHistoryActivity;
import com.dravelio.glasses.audio.translation.simultaneous.activity.StartInterpretationActivity;
import com.dravelio.glasses.audio.translation.simultaneous.data.bean.SimultaneousHistorySession;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Both fields are final, so an instance never changes after construction; the click behaviour
 * depends only on kind and on the host's current state.
 */
public final class PrompterClickListener implements AudioState {
    /**
     * Branch selector read on every click. Values 0 to 3 have their own case, and every other
     * value, negatives included, falls to the start-interpretation branch.
     */
    public final int kind;
    /**
     * Activity that owns the buttons. It is cast per branch, so it must be the class that kind
     * expects.
     */
    public final AppCompatActivity host;

    /**
     * Nothing is checked here; a kind that does not match host only fails later, when onClick
     * casts host.
     */
    public PrompterClickListener(AppCompatActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override // app.ui.decoration.AudioState
    public final void onClick(View view) {
        AppCompatActivity host = this.host;
        switch (kind) {
            case 0: {
                int id = view.getId();
                final var activity = (PrompterActivity) host;
                if (id == R.id.btn_stop) {
                    // Routes through the back dispatcher instead of calling finish, so any back
                    // callbacks the activity has registered still run.
                    activity.getOnBackPressedDispatcher().onBackPressed();
                } else if (id == R.id.btn_reconnect) {
                    int loadFlag = PrompterActivity.LOAD_FLAG;
                    activity.reconnect();
                } else if (id == R.id.btn_edit) {
                    int loadFlag = PrompterActivity.LOAD_FLAG;
                    // Editing needs confirmation first; only the positive button, handled by an
                    // ActionEvent bound to the activity, acts on it.
                    AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
                    dialog.title = activity.getString(R.string.prompter_edit_stop_confirm);
                    dialog.cancelable = true;
                    dialog.setNegativeButton(R.string.action_cancel, new ActionDispatcher(12));
                    dialog.setPositiveButton(R.string.btn_confirm, new ActionEvent(activity, 18));
                    dialog.show();
                } else if (id == R.id.btn_stop_follow) {
                    // Stop-follow tears down in this order: shared globals, then sync, then the
                    // view model's pending waits, the transport, a silent PrompterAction, and the
                    // resync and detach flags. The shared playback state is reset last. finish
                    // runs at the very end, so the activity is still open while every reset step
                    // uses it.
                    PrompterActivity.resetGlobals();
                    activity.stopSync();
                    PrompterVm vm = activity.viewModel;
                    vm.clearAwaitingLocalStartAck("stopFollowing");
                    vm.clearFirmwareRestartWait("stopFollowing");
                    ((GlassTransport) vm.controllerState.transport).reset();
                    vm.runSilently(new PrompterAction(vm, 5));
                    // These four flags are cleared by hand after the calls above, so the next
                    // session does not inherit a resync or detached state.
                    vm.resyncRequested = false;
                    vm.resyncInProgress = false;
                    vm.resyncFromStart = false;
                    vm.detached = false;
                    // PlaybackStateHolder.INSTANCE is a single shared object, so this reset
                    // reaches beyond this activity.
                    PlaybackStateHolder.INSTANCE.reset();
                    activity.finish();
                }
                return;
            }
            case 1: {
                int id = view.getId();
                final var activity = (PrompterEditActivity) host;
                if (id == R.id.btn_stop) {
                    PrompterEditActivity.confirmExit(activity);
                } else if (id == R.id.btn_save) {
                    // Save and start both do nothing when the editor was opened from an import
                    // URI.
                    if (!activity.fromImportUri) {
                        String content = (String) activity.viewModel.session.content.get();
                        // TextUtils.isEmpty is true for both null and "", so either one shows the
                        // empty-text toast and nothing is saved.
                        if (TextUtils.isEmpty(content)) {
                            activity.showToast(activity.getString(R.string.prompter_text_empty));
                        } else {
                            // Title, content, language tag and position are captured now and
                            // handed to PrompterSaveCallback. The save that follows the
                            // duplicate-title check therefore uses the values from click time,
                            // even if the session changes in the meantime.
                            String title = activity.getOrCreateTitle();
                            PrompterVm vm = activity.viewModel;
                            PrompterUiState session = vm.session;
                            int position = session.position.mValue;
                            String languageTag = (String) session.languageTag.mValue;
                            vm.checkTitleDuplicate(title, position, new PrompterSaveCallback(activity, title, content, languageTag, position, 0));
                        }
                    }
                } else if (id == R.id.btn_start) {
                    if (!activity.fromImportUri) activity.startZalvalix();
                }
                return;
            }
            case 2: {
                int id = view.getId();
                final var activity = (PrompterListActivity) host;
                if (id == R.id.btn_stop) {
                    activity.getOnBackPressedDispatcher().onBackPressed();
                } else if (id == R.id.btn_help) {
                    int initialValue = PrompterHelpActivity.INITIAL_VALUE;
                    activity.startActivity(new Intent(activity, PrompterHelpActivity.class));
                } else if (id == R.id.btn_select_all) {
                    // Select-all is stored as the selectAll flag set to true with an empty id set,
                    // not as a list of every id. The adapter is then told to mark all rows.
                    ContentSelection items = activity.viewModel.contentState;
                    ((ObservableBoolean) items.selectAll).set(true);
                    ((HashSet) items.selectedIds).clear();
                    items.refresh();
                    activity.adapter.setAllSelected(true);
                } else if (id == R.id.btn_select_none) {
                    // Mirror of select-all: the flag is false and the id set is empty, so nothing
                    // is selected. The adapter clears its row marks to match.
                    ContentSelection items = activity.viewModel.contentState;
                    ((ObservableBoolean) items.selectAll).set(false);
                    ((HashSet) items.selectedIds).clear();
                    items.refresh();
                    activity.adapter.setAllSelected(false);
                } else if (id == R.id.btn_send) {
                    int reservedId = activity.reservedInt;
                    // When a reserved id is set (above 0), this button selects every item except
                    // that one. Example: ids 3, 5 and 7 with reserved id 5 give selectedIds {3,
                    // 7}, a count of 2, hasSelection true and allSelected true. A list holding
                    // only item 5 gives a count of 0, so both flags are false.
                    if (reservedId > 0) {
                        ContentSelection items = activity.viewModel.contentState;
                        HashSet selectedIds = (HashSet) items.selectedIds;
                        selectedIds.clear();
                        ArrayList contents = (ObservableArrayList) items.items;
                        for (Object item : contents) {
                            int itemId = ((PrompterContent) item).id;
                            if (itemId != reservedId) {
                                selectedIds.add(itemId);
                            }
                        }
                        // otherCount comes from a second pass over the list rather than from the
                        // set's size, so duplicate ids make the two differ. Example: ids 3, 3 and
                        // 7 with reserved id 5 give the set {3, 7} of size 2 but an otherCount of
                        // 3, so allSelected stays false.
                        int otherCount = 0;
                        for (Object item : contents) {
                            if (((PrompterContent) item).id != reservedId) {
                                otherCount++;
                            }
                        }
                        // This path writes the count and both flags directly and does not call
                        // refresh.
                        int selectedCount = selectedIds.size();
                        ((ObservableInt) items.selectedCount).set(selectedCount);
                        ((ObservableBoolean) items.hasSelection).set(selectedCount > 0);
                        ((ObservableBoolean) items.allSelected).set(otherCount > 0 && selectedCount == otherCount);
                    } else {
                        // With no reserved id the button toggles. allSelected is read before
                        // anything changes: if it was true, the selection is emptied; otherwise
                        // every item's id is added. refresh runs after either one.
                        ContentSelection items = activity.viewModel.contentState;
                        boolean wasAllSelected = ((ObservableBoolean) items.allSelected).mValue;
                        HashSet selectedIds = (HashSet) items.selectedIds;
                        if (wasAllSelected) {
                            selectedIds.clear();
                            items.refresh();
                        } else {
                            selectedIds.clear();
                            ArrayList contents = (ObservableArrayList) items.items;
                            for (Object item : contents) {
                                selectedIds.add(((PrompterContent) item).id);
                            }
                            items.refresh();
                        }
                    }
                    // The list is redrawn after both the reserved and the toggle paths.
                    activity.refreshList();
                } else if (id == R.id.btn_import) {
                    int requestCode = PrompterListActivity.DEFAULT_VALUE;
                    AppLog.logDebug("PrompterListActivity", "Open file picker");
                    // The file picker is limited to the text/plain MIME type. The chosen file goes
                    // to whatever callback importLauncher was registered with.
                    activity.importLauncher.launch("text/plain");
                } else if (id == R.id.btn_create) {
                    int requestCode = PrompterListActivity.DEFAULT_VALUE;
                    activity.startActivity(new Intent(activity, PrompterEditActivity.class));
                } else if (id == R.id.btn_delete) {
                    ContentSelection items = activity.viewModel.contentState;
                    // Delete only acts when something is selected. A count above 1 picks the
                    // plural message and exactly 1 the singular one. Deletion happens only through
                    // the confirm button's PrompterListActions.
                    if (((ObservableBoolean) items.hasSelection).mValue) {
                        String message = ((ObservableInt) items.selectedCount).mValue > 1
                                ? activity.getString(R.string.prompter_list_delete_messages)
                                : activity.getString(R.string.prompter_list_delete_message);
                        AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
                        dialog.title = message;
                        dialog.cancelable = true;
                        dialog.setNegativeButton(R.string.action_cancel, new ActionDispatcher(14));
                        dialog.setPositiveButton(R.string.btn_confirm, new PrompterListActions(activity));
                        dialog.show();
                    }
                }
                return;
            }
            case 3: {
                int id = view.getId();
                final var activity = (InterpretationHistoryActivity) host;
                if (id == R.id.btn_stop) {
                    activity.finish();
                } else if (id == R.id.btn_help) {
                    activity.startActivity(new Intent(activity, HelpInterpretationActivity.class));
                } else {
                    InterpretationHistoryAdapter historyAdapter = activity.adapter;
                    if (id == R.id.btn_edit_history) {
                        // One toggled value is assigned to both the activity and the adapter, so
                        // their edit modes stay equal. notifyDataSetChanged then redraws every row
                        // in the new mode.
                        historyAdapter.editMode = activity.editMode = !activity.editMode;
                        historyAdapter.notifyDataSetChanged();
                        activity.binding.setSelected(activity.editMode);
                        activity.updateSelectionState();
                    } else if (id == R.id.btn_select_none) {
                        // This button also toggles edit mode, and then clears each session's
                        // selected flag. Only the rows that were actually selected are
                        // re-notified, by index, so unchanged rows are not redrawn.
                        historyAdapter.editMode = activity.editMode = !activity.editMode;
                        historyAdapter.notifyDataSetChanged();
                        activity.binding.setSelected(activity.editMode);
                        List sessions = historyAdapter.getItems();
                        for (int i = 0; i < sessions.size(); i++) {
                            if (((SimultaneousHistorySession) sessions.get(i)).isSelected()) {
                                ((SimultaneousHistorySession) historyAdapter.getItems().get(i)).setSelected(false);
                                historyAdapter.notifyItemChanged(i);
                            }
                        }
                        activity.updateSelectionState();
                    } else if (id == R.id.btn_send) {
                        // allSelected picks both the label text and the ConsumerUtils consumer
                        // applied to every session. All rows are then redrawn, and the selection
                        // state is recomputed from the sessions.
                        if (activity.allSelected) {
                            activity.binding.selectText.setText(R.string.history_all_select);
                            historyAdapter.getItems().forEach(new ConsumerUtils(3));
                        } else {
                            activity.binding.selectText.setText(R.string.history_unselect);
                            historyAdapter.getItems().forEach(new ConsumerUtils(2));
                        }
                        historyAdapter.notifyDataSetChanged();
                        activity.updateSelectionState();
                    } else if (id == R.id.btn_delete_all) {
                        int defaultMode = InterpretationHistoryActivity.DEFAULT_MODE;
                        // Deleting all history needs confirmation; only the positive button,
                        // handled by InterpretationHistoryHandler, carries it out.
                        AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
                        dialog.title = activity.getString(R.string.history_delete_all_title);
                        dialog.cancelable = true;
                        dialog.setNegativeButton(R.string.history_delete_cancel, new KeyParserDispatcher(21));
                        dialog.setPositiveButton(R.string.history_delete_success, new InterpretationHistoryHandler(activity, 1));
                        dialog.show();
                    }
                }
                return;
            }
            default: {
                int id = view.getId();
                final var activity = (StartInterpretationActivity) host;
                if (id == R.id.btn_stop) {
                    activity.finish();
                } else if (id == R.id.btn_history) {
                    int defaultMode = InterpretationHistoryActivity.DEFAULT_MODE;
                    activity.startActivity(new Intent(activity, InterpretationHistoryActivity.class));
                } else if (id == R.id.btn_language) {
                    String currentSource = activity.sourceLanguage;
                    String currentTarget = activity.targetLanguage;
                    // The picker reports the chosen pair through cachedTask, a ResultDispatcher
                    // bound to the activity.
                    ResultDispatcher onLanguageSelected = new ResultDispatcher(activity, 10);
                    LanguagePickerDialog picker = new LanguagePickerDialog(activity, false);
                    picker.cachedTask = onLanguageSelected;
                    picker.setCancelable(true);
                    picker.setCanceledOnTouchOutside(true);
                    picker.binding.iconView.setImageResource(R.mipmap.other_down_select_off_dark);
                    // The current pair is copied into the picker only when both languages are
                    // non-empty; otherwise the picker keeps its own initial values.
                    if (!TextUtils.isEmpty(currentSource) && !TextUtils.isEmpty(currentTarget)) {
                        picker.sourceLanguage = currentSource;
                        picker.targetLanguage = currentTarget;
                        // Never offer the same language on both sides
                        if (currentSource.equals(currentTarget)) {
                            picker.targetLanguage = picker.otherLanguage(picker.sourceLanguage);
                        }
                        // Both sides are refreshed only after the language fields are set, so the
                        // displayed pickers match the final pair, including a replaced target.
                        picker.updatePickerSource();
                        picker.updatePickerTarget();
                    }
                    picker.show();
                } else if (id == R.id.btn_help) {
                    activity.startActivity(new Intent(activity, HelpInterpretationActivity.class));
                } else if (id == R.id.btn_start_interpretation) {
                    // The analytics event is logged before the call check, so it is recorded even
                    // when the start is then ignored.
                    ImageCropUtil.logAnalyticsEvent(null, "live_translation_start");
                    int defaultMode = StartInterpretationActivity.DEFAULT_MODE;
                    // Start is ignored while flagSelected (a call in progress) is TRUE. A null value counts as not set.
                    if (Boolean.TRUE.equals(activity.binding.flagSelected)) {
                        AppLog.logMessage("StartInterpretationActivity ignore start during phone call");
                    } else {
                        // Starting needs recording permission; the CallbackAdapter bound to the
                        // activity receives the outcome of the request.
                        AppUtils.requestRecordPermissions(activity, new CallbackAdapter(activity, 20));
                    }
                }
                return;
            }
        }
    }
}
