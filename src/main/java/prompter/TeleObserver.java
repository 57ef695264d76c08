/*
 * LiveData observers that PrompterListVm registers forever on the dispatcher: mode 0 forwards
 * TeleInfo to teleInfo, and any other mode logs and forwards TelePlayStateInfo to playState. Null
 * values are dropped. Values are posted, not set, and teleInfo is a MutableLiveData, so several
 * quick posts to it may deliver only the last one.
 */
package prompter;

import androidx.lifecycle.Observer;
import app.log.AppLog;
import com.dravelio.glasses.conn.protos.TeleInfo;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;

public final class TeleObserver implements Observer {
    public final int switchValue;
    public final PrompterListVm viewModel;

    public TeleObserver(PrompterListVm viewModel, int i10) {
        this.switchValue = i10;
        this.viewModel = viewModel;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.switchValue) {
            case 0: {
                TeleInfo info = (TeleInfo) obj;
                PrompterListVm vm = this.viewModel;
                if (info != null) {
                    vm.teleInfo.postValue(info);
                }
                return;
            }
            default: {
                TelePlayStateInfo info = (TelePlayStateInfo) obj;
                PrompterListVm vm = this.viewModel;
                if (info != null) {
                    AppLog.logDebug("PrompterListVm",
                            "dispatcherStateObserver: " + info.getActive() + ", file=" + info.getFileName());
                    vm.playState.postValue(info);
                }
                return;
            }
        }
    }
}
