/*
 * Decodes Opus translation audio through an inherited AudioPipeline and tears the whole session
 * down on stop. The decoder is built in an instance initializer and is null if construction
 * throws. stopTranslation works in a fixed order: it unregisters the audio listener, queues a
 * high-priority stream-stop command, stops decoding, prefills, resets the shared language config,
 * possibly reports TranslateEnd, then stops the pipeline, clears frames and drops the sink.
 */
package translation;

import app.util4.ImageBackupUtils;

import app.audio.DefaultConfig;
import app.avi.util.CommonHelpers;
import app.ble.queue.CommandPriority;
import app.callback.DeviceCallbacks;
import app.glasses.command.CommandSender;
import app.translation.TranslationConfig;
import app.translation2.AudioFrameHandler;
import app.translation2.AudioPipeline;
import app.util4.ImageCropUtil;
import app.device.ToastUtils;

import com.jieli.jl_audio_decode.exceptions.OpusException;
import com.jieli.jl_audio_decode.opus.OpusManager;
import com.dravelio.glasses.conn.protos.AudioCtrl;
import com.dravelio.glasses.conn.protos.TranslateStatus;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 语音翻译管理器：负责 Opus 音频解码以及停止翻译时的资源释放。
 */
public final class TranslationManager extends AudioPipeline {

    /**
     * Null when OpusManager construction failed, so every use checks for null first.
     */
    public final OpusManager opusDecoder;
    public final TranslationConfig responseListener = new TranslationConfig();
    public final AudioFrameHandler audioListener = new AudioFrameHandler(this, 1);
    /**
     * Decides whether stopping also reports TranslateEnd to the glasses.
     */
    public DeviceCallbacks activeSession;

    {
        OpusManager decoder = null;
        try {
            decoder = new OpusManager();
        } catch (OpusException e) {
            e.printStackTrace();
        }
        this.opusDecoder = decoder;
    }

    @Override
    public final boolean processFrame() {
        // True only while a sink is attached and its state equals 3. After stopTranslation nulls
        // the sink, this returns false.
        return frameSink != null &&
                frameSink.state == 3;
    }

    public void stopTranslation() {
        CommonHelpers.logVerboseTagged("TranslationManager", "stopTranslation");
        ((CopyOnWriteArrayList) DefaultConfig.DEFAULT_CONFIG.target).remove(this.audioListener);
        AudioCtrl.AudioAction stopAction = com.dravelio.glasses.conn.protos.AudioCtrl.AudioAction.AudioDnsStreamStop;
        CommandSender instance = CommandSender.getInstance();
        byte[] stopPacket = encoder.CommandEncoder.encode(stopAction);
        CommandPriority priority = CommandPriority.HIGH;
        instance.getClass();
        CommandSender.enqueueWithCallback(stopPacket, priority, null);
        CommonHelpers.logVerbose("stop audio decode");
        // Stops the stream only when a decoder exists and is currently decoding.
        if (opusDecoder != null && opusDecoder.isDecodeStream()) {
            opusDecoder.stopDecodeStream();
        }
        this.prefill(20);
        TranslationHelper helper = TranslationHelperHolder.helper;
        // Resets the shared config in place, clearing both languages and setting languageId to -1.
        // Later Start or Prepare status packets therefore see no languages until new ones are set.
        LanguageConfig languageConfig = helper.languageConfig;
        languageConfig.originalLanguage = null;
        languageConfig.targetLanguage = null;
        languageConfig.languageId = -1;
        helper.languageConfig = languageConfig;
        final LanguageConfig config = helper.languageConfig;
        CommonHelpers.logInfo("stopTranslation, resetLanguageInfo config = " + config);
        // TranslateEnd is sent only when there is an active session and the network is connected.
        // TranslateEnd reads no languages, so the reset above does not affect it.
        if (this.activeSession != null) {
            if (ToastUtils.isNetworkConnected(ImageBackupUtils.appContext)) {
                helper.sendTranslateState(TranslateStatus.TranslateState.TranslateEnd);
            } else {
                CommonHelpers.logInfo("The network has been disconnected. There is no need to sendOWTranslateState(TranslateEnd) command.");
            }
        }
        stop();
        this.frames.clear();
        // Nulling the sink after disconnect means a repeated stop skips the disconnect.
        if (frameSink != null) {
            frameSink.disconnect();
            frameSink = null;
        }
        CommonHelpers.logVerboseTagged("TranslationManager", "语音翻译管理器资源已释放");
    }
}
