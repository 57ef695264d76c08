/*
 * Receives one RxJava result and routes it by mode. Mode 0 expects scene info and posts it to the
 * requester's sceneResult. Any other mode expects a transcription record and saves it with the
 * "on_pause" source. Errors follow the same split: mode 0 posts null as the scene result, and
 * other modes only log.
 */
package app.audio.convert;

import app.log.AppLog;
import app.rx.BlockingObserver;
import com.dravelio.base.db.bean.RecordingTranscription;
import com.dravelio.glasses.ai.transcription.bean.SummaryScenesInfo;

public final class SceneObserver extends BlockingObserver {

    public final int mode;
    public final TranscriptionRequester requester;

    public SceneObserver(TranscriptionRequester requester, int mode) {
        super(1);
        this.mode = mode;
        this.requester = requester;
    }

    @Override
    public final void onNext(Object obj) {
        // Any mode other than 0 takes the saving path; TranscriptionRequester.onPause uses mode 1.
        switch (mode) {
            case 0:
                SummaryScenesInfo sceneInfo = (SummaryScenesInfo) obj;
                requester.sceneResult.postValue(sceneInfo);
                break;
            default:
                RecordingTranscription transcription = (RecordingTranscription) obj;
                TranscriptionRequester.persistTranscription(requester, transcription, "on_pause");
                break;
        }
    }

    @Override
    public final void onError(Throwable ex) {
        switch (mode) {
            case 0:
                requester.sceneResult.postValue(null);
                break;
            default:
                AppLog.logErrorWithThrowable("TranscriptionRequester", "persistTranscriptionEntity failed, source = on_pause", ex);
                break;
        }
    }
}
