/*
 * Turns a finished transcription task into stored segments. Each result entry becomes an item with
 * speaker, start, duration, text and the translation at the same index. The item list is
 * serialized to JSON on the requester's shared record, the record is saved, and a state code is
 * posted for the outcome. A null or empty result saves an empty transcription instead.
 */
package app.audio.convert;

import android.text.TextUtils;

import app.log.AppLog;
import app.rx.BlockingObserver;
import com.dravelio.glasses.ai.transcription.bean.TranscriptionTaskInfo;
import com.dravelio.glasses.audio.recording.bean.RecordingTranscriptionEntity;
import json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public final class TranscriptionObserver extends BlockingObserver {

    public final TranscriptionRequester requester;

    public TranscriptionObserver(TranscriptionRequester requester) {
        super(1);
        this.requester = requester;
    }

    @Override
    public final void onNext(Object obj) {
        TranscriptionTaskInfo taskInfo = (TranscriptionTaskInfo) obj;
        List<TranscriptionTaskInfo.DataBean.ResultBean> result = taskInfo.getData().getResult();
        List<TranscriptionTaskInfo.DataBean.ResultBean> listTranslate = taskInfo.getData().getTranslationResult();
        TranscriptionRequester requester = this.requester;
        if (result != null && !result.isEmpty()) {
            ArrayList<RecordingTranscriptionEntity.ItemBean> result2 = new ArrayList<>();
            for (int i = 0; i < result.size(); i++) {
                TranscriptionTaskInfo.DataBean.ResultBean resultBean = result.get(i);
                int start = resultBean.getStart();
                int end = resultBean.getEnd();
                int speakerId = resultBean.getSpeakerId();
                String textSeg = resultBean.getTextSeg();
                // Translations are matched to segments by position; when no translation list
                // exists, each item gets an empty translation.
                String translationTextSeg = listTranslate != null && !listTranslate.isEmpty() ? listTranslate.get(i).getTextSeg() : "";
                // Items store a duration, not an end: start 1200 and end 3500 give a length of
                // 2300.
                result2.add(new RecordingTranscriptionEntity.ItemBean(
                        speakerId, start, end - start, textSeg, translationTextSeg));
            }
            RecordingTranscriptionEntity entity = new RecordingTranscriptionEntity(result2);
            requester.transcription.setTranscription(JsonUtils.toJson(entity));
            // Only a successful save publishes the entity and posts 4. A failed save posts 3, so
            // the entity is posted only after it has been stored.
            if (TranscriptionRequester.persistTranscription(requester, requester.transcription, "transcription_finished")) {
                requester.entityResult.postValue(entity);
                requester.postState(4);
            } else {
                requester.postState(3);
            }
        } else {
            // A null or empty result still saves the record, with an empty transcription, and
            // posts 2; state 3 is kept for failed saves.
            requester.transcription.setTranscription("");
            if (TranscriptionRequester.persistTranscription(requester, requester.transcription, "transcription_empty")) {
                requester.postState(2);
            } else {
                requester.postState(3);
            }
        }
    }

    @Override
    public final void onError(Throwable ex) {
        String message = ex.getMessage();
        AppLog.logMessage("requestTranscription, onError message = " + message);
        // A message containing "1001" is treated like an empty result (state 2). Anything else,
        // including a null message, posts 3.
        if (TextUtils.isEmpty(message) || !message.contains(String.valueOf(1001))) {
            requester.postState(3);
        } else {
            requester.postState(2);
        }
    }
}
