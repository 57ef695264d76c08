package app.summary;

import Yb.a_2;

import com.dravelio.glasses.ai.transcription.bean.SummaryScenesInfo;

/**
 * Copies each scenes result into the view model's scenesData.
 */
public final class SummaryScenesObserver extends a_2 {
    public final SummaryViewModel viewModel;

    public SummaryScenesObserver(SummaryViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void a() {
    }

    @Override
    public final void b(Object obj) {
        SummaryScenesInfo summaryScenesInfo = (SummaryScenesInfo) obj;
        SummaryViewModel summaryViewModel = this.viewModel;
        summaryViewModel.scenesData.postValue(summaryScenesInfo);
    }

    @Override
    public final void onError(Throwable th) {
        // An error posts null, so observers see the old scenes cleared instead of left in place.
        this.viewModel.scenesData.postValue(null);
    }
}
