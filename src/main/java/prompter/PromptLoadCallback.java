/*
 * Applies the results of PrompterListVm's background work to that view model, with the branch
 * picked by the integer given at construction. With 0 it takes a loaded list, refills the shared
 * ContentSelection and fires loadedEvent. With 1 it takes the error from the glass-name clearing
 * task and clears both pending flags. Any other value takes a load error, stops loading and stores
 * the message.
 */
package prompter;

import app.binding3.ObservableArrayList;
import app.binding3.ObservableBoolean;
import app.binding3.ObservableField;
import app.log.AppLog;
import app.transport2.ContentSelection;
import app.reminder.StateNames;
import java.util.List;

public final class PromptLoadCallback implements app.func.Callback {
    public final int switchValue;
    public final PrompterListVm viewModel;

    public PromptLoadCallback(PrompterListVm viewModel, int i10) {
        this.switchValue = i10;
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(Object result) {
        switch (this.switchValue) {
            case 0: {
                List list = (List) result;
                PrompterListVm vm = this.viewModel;
                // Loading is switched off before the list is replaced, so the flag drops even when
                // the result is null or empty.
                ContentSelection state = vm.contentState;
                ((ObservableBoolean) state.loading).set(false);
                ObservableArrayList contents = (ObservableArrayList) state.items;
                // Clearing first makes a reload replace the list rather than append to it; a null
                // result leaves it empty, giving empty true and the log "Loaded 0 prompter
                // contents".
                contents.clear();
                if (list != null && !list.isEmpty()) {
                    contents.addAll(list);
                }
                boolean empty = contents.isEmpty();
                ((ObservableBoolean) state.empty).set(empty);
                state.refresh();
                vm.contentsLoaded = true;
                vm.loadedEvent.setValue(Boolean.TRUE);
                AppLog.logDebug("PrompterListVm", "Loaded " + (list != null ? list.size() : 0) + " prompter contents");
                return;
            }
            case 1: {
                Throwable e = (Throwable) result;
                PrompterListVm vm = this.viewModel;
                // Failure must still clear both flags; with deletePending left set, every later
                // finishReconcile would start the database task again.
                vm.deletePending = false;
                vm.clearMarksPending = false;
                StateNames.logThrowableWithBuilder(e, new StringBuilder("clearLocalSyncMarksAfterRebind error: "), "PrompterListVm");
                return;
            }
            default: {
                Throwable e = (Throwable) result;
                PrompterListVm vm = this.viewModel;
                ContentSelection state = vm.contentState;
                ((ObservableBoolean) state.loading).set(false);
                ((ObservableField) state.errorMessage).set(e.getMessage());
                // Only the message is stored; the previously loaded items stay in the list.
                vm.contentsLoaded = false;
                AppLog.logError("PrompterListVm", "Failed to load contents");
                return;
            }
        }
    }
}
