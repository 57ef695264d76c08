/*
 * Observer with two roles chosen by kind. For kind 0 the payload is an AiDialogueSession: each
 * received AIEvent is appended through dispatchEvent with z false, and errors are printed. For any
 * other kind the payload is a file path string: values are ignored and errors are logged.
 */
package ai.assistant;

import app.log.AppLog;
import app.rx.BlockingObserver;

import com.dravelio.glasses.home.ai.data.bean.AiNewEventStage;
import com.dravelio.glasses.model.db.bean.AIEvent;

public final class AiEventSubscriber extends BlockingObserver {
    public final int kind;
    public final Object payload;

    public AiEventSubscriber(Object obj, int i) {
        super(1);
        this.kind = i;
        this.payload = obj;
    }

    private final void discardValue(Object obj) {
    }

    @Override
    public void onError(Throwable throwable) {
        switch (this.kind) {
            case 0:
                throwable.printStackTrace();
                break;
            default:
                String qualifiedName = (String) this.payload;
                // A not-found message is expected and logged as a warning; anything else is logged
                // as an error with its stack trace.
                if ("transcriptionEntity not found".equals(throwable.getMessage())) {
                    AppLog.logWarn("TranscriptionRequester", "loadLocalTranscription not found, filePath = " + qualifiedName);
                } else {
                    AppLog.logErrorWithThrowable("TranscriptionRequester", "loadLocalTranscription failed, filePath = " + qualifiedName, throwable);
                }
                break;
        }
    }

    @Override
    public void onNext(Object obj) {
        switch (this.kind) {
            case 0:
                AIEvent aIEvent = (AIEvent) obj;
                AiDialogueSession.dispatchEvent((AiDialogueSession) this.payload, aIEvent, false, AiNewEventStage.STAGE_END);
                break;
            default:
                break;
        }
    }
}
