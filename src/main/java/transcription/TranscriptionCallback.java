package transcription;

import com.dravelio.glasses.ai.transcription.bean.TranscriptionTaskInfo;

/**
 * The outcome of waiting for a server transcription task: its info once it is done, a timeout, or
 * a failure status code.
 */
public interface TranscriptionCallback {
    void onTaskInfo(TranscriptionTaskInfo taskInfo);

    void onTimeout();

    void onFailure(int statusCode);
}
