/*
 * Two tasks for PrompterListVm chosen by the constructor's int. Mode 0 empties both glass lists,
 * allowing either to be null, then calls finishReconcile so the lock is released and any pending
 * delete or mark clearing runs. Mode 1 is resetTask's reconnect timeout: it only clears
 * reconnectPending and logs when the flag was still set.
 */
package prompter;

import app.log.AppLog;
import java.util.List;

public final class SyncResetTask implements Runnable {
    public final int switchValue;
    public final PrompterListVm viewModel;

    public SyncResetTask(PrompterListVm viewModel, int i10) {
        this.switchValue = i10;
        this.viewModel = viewModel;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.switchValue) {
            case 0: {
                PrompterListVm vm = this.viewModel;
                List glassNames = vm.glassNames;
                if (glassNames != null) {
                    glassNames.clear();
                }
                List localNames = vm.localNames;
                if (localNames != null) {
                    localNames.clear();
                }
                vm.finishReconcile();
                return;
            }
            default: {
                PrompterListVm vm = this.viewModel;
                if (vm.reconnectPending) {
                    vm.reconnectPending = false;
                    AppLog.logWarn("PrompterListVm",
                            "reconnect state confirm timeout, keep badge hidden, skip destructive sync");
                }
                return;
            }
        }
    }
}
