/*
 * Receives translation service events for one manager and its device context. Errors go to the
 * context's onError, and a closed connection stops the manager. Start and end events are ignored.
 * For a chunk that belongs to the requester's current request, it builds up the source and target
 * text in the requester's session and emits a TranslationMessage. Separately, any translation
 * chunk whose language matches the configured target is sent to the glasses as a TranslateInfo
 * packet.
 */
package translation;

import app.avi.util.CommonHelpers;
import app.callback.DeviceCallbacks;
import app.db.dao.BatchCallback;
import app.glasses.command.CommandSender;
import app.log.AppLog;
import app.reminder.StateNames;
import app.translation.TranslationCallback;
import translation2.TranslationRequester;

import com.dravelio.glasses.ai.translation.TranslationChunkResponse;
import com.dravelio.glasses.ai.translation.TranslationEndResponse;
import com.dravelio.glasses.ai.translation.TranslationErrorResponse;
import com.dravelio.glasses.ai.translation.TranslationStartResponse;
import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationMessage;
import com.dravelio.glasses.conn.protos.TranslateInfo;

public final class TranslationResultListener implements TranslationCallback {
    public final TranslationManager manager;
    public final DeviceCallbacks context;

    public TranslationResultListener(TranslationManager manager, DeviceCallbacks context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onTranslationStart(TranslationStartResponse startResp) {
    }

    @Override
    public void onTranslationError(TranslationErrorResponse errorResp) {
        // With no context, the error is dropped silently.
        DeviceCallbacks capture = this.context;
        if (capture != null) {
            capture.onError("翻译错误: " + errorResp.getErrorMessage());
        }

    }

    @Override
    public void onConnectionClosed() {
        DeviceCallbacks capture = this.context;
        if (capture != null) {
            capture.getClass();
            AppLog.logMessage("onConnectionClosed: ");
        }

        // The manager is stopped even when the context is null.
        this.manager.stop();
    }

    @Override
    public final void onTranslationEnd(TranslationEndResponse ender) {
    }

    @Override
    public final void onTranslationChunk(TranslationChunkResponse chunk) {
        DeviceCallbacks ctx = context;
        if (ctx == null) return;

        // The context's generation is compared with the requester's current id, so chunks from an
        // older request are not shown.
        TranslationRequester requester = (TranslationRequester) ctx.source;
        // Only forward the result to the UI when it belongs to the current request
        if (ctx.generation == requester.currentRequestId) {
            AppLog.logMessage("onTranslationResult translationDevice: ".concat(StateNames.deviceSideName(1)));
            AppLog.logMessage("onTranslationResult: " + chunk);

            BatchCallback session = requester.session;
            session.sourceLanguage = (String) ctx.state;       // source language
            session.targetLanguage = (String) ctx.pending;      // target language

            boolean sentenceEnd = false;

            // A transcription chunk updates only the original text and a translation chunk updates
            // only the translated text and the sentence-end flag. Any other chunk kind changes
            // neither.
            if (chunk.isTranscription()) {
                session.originalText = chunk.getContent();
            } else if (chunk.isTranslation()) {
                session.translatedText = chunk.getContent();
                sentenceEnd = chunk.isSentenceEnd();
            }

            TranslationRequester req = (TranslationRequester) ctx.source;
            req.getClass();
            // Each message carries both latest texts, so a transcription chunk is emitted
            // alongside the previous translation until the sentence ends.
            TranslationMessage msg = new TranslationMessage(1, System.currentTimeMillis());
            msg.originalText.set(session.originalText);
            msg.translatedText.set(session.translatedText);
            msg.sentenceEnd = sentenceEnd;
            msg.sourceLanguage = session.sourceLanguage;
            msg.targetLanguage = session.targetLanguage;
            req.subject.onNext(msg);

            // Clearing after the message is emitted lets the finished sentence reach subscribers
            // while the next sentence starts empty.
            if (sentenceEnd) {
                session.originalText = "";
                session.translatedText = "";
            }
        }

        // This language check runs whether or not the chunk matched the current request.
        TranslationHelper helper = TranslationHelperHolder.helper;
        String expectedLang = helper.languageConfig.targetLanguage;
        String chunkLang = chunk.getLanguage();
        // The match is a substring test, so target "en-US" with chunk "en" matches. Target "zh-HK"
        // also accepts any chunk language containing "yue", and a null target never matches.
        boolean langMatch = expectedLang != null && (expectedLang.contains(chunkLang)
                || (expectedLang.equals("zh-HK") && chunkLang.contains("yue")));

        CommonHelpers.logInfo("isSend = " + langMatch + ", targetLanguageCode = " + expectedLang + ", responseLanguage = " + chunkLang);

        if (chunk.isTranslation() && langMatch) {
            LanguageConfig cfg = helper.languageConfig;
            // languageId comes from the shared config, so after stopTranslation it is -1.
            com.google.protobuf.GeneratedMessage proto = TranslateInfo.newBuilder()
                    .setSessionId(chunk.getSessionId())
                    .setLanguage(cfg.languageId)
                    .setContentType(1)
                    .setContent(chunk.getContent())
                    .build();
            CommonHelpers.logInfo("TranslationHelper, sendOWTranslateContent, info = " + proto);
            CommandSender sender = CommandSender.getInstance();
            // Content uses the pair 6, 16, while TranslationHelper's status packets use 6, 15.
            byte[] frame = packet.PacketBuilder.build(6, 16, proto.toByteArray());
            sender.getClass();
            CommandSender.sendNormal(frame);
        }
    }
}
