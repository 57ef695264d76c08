/*
 * An RxJava completion action subscribed by commitPendingContent after its database write; it only
 * logs the content id, stamp, update stamp and glass file name it was built with. That
 * subscription has no observeOn, so this runs on the io scheduler thread.
 */
package prompter;

import com.dravelio.base.db.bean.PrompterContent;
import app.format.LogFormatter;

public final class PersistStampTask implements io.reactivex.rxjava3.functions.Action {
    public final PrompterContent state;
    public final boolean synthetic;
    public final int switchValue;
    public final String switchValue2;
    public final int updateStamp;

    public PersistStampTask(PrompterContent prompterContent, int i10, int i11, String str, boolean z10) {
        this.state = prompterContent;
        this.switchValue = i10;
        this.updateStamp = i11;
        // commitPendingContent passes null here unless synthetic is true.
        this.switchValue2 = str;
        this.synthetic = z10;
    }

    @Override
    public final void run() {
        LogFormatter.logAppended("PrompterListVm",
                new StringBuilder("persistPendingSyncStamp: id=").append(this.state.id).append(", stamp=").append(this.switchValue)
                .append(", updateStamp=").append(this.updateStamp).append(", glassFileName=").append(this.switchValue2).append(", confirmName="), this.synthetic);
    }
}
