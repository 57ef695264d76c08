/*
 * Receives the results of the two AI list requests made by AiViewModel and turns them into
 * LiveData updates on that view model. The type chosen at construction splits every callback: 0
 * handles the timbre (voice) list, and any other value handles the cosplay list. onSubscribe
 * stores each subscription in the view model's CompositeDisposable, so clearing it on destroy
 * cancels pending requests. Only the timbre path drives the loading and error flags; the cosplay
 * path just logs and posts data.
 */
package ai.assistant;

import androidx.lifecycle.MutableLiveData;

import app.enhance.StateNames;
import app.log.AppLog;

import com.dravelio.glasses.home.ai.data.bean.CosplayInfo;
import com.dravelio.glasses.home.setting.timbre.bean.AiTimbreBean;
import com.dravelio.glasses.home.setting.timbre.bean.AiTimbreInfo;
import com.dravelio.glasses.home.setting.timbre.bean.AiTimbreItem;

import io.reactivex.rxjava3.disposables.Disposable;

import app.format.LogFormatter;

import io.reactivex.rxjava3.core.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Observer for AI requests; type 0 handles the timbre list, any other type the cosplay list.
 */
public final class AiResponseCallback implements Observer {
    public final int type;
    /**
     * Owner of the LiveData fields written here and of the disposable container filled in
     * onSubscribe.
     */
    public final AiViewModel viewModel;

    public AiResponseCallback(AiViewModel viewModel, int type) {
        this.type = type;
        this.viewModel = viewModel;
    }

    private final void onStart() {

    }

    private final void onStop() {

    }

    @Override
    public final void onComplete() {
        // Nothing happens on completion for either type, since all results arrive through onNext.
        switch (this.type) {
            case 0:
            default:
        }
    }

    @Override
    public final void onNext(Object result) {
        switch (this.type) {
            case 0:
                AiTimbreInfo info = (AiTimbreInfo) result;
                AiViewModel model = this.viewModel;
                // Loading is cleared first so that it ends on every outcome below, whether success
                // or error.
                model.loading.postValue(false);
                MutableLiveData error = model.error;
                // A null response, or a response whose voice list is null or empty, counts as an
                // error rather than an empty result.
                if (info != null) {
                    StringBuilder message = new StringBuilder();
                    message.append("AiTimbre total = ");
                    message.append(info.getTotal());
                    AppLog.logMessage(message.toString());
                    List voices = info.getVoices();
                    if (voices != null && !voices.isEmpty()) {
                        ArrayList items = new ArrayList<>();
                        // Each bean keeps its position; for example, three voices yield three
                        // items in the same order, each with name, code and description.
                        for (int i = 0; i < voices.size(); i++) {
                            AiTimbreBean bean = (AiTimbreBean) voices.get(i);
                            items.add(new AiTimbreItem(bean.getName(), bean.getCode(), bean.getDescription()));
                        }

                        model.timbreResult.postValue(items);
                        return;
                    }

                    error.postValue(true);
                    return;
                }

                error.postValue(true);
                return;
            default:
                CosplayInfo cosplayInfo = (CosplayInfo) result;
                if (cosplayInfo != null) {
                    List data = cosplayInfo.getData();
                    StringBuilder builder = new StringBuilder("Cosplay total = ");
                    int total;
                    // A null list is logged as total 0 but is not posted, so observers keep the
                    // previous value.
                    if (data == null) {
                        total = 0;
                    } else {
                        total = data.size();
                    }

                    LogFormatter.appendAndLog(total, builder);
                    if (data != null) {
                        this.viewModel.cosplayResult.postValue(data);
                    }
                }
        }
    }

    @Override
    public final void onSubscribe(Disposable disposable2) {
        switch (this.type) {
            case 0:
            default:
                // Both types register here, so AiViewModel.onDestroy can dispose every request
                // started through this callback.
                this.viewModel.callbackHolder.add(disposable2);
        }
    }

    @Override
    public final void onError(Throwable th) {
        switch (this.type) {
            case 0:
                StringBuilder timbreMessage = new StringBuilder();
                timbreMessage.append("getAiTimbreInfo, onError = ");
                StateNames.logError(th, timbreMessage);
                AiViewModel model = this.viewModel;
                // These are the same flags as for an empty timbre response: loading off, error on.
                model.loading.postValue(false);
                model.error.postValue(true);
                return;
            default:
                StringBuilder cosplayMessage = new StringBuilder();
                cosplayMessage.append("requestAICosplayList onError = ");
                // Cosplay failures are only logged and leave every LiveData unchanged.
                StateNames.logError(th, cosplayMessage);
        }
    }
}
