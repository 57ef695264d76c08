package prompter;

import app.log.AppLog;
import app.transport2.ContentSelection;
import errors.ErrorLogs;
import java.util.List;

/**
 * One callback type for three outcomes chosen by switchValue: 0 handles the loaded list, 1 a
 * failed sync-mark clear, any other value a failed content load.
 */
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
                ContentSelection state = vm.contentState;
                ((Z.n_2) state.loading).g(false);
                Z.m_2 contents = (Z.m_2) state.contents;
                contents.clear();
                // A null or empty result leaves contents cleared, so the empty flag below ends up
                // true.
                if (list != null && !list.isEmpty()) {
                    contents.addAll(list);
                }
                boolean empty = contents.isEmpty();
                ((Z.n_2) state.empty).g(empty);
                state.refresh();
                // contentsLoaded is set only here; the load-failure branch resets it to false.
                vm.contentsLoaded = true;
                vm.loadedEvent.setValue(Boolean.TRUE);
                AppLog.logDebug("PrompterListVm", "Loaded " + list.size() + " prompter contents");
                return;
            }
            case 1: {
                Throwable e = (Throwable) result;
                PrompterListVm vm = this.viewModel;
                // Both pending flags are dropped even on failure, so neither stays set after a
                // failed clear.
                vm.deletePending = false;
                vm.clearMarksPending = false;
                ErrorLogs.logError(e, new StringBuilder("clearLocalSyncMarksAfterRebind error: "), "PrompterListVm");
                return;
            }
            default: {
                Throwable e = (Throwable) result;
                PrompterListVm vm = this.viewModel;
                ContentSelection state = vm.contentState;
                ((Z.n_2) state.loading).g(false);
                ((Z.o) state.errorMessage).g(e.getMessage());
                // The loading flag is cleared on failure as on success, so the list never stays in
                // a loading state.
                vm.contentsLoaded = false;
                AppLog.logError("PrompterListVm", "Failed to load contents");
                return;
            }
        }
    }
}
