/*
 * Bridges glasses callbacks to the rest of the app. Audio frames go through the registered
 * controller's view model to its ASR connection state, and reach the ASR client's socket only when
 * that state is running, has a listener and the frame is non-empty. Config and play-state messages
 * are logged and then posted to their holders, so observers of configHandler and stateHandler see
 * each new message. The controller must be set before audio arrives, or frames are ignored with no
 * log line at all.
 */
package app.prompter.dispatch;

import app.reminder.StateNames;

import app.firmware.ota.TranslationCallbacks;

import asr.AsrConnectionState;

import asr.AsrClient;

import app.lorromex.PrompterRequester;

import okhttp3.WebSocket;

import okio.ByteString;

import app.log.AppLog;

import app.format.LogFormatter;

import app.live.VersionedLiveData;

import prompter.PrompterResultConsumer;

import prompter.PrompterVm;

import com.dravelio.glasses.conn.listener.CRPZalvalixListener;
import com.dravelio.glasses.conn.protos.TeleInfo;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;

/**
 * Receives zalvalix callbacks from the glasses connection. Audio is passed to the ASR sender,
 * while config and play state are logged and then republished through the two live-data holders.
 */
public final class ZalvalixDispatcher implements CRPZalvalixListener {
    /**
     * Set from outside and read once per audio callback; while it is null all audio handling is
     * skipped, including the log line.
     */
    public volatile PrompterResultConsumer controller;
    /**
     * Receives every TeleInfo passed to onZalvalixConfig; stateHandler receives every
     * TelePlayStateInfo passed to onZalvalixState.
     */
    public final VersionedLiveData configHandler = new VersionedLiveData();
    public final VersionedLiveData stateHandler = new VersionedLiveData();

    @Override
    public final void onZalvalixAudio(byte[] data) {
        // Copying the volatile field once means a concurrent reassignment can't swap the consumer
        // partway through this call.
        PrompterResultConsumer consumer = this.controller;
        if (consumer != null) {
            PrompterVm viewModel = consumer.viewModel;
            // A null frame is logged with length 0 rather than throwing.
            StringBuilder append = new StringBuilder("onZalvalixAudio: length=")
                .append(data != null ? data.length : 0)
                .append(", glassAudioSource=")
                .append(viewModel.requester.asrConnectionState != null)
                .append(", isRecording=");
            AsrConnectionState source = viewModel.requester.asrConnectionState;
            LogFormatter.logBoolWithBuilder("PrompterVm", append, source != null && source.running);
            // The connection state is read again here, and from this point only the local copy is
            // used, so the checks and the send all see the same object.
            source = viewModel.requester.asrConnectionState;
            if (source != null) {
                if (!source.running) {
                    StringBuilder line = new StringBuilder(
                        "feedAudio: dropped (not recording), dataLen="
                    );
                    StateNames.logIntWithBuilder(
                        data != null ? data.length : 0,
                        "GlassAudioSource",
                        line
                    );
                } else {
                    TranslationCallbacks listener = source.listener;
                    // Drops are logged for two cases, not running and a null listener; a null or
                    // zero-length frame is dropped without a log at the next branch.
                    if (listener == null) {
                        AppLog.logDebug(
                            "GlassAudioSource",
                            "feedAudio: dropped (listener is null)"
                        );
                    } else if (data != null && data.length != 0) {
                        int length = data.length;
                        // The listener's target is cast to PrompterRequester, so any other target
                        // type throws ClassCastException here.
                        AsrClient client =
                            ((PrompterRequester) listener.target).asrClient;
                        // Frames are only forwarded, as binary messages, while the ASR client is
                        // connected and has a socket. Otherwise they are dropped silently.
                        WebSocket socket = client.engine;
                        if (client.connected && socket != null) {
                            socket.send(ByteString.of(data, 0, length));
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onZalvalixConfig(TeleInfo info) {
        // info must be non-null, because it is dereferenced for the log before being posted.
        AppLog.logDebug(
            "ZalvalixStateDispatcher",
            "onZalvalixConfig: displayLen=" + info.getSupportDisplayLen()
        );
        this.configHandler.postValue(info);
    }

    @Override
    public final void onZalvalixState(TelePlayStateInfo info) {
        // Each optional field is written as its has-flag, and its value only when the flag is
        // true; a state with row 12 and no offset gives "hasRow=true, row=12, hasOffset=false"
        // with no offset value.
        StringBuilder line = (new StringBuilder("onZalvalixState: active="))
            .append(info.getActive())
            .append(", file=")
            .append(info.getFileName())
            .append(", hasRow=")
            .append(info.hasCurRow());
        String suffix = info.hasCurRow() ? ", row=" + info.getCurRow() : "";
        line = line.append(suffix)
            .append(", hasOffset=")
            .append(info.hasFileOffset());
        suffix = info.hasFileOffset() ? ", offset=" + info.getFileOffset() : "";
        line = line.append(suffix)
            .append(", hasStamp=")
            .append(info.hasFileStampId());
        suffix = info.hasFileStampId() ? ", stamp=" + info.getFileStampId() : "";
        line = line.append(suffix)
            .append(", hasPlayTime=")
            .append(info.hasPlayTime());
        suffix = info.hasPlayTime() ? ", playTime=" + info.getPlayTime() : "";
        // The play-time suffix is handed over separately, together with the builder, instead of
        // being appended here.
        StateNames.logStringWithBuilder(line, suffix, "ZalvalixStateDispatcher");
        // Posting comes after logging, so the log line is written before any observer is notified.
        this.stateHandler.postValue(info);
    }
}
