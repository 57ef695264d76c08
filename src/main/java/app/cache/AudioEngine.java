package app.cache;

import com.dravelio.glasses.conn.protos.RunningStatus;

/**
 * A helper object of one kind (22: the home screen's recording helper, 24: the BK audio
 * dispatcher's decoder), and the check whether the glasses' running status leaves them free for
 * a recording or an AR screenshot.
 */
public final class AudioEngine {
    public final int kind;

    public AudioEngine(int kind) {
        this.kind = kind;
    }

    /**
     * True when the glasses report no running work (capture, recording, sync, live, interpretation,
     * AI, OTA or delete); a status not yet reported counts as free.
     */
    public static boolean isReady(RunningStatus status) {
        if (status == null) {
            return true;
        }
        return !status.getTakePicture() && !status.getAiVisual() && !status.getAudioRecording()
                && !status.getVideoRecording() && !status.getFileSync() && !status.getLivingMode()
                && !status.getSimuInterpretation() && !status.getAiDialogue() && !status.getSlaveOta()
                && !status.getJieliOta() && !status.getFileDelete() && !status.getStaLive()
                && !status.getAiTranslate();
    }
}
