/*
 * Forwards scene info from an Rx stream into the view model's scenesData. On error it posts null,
 * so subscribers receive failure as a null value; completion posts nothing.
 */
package app.summary;

import io.reactivex.rxjava3.observers.DisposableObserver;

import com.dravelio.glasses.ai.transcription.bean.SummaryScenesInfo;

public final class SummaryScenesObserver extends DisposableObserver {
    public final SummaryViewModel viewModel;

    public SummaryScenesObserver(SummaryViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onNext(Object obj) {
        // Any item that is not a SummaryScenesInfo throws ClassCastException here.
        SummaryScenesInfo summaryScenesInfo = (SummaryScenesInfo) obj;
        SummaryViewModel summaryViewModel = this.viewModel;
        summaryViewModel.scenesData.postValue(summaryScenesInfo);
    }

    @Override
    public final void onError(Throwable th) {
        this.viewModel.scenesData.postValue(null);
    }
}
