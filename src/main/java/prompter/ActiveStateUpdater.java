/*
 * Runnable that sends one viewport state to the glasses by passing its stored state id and active
 * type to the view model's requester, so the sync can be queued and run later.
 */
package prompter;

import com.dravelio.glasses.conn.protos.TelePlayStateInfo;

public final class ActiveStateUpdater implements Runnable {
    public final int mode;
    public final PrompterVm viewModel;
    public final int stateId;
    public final TelePlayStateInfo.TeleActiveType activeType;

    public ActiveStateUpdater(PrompterVm vm, int stateId, TelePlayStateInfo.TeleActiveType activeType, int mode) {
        this.mode = mode;
        this.viewModel = vm;
        this.stateId = stateId;
        this.activeType = activeType;
    }

    @Override
    public final void run() {
        // Both branches make the same call, so mode does not change the result.
        switch (this.mode){
        case 0:
            viewModel.requester.syncViewportStateToGlass(this.stateId, this.activeType);
            break;
        default: 
            viewModel.requester.syncViewportStateToGlass(this.stateId, this.activeType);
        }
    }
}
