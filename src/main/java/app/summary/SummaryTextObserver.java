/*
 * Turns the result of one summary request into status codes, posted text and a stored summary,
 * keyed by the requestId given at construction.
 */
package app.summary;

import android.text.TextUtils;

import io.reactivex.rxjava3.observers.DisposableObserver;

import app.log.AppLog;

public final class SummaryTextObserver extends DisposableObserver {
    public final SummaryViewModel viewModel;
    public final int requestId;

    public SummaryTextObserver(SummaryViewModel viewModel, int requestId) {
        this.viewModel = viewModel;
        this.requestId = requestId;
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onNext(Object obj) {
        String str = (String) obj;
        // Null and empty strings both count as empty: status 12 is posted and an empty summary is
        // saved, while summaryText is left unchanged.
        boolean isEmpty = TextUtils.isEmpty(str);
        int requestId = this.requestId;
        SummaryViewModel summaryViewModel = this.viewModel;
        if (isEmpty) {
            summaryViewModel.statusData.postValue(12);
            SummaryViewModel.saveSummary(summaryViewModel, requestId, "");
            return;
        }
        summaryViewModel.statusData.postValue(14);
        summaryViewModel.summaryText.postValue(str);
        SummaryViewModel.saveSummary(summaryViewModel, requestId, str);
    }

    @Override
    public final void onError(Throwable th) {
        String message = th.getMessage();
        AppLog.logMessage("requestSummary, onError message = " + message);
        boolean isEmpty = TextUtils.isEmpty(message);
        SummaryViewModel summaryViewModel = this.viewModel;
        // An error mentioning code 1002 is stored as an empty summary.
        if (isEmpty || !message.contains(String.valueOf(1002))) {
            summaryViewModel.statusData.postValue(13);
            return;
        }
        summaryViewModel.statusData.postValue(12);
        SummaryViewModel.saveSummary(summaryViewModel, this.requestId, "");
    }
}
