/*
 * Handles the summary result. It stores the text, or "" when empty, on the requester's shared
 * transcription record, saves that record and posts a state code for the outcome.
 */
package app.audio.convert;

import android.text.TextUtils;

import app.log.AppLog;
import app.rx.BlockingObserver;

public final class SummaryObserver extends BlockingObserver {

    public final TranscriptionRequester requester;

    public SummaryObserver(TranscriptionRequester requester) {
        super(1);
        this.requester = requester;
    }

    @Override
    public final void onNext(Object obj) {
        String summary = (String) obj;
        TranscriptionRequester requester = this.requester;
        // A null or empty summary still saves the record. State 12 marks an empty but saved
        // summary and 13 a failed save. Only a non-empty saved summary reaches summaryResult, with
        // state 14.
        if (TextUtils.isEmpty(summary)) {
            requester.transcription.setSummary("");
            if (TranscriptionRequester.persistTranscription(requester, requester.transcription, "summary_empty")) {
                requester.postState(12);
            } else {
                requester.postState(13);
            }
        } else {
            requester.transcription.setSummary(summary);
            if (TranscriptionRequester.persistTranscription(requester, requester.transcription, "summary_finished")) {
                requester.summaryResult.postValue(summary);
                requester.postState(14);
            } else {
                requester.postState(13);
            }
        }
    }

    @Override
    public final void onError(Throwable ex) {
        String message = ex.getMessage();
        AppLog.logMessage("requestSummary, onError message = " + message);
        // An error message containing "1002" is treated like an empty summary (state 12). A
        // missing message or any other text counts as a failure (13).
        if (TextUtils.isEmpty(message) || !message.contains(String.valueOf(1002))) {
            requester.postState(13);
        } else {
            requester.postState(12);
        }
    }
}
