/*
 * Routes LiveData updates to SimultaneousDetailActivity, with the constructor's kind deciding what
 * the value is and where it goes. Each kind casts the value to its own type, so an observer
 * registered with the wrong kind fails with ClassCastException.
 */
package app.interpretation;

import androidx.lifecycle.Observer;

import com.dravelio.glasses.ai.transcription.bean.SummaryScenesInfo;
import com.dravelio.glasses.audio.translation.simultaneous.activity.SimultaneousDetailActivity;

import summary.SummaryDialog;

import java.util.List;

public final class DetailStateObserver implements Observer {
    public final int kind;
    public final SimultaneousDetailActivity activity;

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.kind) {
            // Kind 0 ignores the Boolean and only refreshes the start button.
            case 0: {
                Boolean bool = (Boolean) obj;
                int mode = SimultaneousDetailActivity.DEFAULT_MODE;
                this.activity.updateStartButton();
                return;
            }
            case 1:
                this.activity.viewModel.status.set((Integer) obj);
                this.activity.updateStartButton();
                return;
            case 2: {
                SummaryScenesInfo data = (SummaryScenesInfo) obj;
                int mode = SimultaneousDetailActivity.DEFAULT_MODE;
                SimultaneousDetailActivity activity = this.activity;
                activity.getClass();
                List<SummaryScenesInfo.DataBean> scenes = data != null ? data.getData() : null;
                // Null info or an empty scene list shows nothing. Otherwise the dialog opens on
                // the first scene's key, and its DetailCallbacks listener's onSceneSelected
                // requests the summary for the picked scene.
                if (scenes != null && !scenes.isEmpty()) {
                    SummaryDialog summaryDialog = new SummaryDialog(activity);
                    String sceneKey = scenes.get(0).getSceneKey();
                    summaryDialog.showScenes(sceneKey, scenes);
                    summaryDialog.listener = new DetailCallbacks(activity);
                    summaryDialog.show();
                    return;
                }
                return;
            }
            // Any kind other than 0, 1 or 2 treats the value as a String error message.
            default:
                String str = (String) obj;
                this.activity.viewModel.errorText.set(str);
                return;
        }
    }

    public DetailStateObserver(SimultaneousDetailActivity simultaneousDetailActivity, int kind) {
        this.kind = kind;
        this.activity = simultaneousDetailActivity;
    }
}
